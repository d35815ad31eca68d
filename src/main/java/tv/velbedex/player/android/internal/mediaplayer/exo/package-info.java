@ParametersAreNonnullByDefault
@FieldsAreNonnullByDefault
@MethodsAreNonnullByDefault
package tv.velbedex.player.android.internal.mediaplayer.exo;

import javax.annotation.ParametersAreNonnullByDefault;

import velbedex.annotation.FieldsAreNonnullByDefault;
import velbedex.annotation.MethodsAreNonnullByDefault;
