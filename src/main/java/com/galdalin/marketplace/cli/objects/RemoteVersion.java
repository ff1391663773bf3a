/*
 * Holds one app version read from Marketplace version JSON and writes it out as labelled text
 * lines or as one CSV row. The constructor takes the key and name from the JSON and then calls
 * update, which fills every other field and can be called again later with fuller data; update
 * never changes the key or name. Compatibility entries are parsed into a list that backs both
 * compatibility strings and isCompatible, which compares dotted versions numerically. Text and CSV
 * output both let the owning RemoteAddon write its summary first, and appendCsv must keep the same
 * columns, in the same order, as appendCsvHeader.
 */
package com.galdalin.marketplace.cli.objects;

import com.galdalin.marketplace.cli.entities.NameKeyEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;
import org.swift.common.cli.CliUtils;
import org.swift.common.cli.DateFormatHelper;
import org.swift.common.cli.JsonUtils;
import org.swift.common.cli.PrettyUtils;

/**
 * A version of an app: the key is the build number, the name is the version name.
 */
public class RemoteVersion extends NameKeyEntity {

    /**
     * Owning app; its summary is written ahead of this version's own fields in both text and CSV
     * output.
     */
    protected RemoteAddon remoteAddon;
    /**
     * The JSON most recently passed to update, returned as is by getBaseJson.
     */
    protected JSONObject baseJson;
    /**
     * Marketplace status text; isPrivate tests it for the value private.
     */
    protected String status;
    protected String paymentModel;
    /**
     * Used in output only when cloud is false; for cloud versions connect is shown in its place.
     */
    protected boolean deployable;
    protected boolean server;
    protected boolean cloud;
    protected boolean dataCenter;
    protected boolean connect;
    /**
     * Kept as the raw JSON string and only formatted on output by getReleaseDate.
     */
    protected String releaseDate;
    protected boolean beta;
    protected boolean supported;
    /**
     * Rebuilt from the compatibilities array on every update, so it always reflects the JSON given
     * last.
     */
    protected List<Compatibility> compatibilityList;
    protected String documentationUrl;
    protected String eulaUrl;
    protected String releaseSummary;
    protected String releaseNotes;
    protected String moreDetails;

    /**
     * The build number becomes the key and the version name becomes the name; both are set only
     * here, before update reads the rest.
     */
    public RemoteVersion(RemoteAddon remoteAddon, JSONObject json) {
        super(JsonUtils.getString(json, "buildNumber"), JsonUtils.getString(json, "name"));
        this.remoteAddon = remoteAddon;
        update(json);
    }

    /**
     * Set the version values from the passed version data, for example the version details.
     *
     * @param json version data
     */
    public void update(JSONObject json) {
        // Every field is reassigned from the new JSON, so a value missing from a later, fuller
        // document replaces the earlier one.
        baseJson = json;
        status = JsonUtils.getString(json, "status");
        paymentModel = JsonUtils.getString(json, "paymentModel");
        deployable = JsonUtils.getBoolean(json, "deployable");
        // Hosting flags sit in the nested deployment object and release flags in the nested
        // release object, so both are read from those sub-objects.
        JSONObject deploymentJson = JsonUtils.getJson(json, "deployment");
        server = JsonUtils.getBoolean(deploymentJson, "server");
        cloud = JsonUtils.getBoolean(deploymentJson, "cloud");
        dataCenter = JsonUtils.getBoolean(deploymentJson, "dataCenter");
        connect = JsonUtils.getBoolean(deploymentJson, "connect");
        JSONObject releaseJson = JsonUtils.getJson(json, "release");
        releaseDate = JsonUtils.getString(releaseJson, "date");
        beta = JsonUtils.getBoolean(releaseJson, "beta");
        supported = JsonUtils.getBoolean(releaseJson, "supported");
        compatibilityList = getCompatibilityList(json);
        // The two-key form reads a nested value, here documentation inside vendorLinks; the text
        // fields below are read the same way from text.
        documentationUrl = JsonUtils.getString(json, "vendorLinks", "documentation");
        eulaUrl = JsonUtils.getString(json, "vendorLinks", "eula");
        releaseSummary = JsonUtils.getString(json, "text", "releaseSummary");
        releaseNotes = JsonUtils.getString(json, "text", "releaseNotes");
        moreDetails = JsonUtils.getString(json, "text", "moreDetails");
    }

    /**
     * Static so a list can be built from any version JSON; array entries that are not JSON objects
     * are skipped rather than failing.
     */
    public static List<Compatibility> getCompatibilityList(JSONObject json) {
        List<Compatibility> list = new ArrayList<>();
        for (Object entry : JsonUtils.getJsonArray(json, "compatibilities")) {
            if (entry instanceof JSONObject) {
                list.add(new Compatibility((JSONObject) entry));
            }
        }
        return list;
    }

