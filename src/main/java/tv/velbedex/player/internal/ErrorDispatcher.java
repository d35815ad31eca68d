/*
 * Translates player failures into calls on an ErrorListener. Connection errors and not-playable
 * errors pass straight through. A UMS reject message is matched against its known subtypes to
 * choose the listener method, and invalid-application rejects go to a separate ErrorReporter
 * instead of the listener. ErrorEvent.dispatchTo selects which of these methods runs.
 */
package tv.velbedex.player.internal;

import tv.velbedex.player.api.ErrorListener;
import tv.velbedex.ums.InboundUmsMessage;

public class ErrorDispatcher {

    private final ErrorListener errorListener;
    private final ErrorReporter invalidAppHandler;

    public void notifyContentNotPlayable() {
        errorListener.onContentNotPlayable();
    }

    /**
     * The checks run top to bottom and the first matching type wins, so a reject that is an
     * instance of several listed types takes the earliest branch. Anything unmatched, including
     * null, reaches onUnknownError.
     */
    public void dispatchReject(final InboundUmsMessage.Reject reject) {
        if (reject instanceof InboundUmsMessage.PasswordLock) {
            errorListener.onPasswordLock();
            return;
        }
        if (reject instanceof InboundUmsMessage.AgeLock) {
            errorListener.onAgeLock();
            return;
        }
        if (reject instanceof InboundUmsMessage.Nonexistent) {
            errorListener.onNoSuchContent();
            return;
        }
        if (reject instanceof InboundUmsMessage.HashLock) {
            errorListener.onHashLock();
            return;
        }
        if (reject instanceof InboundUmsMessage.ReferrerLock) {
            errorListener.onRestricted();
            return;
        }
        if (reject instanceof InboundUmsMessage.GeoLock) {
            errorListener.onGeoLock();
            return;
        }
        if (reject instanceof InboundUmsMessage.PlayerSdkLock) {
            errorListener.onInvalidApiKey();
            return;
        }
        if (reject instanceof InboundUmsMessage.ViewerHourLimitLock) {
            errorListener.onViewerHourLimitLock();
            return;
        }
        // This reject skips errorListener entirely and is reported only through the ErrorReporter.
        if (reject instanceof InboundUmsMessage.InvalidApplicationReject) {
            invalidAppHandler.reportUnknownError();
            return;
        }

        errorListener.onUnknownError();
    }

    public void notifyConnectionError() {
        errorListener.onConnectionError();
    }

    public ErrorDispatcher(final ErrorListener errorListener, final ErrorReporter invalidAppHandler) {
        this.errorListener = errorListener;
        this.invalidAppHandler = invalidAppHandler;
    }
}
