/*
 * Models one compatibility entry: an application, the hosting types it supports and a min-max
 * version range, read from JSON and written back to JSON. The constructor reads each nested value
 * by parsing its string form again. getJson rebuilds the same shape, and getRange formats the
 * versions for server or data center entries only.
 */
package com.galdalin.marketplace.cli.objects;

import org.json.simple.JSONObject;
import org.swift.common.cli.JsonUtils;

public class Compatibility {

    protected String application;
    protected boolean cloud;
    protected boolean server;
    protected boolean dataCenter;

    protected String minVersion;
    protected String maxVersion;

    public Compatibility() {
    }

    public Compatibility(JSONObject compatibilityJson) {
        this.application = JsonUtils.getString(compatibilityJson, "application");

        // Hosting is fetched as a string and parsed again into an object; when that gives null,
        // all three flags keep their default false and no versions are read.
        final JSONObject hostJson = JsonUtils.getJsonOrNull(JsonUtils.getString(compatibilityJson, "hosting"));
        if (hostJson != null) {
            // Only the key's presence counts here, not its contents, so a hosting entry holding
            // any value sets its flag.
            this.cloud = JsonUtils.getStringOrNull(hostJson, "cloud") != null;
            this.server = JsonUtils.getStringOrNull(hostJson, "server") != null;
            this.dataCenter = JsonUtils.getStringOrNull(hostJson, "dataCenter") != null;
        }

        if (this.server || this.dataCenter) {
            // Server wins when both are present: with a server min of 8.0 and a dataCenter min of
            // 9.0, minVersion becomes 8.0. A cloud-only entry skips this block, so both versions
            // stay null.
            final JSONObject serverJson = JsonUtils.getJson(JsonUtils.getString(hostJson, this.server ? "server" : "dataCenter"));
            final JSONObject minServerJson = JsonUtils.getJson(JsonUtils.getString(serverJson, "min"));
            final JSONObject maxServerJson = JsonUtils.getJson(JsonUtils.getString(serverJson, "max"));

            this.minVersion = JsonUtils.getString(minServerJson, "version");
            this.maxVersion = JsonUtils.getString(maxServerJson, "version");
        }
    }

    public JSONObject getJson() {
        final JSONObject compatibilityJson = new JSONObject();

        compatibilityJson.put("application", application);

        final JSONObject hostingJson = new JSONObject();
        compatibilityJson.put("hosting", hostingJson);

        if (cloud) {
            hostingJson.put("cloud", cloud);
        }

        // One object serves both the server and dataCenter keys, so when both flags are set they
        // carry the same min and max.
        final JSONObject serverJson = new JSONObject();
        if (server) {
            hostingJson.put("server", serverJson);
        }
        if (dataCenter) {
            hostingJson.put("dataCenter", serverJson);
        }

        // Min and max are filled even when neither flag is set; in that case the object is not
        // attached to hosting.
        serverJson.put("min", JsonUtils.getElementJson("version", minVersion));
        serverJson.put("max", JsonUtils.getElementJson("version", maxVersion));

        return compatibilityJson;
    }

    public String getRange() {
        // With min 8.0 and max 9.4 this gives "8.0 - 9.4"; a cloud-only entry gives an empty
        // string.
        return (server || dataCenter) ? getMinVersion() + " - " + getMaxVersion() : "";
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public boolean isCloud() {
        return cloud;
    }

    public void setCloud(boolean cloud) {
        this.cloud = cloud;
    }

    public boolean isServer() {
        return server;
    }

    public void setServer(boolean server) {
        this.server = server;
    }

    public boolean isDataCenter() {
        return dataCenter;
    }

    public void setDataCenter(boolean dataCenter) {
        this.dataCenter = dataCenter;
    }

    public String getMinVersion() {
        return minVersion;
    }

    public void setMinVersion(String minVersion) {
        this.minVersion = minVersion;
    }

    public String getMaxVersion() {
        return maxVersion;
    }

    public void setMaxVersion(String maxVersion) {
        this.maxVersion = maxVersion;
    }

}
