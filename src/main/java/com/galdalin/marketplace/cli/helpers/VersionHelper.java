/*
 * Creates, looks up and lists versions of marketplace add-ons through the client's REST request
 * helper. Adding a version clones the JSON of an existing base version, and of a base add-on when
 * a new add-on is made, overwrites the version-specific fields and POSTs the result. Every lookup
 * and listing goes through the paging version-list fetch, which filters by hosting, privacy and a
 * name-or-key pattern and stops at a limit. The request helper is taken from the client and
 * reconfigured before each request, so its type, parameters and post data must be set before
 * makeRequest is called.
 */
package com.galdalin.marketplace.cli.helpers;

import com.galdalin.marketplace.cli.Constants;
import com.galdalin.marketplace.cli.MarketplaceClient;
import com.galdalin.marketplace.cli.entities.NameKeyEntity;
import com.galdalin.marketplace.cli.objects.Compatibility;
import com.galdalin.marketplace.cli.objects.RemoteAddon;
import com.galdalin.marketplace.cli.objects.RemoteVendor;
import com.galdalin.marketplace.cli.objects.RemoteVersion;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.swift.common.cli.CliClient;
import org.swift.common.cli.CliUtils;
import org.swift.common.cli.DateFormatHelper;
import org.swift.common.cli.JsonUtils;
import org.swift.common.cli.helpers.DefaultRequestHelper;

/**
 * Version operations for one MarketplaceClient, which supplies the add-on and vendor helpers, the
 * request helper and the output stream.
 */
public class VersionHelper extends Helper {

    public VersionHelper(MarketplaceClient client) {
        super(client);
    }

    /**
     * Posts a new version, optionally inside a new add-on, then reads it back by key and returns
     * its formatted details; the input is checked before any request is made.
     */
    public String addVersion(String vendorId, String addonKey, String addonName, String version, String versionName, String zipFile,
                             boolean newAddon, String addonBaseKey, String versionBaseKey, String marketingInfo, String releaseNotes,
                             boolean deploy, DateFormatHelper dateFormatHelper)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        int buildNumber;
        String request;
        RemoteAddon remoteAddonBase;
        RemoteVersion remoteVersionBase;
        JSONObject json = null;
        JSONObject jsonVersion;

        // The version string doubles as the build number, so any value that yields zero or less is
        // rejected.
        buildNumber = CliUtils.getInteger(version, 0);
        if (buildNumber <= 0) {
            throw new CliClient.ClientException("Version must be a postitive integer.");
        }
        if (newAddon) {
            // A new add-on key must be lowercase dotted words with at least one dot:
            // "com.acme-x.tool" matches, while "tool" or "Com.Tool" does not.
            Matcher matcher = Pattern.compile("(?:[a-z0-9\\-]+\\.)+[a-z0-9\\-]+").matcher(addonKey);
            if (!matcher.matches()) {
                throw new CliClient.ClientException("Add-on not created since '" + addonKey + "' does not look like a valid add-on key.");
            }
            if (StringUtils.isBlank(addonBaseKey)) {
                throw new CliClient.ClientException("Add-on not created since a base add-on is required to copy it from.");
            }
        }

        // The same status is applied to a new add-on and to the new version, so deploy makes both
        // public.
        String status = deploy ? "public" : "private";
        RemoteAddon remoteAddonToAdd = null;
        // A new add-on always has a base add-on here, because a blank base key was rejected above;
        // for an existing add-on the base may still be null at this point.
        if (StringUtils.isBlank(addonBaseKey)) {
            remoteAddonBase = null;
        } else {
            remoteAddonBase = client.getAddonHelper().getRemoteAddon(vendorId, addonBaseKey, true);
        }
        if (newAddon) {
            request = "/addons";
            // The new add-on's JSON starts as a copy of the base add-on and then gets its own key,
            // name (falling back to the key) and status.
            json = remoteAddonBase.getBaseJson();
            json.put("key", addonKey);
            json.put("name", StringUtils.isNotBlank(addonName) ? addonName : addonKey);
            json.put("status", status);
            // The links object is re-read from the string form and put back, so the edits below
            // land in the JSON that gets posted.
            JSONObject linksJson = JsonUtils.getJson(JsonUtils.getString(json, "_links"));
            json.put("_links", linksJson);
            linksJson.put("logo", JsonUtils.getElementJson("href",
                    "https://vendor.example/wiki/download/attachments/20054081/Vendor-Logo_30x30.png"));
            linksJson.put("banner", JsonUtils.getElementJson("href",
                    "https://marketplace-cdn.atlassian.com/files/images/afae5ffd-4b17-46c3-ba08-dbcee108265b.png"));
            linksJson.put("banner", null);

            remoteAddonToAdd = new RemoteAddon(json);
        } else {
            // Without a base add-on, the target add-on is its own base, so the base version is
            // looked up among its existing versions.
            remoteAddonToAdd = client.getAddonHelper().getRemoteAddon(vendorId, addonKey, false);
            if (remoteAddonBase == null) {
                remoteAddonBase = remoteAddonToAdd;
            }
            request = "/addons/" + remoteAddonToAdd.getKey() + "/versions";
        }

