/*
 * Receiver class name and action strings for push messaging intents, shared as interface
 * constants.
 */
package push;

public interface PushIntents {
    String RECEIVER_CLASS = "com.hihonor.push.sdk.PushReceiver";
    String ACTION_MESSAGING_EVENT = "com.hihonor.push.action.MESSAGING_EVENT";
    String ACTION_REGISTRATION = "com.hihonor.push.action.REGISTRATION";
    String ACTION_RECEIVE = "com.hihonor.push.action.RECEIVE";
}
