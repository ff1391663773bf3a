package com.galdalin.marketplace.cli.entities;

import org.json.simple.JSONObject;
import org.swift.common.cli.CliUtils;
import org.swift.common.cli.JsonUtils;
import org.swift.common.cli.PrettyUtils;

public class NameKeyDescriptionEntity extends NameKeyEntity {

    protected String description = "";

    /***********************************************
     * Class Constructor
     ***********************************************/
    public NameKeyDescriptionEntity(String key, String name, String description) {
        super(key, name);

        this.description = description;
    }

    /***********************************************
     * Class Constructor
     ***********************************************/
    public NameKeyDescriptionEntity(JSONObject json) {
        super(json);

        setDescription(getDescription(json));
    }

    /***********************************************
     * String Formatting Methods
     ***********************************************/
    /**
     * Append a header for the CSV of the object.
     *
     * @param builder StringBuilder object to append to
     */
    public static void appendCsvHeader(StringBuilder builder)
    {
        NameKeyEntity.appendCsvHeader(builder);

        builder.append(",\"Description\"");
    }

    /**
     * Append the CSV of the object. This assumes that the header was already added.
     *
     * @param builder StringBuilder object to append to
     */
    @Override
    public void appendCsv(StringBuilder builder)
    {
        super.appendCsv(builder);

        builder.append(",");
        CliUtils.appendDoubleQuoteString(builder, getDescription());
    }

    /**
     * Append the CSV of the object to the builder excluding the description. This assumes that the header was already added.
     *
     * @param builder StringBuilder object to append to
     */
    public void appendCsvNoDescription(StringBuilder builder)
    {
        super.appendCsv(builder);
    }

    /**
     * Append the formatted output of the object.
     *
     * @param builder StringBuilder object to append to
     */
    @Override
    public void appendFormattedOutput(StringBuilder builder)
    {
        super.appendFormattedOutput(builder);

        PrettyUtils.appendLine(builder, "Description", getDescription());
    }

    /***********************************************
     * Get Name/Description Values
     ***********************************************/
    /**
     * Return the description value for a JSON block.
     *
     * @param json JSON block to get value from
     * @return description value
     */
    protected String getDescription(JSONObject json) {
        // The key can be in two locations but prefer details if available
        JSONObject detailsJson = JsonUtils.getJsonOrNull(JsonUtils.getString(json, "details"));
        json = detailsJson == null ? json : detailsJson;

        return JsonUtils.getString(json, getDescriptionJsonName());
    }

    /**
     * Return the name of the JSON description name.
     *
     * @return JSON name value
     */
    protected String getDescriptionJsonName() {
        return("description");
    }

    /***********************************************
     * Get/Set Methods
     ***********************************************/
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
