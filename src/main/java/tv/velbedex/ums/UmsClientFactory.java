/*
 * Creates UmsClients that all share the appId given to the factory.
 */
package tv.velbedex.ums;

import tv.velbedex.content.ContentDescriptor;

public class UmsClientFactory {

    private final String endpoint;

    public UmsClient createClient(final ContentDescriptor contentDescriptor,
            final RequestIdBuilder requestIdBuilderTemplate, final UmsConfig config, final UmsClient.StateListener stateListener) {
        // endpoint fills the appId parameter, so GeishaTransport rejects a null or empty one.
        return new UmsClient(requestIdBuilderTemplate, config, contentDescriptor, endpoint,
                stateListener);
    }

    public UmsClientFactory(final String endpoint) {
        this.endpoint = endpoint;
    }
}
