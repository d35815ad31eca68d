/*
 * Gives a message an empty "args" object, replacing any existing args value.
 */
package tv.velbedex.ums.json.transform;

import java.util.Collections;
import java.util.List;

import com.google.common.base.Function;

import tv.velbedex.json.JsonTransformer;
import tv.velbedex.json.JsonUtils;
import tv.velbedex.shadow.com.google.gson.JsonElement;
import tv.velbedex.shadow.com.google.gson.JsonObject;

public final class ArgsInitTransform extends Transform {
    @Override
    protected final List<? extends JsonUtils.PathElement> getFields() {
        // An empty path means no key is descended, so the mapper works on the whole message.
        return Collections.emptyList();
    }

    @Override
    protected final Function getMapper() {
        return new JsonTransformer() {
            @Override
            public final JsonElement transformObject(JsonObject json) {
                // The new key is added to the value returned by JsonUtils.copy; for example,
                // {"cmd":"x"} becomes {"cmd":"x","args":{}}.
                JsonObject result = JsonUtils.copy(json);
                result.add("args", new JsonObject());
                return result;
            }
        };
    }
}
