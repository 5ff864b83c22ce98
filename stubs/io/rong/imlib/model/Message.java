// Stand-in for RongCloud IMLib's Message (the IM service is not rebuilt): a text message of a private conversation.
package io.rong.imlib.model;

public class Message {
    private final String senderUserId;
    private final String targetId;
    private final String content;
    private final long sentTime;

    private Message(String senderUserId, String targetId, String content, long sentTime) {
        this.senderUserId = senderUserId;
        this.targetId = targetId;
        this.content = content;
        this.sentTime = sentTime;
    }

    /** A text message from senderUserId to the current user (its conversation's target is the sender), sent now. */
    public static Message obtain(String senderUserId, String text) {
        return new Message(senderUserId, senderUserId, text, System.currentTimeMillis());
    }

    public String getSenderUserId() { return senderUserId; }

    public String getTargetId() { return targetId; }

    public String getContent() { return content; }

    public long getSentTime() { return sentTime; }
}
