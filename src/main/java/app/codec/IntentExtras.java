/*
 * Reads and writes a message id and its content bytes as Intent extras under two fixed keys; any
 * exception is printed and then ignored.
 */
package app.codec;

import android.content.Intent;

public class IntentExtras {
    private static final String msgIdKey = "msg_id";
    private static final String msgContentKey = "msg_content";

    public static byte[] getMsgContent(Intent intent) {
        byte[] content = null;
        try {
            content = intent.getByteArrayExtra(msgContentKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Gives 0 both when the extra is missing and when reading fails, so 0 cannot be told apart
     * from a stored id of 0.
     */
    public static long getMsgId(Intent intent) {
        long id = 0;
        try {
            id = intent.getLongExtra(msgIdKey, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    public static void putMessage(Intent intent, long msgId, byte[] content) {
        try {
            intent.putExtra(msgIdKey, msgId);
            intent.putExtra(msgContentKey, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
