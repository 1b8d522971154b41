/*
 * Tests RealService by creating it under Robolectric and sending it messages through the binder
 * returned by onBind. It checks the foreground notification the service shows and stops. It also
 * checks the two static fields the service exposes, which setUp resets before each test.
 */
package kr.or.fenverel.MobileFenverel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class RealServiceTest {

    private final Intent intent = new Intent(RuntimeEnvironment.getApplication(), RealService.class);
    private ServiceController<RealService> controller;
    private Messenger messenger;

    @Before
    public void setUp() {
        // Both are static, and Robolectric keeps static fields between tests.
        RealService.isNotification = false;
        RealService.serviceIntent = null;
        // The service is only created, not started. Tests that need a started service call
        // startCommand themselves.
        controller = Robolectric.buildService(RealService.class, intent).create();
        messenger = new Messenger(controller.get().onBind(intent));
    }

    private void send(int what, Object obj) throws RemoteException {
        messenger.send(Message.obtain(null, what, obj));
        // Draining the main looper makes the service handle the message before send returns, so
        // assertions can follow at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification shown() {
        return shadowOf(controller.get()).getLastForegroundNotification();
    }

    private String shownText() {
        return shown().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void startCommandKeepsIntentAndIsNotSticky() {
        // Starting hands back the same Intent object through the static field rather than a copy.
        assertEquals(Service.START_NOT_STICKY, controller.get().onStartCommand(intent, 0, 1));
        assertSame(intent, RealService.serviceIntent);
    }

    @Test
    public void startMessageShowsOngoingNotificationAndRepeatsChangeNothing() throws Exception {
        controller.startCommand(0, 1);
        send(RealService.MSG_START_NOTIFICATION, "first");
        // While a notification is already shown, a second start message must leave the first text
        // in place.
        send(RealService.MSG_START_NOTIFICATION, "second");

        assertEquals("first", shownText());
        assertTrue((shown().flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(R.drawable.ic_launcher, shown().getSmallIcon().getResId());
        assertEquals("foreground.service.channel", shown().getChannelId());
        NotificationManager manager = controller.get().getSystemService(NotificationManager.class);
        // The channel is created with importance none, so the notification stays silent.
        assertEquals(NotificationManager.IMPORTANCE_NONE,
                manager.getNotificationChannel(shown().getChannelId()).getImportance());
        // Tapping the notification must open MainActivity. The test checks this by resolving the
        // Intent saved inside its PendingIntent.
        assertEquals(MainActivity.class.getName(),
                controller.get().getPackageManager().resolveActivity(
                        shadowOf(shown().contentIntent).getSavedIntent(), 0).activityInfo.name);
    }

    @Test
    public void stopMessageStopsForegroundAndNextStartShowsNewText() throws Exception {
        controller.startCommand(0, 1);
        send(RealService.MSG_START_NOTIFICATION, "first");
        send(RealService.MSG_STOP_NOTIFICATION, null);
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
        // Stopping clears the static flag, which is what lets the next start message take effect.
        assertFalse(RealService.isNotification);

        send(RealService.MSG_START_NOTIFICATION, "second");
        assertEquals("second", shownText());
    }

    @Test
    public void onlyBoundServiceStillShowsNotification() throws Exception {
        // There is no startCommand here, so serviceIntent keeps the null that setUp gave it. The
        // notification must still appear.
        send(RealService.MSG_START_NOTIFICATION, "bound");
        assertNull(RealService.serviceIntent);
        assertEquals("bound", shownText());
    }

    @Test
    public void destroyStopsForegroundAndClearsNotificationFlag() throws Exception {
        controller.startCommand(0, 1);
        send(RealService.MSG_START_NOTIFICATION, "shown");
        // Destroying the service without a stop message must still stop the foreground state and
        // reset the flag.
        controller.destroy();
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
        assertFalse(RealService.isNotification);
    }
}
