/*
 * Wraps the RongIM client as one shared instance. init sets up the SDK, registers the three
 * message types and installs a connection listener that reconnects with the last token.
 * registerCallback routes connection, send and receive results to one IHxIMCallback, and connect,
 * disconnect, logout and sendMessage drive the client. init must run before the other calls, since
 * they go through RongIMClient.getInstance(). The static rongToken is state shared between
 * connect, which sets it, disconnect and logout, which clear it to null, and the listener, which
 * reads it to decide whether to reconnect.
 */
package com.hx.hximlib.im.rongyun;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.hx.hximlib.HxIMLibUtil;
import com.hx.hximlib.im.logic.IHxIMCallback;
import com.hx.hximlib.im.message.CustomizeMessage;
import com.hx.hximlib.im.message.SystemMessage;
import com.hx.hximlib.modle.ContentMessage;

import io.rong.imlib.AnnotationNotFoundException;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

public class RongIMTool {
    //全局引用
    private static RongIMTool instance;
    /**
     * Set by registerCallback; every SDK callback checks it for null, so results that arrive
     * before registration are dropped.
     */
    private IHxIMCallback callback;
    private final static String TAG = "HxIM";
    /**
     * Starts empty, so a DISCONNECTED status seen before the first connect takes the empty-token
     * branch and reports onConnectTokenIncorrect instead of reconnecting; it becomes null after
     * disconnect or logout.
     */
    private static String rongToken = "";

    private RongIMTool() {

    }

    public static RongIMTool getInstance() {
        if (instance == null) {
            synchronized (RongIMTool.class) {
                if (instance == null) {
                    instance = new RongIMTool();
                }
            }
        }
        return instance;
    }


    public void init(Context context, String appId) {
        RongIMClient.init(context, appId);
        // If one registration throws, the types after it in this block are not registered; the
        // error is only logged and the connection listener below is still installed.
        try {
            RongIMClient.registerMessageType(TextMessage.class);
            RongIMClient.registerMessageType(CustomizeMessage.class);
            RongIMClient.registerMessageType(SystemMessage.class);
        } catch (AnnotationNotFoundException e) {
            Log.e(HxIMLibUtil.TAG, Log.getStackTraceString(e));
        }
        RongIMClient.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {

            @Override
            public void onChanged(ConnectionStatus status) {
                Log.d(HxIMLibUtil.TAG, "ConnectionStatus change,current status:" + status);
                // Only DISCONNECTED triggers a reconnect; every other status is just logged. After
                // disconnect or logout the token is null and the client stays disconnected.
                if (status == ConnectionStatus.DISCONNECTED && rongToken != null) {
                    if (!TextUtils.isEmpty(rongToken)) {
                        // Reconnect results go to the same callback methods as connect, so the
                        // callback cannot tell a reconnect from a first connect.
                        RongIMClient.connect(rongToken, new RongIMClient.ConnectCallback() {
                            @Override
                            public void onTokenIncorrect() {
                                Log.e(HxIMLibUtil.TAG, "rong yun  token error");
                                if (callback != null) {
                                    callback.onConnectTokenIncorrect();
                                }
                            }

                            @Override
                            public void onSuccess(String userId) {
                                Log.d(HxIMLibUtil.TAG, "rong yun connect seccess,userid:" + userId);
                                if (callback != null) {
                                    callback.onConnectSuccess(userId);
                                }
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                Log.e(HxIMLibUtil.TAG, "rong yun connect, error:" + errorCode.getMessage());
                                if (callback != null) {
                                    callback.onConnectError(errorCode.getValue(), errorCode.getMessage());
                                }
                            }
                        });
                    } else {
                        // Reached when the token is empty, for example the initial value before
                        // any connect, and reported as a token error.
                        Log.e(HxIMLibUtil.TAG, "token is empty, can not reconnect");
                        if (callback != null) {
                            callback.onConnectTokenIncorrect();
                        }
                    }
                }
            }
        });
    }

    public void registerCallback(IHxIMCallback callback) {
        this.callback = callback;
        // The same callback object is also given to the receive listener, so one registration
        // covers connection, send and receive events; calling again replaces the callback in both
        // places.
        MyReceiveMessageListener.getInstance().initCallback(callback);
        RongIMClient.setOnReceiveMessageListener(MyReceiveMessageListener.getInstance());
    }


    public void connect(String token) {
        // The token is stored even when already connected, so a later automatic reconnect uses
        // this newest token.
        rongToken = token;
        RongIMClient.ConnectionStatusListener.ConnectionStatus loginStatus = RongIMClient.getInstance().getCurrentConnectionStatus();
        // If the client is already CONNECTED, no connect call is made and no callback fires, so
        // callers waiting for onConnectSuccess get nothing.
        if (!loginStatus.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
            RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    if (callback != null) {
                        callback.onConnectTokenIncorrect();
                    }
                }

                @Override
                public void onSuccess(String userId) {
                    if (callback != null) {
                        callback.onConnectSuccess(userId);
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    if (callback != null) {
                        callback.onConnectError(errorCode.getValue(), errorCode.getMessage());
                    }
                }
            });
        }
    }

    public void disconnect() {
        if (RongIMClient.getInstance() == null) {
            Log.e(HxIMLibUtil.TAG, "rong sdk init error");
            return;
        }
        // rongToken is cleared, so the listener does not reconnect when it sees DISCONNECTED.
        rongToken = null;
        RongIMClient.getInstance().disconnect();
    }

    public void logout() {
        if (RongIMClient.getInstance() == null) {
            Log.e(HxIMLibUtil.TAG, "rong sdk init error");
            return;
        }
        rongToken = null;
        RongIMClient.getInstance().logout();

    }

    public void sendMessage(String targetId, String content, String extra, String pushContent, String pushData, int converstion) {
        // converstion is mapped to the SDK conversation type by its numeric value. Content is
        // always sent as a CustomizeMessage carrying extra inside the content, while pushContent
        // and pushData go to the send call itself.
        Conversation.ConversationType conversationType = Conversation.ConversationType.setValue(converstion);
        CustomizeMessage customizeMessage = CustomizeMessage.obtain(content);
        customizeMessage.setExtra(extra);
        RongIMClient.getInstance().sendMessage(conversationType,
                targetId,
                customizeMessage,
                pushContent,
                pushData, new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {
                        if (callback != null) {
                            callback.onSendMessageAttached(ContentMessage.getContentMessage(message));
                        }
                    }

                    @Override
                    public void onSuccess(Message message) {
                        if (callback != null) {
                            callback.onSendMessageSuccess(ContentMessage.getContentMessage(message));
                        }
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                        if (callback != null) {
                            callback.onSengMessageError(ContentMessage.getContentMessage(message),
                                    errorCode.getValue(),
                                    errorCode.getMessage());
                        }
                    }
                });

    }

    public static boolean isRongIMLogin() {
        // Reports false both when the SDK instance is missing and for any status other than
        // CONNECTED, such as CONNECTING.
        if (RongIMClient.getInstance() == null) {
            Log.e(HxIMLibUtil.TAG, "rong sdk init error");
            return false;
        }
        return RongIMClient.getInstance().getCurrentConnectionStatus() ==
                RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED;
    }

    public static RongIMClient.ConnectionStatusListener.ConnectionStatus getRongImLoginStatus() {
        if (RongIMClient.getInstance() == null) {
            Log.e(HxIMLibUtil.TAG, "rong sdk init error");
            // Falls back to DISCONNECTED when there is no SDK instance, so callers get a status
            // value rather than null.
            return RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
        }
        return RongIMClient.getInstance().getCurrentConnectionStatus();
    }
}
