package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in for a place in the Firebase Realtime Database (see FirebaseDatabase): setValue writes
 * the value as JSON to <root>/<path>.json; an object is stored by its public getters, as Firebase
 * stores it.
 */
public class DatabaseReference {

    private final File root;
    private final String path;

    DatabaseReference(File root, String path) {
        this.root = root;
        this.path = path;
    }

    /**
     * Unlike Firebase, which throws a DatabaseException for a path with '.', '#', '$', '[' or ']',
     * this stub takes any path string as it is.
     */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(root, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public Task<Void> setValue(Object value) {
        try {
            File file = new File(root, path + ".json");
            file.getParentFile().mkdirs();
            // written whole, then put in place, so a reader never sees half a value
            File part = new File(root, path + ".json.part");
            try (FileOutputStream out = new FileOutputStream(part)) {
                out.write(JSONObject.wrap(toTree(value)).toString().getBytes(StandardCharsets.UTF_8));
            }
            if (!part.renameTo(file)) {
                throw new java.io.IOException("Could not store " + path);
            }
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    private static Object toTree(Object value) throws Exception {
        if (value == null || value instanceof String || value instanceof Number
                || value instanceof Boolean || value instanceof Map) {
            return value;
        }
        JSONObject object = new JSONObject();
        for (Method method : value.getClass().getMethods()) {
            String name = method.getName();
            // Only public no-argument getX methods become keys here. Firebase also stores public
            // fields and boolean isX getters, which this stub leaves out.
            if (method.getParameterTypes().length == 0 && !Modifier.isStatic(method.getModifiers())
                    && name.startsWith("get") && name.length() > 3 && !name.equals("getClass")) {
                String key = Character.toLowerCase(name.charAt(3)) + name.substring(4);
                object.put(key, JSONObject.wrap(toTree(method.invoke(value))));
            }
        }
        return object;
    }
}
