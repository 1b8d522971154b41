/*
 * Starts RealService and binds to it when created, then sends the service a register message
 * through the binder that carries this activity's Messenger as the reply target. The binding is
 * released in onDestroy.
 */
package kr.or.fenverel.MobileFenverel;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class MainActivity extends Activity {

    /**
     * Created with the main thread's looper during construction. The plain Handler has no
     * callback, so any reply the service sends here is received and dropped.
     */
    private final Messenger mMessenger = new Messenger(new Handler());

    private final ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                Message msg = Message.obtain(null, RealService.MSG_REGISTER_CLIENT);
                msg.replyTo = mMessenger;
                // Wraps the service's binder so the register message reaches the service's
                // handler.
                new Messenger(service).send(msg);
            } catch (RemoteException e) {
            }
        }

        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, RealService.class);
        // The service is started before it is bound, so it keeps running on its own start state
        // after onDestroy unbinds it.
        startService(intent);
        bindService(intent, mConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        unbindService(mConnection);
        super.onDestroy();
    }
}
