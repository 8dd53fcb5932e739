// Stand-in for the vendor push SDK's messaging service base class. The SDK delivers messages and
// tokens by starting the service; here a runner (or test) does the same: start the service with
// ACTION_MESSAGING_EVENT and the extras "msgId"/"content" for a data message, or "token" for a new
// push token.
package app.task;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.hihonor.push.sdk.bean.DataMessage;

public abstract class PushServiceBase extends Service {
    /** Action the push service is started with */
    public static final String ACTION_MESSAGING_EVENT = "com.hihonor.push.action.MESSAGING_EVENT";

    private static volatile String pushToken;

    /**
     * The token last delivered to the app, null before any.
     */
    public static String getPushToken() {
        return pushToken;
    }

    public void onMessageReceived(DataMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            if (intent.hasExtra("token")) {
                pushToken = intent.getStringExtra("token");
                onNewToken(pushToken);
            }
            if (intent.hasExtra("content")) {
                onMessageReceived(new DataMessage(intent.getLongExtra("msgId", 0L), intent.getStringExtra("content")));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
