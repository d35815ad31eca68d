/*
 * Splits a moduleInfo object, keyed by module name, into modules to delete and modules to update.
 * Each key is looked up with ModuleInfoType.find. A false value puts the type in the delete set,
 * and any other value is parsed as that type's moduleClass and stored in the update map. Keys with
 * no ModuleInfoType are skipped silently.
 */
package tv.velbedex.ums.json;

import java.lang.reflect.Type;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import tv.velbedex.shadow.com.google.gson.JsonDeserializationContext;
import tv.velbedex.shadow.com.google.gson.JsonDeserializer;
import tv.velbedex.shadow.com.google.gson.JsonElement;
import tv.velbedex.shadow.com.google.gson.JsonPrimitive;
import tv.velbedex.shadow.com.google.gson.reflect.TypeToken;
import tv.velbedex.ums.InboundUmsMessage;
import tv.velbedex.ums.ModuleInfoType;

class ModuleInfoUpdateDeserializer implements JsonDeserializer<InboundUmsMessage.ModuleInfoUpdate> {
    private static final Logger logger = LoggerFactory.getLogger(ModuleInfoUpdateDeserializer.class);

    ModuleInfoUpdateDeserializer() {
    }

    @Override
    public final InboundUmsMessage.ModuleInfoUpdate deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // Values stay as raw JsonElements so each can be parsed later with the class its key
        // selects.
        Map<String, JsonElement> moduleMapOfMap = context.deserialize(json, new TypeToken<Map<String, JsonElement>>() {
        }.getType());
        ImmutableSet.Builder toDelete = new ImmutableSet.Builder();
        ImmutableMap.Builder toUpdate = new ImmutableMap.Builder();
        for (Map.Entry<String, JsonElement> moduleEntry : moduleMapOfMap.entrySet()) {
            String key = moduleEntry.getKey();
            JsonElement moduleValue = moduleEntry.getValue();
            Optional<? extends ModuleInfoType<?>> moduleType = ModuleInfoType.find(key);
            if (moduleType.isPresent()) {
                // a primitive passing this check marks the module for removal
                boolean delete = false;
                if (moduleValue instanceof JsonPrimitive) {
                    JsonPrimitive primitive = moduleValue.getAsJsonPrimitive();
                    // Only the literal false counts. True, numbers and strings fall through to the
                    // update branch, so a known key mapped to false is deleted while the same key
                    // mapped to an object is updated.
                    if (primitive.isBoolean() && !primitive.getAsBoolean()) {
                        delete = true;
                    }
                }
                if (delete) {
                    toDelete.add((ModuleInfoType) moduleType.get());
                } else {
                    // The value is parsed with the class the found type carries, and a failure
                    // here aborts the whole update.
                    toUpdate.put(moduleType.get(), context.deserialize(moduleValue, ((ModuleInfoType) moduleType.get()).moduleClass));
                }
            }
        }
        // Both collections are immutable. An input with no known keys still yields an update with
        // an empty set and an empty map.
        return new InboundUmsMessage.ModuleInfoUpdate(toDelete.build(), toUpdate.build());
    }
}