        // The base version supplies every field of the new version that is not overwritten below.
        remoteVersionBase = client.getVersionHelper().getRemoteVersion(remoteAddonBase, versionBaseKey);
        jsonVersion = remoteVersionBase.getBaseJson();

        // For a new add-on the version is posted embedded under the add-on; otherwise the version
        // JSON alone is the request body.
        if (newAddon) {
            JSONObject jsonEmbedded = new JSONObject();
            json.put("_embedded", jsonEmbedded);
            jsonEmbedded.put("version", jsonVersion);
        } else {
            json = jsonVersion;
        }

        // Key, build number and status come from the arguments; a blank version name drops the
        // copied name instead of keeping the base version's.
        jsonVersion.put("key", version);
        if (StringUtils.isNotBlank(versionName)) {
            jsonVersion.put("name", versionName);
        } else {
            jsonVersion.remove("name");
        }
        jsonVersion.put("buildNumber", buildNumber);
        jsonVersion.put("status", status);

        // Release, links, text and embedded sections are each parsed from their string form and
        // put back before editing, the same way the add-on links are handled.
        JSONObject jsonRelease = JsonUtils.getJson(JsonUtils.getString(jsonVersion, "release"));
        jsonVersion.put("release", jsonRelease);
        jsonRelease.put("date", CliUtils.getCalendarAsString(Calendar.getInstance(), "yyyy-MM-dd"));
        JSONObject jsonVersionLinks = JsonUtils.getJson(JsonUtils.getString(jsonVersion, "_links"));
        jsonVersion.put("_links", jsonVersionLinks);

        // When a version name is given, the zip file is set as the vendor binary link; otherwise
        // it becomes the artifact href under the version links.
        if (StringUtils.isNotBlank(versionName)) {
            JSONObject jsonVendorLinks = JsonUtils.getJson(JsonUtils.getString(jsonVersion, "vendorLinks"));
            jsonVersion.put("vendorLinks", jsonVendorLinks);
            jsonVendorLinks.put("binary", zipFile);
        } else {
            JSONObject jsonArtifact = JsonUtils.getJson(JsonUtils.getString(jsonVersionLinks, "artifact"));
            jsonArtifact.put("href", zipFile);
            jsonVersionLinks.put("artifact", jsonArtifact);
        }
        // These links belong to the copied base version and are dropped so they are not posted
        // with the new one.
        jsonVersionLinks.remove("edit");
        jsonVersionLinks.remove("approval");
        jsonVersionLinks.remove("self");
        jsonVersionLinks.remove("transition");

        JSONObject jsonText = JsonUtils.getJson(JsonUtils.getString(jsonVersion, "text"));
        jsonVersion.put("text", jsonText);
        // Null leaves the copied release summary in place, while an empty string replaces it.
        if (marketingInfo != null) {
            jsonText.put("releaseSummary", marketingInfo);
        }
        if (releaseNotes != null) {
            // For example "[Notes|notes.html]" becomes a paragraph holding an anchor with href
            // notes.html and text Notes; notes not in that exact bracket form are posted
            // unchanged.
            String versionNotes = releaseNotes;
            // Notes in the form [text|url] become an HTML link
            Matcher matcher = Pattern.compile("\\[([^|]+)\\|(.+)]").matcher(releaseNotes);
            if (matcher.matches()) {
                versionNotes = "<p><a href=\"" + matcher.group(2) + "\">" + matcher.group(1) + "</a></p>";
            }
            jsonText.put("releaseNotes", versionNotes);
        }
        // The embedded artifact copied from the base is removed, so the file set in the links
        // above is the only one sent.
        JSONObject jsonEmbedded = JsonUtils.getJson(JsonUtils.getString(jsonVersion, "_embedded"));
        jsonVersion.put("_embedded", jsonEmbedded);
        handleHighlights(jsonEmbedded);
        jsonEmbedded.remove("artifact");

