/*
 * Restarts AudioService on request. While handling a start command, it briefly enters the
 * foreground with a plain notification, starts AudioService, then leaves the foreground, removing
 * that notification, and stops itself.
 */
package org.calvelin.church.audio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import org.calvelin.church.R;

public class RestartService extends Service {

    /**
     * Same id and channel name as AudioService's notification.
     */
    private int NOTIFICATION_open = 111222333;

    private NotificationManager mNM;
    private Notification notification;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The foreground state is held only around the startService call; if AudioService is not
        // running, that call runs its onCreate, which goes foreground itself.
        startForeground();

        // 서비스를 다시 실행 해준다.
        startService(new Intent(this, AudioService.class));

        stopForeground(true);
        stopSelf();

        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; it acts only through start commands.
        return null;
    }

    private void startForeground() {
        String NOTIFICATION_CHANNEL_ID = "AudioService";
        String channelName = "AudioService";

        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
            mNM.createNotificationChannel(chan);
            builder = new NotificationCompat.Builder(getApplicationContext(), chan.getId());
        } else {
            builder = new NotificationCompat.Builder(getApplicationContext());
        }

        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setTicker(getString(R.string.app_name));
        builder.setWhen(System.currentTimeMillis());

        notification = builder.build();
        startForeground(NOTIFICATION_open, notification);
    }
}
