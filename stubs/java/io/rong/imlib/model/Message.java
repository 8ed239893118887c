// Stands in for the RongIM client library (io.rong.imlib): a message with its envelope (ids, times, sender, direction, status) and content.
package io.rong.imlib.model;

/**
 * Unlike the library's Message, which is built with obtain and has setters for its envelope, this
 * stub fixes every field except the sent status when it is constructed.
 */
public class Message {
    public enum MessageDirection {
        SEND(1), RECEIVE(2);

        private final int value;

        MessageDirection(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum SentStatus {
        SENDING(10), FAILED(20), SENT(30), RECEIVED(40), READ(50), DESTROYED(60), CANCELED(70);

        private final int value;

        SentStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final int messageId;
    private final String uId;
    private final MessageDirection messageDirection;
    private final String senderUserId;
    private SentStatus sentStatus;
    private final long sentTime;
    private final long receivedTime;
    private final String objectName;
    private final MessageContent content;

    public Message(Conversation.ConversationType conversationType, String targetId, int messageId, String uId,
                   MessageDirection messageDirection, String senderUserId, SentStatus sentStatus,
                   long sentTime, long receivedTime, String objectName, MessageContent content) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.messageId = messageId;
        this.uId = uId;
        this.messageDirection = messageDirection;
        this.senderUserId = senderUserId;
        this.sentStatus = sentStatus;
        this.sentTime = sentTime;
        this.receivedTime = receivedTime;
        this.objectName = objectName;
        this.content = content;
    }

    public Conversation.ConversationType getConversationType() { return conversationType; }
    public String getTargetId() { return targetId; }
    public int getMessageId() { return messageId; }
    public String getUId() { return uId; }
    public MessageDirection getMessageDirection() { return messageDirection; }
    public String getSenderUserId() { return senderUserId; }
    public SentStatus getSentStatus() { return sentStatus; }
    public void setSentStatus(SentStatus sentStatus) { this.sentStatus = sentStatus; }
    public long getSentTime() { return sentTime; }
    public long getReceivedTime() { return receivedTime; }
    /** Never read here: a message is read only on a device with a UI. */
    public long getReadTime() { return 0; }
    public String getObjectName() { return objectName; }
    public MessageContent getContent() { return content; }
    /** Message-level extra; nothing in this program sets one. */
    public String getExtra() { return null; }
}
