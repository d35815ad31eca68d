/*
 * Turns an "args" array whose first entry is a number into an object {"timestamp": n}; other
 * arrays pass through untouched.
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
import tv.velbedex.shadow.com.google.gson.JsonPrimitive;

public final class TimestampWrapTransform extends Transform {
    @Override
    protected final List<? extends JsonUtils.PathElement> getFields() {
        return ImmutableList.copyOf(new JsonUtils.KeyElement[]{JsonUtils.key("args")});
    }

    @Override
    protected final Function getMapper() {
        return new JsonTransformer() {
            @Override
            public final JsonElement transformArray(JsonArray array) {
                // Checking instanceof before getAsJsonPrimitive avoids an exception when the first
                // entry is an object, an array or null.
                if (array.size() > 0 && array.get(0) instanceof JsonPrimitive) {
                    final JsonPrimitive timestamp = array.get(0).getAsJsonPrimitive();
                    // A string primitive such as "12" fails isNumber, so ["12"] stays an array.
                    // [1500,"x"] becomes {"timestamp":1500}, dropping the other entries.
                    if (timestamp.isNumber()) {
                        final JsonObject wrapper = new JsonObject();
                        wrapper.add("timestamp", timestamp);
                        return wrapper;
                    }
                }
                return array;
            }
        };
    }
}
