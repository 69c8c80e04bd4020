/* Stand-in for Wilddog's Wilddog reference (not served): a path in one process-wide tree of values, which the backend stand-in writes with setValue/updateChildren. */
package com.wilddog.client;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.UUID;

public class Wilddog {
    public interface AuthResultHandler {
        void onAuthenticated(AuthData authData);

        void onAuthenticationError(WilddogError error);
    }

    static final ObjectMapper MAPPER = new ObjectMapper();
    private static final Map<String, Object> ROOT = new TreeMap<>();
    private static final List<Registration> LISTENERS = new ArrayList<>();
    private static final Map<String, String> UIDS_BY_TOKEN = new HashMap<>();
    private static Handler mainHandler;
    private static boolean online = true;

    private final String path;

    /** Any host names the same tree; the url's path picks the node. */
    public Wilddog(String url) {
        this(normalize(URI.create(url).getPath()), true);
    }

    private Wilddog(String normalizedPath, boolean normalized) {
        this.path = normalizedPath;
    }

    public Wilddog child(String childPath) {
        return new Wilddog(normalize(path + "/" + childPath), true);
    }

    /** Replaces the value here (null removes it); maps become child nodes. Listeners on changed paths hear of it. */
    public void setValue(Object value) {
        // Writes stay in this process's tree, whereas Wilddog also sends them to its server for
        // other clients.
        synchronized (ROOT) {
            write(path, plain(value));
        }
        dispatch();
    }

    /** Sets each given child (keys may be paths) and leaves the others. */
    public void updateChildren(Map<String, Object> children) {
        synchronized (ROOT) {
            for (Map.Entry<String, Object> e : children.entrySet()) {
                write(normalize(path + "/" + e.getKey()), plain(e.getValue()));
            }
        }
        dispatch();
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        synchronized (ROOT) {
            LISTENERS.add(new Registration(path, listener));
        }
        dispatch();
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        synchronized (ROOT) {
            LISTENERS.removeIf(r -> r.listener == listener && r.path.equals(path));
        }
    }

    /** A token the backend hands to the app for signing in as uid. */
    public static String issueToken(String uid) {
        String token = UUID.randomUUID().toString();
        synchronized (UIDS_BY_TOKEN) {
            UIDS_BY_TOKEN.put(token, uid);
        }
        return token;
    }

    /**
     * Only tokens made by issueToken in this process are accepted, whereas Wilddog checks the
     * token with its server; either result reaches the handler on the main thread.
     */
    public void authWithCustomToken(String token, AuthResultHandler handler) {
        String uid;
        synchronized (UIDS_BY_TOKEN) {
            uid = UIDS_BY_TOKEN.get(token);
        }
        final String found = uid;
        post(() -> {
            if (found != null) {
                handler.onAuthenticated(new AuthData(found));
            } else {
                handler.onAuthenticationError(new WilddogError(WilddogError.INVALID_TOKEN, "Invalid token"));
            }
        });
    }

    /** Signing out changes nothing for the listeners: the tree has no access rules. */
    public void unauth() {
    }

    public static void goOffline() {
        synchronized (ROOT) {
            online = false;
        }
    }

    public static void goOnline() {
        synchronized (ROOT) {
            online = true;
        }
        dispatch();
    }

    /** Posts to each listener whose value differs from what it last heard. */
    private static void dispatch() {
        synchronized (ROOT) {
            if (!online) {
                return;
            }
            for (Registration r : LISTENERS) {
                Object value = copy(read(r.path));
                if (!r.heard || !Objects.equals(value, r.lastValue)) {
                    r.heard = true;
                    r.lastValue = value;
                    DataSnapshot snapshot = new DataSnapshot(r.path, value);
                    post(() -> {
                        boolean still;
                        synchronized (ROOT) {
                            still = LISTENERS.contains(r);
                        }
                        if (still) {
                            r.listener.onDataChange(snapshot);
                        }
                    });
                }
            }
        }
    }

    private static synchronized void post(Runnable r) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(r);
    }

    static Object read(String path) {
        Object node = ROOT;
        if (!path.isEmpty()) {
            for (String key : path.split("/")) {
                if (!(node instanceof Map)) {
                    return null;
                }
                node = ((Map<?, ?>) node).get(key);
            }
        }
        return node instanceof Map && ((Map<?, ?>) node).isEmpty() ? null : node;
    }

    @SuppressWarnings("unchecked")
    private static void write(String path, Object value) {
        if (path.isEmpty()) {
            ROOT.clear();
            if (value instanceof Map) {
                ROOT.putAll((Map<String, Object>) value);
            }
            return;
        }
        String[] keys = path.split("/");
        Map<String, Object> node = ROOT;
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = node.get(keys[i]);
            if (!(next instanceof Map)) {
                if (value == null) {
                    return;
                }
                node.put(keys[i], next = new TreeMap<String, Object>());
            }
            node = (Map<String, Object>) next;
        }
        if (value == null || value instanceof Map && ((Map<?, ?>) value).isEmpty()) {
            node.remove(keys[keys.length - 1]);
        } else {
            node.put(keys[keys.length - 1], value);
        }
    }

    /** The value as the tree keeps it: maps of sorted children, Long for whole numbers, Double, Boolean or String. */
    @SuppressWarnings("unchecked")
    private static Object plain(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Long || value instanceof Double) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof List) {
            Map<String, Object> map = new TreeMap<>();
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                map.put(String.valueOf(i), list.get(i));
            }
            value = map;
        }
        if (!(value instanceof Map)) {
            value = MAPPER.convertValue(value, Map.class);
        }
        Map<String, Object> node = new TreeMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            Object child = plain(e.getValue());
            if (child != null) {
                node.put(String.valueOf(e.getKey()), child);
            }
        }
        return node.isEmpty() ? null : node;
    }

    static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            map.put((String) e.getKey(), copy(e.getValue()));
        }
        return map;
    }

    private static String normalize(String path) {
        StringBuilder sb = new StringBuilder();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                sb.append(sb.length() == 0 ? "" : "/").append(key);
            }
        }
        return sb.toString();
    }

    private static final class Registration {
        final String path;
        final ValueEventListener listener;
        boolean heard;
        Object lastValue;

        Registration(String path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
