/*
 * Lets its holder send outbound messages on an open connection and close it.
 */
package tv.velbedex.ums;

public interface UmsConnectionHandle {
    void send(final OutboundUmsMessage message);

    void close();
}
