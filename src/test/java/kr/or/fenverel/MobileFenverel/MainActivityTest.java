/*
 * Runs under Robolectric and checks that the app's launch intent opens MainActivity. It also
 * checks that setting up the activity starts RealService and sends a register message, with a
 * reply Messenger, over the binding.
 */
package kr.or.fenverel.MobileFenverel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensMainActivityWhichStartsBindsAndRegistersWithRealService() {
        Application app = RuntimeEnvironment.getApplication();
        Message[] received = new Message[1];
        // The callback copies the message because the original is recycled after dispatch. The
        // comparison is always true, so the handler reports the message as handled.
        Messenger service = new Messenger(new Handler(msg -> (received[0] = Message.obtain(msg)) != null));
        // Any bind to RealService is answered with this fake Messenger's binder, so the real
        // service never runs.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RealService.class), service.getBinder());

        assertEquals(MainActivity.class.getName(), app.getPackageManager()
                .getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class).setup();
        // The connection callback and the message delivery are queued on the main looper, so both
        // finish only after this idle.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(RealService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(RealService.MSG_REGISTER_CLIENT, received[0].what);
        assertNotNull(received[0].replyTo);
    }
}
