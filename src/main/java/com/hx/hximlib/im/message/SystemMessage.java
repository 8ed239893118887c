package com.hx.hximlib.im.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * The lib's own system notice content, received from the server: a text with an extra.
 */
@MessageTag("HX:SystemMsg")
public class SystemMessage extends MessageContent {
    private final String content;
    private final String extra;

    public SystemMessage(String content, String extra) {
        this.content = content;
        this.extra = extra;
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }
}
