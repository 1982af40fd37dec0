/*
 * Builds two confirmation dialogs and returns them already showing. The delete dialog runs the
 * caller's listener on its positive button only, and its cancel button just closes it. The
 * location dialog cannot be dismissed without a choice and reports either button to a
 * GpsDialogListener.
 */
package com.norrerio.snapshot.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.norrerio.snapshot.R;
import com.norrerio.snapshot.listener.GpsDialogListener;

public class AlertHelper
{
    /**
     * Asks to confirm the deletion of count pictures; onDeleteListener runs on confirmation only.
     */
    public static Dialog showDeleteAlert(Context context, int count, DialogInterface.OnClickListener onDeleteListener)
    {
        // count fills the placeholder in message_delete_pictures; the preview screen passes 1.
        return new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.message_delete_pictures, count))
                .setPositiveButton(R.string.menu_discard, onDeleteListener)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Offers the location settings while location is off.
     */
    public static Dialog showGpsAlert(Context context, final GpsDialogListener listener)
    {
        // Not cancelable, so Back or a touch outside cannot close it without one of the two
        // listener calls.
        return new AlertDialog.Builder(context)
                .setMessage(R.string.message_location_off)
                .setCancelable(false)
                .setPositiveButton(R.string.action_location_settings, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        listener.onEnableLocationAccessClicked();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        listener.onCancelClicked();
                    }
                })
                .show();
    }
}
