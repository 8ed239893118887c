/*
 * Callback for the IM library's connection results, incoming messages and send results, in the
 * form shown in each signature.
 */
package com.hx.hximlib.im.logic;

import com.hx.hximlib.modle.ContentMessage;

/**
 * Results of RongIMTool and MyReceiveMessageListener; implemented by the Unity side.
 */
public interface IHxIMCallback {
    void onConnectTokenIncorrect();

    void onConnectSuccess(String userId);

    void onConnectError(int code, String message);

    void onReceivedMessage(ContentMessage message, int left);

    void onSendMessageAttached(ContentMessage message);

    void onSendMessageSuccess(ContentMessage message);

    void onSengMessageError(ContentMessage message, int code, String errorMessage);
}
