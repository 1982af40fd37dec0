/*
 * Fills the string resource formatStringId with parameter using String.format, for example into a
 * %s placeholder.
 */
package com.norrerio.snapshot.utils;

import android.content.Context;

public class StrUtils
{
    public static String getCompoundString(Context context, int formatStringId, String parameter)
    {
        return String.format(context.getResources().getString(formatStringId), parameter);
    }
}
