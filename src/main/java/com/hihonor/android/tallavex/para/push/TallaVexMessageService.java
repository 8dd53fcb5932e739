package com.hihonor.android.tallavex.para.push;

import com.hihonor.push.sdk.bean.DataMessage;

import app.task.PushServiceBase;
import com.hihonor.android.tallavex.util.log.OucLog;

/**
 * 接收PUSH消息的服务
 */
public class TallaVexMessageService extends PushServiceBase {
    /**
     * Entry point for push data messages; each message gets a fresh handler, so no parsed state
     * carries over between messages.
     */
    @Override
    public void onMessageReceived(DataMessage message) {
        if (message != null) {
            OucLog.info("PARA_OUC", "Received message msgId: " + message.getMsgId() + "content: " + message.getContent());
            PushMsgHandler handler = new PushMsgHandler();
            // Content must be parsed before dispatch, since dispatch acts on what handleContent
            // stored.
            handler.handleContent(message.getContent());
            handler.dispatch();
        } else {
            OucLog.info("PARA_OUC", "Received message entity is null!");
        }
    }
}
