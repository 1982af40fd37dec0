/*
 * Handles incoming GCM push messages. A session-expired message asks the QR code view to refresh.
 * Every other message is counted in a shared static list and shown as one replaceable notification
 * that opens CheckActivity. clearAllNotifications empties that list and cancels the app's
 * notifications, so the count starts again from one on the next push.
 */
package com.norrerio.snapshot.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.norrerio.snapshot.R;
import com.norrerio.snapshot.activities.CheckActivity;
import com.norrerio.snapshot.app.SnapshotApp;
import com.norrerio.snapshot.fragments.QRCodeFragment;

import java.util.ArrayList;
import java.util.List;

public class GcmListenerService extends com.google.android.gms.gcm.GcmListenerService {

    private static final String TAG = "GcmListenerService";
    public static final int NOTIFICATION_ID = 1;

    /**
     * Holds the sender of each push shown so far, and its size is the number on the notification.
     * It is static, so the service and clearAllNotifications share it, and it lasts only as long
     * as the process.
     */
    public static List<String> pushList = new ArrayList<>();

    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);

        // Only a message (in the data, under "message") equal to this exact text triggers the QR
        // view refresh. It is not added to pushList and raises no notification.
        if ("Sorry, your session has expired! Please regenerate QR code.".equals(data.getString("message"))) {
            QRCodeFragment.sendUpdateQRViewBroadcast();
        } else {
            // Any other push's sender is appended before building the notification, so the count
            // includes this message.
            pushList.add(from);
            sendNotification(pushList);
        }
    }

    private void sendNotification(List<String> pushList) {
        String infoMessage;
        int notifyNumber = pushList.size();
        // The first push gets the singular title and later ones the plural; e.g. after three
        // pushes the size is 3, the title is plural and the badge number is 3.
        if (pushList.size() == 1) {
            infoMessage = "Snapshot photo uploaded";
        } else {
            infoMessage = "Snapshot photos uploaded";
        }
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent intent = new Intent(this, CheckActivity.class);
        // Starting CheckActivity in a new, cleared task means a tap on the notification replaces
        // the app's existing back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                .FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0 before this one
        // is created.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent
                .FLAG_CANCEL_CURRENT);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(infoMessage)
                .setContentText("Tap to view and share");
        notificationBuilder.setNumber(notifyNumber);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setContentIntent(pendingIntent);
        // Reusing the constant ID replaces the previous notification instead of adding one per
        // push.
        notificationManager.notify(NOTIFICATION_ID /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Static, so it reaches the notification service through the application context; it resets
     * the counter before cancelling every notification the app has posted.
     */
    public static void clearAllNotifications() {
        pushList.clear();
        NotificationManager notificationManager = (NotificationManager) SnapshotApp.getContext().getSystemService
                (NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
