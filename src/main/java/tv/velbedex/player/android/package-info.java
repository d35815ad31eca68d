/**
 * Makes parameters, fields and method return values in this package non-null by default.
 */
@ParametersAreNonnullByDefault
@FieldsAreNonnullByDefault
@MethodsAreNonnullByDefault
package tv.velbedex.player.android;

import javax.annotation.ParametersAreNonnullByDefault;

import velbedex.annotation.FieldsAreNonnullByDefault;
import velbedex.annotation.MethodsAreNonnullByDefault;
