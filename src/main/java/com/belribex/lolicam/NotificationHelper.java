/*
 * Shows and cancels the app's download notifications on the "downLoad" channel.
 * showDownloadProgress updates one progress notification under id 1315 and flags the application
 * as downloading. At 100 it clears that flag, cancels the progress notification, posts a finished
 * notification under id 1325 that opens NotificationActivity, and also starts that activity at
 * once. The NotificationManager and the progress builder are cached in fields and reused across
 * calls.
 */
package com.belribex.lolicam;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.belribex.vapor.R;

public class NotificationHelper {

    public Context context;

    public NotificationHelper(Context context){
        this.context=context;
    }

    /**
     * Kept across progress updates, so each update changes the same builder instead of creating a
     * new one.
     */
    public NotificationCompat.Builder progressBuilder=null;
    public NotificationManager notificationManager=null;

    /**
     * Cancels id 1315, the id that showDownloadProgress posts progress under, and fetches the
     * manager lazily.
     */
    public void cancelDownloadNotification() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (notificationManager != null) {
            notificationManager.cancel(1315);
        }
    }

    public void cancelNotification(int notifyId){
        if (notificationManager == null) {
            notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (notificationManager != null) {
            notificationManager.cancel(notifyId);
        }
    }

    public void showNotification(String desc,String type,String typeStr){
        Intent intent=new Intent(context, NotificationActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("typeStr", typeStr);
        // FLAG_UPDATE_CURRENT makes a later call with the same request code 0 replace the extras
        // of the existing PendingIntent.
        PendingIntent contextIntent = PendingIntent.getActivity(
                context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The bar is shown full, 100 of 100, because this notification is posted when the download
        // reaches 100.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "downLoad")
                .setSmallIcon(R.drawable.app_icon)
                .setTicker(desc + "")
                .setContentTitle(desc + "")
                .setProgress(100, 100, false);
        mBuilder.setContentIntent(contextIntent);
        mBuilder.setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 a notification without an existing channel is dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("downLoad", "下载", NotificationManager.IMPORTANCE_LOW));
        }
        // Uses id 1325, distinct from the progress id 1315, so cancelling the progress
        // notification leaves this one in place.
        notificationManager.notify(1325, mBuilder.build());
    }

    public void showDownloadProgress(int progress, String typeStr) {
        // Only exactly 100 is the finished case; any other value, including one above 100 or a
        // negative one, is treated as in progress.
        if (progress == 100) {
            if (LoliCamApplication.instance!=null) {
                LoliCamApplication.instance.downloading=false;
            }
            String desc;
            cancelDownloadNotification();
            desc = "点击安装最新版" + LoliCamApplication.instance.getString(R.string.app_name);
            showNotification(desc,"1",typeStr);
            // Besides posting the notification, this opens the activity directly with the same
            // extras.
            Intent intent=new Intent(context, NotificationActivity.class);
            intent.putExtra("type", "1");
            intent.putExtra("typeStr", typeStr);
            context.startActivity(intent);
        } else {
            if (LoliCamApplication.instance!=null) {
                LoliCamApplication.instance.downloading=true;
            }
            // For example, progress 42 yields a title ending in 42%.
            String desc = "安装包下载中...." + progress + "%";
            Intent contextIntent = new Intent(context, WelcomeActivity.class);
            PendingIntent mainIntent = PendingIntent.getActivity(context, 0, contextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (progressBuilder == null) {
                progressBuilder = new NotificationCompat.Builder(context,"downLoad")
                        .setSmallIcon(R.drawable.app_icon)
                        .setContentTitle(desc + "")
                        .setProgress(100, progress, false);
            } else {
                progressBuilder.setSmallIcon(R.drawable.app_icon)
                        .setContentTitle(desc + "")
                        .setProgress(100, progress, false);
            }
            // The tap target is set only while WelcomeActivity.instance is null; otherwise a
            // builder reused from an earlier call keeps whatever intent it already had.
            if (WelcomeActivity.instance==null) {
                progressBuilder.setContentIntent(mainIntent);
            }
            progressBuilder.setAutoCancel(true);
            // Here the channel is created on API 26 and up only if the manager was not already
            // fetched by a cancel call; showNotification creates it as well.
            if (notificationManager == null) {
                notificationManager = (NotificationManager)
                        context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel("downLoad", "下载", NotificationManager.IMPORTANCE_LOW);
                    notificationManager.createNotificationChannel(channel);
                }
            }
            // Reposting under the same id 1315 updates the existing notification in place instead
            // of adding another.
            notificationManager.notify(1315, progressBuilder.build());
        }
    }
}