    /**
     * @return applications with their server or data center version range, for example "jira 8.0 - 9.4"
     */
    public String getVersionCompatibilityAsString() {
        // Cloud-only entries are left out, matching isCompatible, which checks a version range
        // only for server or data center entries.
        List<String> list = new ArrayList<>();
        for (Compatibility compatibility : getCompatibilityList()) {
            if (compatibility.isServer() || compatibility.isDataCenter()) {
                list.add(compatibility.getApplication() + " " + compatibility.getRange());
            }
        }
        return CliUtils.listToSeparatedString(list);
    }

    /**
     * Each entry adds its application, so an application with both a server and a cloud entry
     * appears twice.
     */
    public String getApplicationCompatibilityAsString() {
        List<String> list = new ArrayList<>();
        for (Compatibility compatibility : getCompatibilityList()) {
            list.add(compatibility.getApplication());
        }
        return CliUtils.listToSeparatedString(list);
    }

    /**
     * Return if this version supports the application at the passed application version.
     *
     * @param application application key
     * @param applicationVersion application version like 8.5.1, blank for any version
     * @return true if compatible
     */
    public boolean isCompatible(String application, String applicationVersion) {
        // A match needs the same application ignoring case and then any one of: a null or blank
        // version, an entry that is neither server nor data center, or min <= version <= max; for
        // example min 8.20.0, max 9.12.0 and 9.4 pass, since 8 < 9 and then 4 < 12.
        for (Compatibility compatibility : getCompatibilityList()) {
            if (compatibility.getApplication().equalsIgnoreCase(application)
                    && (applicationVersion == null || applicationVersion.isBlank() || !(compatibility.isServer() || compatibility.isDataCenter())
                        || (compareVersions(compatibility.getMinVersion(), applicationVersion) <= 0
                            && compareVersions(applicationVersion, compatibility.getMaxVersion()) <= 0))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compare dotted version strings part by part as numbers.
     */
    protected static int compareVersions(String first, String second) {
        // The dot must be escaped because split takes a regular expression.
        String[] firstParts = first.split("\\.");
        String[] secondParts = second.split("\\.");
        // A missing part counts as 0, so 8.0 and 8.0.0 compare equal, and parts compare as
        // numbers: 8.20.0 against 8.5.1 returns 20 - 5 = 15, where string order would put 8.20
        // first.
        for (int i = 0; i < Math.max(firstParts.length, secondParts.length); i++) {
            int difference = CliUtils.getInteger(i < firstParts.length ? firstParts[i] : "0", 0)
                    - CliUtils.getInteger(i < secondParts.length ? secondParts[i] : "0", 0);
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    /**
     * Append the deployable (connect for a cloud version), supported and beta flags, each followed by a comma.
     */
    public void appendOtherFlags(StringBuilder sb) {
        // In the Deployable column a cloud version reports its connect flag instead of deployable.
        CliUtils.appendDoubleQuoteStringWithComma(sb, CliUtils.getYesNo(isCloud() ? connect : deployable));
        CliUtils.appendDoubleQuoteStringWithComma(sb, CliUtils.getYesNo(supported));
        CliUtils.appendDoubleQuoteStringWithComma(sb, CliUtils.getYesNo(beta));
    }

    /**
     * Appends three empty quoted fields, each with its trailing comma, matching the column count
     * of appendOtherFlags for a row that has no version.
     */
    public static void appendOtherFlagsPlaceHolder(StringBuilder sb) {
        sb.append("\"\",\"\",\"\",");
    }

    public void appendFormattedOutputCompatibility(StringBuilder sb, String label) {
        PrettyUtils.appendLine(sb, label + " version compatibility", getVersionCompatibilityAsString());
    }

    public void appendFormattedOutputOtherFlags(StringBuilder sb, String label) {
        // Labels follow the same rule as appendOtherFlags: connect for a cloud version, deployable
        // otherwise.
        if (isCloud()) {
            PrettyUtils.appendLine(sb, label + " connect", CliUtils.getYesNo(connect));
        } else {
            PrettyUtils.appendLine(sb, label + " deployable", CliUtils.getYesNo(deployable));
        }
        PrettyUtils.appendLine(sb, label + " supported", CliUtils.getYesNo(supported));
        PrettyUtils.appendLine(sb, label + " beta", CliUtils.getYesNo(beta));
    }

    /**
     * The order of lines here is the order users see; the server compatibility line holds only
     * server and data center ranges.
     */
    public void appendFormattedOutput(StringBuilder sb, DateFormatHelper dateFormatHelper) {
        remoteAddon.appendAddonSummaryInfoFormattedOutput(sb);
        PrettyUtils.appendLine(sb, "Version", getName());
        PrettyUtils.appendLine(sb, "Build", getKey());
        PrettyUtils.appendLine(sb, "Status", status);
        PrettyUtils.appendLine(sb, "Release date", getReleaseDate(dateFormatHelper));
        PrettyUtils.appendLine(sb, "Payment model", getPaymentModel());
        PrettyUtils.appendLine(sb, "Server", CliUtils.getYesNo(isServer()));
        PrettyUtils.appendLine(sb, "Data Center", CliUtils.getYesNo(isDataCenter()));
        PrettyUtils.appendLine(sb, "Cloud", CliUtils.getYesNo(isCloud()));
        PrettyUtils.appendLine(sb, "Application compatibility", getApplicationCompatibilityAsString());
        appendFormattedOutputCompatibility(sb, "Server");
        appendFormattedOutputOtherFlags(sb, "Version");
        PrettyUtils.appendLine(sb, "Documentation URL", getDocumentationUrl());
        PrettyUtils.appendLine(sb, "EULA URL", getEulaUrl());
        PrettyUtils.appendLine(sb, "Release summary", releaseSummary);
        PrettyUtils.appendLine(sb, "Release notes", releaseNotes);
        PrettyUtils.appendLine(sb, "More details", getMoreDetails());
    }

    public String getFormattedOutput(DateFormatHelper dateFormatHelper) {
        StringBuilder sb = new StringBuilder();
        appendFormattedOutput(sb, dateFormatHelper);
        return sb.toString();
    }

    /**
     * Must list the same sixteen version columns, in the same order, as appendCsv writes.
     */
    public static void appendCsvHeader(StringBuilder sb) {
        RemoteAddon.appendAddonSummaryInfoCsvHeader(sb);
        sb.append(",\"Version\",\"Build\",\"Status\",\"Release Date\",\"Payment Model\"");
        sb.append(",\"Server\",\"Data Center\",\"Cloud\",\"Application Compatibility\",\"Version Compatibility\"");
        sb.append(",\"Deployable\",\"Supported\",\"Beta\",\"Documentation\",\"EULA\",\"Release Summary\"");
    }

    /**
     * Each field but the last is followed by a comma; appendOtherFlags supplies the Deployable,
     * Supported and Beta columns between the compatibility and documentation fields.
     */
    public void appendCsv(StringBuilder sb, DateFormatHelper dateFormatHelper) {
        remoteAddon.appendAddonSummaryInfoCsv(sb);
        CliUtils.appendDoubleQuoteStringWithComma(sb, getName());
        CliUtils.appendDoubleQuoteStringWithComma(sb, getKey());
        CliUtils.appendDoubleQuoteStringWithComma(sb, status);
        CliUtils.appendDoubleQuoteStringWithComma(sb, getReleaseDate(dateFormatHelper));
        CliUtils.appendDoubleQuoteStringWithComma(sb, getPaymentModel());
        CliUtils.appendDoubleQuoteStringWithComma(sb, CliUtils.getYesNo(isServer()));
        CliUtils.appendDoubleQuoteStringWithComma(sb, CliUtils.getYesNo(isDataCenter()));
        CliUtils.appendDoubleQuoteStringWithComma(sb, CliUtils.getYesNo(isCloud()));
        CliUtils.appendDoubleQuoteStringWithComma(sb, getApplicationCompatibilityAsString());
        CliUtils.appendDoubleQuoteStringWithComma(sb, getVersionCompatibilityAsString());
        appendOtherFlags(sb);
        CliUtils.appendDoubleQuoteStringWithComma(sb, getDocumentationUrl());
        CliUtils.appendDoubleQuoteStringWithComma(sb, getEulaUrl());
        // The release summary is the last column, so it is written without a trailing comma to end
        // the row.
        CliUtils.appendDoubleQuoteString(sb, releaseSummary);
    }

    public String getReleaseDate(DateFormatHelper dateFormatHelper) {
        // With no helper the raw JSON date string is returned unformatted.
        return dateFormatHelper == null ? releaseDate : dateFormatHelper.getJsonDateAsString(releaseDate, false);
    }

    public JSONObject getBaseJson() {
        return baseJson;
    }

    public List<Compatibility> getCompatibilityList() {
        return compatibilityList;
    }

    public boolean isPrivate() {
        // Comparing from the literal keeps a null status returning false.
        return "private".equals(status);
    }

    public String getPaymentModel() {
        return paymentModel;
    }

    public boolean isServer() {
        return server;
    }

    public boolean isCloud() {
        return cloud;
    }

    public boolean isDataCenter() {
        return dataCenter;
    }

    public String getDocumentationUrl() {
        return documentationUrl;
    }

    public String getEulaUrl() {
        return eulaUrl;
    }

    public String getMoreDetails() {
        return moreDetails;
    }
}
