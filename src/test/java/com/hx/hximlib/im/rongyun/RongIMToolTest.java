/*
 * Robolectric test that takes RongIMTool through a bad token, connect, a self-addressed message,
 * disconnect, reconnect and logout in one sequence. Tokens are mapped to user ids by a temporary
 * properties file named through the "rongim.users" system property. The callback appends an event
 * name for each call, and a copy of every message it receives, so the exact order and message
 * states can be asserted. The main looper is idled after each call so the posted callbacks have
 * run before the checks.
 */
package com.hx.hximlib.im.rongyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hx.hximlib.im.logic.IHxIMCallback;
import com.hx.hximlib.modle.Constant;
import com.hx.hximlib.modle.ContentMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RongIMToolTest {

    @After
    public void tearDown() {
        // Clearing the property after each test keeps the temporary user file out of later tests.
        System.clearProperty("rongim.users");
    }

    @Test
    public void connectSendReceiveDisconnectAndLogout() throws Exception {
        File users = File.createTempFile("rong-users", ".properties");
        users.deleteOnExit();
        // Maps token "tok-1" to user "u1"; any token not listed, such as "unknown", is answered
        // with onConnectTokenIncorrect.
        Files.writeString(users.toPath(), "tok-1=u1\n");
        System.setProperty("rongim.users", users.getPath());
        List<String> events = new ArrayList<>();
        List<ContentMessage> messages = new ArrayList<>();
        IHxIMCallback callback = new IHxIMCallback() {
            public void onConnectTokenIncorrect() { events.add("tokenIncorrect"); }
            public void onConnectSuccess(String userId) { events.add("connected " + userId); }
            public void onConnectError(int code, String message) { events.add("connectError"); }
            public void onReceivedMessage(ContentMessage m, int left) { events.add("received"); messages.add(m); }
            public void onSendMessageAttached(ContentMessage m) { events.add("attached"); messages.add(m); }
            public void onSendMessageSuccess(ContentMessage m) { events.add("success"); messages.add(m); }
            public void onSengMessageError(ContentMessage m, int code, String e) { events.add("sendError"); }
        };
        RongIMTool tool = RongIMTool.getInstance();
        tool.init(RuntimeEnvironment.getApplication(), "app");
        tool.registerCallback(callback);

        tool.connect("unknown");
        shadowOf(Looper.getMainLooper()).idle();
        tool.connect("tok-1");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RongIMTool.isRongIMLogin());

        // Sending to "u1" while logged in as "u1" gives "attached" with SENDING, then "success"
        // with SENT, then the same message delivered back as "received".
        tool.sendMessage("u1", "hello", "ext", null, null, Constant.PRIVATE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("tokenIncorrect", "connected u1", "attached", "success", "received"), events);
        assertEquals(Constant.ContentMessageSentStatus.SENDING, messages.get(0).getSentStatus());
        assertEquals(Constant.ContentMessageSentStatus.SENT, messages.get(1).getSentStatus());
        ContentMessage received = messages.get(2);
        assertEquals(Constant.ContentMessageDirection.RECEIVE, received.getMessageDirection());
        assertEquals(Constant.ContentMessageSentStatus.RECEIVED, received.getSentStatus());
        assertEquals(Constant.PRIVATE, received.getConversationType());
        assertEquals("u1", received.getSenderUserId());
        assertEquals("hello", received.getMessageContent());
        assertEquals("ext", received.getMessageContentExtra());

        tool.disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        // Disconnect adds no callback and leaves the tool logged out, so the count stays at 5.
        assertEquals(5, events.size());
        assertFalse(RongIMTool.isRongIMLogin());

        tool.connect("tok-1");
        shadowOf(Looper.getMainLooper()).idle();
        tool.logout();
        shadowOf(Looper.getMainLooper()).idle();
        // Reconnecting adds a sixth "connected u1"; logout adds nothing and leaves the tool logged
        // out.
        assertEquals("connected u1", events.get(events.size() - 1));
        assertEquals(6, events.size());
        assertFalse(RongIMTool.isRongIMLogin());
    }
}
