package com.calnenia.videoApp.pojos.chatting;

public class ChatDetails {
    /**
     * These three start as "" with the no-argument constructor; the full constructor sets them
     * from its arguments. userId starts null.
     */
    public String content = "", userRoles = "", userName = "";
    public long createdAt;
    public boolean isBlocked, isFavourite, isReview;
    public String userId;

    public ChatDetails() {
    }

    public ChatDetails(String content, long createdAt, boolean isBlocked, boolean isFavourite, boolean isReview, String userId, String userName, String userRoles) {
        this.content = content;
        this.createdAt = createdAt;
        this.isBlocked = isBlocked;
        this.isFavourite = isFavourite;
        this.isReview = isReview;
        this.userId = userId;
        this.userName = userName;
        this.userRoles = userRoles;
    }
}
