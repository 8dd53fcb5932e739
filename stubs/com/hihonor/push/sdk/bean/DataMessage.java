// Stand-in for the vendor push SDK's data message: an id and the message content (a JSON text).
package com.hihonor.push.sdk.bean;

public class DataMessage {
    private final long msgId;

    private final String content;

    public DataMessage(long msgId, String content) {
        this.msgId = msgId;
        this.content = content;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getContent() {
        return content;
    }
}
