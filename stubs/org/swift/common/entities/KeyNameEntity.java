// Stand-in for the command-line framework's KeyNameEntity (org.swift.common.entities), written from its callers.
package org.swift.common.entities;

import java.util.Objects;

import org.json.simple.JSONObject;
import org.swift.common.cli.JsonUtils;

/** An entity with a key and a name; ordered by name ignoring case. */
public class KeyNameEntity extends AbstractEntity implements Comparable<KeyNameEntity> {
    protected String key;
    protected String name;

    public KeyNameEntity(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public KeyNameEntity(JSONObject json) {
        this(JsonUtils.getString(json, "key"), JsonUtils.getString(json, "name"));
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    @Override
    public int compareTo(KeyNameEntity other) {
        return Objects.toString(name, "").compareToIgnoreCase(Objects.toString(other.name, ""));
    }
}
