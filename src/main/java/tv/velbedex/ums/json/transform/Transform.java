package tv.velbedex.ums.json.transform;

import java.util.List;

import com.google.common.base.Function;

import tv.velbedex.json.JsonUtils;
import tv.velbedex.shadow.com.google.gson.JsonElement;

/**
 * Pairs a path from getFields with a mapper for whatever sits at that path; subclasses supply
 * both.
 */
public abstract class Transform {
    // Applies the mapper to every element reached through the path given by getFields().
    public final JsonElement apply(JsonElement json) {
        return JsonUtils.transformAt(
            json,
            this.getFields(),
            this.getMapper()
        );
    }

    /**
     * Keys to follow from the root; an empty list targets the root itself.
     */
    protected abstract List<? extends JsonUtils.PathElement> getFields();
    protected abstract Function<? super JsonElement, ? extends JsonElement> getMapper();
}
