/*
 * Abstracts a server connection: withUrl yields a connection for a URL, and setListener installs
 * lifecycle and message callbacks.
 */
package tv.velbedex.ums;

public interface UmsConnection {

    interface Listener {

        void onOpen();

        void onError(String message, Exception cause);

        void onMessage(InboundUmsMessage message);

        void onEvent(UmsConnectionHandle connection);

        void onClose();

        void onReconnect();
    }

    UmsConnection withUrl(String url);

    void setListener(Listener listener);
}
