/* Stand-in for Wilddog's DataSnapshot (not served): the value at a path when a listener was told. */
package com.wilddog.client;

import com.fasterxml.jackson.databind.DeserializationFeature;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {
    private final String path;
    private final Object value;

    DataSnapshot(String path, Object value) {
        this.path = path;
        this.value = value;
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** A Map for a node with children, else the String, Long, Double or Boolean; null when nothing is there. */
    public Object getValue() {
        return Wilddog.copy(value);
    }

    public <T> T getValue(Class<T> valueType) {
        return value == null ? null : Wilddog.MAPPER.copy()
                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                .convertValue(value, valueType);
    }

    public boolean hasChildren() {
        return value instanceof Map && !((Map<?, ?>) value).isEmpty();
    }

    /** The children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : new TreeMap<>((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot(path.isEmpty() ? (String) e.getKey() : path + "/" + e.getKey(), e.getValue()));
            }
        }
        return children;
    }
}
