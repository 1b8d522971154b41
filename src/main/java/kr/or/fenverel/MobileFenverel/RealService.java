package kr.or.fenverel.MobileFenverel;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class RealService extends Service {

    public static Intent serviceIntent = null;
    public static boolean isNotification = false;
    private final static int ID_SERVICE = 101;
    private static final String CHANNEL_ID = "foreground.service.channel";
    private String strNotificationText = "";
    final String TagName = "RealService";

    public RealService() {
        Log.e(TagName, "RealService()");
        isNotification = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        serviceIntent = intent;
        super.onStartCommand(intent, flags, startId);

        // The service is not restarted after the system kills it. serviceIntent holds the last
        // start intent and stays null if the service was only bound.
        return Service.START_NOT_STICKY;
    }

    public void startNotification() {

        // isNotification is static, so it is shared by every instance. Repeated start messages do
        // nothing until stopNotification() or onDestroy() clears it, so a new text is only shown
        // after a stop.
        if(isNotification == false) {
            Log.e(TagName, "startNotification start. isNotification=" + isNotification);
            isNotification = true;

            stopForeground(true);


            Context context = getApplicationContext();
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = "";

            // From Android O every notification needs a channel, so the channel is deleted and
            // recreated each time to apply its current settings. Before O, channelId stays "" and the
            // builder ignores the channel id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (null != notificationManager) {
                    notificationManager.deleteNotificationChannel(CHANNEL_ID);
                    channelId = createNotificationChannel(notificationManager);
                }
            }

            if (null == serviceIntent) {
                Log.e(TagName, "serviceIntent == null");
            }

            // With request code 0 and FLAG_UPDATE_CURRENT, the same PendingIntent is reused, and
            // tapping the notification opens MainActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    0, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification = new NotificationCompat.Builder(context, channelId)
                    .setOngoing(true)
                    .setContentTitle("모바일 재림마을")
                    .setContentText(strNotificationText)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setSound(null)
                    .setContentIntent(pendingIntent)
                    .build();


            startForeground(ID_SERVICE, notification);
            // Before O the same notification is also posted with notify(). It uses the same
            // ID_SERVICE, so it replaces the entry instead of adding a second one.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                notificationManager.notify(ID_SERVICE, notification);
            }
        }
    }

    public void stopNotification() {

        isNotification = false;
        stopForeground(true);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private String createNotificationChannel(NotificationManager notificationManager) {
        String channelName = "Background Services";
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                channelName, NotificationManager.IMPORTANCE_HIGH);
        // This overrides the importance given to the constructor, so the channel is registered
        // with IMPORTANCE_NONE.
        channel.setImportance(NotificationManager.IMPORTANCE_NONE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(channel);
        return CHANNEL_ID;
    }


    private Messenger mClient = null;   // Activity 에서 가져온 Messenger

    // client 가 보낸 메시지를 처리하는 핸들러(Handler)를 만든다
    private final Messenger mMessenger = new Messenger(new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            Log.e(TagName, "handleMessage - msg.what : " + msg.what + " , msg.obj " + msg.obj);
            switch (msg.what) {
                case MSG_REGISTER_CLIENT:
                    mClient = msg.replyTo;
                    break;
                case MSG_UNREGISTER_CLIENT:
                    mClient = null;
                    break;
                case MSG_START_NOTIFICATION:
                    // The sender must put the text in obj. It is stored before
                    // startNotification() so the notification built there uses it.
                    strNotificationText = msg.obj.toString();
                    startNotification();
                    break;
                case MSG_STOP_NOTIFICATION:
                    stopNotification();
                    break;
            }
            // Returning false lets the Handler's own handleMessage() run as well.
            return false;
        }
    }));



    // 핸들러에서 handleMessage() 메소드로 전송하는 값들을 아래처럼 정의해서 사용....
    public static final int MSG_REGISTER_CLIENT = 1;    // client 등록
    public static final int MSG_UNREGISTER_CLIENT = 2;  // client 등록 취소
    public static final int MSG_SEND_TO_SERVICE = 3;    // service 에 값을 전송
    public static final int MSG_SEND_TO_ACTIVITY = 4;   // activity 에 값을 전송
    public static final int MSG_START_NOTIFICATION = 5;
    public static final int MSG_STOP_NOTIFICATION = 6;

    // 핸들러로 부터 얻은 값을 Activity로 전달한다
    private void sendMsgToActivity(int value) {
        if (mClient != null) {
            try {
                Bundle bundle = new Bundle();
                bundle.putInt("Result", value);
                Message msg = Message.obtain(null, MSG_SEND_TO_ACTIVITY);
                msg.setData(bundle);
                mClient.send(msg);
            } catch (RemoteException e) {
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.e(TagName, "onCreate()");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        stopForeground(true);

        Log.e(TagName, "onDestroy()");

        stopNotification();
        isNotification = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients bind and talk to the service only through Messages sent to this Messenger.
        return mMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