        // The request helper must be set to POST with the body before makeRequest.
        DefaultRequestHelper requestHelper = client.getRequestHelper();
        requestHelper.setRequestType(DefaultRequestHelper.RequestType.POST);
        requestHelper.setPostData(json);
        requestHelper.makeRequest(request);

        if (newAddon) {
            client.getOut().println("Add-on '" + addonName + "' added with key " + remoteAddonToAdd.getKey() + ".");
        }
        // The new version is fetched again by its key to report what was stored, which also fails
        // with a not-found error if the post did not take effect.
        RemoteVersion remoteVersionAdded = getRemoteVersion(remoteAddonToAdd, version);
        return "Version '" + remoteVersionAdded.getName() + "' added with key " +remoteVersionAdded.getKey() + ". Version details:\n"
                + remoteVersionAdded.getFormattedOutput(client.getDateFormatHelper());
    }

    /**
     * For public status, rebuilds the compatibilities array from the parsed list with each entry's
     * minimum set to its maximum; any other status leaves the JSON unchanged.
     */
    protected void handleCompatibilities(JSONObject jsonVersion, String status) {
        JSONArray jsonArray;

        if (status.equals("public")) {
            List<Compatibility> compatibilityList = RemoteVersion.getCompatibilityList(jsonVersion);
            jsonArray = new JSONArray();
            jsonVersion.put("compatibilities", jsonArray);
            for (Compatibility compatibility : compatibilityList) {
                compatibility.setMinVersion(compatibility.getMaxVersion());
                jsonArray.add(compatibility.getJson());
            }
        }
    }

    protected void handleHighlights(JSONObject jsonEmbedded) {
    }

    /**
     * Finds the add-on, then the version by name or key, and returns its formatted details through
     * the client's standard finish.
     */
    public String getVersion(String vendorId, String addonKey, String version, DateFormatHelper dateFormatHelper)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        RemoteAddon remoteAddon = client.getAddonHelper().getRemoteAddon(vendorId, addonKey, false);
        RemoteVersion remoteVersion = getRemoteVersion(remoteAddon, version);
        StringBuilder sb = new StringBuilder();
        remoteVersion.appendFormattedOutput(sb, dateFormatHelper);

        String message = "Data for version '" + remoteVersion.getName() +"'";
        return client.standardFinishNew(message, sb);
    }

    /**
     * Returns the version whose name or key equals versionId, and throws when none does.
     */
    public RemoteVersion getRemoteVersion(RemoteAddon remoteAddon, String versionId)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        // LITERAL makes characters such as dots in "1.2.0" match only themselves, and matches()
        // requires the whole name or key to be equal.
        Pattern pattern = Pattern.compile(versionId, Pattern.LITERAL);
        // Searches every hosting, includes private versions and sets no limit, so a version of any
        // status can be found.
        List<RemoteVersion> remoteVersionList = getRemoteVersionList(remoteAddon, "@all", true, false, Integer.MAX_VALUE, pattern);
        RemoteVersion remoteVersion = (RemoteVersion) NameKeyEntity.findByNameOrKey(versionId, remoteVersionList);
        if (remoteVersion == null) {
            throw new CliClient.ClientException("Version '" + versionId + "' could not be found.");
        }

        return remoteVersion;
    }

    public RemoteVersion getLatestVersion(RemoteAddon remoteAddon, String hosting)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        List<RemoteVersion> remoteVersionList;

        // Asks for one version for the given hosting, so the first returned entry is taken as the
        // latest.
        remoteVersionList = getRemoteVersionList(remoteAddon, hosting, false, false, 1, null);
        if (remoteVersionList.size() < 1) {
            throw new CliClient.ClientException("Unable to find latest version with " + hosting + " hosting ");
        }
        return remoteVersionList.get(0);
    }

    /**
     * Returns the first version, in list order, that is compatible with the application and its
     * version, or null when none is.
     */
    public RemoteVersion getLatestCompatibleVersion(RemoteAddon remoteAddon, String application, String applicationVersion,
                                                    String hosting)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        List<RemoteVersion> remoteVersionList;

        remoteVersionList = getRemoteVersionList(remoteAddon, hosting, false, false, Integer.MAX_VALUE, null);
        RemoteVersion remoteVersion = null;
        // The loop makes at most two passes: a second happens only when the first finds nothing
        // and hosting is dataCenter.
        for (int attempt = 0; attempt < 2; attempt++) {
            for (RemoteVersion candidate : remoteVersionList) {
                if (candidate.isCompatible(application, applicationVersion)) {
                    remoteVersion = candidate;
                    break;
                }
            }
            if (remoteVersion != null) {
                break;
            }
            // Data center falls back to server versions
            if ("dataCenter".equals(hosting)) {
                remoteVersionList = getRemoteVersionList(remoteAddon, "server", false, false, Integer.MAX_VALUE, null);
            } else {
                break;
            }
        }
        return remoteVersion;
    }

    /**
     * Fetches the full JSON of one version by its build key; used to enrich each listed version.
     */
    protected JSONObject getVersionDetails(RemoteAddon remoteAddon, String versionId)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        DefaultRequestHelper requestHelper = client.getRequestHelper();
        requestHelper.makeRequest("/addons/" + remoteAddon.getKey() + "/versions/build/" + versionId);
        return requestHelper.getResponseJsonLegacy();
    }

    /**
     * Reads the first version from a single request; returns null when the count is zero or the
     * first entry is not a JSON object.
     */
    protected RemoteVersion getLatestVersion(RemoteAddon remoteAddon, Constants.HOSTING_TYPE hosting, boolean optional)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        DefaultRequestHelper requestHelper;
        Map<String, String> parameters = new HashMap<>();
        JSONObject json, jsonVersion;
        JSONArray jsonVersions;
        int count;
        String hostingValue = hosting.toString();
        // A limit of one is only sent with a hosting filter; with "@all" or blank hosting no
        // parameters are set.
        if (StringUtils.isNotBlank(hostingValue) && !"@all".equalsIgnoreCase(hostingValue)) {
            client.validateHostingParameter(hostingValue, true);
            parameters.put("hosting", hostingValue.toLowerCase());
            parameters.put("limit", "1");
        }
        requestHelper = client.getRequestHelper();
        requestHelper.setParameters(parameters);
        requestHelper.makeRequest("/addons/" + remoteAddon.getKey() + "/versions");
        json = requestHelper.getResponseJsonLegacy();
        count = JsonUtils.getInteger(json, "count");
        jsonVersion = null;
        if (count > 0) {
            jsonVersions = JsonUtils.getJsonArray(JsonUtils.getString(json, "_embedded", "versions"));
            if (jsonVersions != null && jsonVersions.size() > 0 && jsonVersions.get(0) instanceof JSONObject) {
                jsonVersion = (JSONObject) jsonVersions.get(0);
            }
        }
        return jsonVersion == null ? null : new RemoteVersion(remoteAddon, jsonVersion);
    }

    /**
     * Builds CSV output with one line per version, adding the header only when not appending to an
     * existing file.
     */
    public String getVersionList(String vendorId, String addonKey, String lastUpdated, String hosting, boolean includePrivate, boolean excludePublic,
                                 boolean onlyAtlassianPaid, int limit, Pattern pattern, DateFormatHelper dateFormatHelper)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        List<RemoteVersion> remoteVersionList = getRemoteVersionList(vendorId, addonKey, lastUpdated, hosting, includePrivate, excludePublic,
                onlyAtlassianPaid, limit, pattern);

        StringBuilder sb = new StringBuilder();
        if (!client.isExistingFileWithAppend()) {
            RemoteVersion.appendCsvHeader(sb);
            sb.append("\n");
        }
        for (RemoteVersion remoteVersion : remoteVersionList) {
            remoteVersion.appendCsv(sb, dateFormatHelper);
            sb.append("\n");
        }

        String message =  remoteVersionList.size() + " versions in list";
        return client.standardFinishNew(message, remoteVersionList.size() > 0, sb);
    }

    protected List<RemoteVersion> getRemoteVersionList(String vendorId, String addonKey, String lastUpdated, String hosting,
                                                       boolean includePrivate, boolean excludePublic, boolean onlyAtlassianPaid,
                                                       int limit, Pattern pattern)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        List<RemoteVersion> remoteVersionList;

        if (addonKey.equalsIgnoreCase("@all")) {
            remoteVersionList = new ArrayList<>();
            RemoteVendor remoteVendor = client.getVendorHelper().getRemoteVendor(vendorId, true);
            List<RemoteAddon> remoteAddonList = client.getAddonHelper().getRemoteAddonList(remoteVendor, lastUpdated, false, includePrivate,
                    excludePublic, onlyAtlassianPaid, Integer.MAX_VALUE, null, false, false);
            // The limit is shared across add-ons: with limit 10 and 4 versions from the first
            // add-on, the next one may add at most 6.
            int newLimit = limit;
            for (RemoteAddon remoteAddon : remoteAddonList) {
                remoteVersionList.addAll(getRemoteVersionList(remoteAddon, hosting, includePrivate, excludePublic, newLimit, pattern));
                // Once the shared limit is used up, the remaining add-ons are not queried.
                newLimit = limit - remoteVersionList.size();
                if (newLimit <= 0) {
                    break;
                }
            }
            return remoteVersionList;
        }
        RemoteAddon remoteAddon = client.getAddonHelper().getRemoteAddon(vendorId, addonKey, false);
        remoteVersionList = getRemoteVersionList(remoteAddon, hosting, includePrivate, excludePublic, limit, pattern);
        return remoteVersionList;
    }

    /**
     * Pages through an add-on's versions 50 at a time and returns the matching ones in the order
     * the server sends them, never more than limit.
     */
    protected List<RemoteVersion> getRemoteVersionList(RemoteAddon remoteAddon, String hosting, boolean includePrivate, boolean excludePublic,
                                                       int limit, Pattern pattern)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        DefaultRequestHelper requestHelper;
        RemoteVersion remoteVersion;
        List<RemoteVersion> remoteVersionList;
        int defaultFetchSize = 50;
        int offset = 0;
        // Starting the count at the maximum value ensures that the first page is requested; the
        // real total replaces it after each response.
        int count = Integer.MAX_VALUE;

        remoteVersionList = new ArrayList<>();
        Map<String, String> parameters = new HashMap<>();
        parameters.put("limit",Integer.toString(defaultFetchSize));
        parameters.put("includePrivate",Boolean.toString(includePrivate));
        // The hosting value is validated before the limit check, so an invalid hosting fails even
        // when limit is zero or less.
        if (StringUtils.isNotBlank(hosting) && !"@all".equalsIgnoreCase(hosting)) {
            client.validateHostingParameter(hosting, true);
            parameters.put("hosting", hosting.toLowerCase());
        }
        // A limit of zero or less returns an empty list without any request.
        if (limit <= 0) {
            return remoteVersionList;
        }
        // Page through the versions until the limit is reached or all are read
        while (offset < count) {
            // The offset is advanced before the request, so the loop stops once it reaches the
            // reported count: a count of 120 gives offsets 0, 50 and 100.
            parameters.put("offset", Integer.toString(offset));
            offset += defaultFetchSize;
            requestHelper = client.getRequestHelper();
            requestHelper.setParameters(parameters);
            requestHelper.makeRequest("/addons/" + remoteAddon.getKey() + "/versions");
            count = JsonUtils.getInteger(requestHelper.getResponseJsonLegacy(), "count");
            JSONObject jsonEmbedded = JsonUtils.getJson(requestHelper.getResponseJsonLegacy(), "_embedded");
            List<JSONObject> jsonVersions = JsonUtils.getJsonArray(jsonEmbedded, "versions");
            for (JSONObject jsonVersion : jsonVersions) {
                remoteVersion = new RemoteVersion(remoteAddon, jsonVersion);
                // A null pattern accepts every version; otherwise either the name or the key must
                // match in full.
                if (pattern == null || (pattern.matcher(remoteVersion.getName()).matches() || pattern.matcher(remoteVersion.getKey()).matches())) {
                    // Each accepted version costs one more request, for its details, before the
                    // privacy filter is applied.
                    remoteVersion.update(getVersionDetails(remoteAddon, remoteVersion.getKey()));
                    // With excludePublic only private versions are kept; includePrivate only
                    // affects what the server returns.
                    if (!excludePublic || remoteVersion.isPrivate()) {
                        remoteVersionList.add(remoteVersion);
                    }
                }
                // Checked after every entry, including rejected ones, so the list is returned as
                // soon as it reaches the limit, even partway through a page.
                if (remoteVersionList.size() >= limit) {
                    return remoteVersionList;
                }
            }
            if (remoteVersionList.size() >= limit) {
                return remoteVersionList;
            }
        }
        return remoteVersionList;
    }

}
