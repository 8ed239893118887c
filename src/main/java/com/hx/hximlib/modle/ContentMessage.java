/*
 * Copies the fields of a RongIM Message into a plain object, so callers of the library can handle
 * messages without touching SDK types. getContentMessage is the only builder shown.
 * MyReceiveMessageListener and RongIMTool pass every received or sent message through it before
 * handing it to IHxIMCallback. Enum fields are flattened to their integer values, and the content
 * text is pulled out of the three supported content types.
 */
package com.hx.hximlib.modle;

import com.hx.hximlib.im.message.CustomizeMessage;
import com.hx.hximlib.im.message.SystemMessage;

import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

public class ContentMessage{
    /**
     * Unique id copied from Message.getUId(); messageId below is a separate integer id.
     */
    private String UId;
    private int conversationType; //会话类型
    private String targetId;//目标ID
    private int messageId;//消息的Id
    /**
     * Filled by getContentMessage from the SDK direction enum's getValue().
     */
    private int messageDirection;//消息的方向
    private String senderUserId;//消息的发送者
    private int sentStatus;//消息的发送状态
    /**
     * The time fields are copied as the SDK's long values, without conversion.
     */
    private long receivedTime;//消息的接收时间
    private long sentTime;//消息的发送时间
    private long readTime;//消息的阅读时间
    /**
     * Message type name taken as-is from the SDK message; it tells content types apart even when
     * messageContent is null.
     */
    private String objectName;
    private String messageContent;//消息内容
    /**
     * Extra stored inside the content object itself, for example the extra that
     * RongIMTool.sendMessage sets on its CustomizeMessage; extra below is the message-level field.
     */
    private String messageContentExtra;//消息内容扩展字段
    private String extra;//消息扩展字段

    public String getUId() {
        return UId;
    }

    public void setUId(String UId) {
        this.UId = UId;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getMessageContentExtra() {
        return messageContentExtra;
    }

    public void setMessageContentExtra(String messageContentExtra) {
        this.messageContentExtra = messageContentExtra;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public long getReadTime() {
        return readTime;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    public int getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(int sentStatus) {
        this.sentStatus = sentStatus;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public int getMessageDirection() {
        return messageDirection;
    }

    public void setMessageDirection(int messageDirection) {
        this.messageDirection = messageDirection;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public int getConversationType() {
        return conversationType;
    }

    public void setConversationType(int conversationType) {
        this.conversationType = conversationType;
    }

    public static ContentMessage getContentMessage(Message message) {
        ContentMessage contentMessage = new ContentMessage();
        // A null message yields an empty object, with null strings and zero numbers, rather than a
        // null result.
        if (message == null) return contentMessage;
        // Conversation type, direction and sent status are converted with getValue(), so the
        // message must have all three set.
        contentMessage.setConversationType(message.getConversationType().getValue());
        contentMessage.setTargetId(message.getTargetId());
        contentMessage.setMessageId(message.getMessageId());
        contentMessage.setMessageDirection(message.getMessageDirection().getValue());
        contentMessage.setSenderUserId(message.getSenderUserId());
        contentMessage.setSentStatus(message.getSentStatus().getValue());
        contentMessage.setReceivedTime(message.getReceivedTime());
        contentMessage.setSentTime(message.getSentTime());
        contentMessage.setReadTime(message.getReadTime());
        contentMessage.setObjectName(message.getObjectName());
        // Only these three content types fill messageContent and messageContentExtra; for any
        // other type both stay null while the header fields are still copied.
        if (message.getContent() instanceof TextMessage) {
            contentMessage.setMessageContent(((TextMessage) message.getContent()).getContent());
            contentMessage.setMessageContentExtra(((TextMessage) message.getContent()).getExtra());
        } else if (message.getContent() instanceof CustomizeMessage) {
            contentMessage.setMessageContent(((CustomizeMessage) message.getContent()).getContent());
            contentMessage.setMessageContentExtra(((CustomizeMessage) message.getContent()).getExtra());
        } else if (message.getContent() instanceof SystemMessage) {
            contentMessage.setMessageContent(((SystemMessage) message.getContent()).getContent());
            contentMessage.setMessageContentExtra(((SystemMessage) message.getContent()).getExtra());
        }
        // The message-level extra and UId are copied whatever the content type.
        contentMessage.setExtra(message.getExtra());
        contentMessage.setUId(message.getUId());
        return contentMessage;
    }

}
