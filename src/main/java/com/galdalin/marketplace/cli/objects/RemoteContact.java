package com.galdalin.marketplace.cli.objects;

import org.json.simple.JSONObject;
import org.swift.common.cli.JsonUtils;

/**
 * A contact (name and email) of a license, a customer or a partner.
 */
public class RemoteContact {

    protected String name;
    protected String email;

    RemoteContact(JSONObject remoteContactJson) {
        this.name = JsonUtils.getString(remoteContactJson, "name");
        this.email = JsonUtils.getString(remoteContactJson, "email");
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
