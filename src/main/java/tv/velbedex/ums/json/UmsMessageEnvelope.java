/*
 * Holds a command name and its optional JSON arguments, the shape the codec uses for every message
 * in both directions. Equality and hashing use both fields, so two envelopes with the same cmd and
 * equal args trees compare equal.
 */
package tv.velbedex.ums.json;

import javax.annotation.Nullable;

import app.optional.adapter.RuntimeMarker;

import com.google.common.base.Preconditions;

import tv.velbedex.shadow.com.google.gson.JsonElement;

@RuntimeMarker
public final class UmsMessageEnvelope {
    public final String cmd;
    @Nullable
    public final JsonElement args;

    public UmsMessageEnvelope(String type, @Nullable JsonElement args) {
        // A null type throws NullPointerException at construction, which lets equals and hashCode
        // call methods on cmd without checks.
        this.cmd = (String) Preconditions.<String>checkNotNull(type);
        this.args = args;
    }

    @Override
    public final boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UmsMessageEnvelope that = (UmsMessageEnvelope) o;
        if ((this.args != null ? this.args.equals(that.args) : that.args == null) && this.cmd.equals(that.cmd)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // A null args contributes 0, so cmd "ping" with no args hashes to 31 times
        // "ping".hashCode().
        return (31 * this.cmd.hashCode()) + (this.args != null ? this.args.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // The cmd field is labelled type in this text.
        return "UmsMessageEnvelope{type='" + this.cmd + '\'' + ", args=" + this.args + '}';
    }
}
