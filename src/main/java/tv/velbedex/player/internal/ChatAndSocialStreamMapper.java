/*
 * Converts an inbound chat message into the player's chat and social-stream data, usable wherever
 * a Guava Function is expected or directly through the static toData. Each settings block is
 * carried over only when its feature flag is true and its settings are present; otherwise that
 * block becomes null.
 */
package tv.velbedex.player.internal;

import javax.annotation.Nullable;

import com.google.common.base.Function;
import com.google.common.base.Verify;

import tv.velbedex.player.api.ChatAndSocialStreamData;
import tv.velbedex.ums.InboundUmsMessage;

/**
 * apply casts its argument to InboundUmsMessage.Chat, so any other type throws ClassCastException.
 */
public final class ChatAndSocialStreamMapper implements Function {
    @Override
    public final Object apply(@Nullable Object module) {
        return toData((InboundUmsMessage.Chat) module);
    }

    public static ChatAndSocialStreamData toData(@Nullable InboundUmsMessage.Chat module) {
        // A null message fails here with VerifyException, so no later line needs to guard module.
        Verify.verifyNotNull(module);
        final ChatAndSocialStreamData.ChatSettings chatSettings;
        // An absent flag counts as false. Settings that arrive while chat is disabled are dropped,
        // so a false flag with settings present still yields null chatSettings.
        if (module.chatEnabled.or(false) && module.chatSettings.isPresent()) {
            final InboundUmsMessage.ChatSettings chatSettingsOption = module.chatSettings.get();
            chatSettings = new ChatAndSocialStreamData.ChatSettings(
                    chatSettingsOption.server.orNull(),
                    chatSettingsOption.roomName.orNull());
        } else {
            chatSettings = null;
        }
        final ChatAndSocialStreamData.SocialStreamSettings socialStreamSettings;
        if (module.socialStreamEnabled.or(false) && module.socialStreamSettings.isPresent()) {
            final InboundUmsMessage.SocialStreamSettings socialStreamSettingsOption = module.socialStreamSettings.get();
            socialStreamSettings = new ChatAndSocialStreamData.SocialStreamSettings(
                    socialStreamSettingsOption.prefix.orNull(),
                    socialStreamSettingsOption.suffix.orNull());
        } else {
            socialStreamSettings = null;
        }
        // The flags are passed on their own, apart from the settings: a true flag with absent
        // settings gives a true flag and null settings.
        return new ChatAndSocialStreamData(
                module.chatEnabled.or(false),
                module.socialStreamEnabled.or(false),
                chatSettings,
                socialStreamSettings);
    }
}
