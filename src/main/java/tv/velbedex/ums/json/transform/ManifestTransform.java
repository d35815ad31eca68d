/*
 * Reshapes a manifest message by unwrapping its args array, then renaming keys and regrouping
 * values at fixed paths below args. getMapper feeds the message through each Transform in the
 * transforms list, giving each step the output of the one before. Later steps use paths built from
 * names that earlier steps create, such as mp4Segmented, tracks, cdnProviders and cdnLocations, so
 * the list order must be kept.
 */
package tv.velbedex.ums.json.transform;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import com.google.common.base.Function;
import com.google.common.base.Verify;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import tv.velbedex.json.JsonTransformer;
import tv.velbedex.json.JsonUtils;
import tv.velbedex.shadow.com.google.gson.JsonArray;
import tv.velbedex.shadow.com.google.gson.JsonElement;
import tv.velbedex.shadow.com.google.gson.JsonObject;
import tv.velbedex.shadow.com.google.gson.JsonPrimitive;

public final class ManifestTransform extends Transform {
    // Steps that rename and restructure parts of the manifest, applied in this order.
    private final List<? extends Transform> transforms = ImmutableList.copyOf(new Transform[]{
        new Transform() {
            // Step one replaces an args array with its first element when that element is an
            // object, the same rule as ArgsUnwrapTransform. Every later path descends into args by
            // key.
            @Override
            protected final List<? extends JsonUtils.PathElement> getFields() {
                return ImmutableList.copyOf(new JsonUtils.KeyElement[]{JsonUtils.key("args")});
            }

            @Override
            protected final Function getMapper() {
                return new JsonTransformer() {
                    @Override
                    public final JsonElement transformArray(JsonArray array) {
                        if (array.size() > 0 && array.get(0) instanceof JsonObject) return array.get(0).getAsJsonObject();
                        else return array;
                    }
                };
            }
        },

        new Transform() {
            // Step two renames three format keys containing slashes under
            // args.stream.streamFormats to camelCase; for example, "mp4/segmented" becomes
            // "mp4Segmented".
            @Override
            protected final List<? extends JsonUtils.PathElement> getFields() {
                return ImmutableList.copyOf(new JsonUtils.KeyElement[]{JsonUtils.key("args"), JsonUtils.key("stream"), JsonUtils.key("streamFormats")});
            }

            @Override
            protected final Function<? super JsonElement, ? extends JsonElement> getMapper() {
                return new JsonTransformer() {
                    @Override
                    protected final JsonElement transformObject(JsonObject json) {
                        // The renames are nested, innermost first: hls/improved, then hls/rfc,
                        // then mp4/segmented. Each works on the object returned by the previous
                        // call.
                        return JsonUtils.renameKey(JsonUtils.renameKey(JsonUtils.renameKey(json, "hls/improved", "hlsImproved"), "hls/rfc", "hlsRfc"), "mp4/segmented", "mp4Segmented");
                    }
                };
            }
        },

        new Transform() {
            // Step three reaches mp4Segmented only because step two created that key. Inside it,
            // chunkTime becomes chunkTargetDurationMillis and streams becomes tracks; only the key
            // changes, and the value is not scaled.
            @Override
            protected final List<? extends JsonUtils.PathElement> getFields() {
                return ImmutableList.copyOf(new JsonUtils.KeyElement[]{JsonUtils.key("args"), JsonUtils.key("stream"), JsonUtils.key("streamFormats"), JsonUtils.key("mp4Segmented")});
            }

            @Override
            protected final Function<? super JsonElement, ? extends JsonElement> getMapper() {
                return new JsonTransformer() {
                    @Override
                    protected final JsonElement transformObject(JsonObject json) {
                        return JsonUtils.renameKey(JsonUtils.renameKey(json, "chunkTime", "chunkTargetDurationMillis"), "streams", "tracks");
                    }
                };
            }
        },

        new Transform() {
            // Step four visits every entry of the tracks list from step three via AllElements and
            // renames each track's default key to isDefault.
            @Override
            protected final List<? extends JsonUtils.PathElement> getFields() {
                return ImmutableList.copyOf(new JsonUtils.PathElement[]{JsonUtils.key("args"), JsonUtils.key("stream"), JsonUtils.key("streamFormats"), JsonUtils.key("mp4Segmented"), JsonUtils.key("tracks"), JsonUtils.AllElements.INSTANCE});
            }

            @Override
            protected final Function<? super JsonElement, ? extends JsonElement> getMapper() {
                return new JsonTransformer() {
                    @Override
                    protected final JsonElement transformObject(JsonObject json) {
                        return JsonUtils.renameKey(json, "default", "isDefault");
                    }
                };
            }
        },

        new Transform() {
            // Step five reshapes args.meta: filesize is renamed to fileSize, then six recording
            // keys move into a nested recordedInfo object.
            @Override
            protected final List<? extends JsonUtils.PathElement> getFields() {
                return ImmutableList.copyOf(new JsonUtils.KeyElement[]{JsonUtils.key("args"), JsonUtils.key("meta")});
            }

            @Override
            protected final Function getMapper() {
                return new JsonTransformer() {
                    @Override
                    protected final JsonElement transformObject(JsonObject meta) {
                        // The rename must come first, because the set below lists fileSize and
                        // would not match the old spelling.
                        final JsonObject renamed = JsonUtils.renameKey(meta, "filesize", "fileSize");
                        final Set<String> recordedKeys = ImmutableSet.copyOf(new String[]{"fileSize", "videoLength", "date", "originalDate", "dateUtcTs", "originalDateUtcTs"});
                        final JsonObject recordedInfo = new JsonObject();
                        final JsonObject result = new JsonObject();
                        // Every entry goes to exactly one of the two objects in its original
                        // order; for example, {"filesize":10,"title":"a","date":"d"} gives
                        // {"title":"a","recordedInfo":{"fileSize":10,"date":"d"}}.
                        for (Map.Entry<String, JsonElement> entry : renamed.entrySet()) {
                            final String key = entry.getKey();
                            (recordedKeys.contains(key) ? recordedInfo : result).add(key, entry.getValue());
                        }
                        // When none of the six keys is present, recordedInfo is left out instead
                        // of being added empty. When at least one is present, it replaces any key
                        // already named recordedInfo in meta.
                        if (!recordedInfo.entrySet().isEmpty()) {
                            result.add("recordedInfo", recordedInfo);
                        }
                        return result;
                    }
                };
            }
        },

        new Transform() {
            // Step six replaces a string args.ageLock with an object holding it under minimumAge,
            // keeping it a string: "18" becomes {"minimumAge":"18"}.
            @Override
            protected final List<? extends JsonUtils.PathElement> getFields() {
                return ImmutableList.copyOf(new JsonUtils.KeyElement[]{JsonUtils.key("args"), JsonUtils.key("ageLock")});
            }

            @Override
            protected final Function getMapper() {
                return new JsonTransformer() {
                    @Override
                    protected final JsonElement transformString(String ageLock) {
                        // The single map entry is copied into a fresh JsonObject through a
                        // raw-typed list, so the result has exactly one key.
                        final List entries = Lists.newArrayList(
                            ImmutableMap.of("minimumAge", new JsonPrimitive(ageLock)).entrySet()
                        );
                        final JsonObject result = new JsonObject();
                        for (Map.Entry entry : (List<Map.Entry>) entries) {
                            result.add((String) entry.getKey(), (JsonElement) entry.getValue());
                        }
                        return result;
                    }
                };
            }
        },

        new Transform() {
            // Step seven renames the key chat inside args.chat to chatSettings, so under args
            // {"chat":{"chat":v}} becomes {"chat":{"chatSettings":v}}; the outer args.chat key
            // keeps its name.
            @Override
            protected final List<? extends JsonUtils.PathElement> getFields() {
                return ImmutableList.copyOf(new JsonUtils.KeyElement[]{JsonUtils.key("args"), JsonUtils.key("chat")});
            }

            @Override
            protected final Function getMapper() {
                return new JsonTransformer() {
                    @Override
                    protected final JsonElement transformObject(JsonObject json) {
                        return JsonUtils.renameKey(json, "chat", "chatSettings");
                    }
                };
            }
        },

        new Transform() {
            // Step eight renames args.cdnConfig.data to cdnProviders, the name the next two steps
            // descend through.
            @Override
            protected final List<? extends JsonUtils.PathElement> getFields() {
                return ImmutableList.copyOf(new JsonUtils.KeyElement[]{JsonUtils.key("args"), JsonUtils.key("cdnConfig")});
            }

            @Override
            protected final Function<? super JsonElement, ? extends JsonElement> getMapper() {
                return new JsonTransformer() {
                    @Override
                    protected final JsonElement transformObject(JsonObject json) {
                        return JsonUtils.renameKey(json, "data", "cdnProviders");
                    }
                };
            }
        },

        new Transform() {
            // Step nine visits every provider in cdnProviders and renames its data to cdnLocations
            // and its useBestSite to useBestServer.
            @Override
            protected final List<? extends JsonUtils.PathElement> getFields() {
                return ImmutableList.copyOf(new JsonUtils.PathElement[]{JsonUtils.key("args"), JsonUtils.key("cdnConfig"), JsonUtils.key("cdnProviders"), JsonUtils.AllElements.INSTANCE});
            }

            @Override
            protected final Function<? super JsonElement, ? extends JsonElement> getMapper() {
                return new JsonTransformer() {
                    @Override
                    protected final JsonElement transformObject(JsonObject json) {
                        return JsonUtils.renameKey(JsonUtils.renameKey(json, "data", "cdnLocations"), "useBestSite", "useBestServer");
                    }
                };
            }
        },

        new Transform() {
            // Step ten walks two lists, every location of every provider, using the cdnLocations
            // name from step nine, and renames sites to cdnServers.
            @Override
            protected final List<? extends JsonUtils.PathElement> getFields() {
                return ImmutableList.copyOf(new JsonUtils.PathElement[]{JsonUtils.key("args"), JsonUtils.key("cdnConfig"), JsonUtils.key("cdnProviders"), JsonUtils.AllElements.INSTANCE, JsonUtils.key("cdnLocations"), JsonUtils.AllElements.INSTANCE});
            }

            @Override
            protected final Function<? super JsonElement, ? extends JsonElement> getMapper() {
                return new JsonTransformer() {
                    @Override
                    protected final JsonElement transformObject(JsonObject json) {
                        return JsonUtils.renameKey(json, "sites", "cdnServers");
                    }
                };
            }
        }
    });

    /**
     * Each apply asks every step for its path and mapper anew and threads the result through
     * JsonUtils.transformAt, so each step sees the tree the previous step returned.
     */
    @Override
    protected final Function<JsonElement, JsonElement> getMapper() {
        return new Function<JsonElement, JsonElement>() {
            @Override
            public final JsonElement apply(@Nullable JsonElement value) {
                // Guava's verifyNotNull throws VerifyException for a null input before any step
                // runs.
                JsonElement json = Verify.verifyNotNull(value);
                for (Transform transform : transforms) {
                    json = JsonUtils.transformAt(json, transform.getFields(), transform.getMapper());
                }
                return json;
            }
        };
    }

    /**
     * The empty path hands the whole message to getMapper; the nested steps supply their own
     * paths.
     */
    @Override
    protected final List<? extends JsonUtils.PathElement> getFields() {
        return Collections.emptyList();
    }
}
