/*
 * Immutable value holding whether chat and a social stream are enabled, plus optional settings for
 * each. The outer class and its two nested settings classes each compare every field with
 * null-aware equality and matching hash codes, so instances work as map keys. Only the nested
 * settings classes implement Serializable.
 */
package tv.velbedex.player.api;

import java.io.Serializable;

import javax.annotation.Nullable;

public final class ChatAndSocialStreamData {
    /**
     * A flag may be true while its settings object is null, because nothing here ties the two
     * together.
     */
    public final boolean chatEnabled;
    public final boolean socialStreamEnabled;
    
    @Nullable
    public final ChatSettings chat;
    @Nullable
    public final SocialStreamSettings socialStream;

    /**
     * Stores the arguments as given with no validation, so any mix of flags and null settings is
     * accepted.
     */
    public ChatAndSocialStreamData(final boolean chatEnabled, final boolean socialStreamEnabled, @Nullable final ChatSettings chat, @Nullable final SocialStreamSettings socialStream) {
        this.chatEnabled = chatEnabled;
        this.socialStreamEnabled = socialStreamEnabled;
        this.chat = chat;
        this.socialStream = socialStream;
    }

    @Override
    public final boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        // The getClass check keeps equality symmetric, and because the class is final it behaves
        // the same as instanceof.
        if (o == null || getClass() != o.getClass()) return false;

        final ChatAndSocialStreamData that = (ChatAndSocialStreamData) o;

        if (chatEnabled != that.chatEnabled) return false;
        if (socialStreamEnabled != that.socialStreamEnabled) return false;
        // Two null settings count as equal, but a null and a non-null value never do.
        if (chat != null ? !chat.equals(that.chat) : that.chat != null) return false;
        return socialStream != null ? socialStream.equals(that.socialStream) : that.socialStream == null;
    }

    @Override
    public final int hashCode() {
        // Booleans map to 1 or 0 and are folded with 31. For example, chat on, social off and both
        // settings null give ((1*31+0)*31+0)*31+0 = 29791.
        int result = (chatEnabled ? 1 : 0);
        result = 31 * result + (socialStreamEnabled ? 1 : 0);
        result = 31 * result + (chat != null ? chat.hashCode() : 0);
        result = 31 * result + (socialStream != null ? socialStream.hashCode() : 0);
        return result;
    }

    @Override
    public final String toString() {
        return "ChatAndSocialStreamData{" +
                "chatEnabled=" + chatEnabled +
                ", socialStreamEnabled=" + socialStreamEnabled +
                ", chat=" + chat +
                ", socialStream=" + socialStream +
                '}';
    }

    /**
     * Chat target made of an optional server name and room name. It holds only strings, so Java
     * serialization can write it out.
     */
    public static final class ChatSettings implements Serializable {

        @Nullable
        public final String serverName;
        @Nullable
        public final String roomName;

        public ChatSettings(@Nullable final String serverName, @Nullable final String roomName) {
            this.serverName = serverName;
            this.roomName = roomName;
        }

        @Override
        public final boolean equals(@Nullable final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final ChatSettings that = (ChatSettings) o;

            if (serverName != null ? !serverName.equals(that.serverName) : that.serverName != null) return false;
            return roomName != null ? roomName.equals(that.roomName) : that.roomName == null;
        }

        @Override
        public final int hashCode() {
            // Null fields contribute 0, so ChatSettings(null, null) hashes to 0, which is
            // consistent with equals treating two nulls as equal.
            int result = serverName != null ? serverName.hashCode() : 0;
            result = 31 * result + (roomName != null ? roomName.hashCode() : 0);
            return result;
        }

        @Override
        public final String toString() {
            // Values are wrapped in quotes, so a null field prints as 'null', the same text as the
            // literal string "null".
            return "ChatSettings{" +
                    "serverName='" + serverName + '\'' +
                    ", roomName='" + roomName + '\'' +
                    '}';
        }
    }

    /**
     * Optional prefix and suffix strings. Equality and hashing follow the same null-aware pattern
     * as ChatSettings.
     */
    public static final class SocialStreamSettings implements Serializable {
        @Nullable
        public final String prefix;
        @Nullable
        public final String suffix;

        public SocialStreamSettings(@Nullable final String prefix, @Nullable final String suffix) {
            this.prefix = prefix;
            this.suffix = suffix;
        }

        @Override
        public final boolean equals(@Nullable final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final SocialStreamSettings that = (SocialStreamSettings) o;

            if (prefix != null ? !prefix.equals(that.prefix) : that.prefix != null) return false;
            return suffix != null ? suffix.equals(that.suffix) : that.suffix == null;
        }

        @Override
        public final int hashCode() {
            int result = prefix != null ? prefix.hashCode() : 0;
            result = 31 * result + (suffix != null ? suffix.hashCode() : 0);
            return result;
        }

        @Override
        public final String toString() {
            return "SocialStreamSettings{" +
                    "prefix='" + prefix + '\'' +
                    ", suffix='" + suffix + '\'' +
                    '}';
        }
    }
}
