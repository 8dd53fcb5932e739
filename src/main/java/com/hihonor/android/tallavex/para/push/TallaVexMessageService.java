/*
 * Receives push data messages. Each non-null message's content goes to a new PushMsgHandler; a
 * null message is only logged.
 */
package com.hihonor.android.tallavex.para.push;

import com.hihonor.push.sdk.bean.DataMessage;

import app.task.PushServiceBase;
import com.hihonor.android.tallavex.util.log.OucLog;

/**
 * 接收PUSH消息的服务
 */
public class TallaVexMessageService extends PushServiceBase {
    @Override
    public void onMessageReceived(DataMessage message) {
        if (message != null) {
            OucLog.info("PARA_OUC", "Received message msgId: " + message.getMsgId() + "content: " + message.getContent());
            // A new handler is created for every message, so no content from an earlier delivery
            // carries over.
            PushMsgHandler handler = new PushMsgHandler();
            // The content must be set before handlePushMsg, which parses and acts on it.
            handler.setPushMsg(message.getContent());
            handler.handlePushMsg();
        } else {
            OucLog.info("PARA_OUC", "Received message entity is null!");
        }
    }
}
