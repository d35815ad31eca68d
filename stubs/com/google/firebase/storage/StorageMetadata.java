package com.google.firebase.storage;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for a stored file's metadata (see FirebaseStorage): its custom key-value pairs. */
public class StorageMetadata {

    final Map<String, String> customMetadata = new LinkedHashMap<>();

    public static class Builder {
        private final StorageMetadata metadata = new StorageMetadata();

        public Builder setCustomMetadata(String key, String value) {
            metadata.customMetadata.put(key, value);
            return this;
        }

        public StorageMetadata build() {
            return metadata;
        }
    }
}
