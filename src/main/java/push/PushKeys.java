/*
 * String keys for the push token, event type and message content.
 */
package push;

public interface PushKeys {
    String PUSH_TOKEN = "push_token";
    String EVENT_TYPE = "event_type";
    String MSG_CONTENT = "msg_content";
}
