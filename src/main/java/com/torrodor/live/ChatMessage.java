/*
 * Immutable chat line holding the author name, the text and the profile image URL. All three are
 * set once in the constructor and only read back through the getters.
 */
package com.torrodor.live;

/**
 * One chat line of a live broadcast.
 */
public final class ChatMessage {
    private final String displayName;
    private final String message;
    private final String profileImageUrl;

    /**
     * Values are stored as given, with no null checks.
     */
    public ChatMessage(String displayName, String message, String profileImageUrl) {
        this.displayName = displayName;
        this.message = message;
        this.profileImageUrl = profileImageUrl;
    }

    public final String getDisplayName() {
        return displayName;
    }

    public final String getMessage() {
        return message;
    }

    public final String getProfileImageUrl() {
        return profileImageUrl;
    }
}
