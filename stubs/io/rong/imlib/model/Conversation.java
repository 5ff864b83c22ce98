// Stand-in for RongCloud IMLib's Conversation (the IM service is not rebuilt): one private conversation per target user.
package io.rong.imlib.model;

import io.rong.imkit.RongContext;

public class Conversation {
    private final String targetId;
    private Message latestMessage;
    private int unreadMessageCount;

    public Conversation(String targetId) { this.targetId = targetId; }

    public String getTargetId() { return targetId; }

    /** The cached UserInfo name of the target, else its id. */
    public String getConversationTitle() {
        UserInfo info = RongContext.getInstance().getUserInfoFromCache(targetId);
        return info != null && info.getName() != null ? info.getName() : targetId;
    }

    public Message getLatestMessage() { return latestMessage; }

    public long getSentTime() { return latestMessage == null ? 0 : latestMessage.getSentTime(); }

    public int getUnreadMessageCount() { return unreadMessageCount; }

    /** Called by RongIMClient when a message of this conversation arrives. */
    public void received(Message m) {
        latestMessage = m;
        unreadMessageCount++;
    }
}
