/*
 * Replaces an "args" array with its first element when that element is an object; for example,
 * {"args":[{"id":1},5]} becomes {"args":{"id":1}} and the 5 is dropped.
 */
package tv.velbedex.ums.json.transform;

import java.util.List;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;

import tv.velbedex.json.JsonTransformer;
import tv.velbedex.json.JsonUtils;
import tv.velbedex.shadow.com.google.gson.JsonArray;
import tv.velbedex.shadow.com.google.gson.JsonElement;
import tv.velbedex.shadow.com.google.gson.JsonObject;

public final class ArgsUnwrapTransform extends Transform {
    @Override
    protected final List<? extends JsonUtils.PathElement> getFields() {
        return ImmutableList.copyOf(new JsonUtils.KeyElement[]{JsonUtils.key("args")});
    }

    @Override
    protected final Function getMapper() {
        return new JsonTransformer() {
            @Override
            public final JsonElement transformArray(JsonArray array) {
                // An empty array, or one starting with a primitive, an array or null, is returned
                // as is. The instanceof test guards getAsJsonObject, which would otherwise throw.
                if (array.size() > 0 && array.get(0) instanceof JsonObject) return array.get(0).getAsJsonObject();
                else return array;
            }
        };
    }
}
