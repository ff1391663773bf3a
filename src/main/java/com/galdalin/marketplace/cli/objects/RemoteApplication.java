/*
 * Describes a marketplace application on top of the inherited name, key and description: an
 * introduction, two links, and whether it is offered for server, data center and cloud hosting. It
 * is built either from a name and key alone or from a JSON object. Each output method first writes
 * the inherited part. It then appends the extra fields in one order: introduction, learn more,
 * download page, server, data center, cloud.
 */
package com.galdalin.marketplace.cli.objects;

import com.galdalin.marketplace.cli.entities.NameKeyDescriptionEntity;

import org.json.simple.JSONObject;
import org.swift.common.cli.CliUtils;
import org.swift.common.cli.JsonUtils;
import org.swift.common.cli.PrettyUtils;

public class RemoteApplication extends NameKeyDescriptionEntity {

    protected String introduction;
    protected String learnMoreUrl;
    protected String downloadPageUrl;
    /**
     * The flags are false unless the JSON constructor or a setter sets them; the name-and-key
     * constructor leaves them false.
     */
    protected boolean availableForCloud;
    protected boolean availableForServer;
    protected boolean availableForDataCenter;

    /**
     * Passes the key first and the name second to the parent, with an empty description; all other
     * fields stay null or false.
     */
    public RemoteApplication(String name, String key) {
        super(key, name, "");
    }

    public RemoteApplication(JSONObject remoteApplicationJson) {
        super(remoteApplicationJson);

        this.introduction = JsonUtils.getString(remoteApplicationJson, "introduction");

        // Nested objects are fetched as strings and parsed again. The learn-more and download-page
        // links both come from the details object.
        JSONObject detailsJson = JsonUtils.getJson(JsonUtils.getString(remoteApplicationJson, "details"));
        this.learnMoreUrl = JsonUtils.getString(detailsJson, "learnMore");
        this.downloadPageUrl = JsonUtils.getString(detailsJson, "downloadPage");

        // Each hosting type under hostingSupport is its own object, and only its enabled value
        // becomes the flag, so a type listed with enabled false reads as unavailable.
        JSONObject hostingJson = JsonUtils.getJson(JsonUtils.getString(remoteApplicationJson, "hostingSupport"));
        this.availableForServer = JsonUtils.getBoolean(JsonUtils.getJson(JsonUtils.getString(hostingJson, "server")), "enabled");
        this.availableForDataCenter = JsonUtils.getBoolean(JsonUtils.getJson(JsonUtils.getString(hostingJson, "dataCenter")), "enabled");
        this.availableForCloud = JsonUtils.getBoolean(JsonUtils.getJson(JsonUtils.getString(hostingJson, "cloud")), "enabled");
    }

    /**
     * Adds the comma that joins the inherited header columns to the six added here.
     */
    public static void appendCsvHeader(StringBuilder buf) {
        NameKeyDescriptionEntity.appendCsvHeader(buf);
        buf.append(",");
        buf.append("\"Introduction\",");
        buf.append("\"Learn More\",");
        buf.append("\"Download Page\",");
        buf.append("\"Server\",");
        buf.append("\"Data Center\",");
        buf.append("\"Cloud\"");
    }

    @Override
    public void appendCsv(StringBuilder buf) {
        // This explicit comma mirrors the one in the header, so each value stays under its own
        // column.
        super.appendCsv(buf);
        buf.append(",");
        CliUtils.appendDoubleQuoteStringWithComma(buf, getIntroduction());
        CliUtils.appendDoubleQuoteStringWithComma(buf, getLearnMoreUrl());
        CliUtils.appendDoubleQuoteStringWithComma(buf, getDownloadPageUrl());
        CliUtils.appendDoubleQuoteStringWithComma(buf, isAvailableForServer());
        CliUtils.appendDoubleQuoteStringWithComma(buf, isAvailableForDataCenter());
        CliUtils.appendDoubleQuoteString(buf, isAvailableForCloud());
    }

    @Override
    public void appendFormattedOutput(StringBuilder buffer) {
        // Inherited lines come first, then the added fields in the same order as the CSV columns.
        super.appendFormattedOutput(buffer);
        PrettyUtils.appendLine(buffer, "Introduction", getIntroduction());
        PrettyUtils.appendLine(buffer, "Learn more", getLearnMoreUrl());
        PrettyUtils.appendLine(buffer, "Download page", getDownloadPageUrl());
        PrettyUtils.appendLine(buffer, "Available for Server", isAvailableForServer());
        PrettyUtils.appendLine(buffer, "Available for Data Center", isAvailableForDataCenter());
        PrettyUtils.appendLine(buffer, "Available for Cloud", isAvailableForCloud());
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getLearnMoreUrl() {
        return learnMoreUrl;
    }

    public void setLearnMoreUrl(String learnMoreUrl) {
        this.learnMoreUrl = learnMoreUrl;
    }

    public String getDownloadPageUrl() {
        return downloadPageUrl;
    }

    public void setDownloadPageUrl(String downloadPageUrl) {
        this.downloadPageUrl = downloadPageUrl;
    }

    public boolean isAvailableForCloud() {
        return availableForCloud;
    }

    public void setAvailableForCloud(boolean availableForCloud) {
        this.availableForCloud = availableForCloud;
    }

    public boolean isAvailableForServer() {
        return availableForServer;
    }

    public void setAvailableForServer(boolean availableForServer) {
        this.availableForServer = availableForServer;
    }

    public boolean isAvailableForDataCenter() {
        return availableForDataCenter;
    }

    public void setAvailableForDataCenter(boolean availableForDataCenter) {
        this.availableForDataCenter = availableForDataCenter;
    }

}
