/*
 * Immutable holder of one notification's data, with a helper that builds the PendingIntent a tap
 * fires.
 */
package app.intent;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * What a notification shows and opens: its id (also its request code), its title and text,
 * whether it vibrates, and the screen a tap opens. The name is the app's, which the system shows.
 */
public class IntentFactory {
    private final int requestCode;

    private final String text;

    private final String uri;

    private final boolean isEnabled;

    private final Class<? extends Activity> targetClass;

    public IntentFactory(int requestCode, String name, String text, String uri, boolean isEnabled,
            Class<? extends Activity> targetClass) {
        this.requestCode = requestCode;
        this.text = text;
        this.uri = uri;
        this.isEnabled = isEnabled;
        this.targetClass = targetClass;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String getText() {
        return text;
    }

    public String getUri() {
        return uri;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public Class<? extends Activity> getTargetClass() {
        return targetClass;
    }

    /**
     * Opens target; the notification type goes along as extra "notify_type".
     */
    public PendingIntent createPendingIntent(Context context, Class<? extends Activity> target, int type) {
        // FLAG_ACTIVITY_NEW_TASK is needed because the PendingIntent starts the screen from
        // outside any task; the type travels as an int extra.
        Intent intent = new Intent(context, target).putExtra("notify_type", type)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // requestCode keeps notifications apart: two calls with the same code and target share one
        // PendingIntent, and FLAG_UPDATE_CURRENT swaps in the newer notify_type.
        return PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
