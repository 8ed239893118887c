// Stands in for the RongIM client library (io.rong.imlib.RongIMClient): the IM client together with a
// small in-process stand-in of its server. Tokens are checked against a user table, the settings file
// stubs/settings/rong-users.properties or the file the System property rongim.users names
// (token=user id). This client is the server's one connected client, so a private message to the
// connected user's own id comes back through the receive listener. Callbacks are posted to the main looper.
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class RongIMClient {

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        /**
         * Only two states here, unlike the library's enum, which also has states such as
         * connecting and kicked offline; this stub never reports those.
         */
        enum ConnectionStatus { CONNECTED, DISCONNECTED }

        void onChanged(ConnectionStatus status);
    }

    public abstract static class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public enum ErrorCode {
        /**
         * This stub has one code, unlike the library's long list, and every failed send uses it.
         */
        NOT_CONNECTED(30001, "not connected to the IM server");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }

    private static RongIMClient instance;
    private static final Map<Class<?>, String> objectNames = new HashMap<>();
    private static ConnectionStatusListener statusListener;
    private static OnReceiveMessageListener receiveListener;

    private final Handler handler;
    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private String userId;
    private int lastMessageId;

    private RongIMClient(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    /** Sets up a fresh, disconnected client; the app key is not checked. */
    public static void init(Context context, String appKey) {
        instance = new RongIMClient(context);
    }

    /** Null until init. */
    public static RongIMClient getInstance() {
        return instance;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) throws AnnotationNotFoundException {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) throw new AnnotationNotFoundException(type.getName() + " has no MessageTag");
        objectNames.put(type, tag.value());
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        statusListener = listener;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public static void connect(String token, ConnectCallback callback) {
        RongIMClient client = instance;
        client.handler.post(() -> {
            String id = users().getProperty(token == null ? "" : token);
            if (id == null) {
                callback.onTokenIncorrect();
                return;
            }
            client.userId = id;
            client.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
            callback.onSuccess(id);
        });
    }

    private static Properties users() {
        Properties users = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty("rongim.users", "stubs/settings/rong-users.properties"))) {
            users.load(in);
        } catch (IOException e) {
            Log.e("RongIMClient", "user table unreadable: " + e);
        }
        return users;
    }

    private void setStatus(ConnectionStatusListener.ConnectionStatus newStatus) {
        status = newStatus;
        ConnectionStatusListener listener = statusListener;
        if (listener != null) handler.post(() -> listener.onChanged(newStatus));
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public void disconnect() {
        userId = null;
        setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    /** Without push there is nothing more to stop than the connection. */
    public void logout() {
        disconnect();
    }

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        String objectName = objectNames.get(content.getClass());
        Message message = new Message(type, targetId, ++lastMessageId, UUID.randomUUID().toString(),
                Message.MessageDirection.SEND, userId, Message.SentStatus.SENDING, System.currentTimeMillis(), 0,
                objectName, content);
        handler.post(() -> callback.onAttached(message));
        handler.post(() -> {
            if (status != ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                message.setSentStatus(Message.SentStatus.FAILED);
                callback.onError(message, ErrorCode.NOT_CONNECTED);
                return;
            }
            message.setSentStatus(Message.SentStatus.SENT);
            callback.onSuccess(message);
            OnReceiveMessageListener listener = receiveListener;
            if (type == Conversation.ConversationType.PRIVATE && userId.equals(targetId) && listener != null) {
                listener.onReceived(new Message(type, userId, ++lastMessageId, message.getUId(),
                        Message.MessageDirection.RECEIVE, userId, Message.SentStatus.RECEIVED, message.getSentTime(),
                        System.currentTimeMillis(), objectName, content), 0);
            }
        });
    }
}
