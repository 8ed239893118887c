package com.hx.hximlib.im.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * The lib's own message content: a text with an extra, the type RongIMTool.sendMessage sends.
 */
@MessageTag("HX:CustomizeMsg")
public class CustomizeMessage extends MessageContent {
    private String content;
    private String extra;

    public static CustomizeMessage obtain(String content) {
        CustomizeMessage message = new CustomizeMessage();
        message.content = content;
        return message;
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
