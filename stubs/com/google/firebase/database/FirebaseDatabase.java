package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Realtime Database: the whole tree is a JSON file, read from the path in the
 * system property "firebase.data" (default stubs/data/firebase.json, relative to the working
 * directory). Nodes become plain values: Map (JSON objects, and arrays keyed "0", "1", ...),
 * String, Number, Boolean or null. Read only; changes to the file reach listeners (see
 * DatabaseReference).
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    final File file;

    private FirebaseDatabase(File file) {
        this.file = file;
    }

    /** The database of the file "firebase.data" names now; a new one when that path changed. */
    public static synchronized FirebaseDatabase getInstance() {
        File file = new File(System.getProperty("firebase.data", "stubs/data/firebase.json"));
        // A changed path makes a new instance, while the real getInstance keeps one per app.
        if (instance == null || !instance.file.equals(file)) {
            instance = new FirebaseDatabase(file);
        }
        return instance;
    }

    /** False once getInstance has moved on to another file; the old listeners then stop polling. */
    static synchronized boolean isCurrent(FirebaseDatabase database) {
        return instance == database;
    }

    public DatabaseReference getReference(String path) {
        // Any path is accepted; the real getReference throws for '.', '#', '$', '[' or ']'.
        return new DatabaseReference(this, path);
    }

    /** The file's text, or null when it cannot be read. */
    String readText() {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** The children of the node at path ("a/b") in the JSON text; empty when there is no such node. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> childrenAt(String text, String path) throws JSONException {
        Object node = toPlain(new JSONTokener(text).nextValue());
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                node = node instanceof Map ? ((Map<String, Object>) node).get(part) : null;
            }
        }
        return node instanceof Map ? (Map<String, Object>) node : new LinkedHashMap<String, Object>();
    }

    private static Object toPlain(Object json) throws JSONException {
        Map<String, Object> map = new LinkedHashMap<>();
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toPlain(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            for (int i = 0; i < array.length(); i++) {
                map.put(String.valueOf(i), toPlain(array.get(i)));
            }
            return map;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
