/*
 * Receives incoming messages from the RongIM client, logs the text of the three known content
 * types, and forwards every message, converted to a ContentMessage, to a single shared callback.
 * RongIMTool.registerCallback sets that callback through initCallback and installs the one
 * instance as the client's receive listener, so messages that arrive before that call are never
 * delivered.
 */
package com.hx.hximlib.im.rongyun;

import android.util.Log;

import com.hx.hximlib.HxIMLibUtil;
import com.hx.hximlib.im.logic.IHxIMCallback;
import com.hx.hximlib.im.message.CustomizeMessage;
import com.hx.hximlib.im.message.SystemMessage;
import com.hx.hximlib.modle.ContentMessage;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

public class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {

    /**
     * Null until initCallback runs; while it is null, received messages are only logged.
     */
    private IHxIMCallback callback;
    private static MyReceiveMessageListener instance;

    /**
     * Private so that getInstance is the only way to obtain the listener.
     */
    private MyReceiveMessageListener() {

    }

    public static MyReceiveMessageListener getInstance() {
        if (instance == null) {
            synchronized (MyReceiveMessageListener.class) {
                if (instance == null) {
                    instance = new MyReceiveMessageListener();
                }
            }
        }
        return instance;
    }

    public void initCallback(IHxIMCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onReceived(Message message, int left) {
        if (message.getContent() instanceof TextMessage) {
            Log.d(HxIMLibUtil.TAG, "receiver message,message:" +
                    ((TextMessage) message.getContent()).getContent() +
                    ",sender:" + message.getSenderUserId());
        } else if (message.getContent() instanceof CustomizeMessage) {
            Log.d(HxIMLibUtil.TAG, "receiver CustomizeMessage,message:" +
                    ((CustomizeMessage) message.getContent()).getContent() +
                    ",sender:" + message.getSenderUserId());
        } else if (message.getContent() instanceof SystemMessage) {
            Log.d(HxIMLibUtil.TAG, "receiver SystemMessage,message:" +
                    ((SystemMessage) message.getContent()).getContent() +
                    ",sender:" + message.getSenderUserId());
        }
        // Forwarded for every content type, including ones the branches above do not log; left is
        // passed through unchanged.
        if (callback != null) {
            callback.onReceivedMessage(ContentMessage.getContentMessage(message), left);
        }
        return false;
    }
}
