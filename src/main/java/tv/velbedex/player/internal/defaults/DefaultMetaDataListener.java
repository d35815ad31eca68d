/*
 * MetaDataListener that discards metadata, chat and social stream data, and the notice that the
 * chat and social stream is disabled; every callback is empty.
 */
package tv.velbedex.player.internal.defaults;

import tv.velbedex.player.api.ChatAndSocialStreamData;
import tv.velbedex.player.api.MetaData;
import tv.velbedex.player.api.MetaDataListener;

public final class DefaultMetaDataListener implements MetaDataListener {

	@Override
	public final void onMetaData(MetaData metaData) {

	}

	@Override
	public final void onChatAndSocialStreamData(ChatAndSocialStreamData data) {

	}

	@Override
	public final void onChatAndSocialStreamDisabled() {

	}
}
