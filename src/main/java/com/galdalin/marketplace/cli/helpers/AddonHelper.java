package com.galdalin.marketplace.cli.helpers;

import com.galdalin.marketplace.cli.Constants;
import com.galdalin.marketplace.cli.MarketplaceClient;
import com.galdalin.marketplace.cli.objects.RemoteAddon;
import com.galdalin.marketplace.cli.objects.RemoteVendor;
import com.galdalin.marketplace.cli.objects.RemoteVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
import org.swift.common.cli.objects.TrackingCounts;

public class AddonHelper extends Helper {

    /***********************************************
     * Class Constructor
     ***********************************************/
    public AddonHelper(MarketplaceClient client) {
        super(client);
    }

    /***********************************************
     * Action Methods
     ***********************************************/
    /**
     * Return a formatted list of the addon attributes based on the passed vendor and add-on values.
     *
     * @param vendorId Marketplace vendor id
     * @param addonId addon key, name or url search
     * @return formatted add-on attributes for the passed app value

     * @throws ClientException general processing error
     * @throws RemoteRestException processing the REST request
     */
    public String getAddon(String vendorId, String addonId, DateFormatHelper dateFormatHelper)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        RemoteAddon remoteAddon = getRemoteAddon(vendorId, addonId, true);

        StringBuilder builder = new StringBuilder();
        remoteAddon.appendFormattedOutput(builder, dateFormatHelper);

        String message = "Data for add-on '" + remoteAddon.getName() + "'";
        return(client.standardFinishNew(message, builder));
    }

    /**
     * Return the RemoteAddon object using the passed addon value.
     *
     * @param vendorId Marketplace vendor id
     * @param addonId addon key, name or url search
     * @param addDetails true to include the add-on detail values, false to omit
     * @return RemoteAddon object or null if not found

     * @throws ClientException general processing error
     * @throws RemoteRestException processing the REST request
     */
    public RemoteAddon getRemoteAddon(String vendorId, String addonId, boolean addDetails)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        return(getRemoteAddon(vendorId, addonId, addDetails, true));
    }

    /**
     * Return the RemoteAddon object using the passed addon value.
     *
     * @param vendorId Marketplace vendor id
     * @param addonId addon key, name or url search
     * @param addDetails true to include the add-on detail values, false to omit
     * @param throwException true to throw an exception on error, false to skip
     * @return RemoteAddon object or null if not found

     * @throws ClientException general processing error
     * @throws RemoteRestException processing the REST request
     */
    public RemoteAddon getRemoteAddon(String vendorId, String addonId, boolean addDetails, boolean throwException)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        RemoteAddon remote = null;

        // Try with the passed key, if it includes a period (could be key) or there was no vendor (could be host) passed
        if (StringUtils.isBlank(vendorId) || addonId.contains(".")) {
            remote = getRemoteAddon(addonId, throwException && StringUtils.isBlank(vendorId));
        }

        // If the addon could not be accessed with the key, check by name or key
        if (remote == null) {
            List<RemoteAddon> appList = getRemoteAddonList(vendorId, false, true, false, false);
            remote = RemoteAddon.findByNameOrPartialKey(addonId, appList);
        }

        // Error out if the add-on could not be found
        if (remote == null) {
            if (throwException) {
                throw new CliClient.ClientException("App " + CliUtils.quoteString(addonId) + " could not be found.");
            }
        } else if (addDetails) {
            updateAddonWithDetails(remote);
        }

        return(remote);
    }

    /**
     * Update the add-on with details and latest version details for non-archived add-ons.
     *
     * @param remote the add-on to update
     *
     * @throws ClientException general processing error
     * @throws RemoteRestException processing the REST request
     */
    protected void updateAddonWithDetails(RemoteAddon remote) throws CliClient.ClientException, CliClient.RemoteRestException {
        // Obtain the detail data if not included
        if (!remote.includesDetails()) {
            remote.addDetails(getAddonDetails(remote));
        }

        // Obtain the version data if not archived
        if (!remote.isArchived()) {
            completeVersionInfo(remote);
        }
    }

    /**
     * Return the RemoteAddon object using the passed addon value.
     *
     * @param addonId addon key or name
     * @param throwException true to throw an exception on error, false to skip
     * @return RemoteAddon object or null if not found

     * @throws ClientException general processing error
     * @throws RemoteRestException processing the REST request
     */
    protected RemoteAddon getRemoteAddon(String addonId, boolean throwException)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        RemoteAddon remote = null;

        try {
            remote = new RemoteAddon(getAddonDetails(new RemoteAddon(addonId, "")));
        } catch (CliClient.RemoteResourceNotFoundException exception) {
            if (throwException) {
                throw new CliClient.ClientException("App " + CliUtils.quoteString(addonId) + " was not found on Marketplace.");
            }
        } catch (CliClient.RemoteRestException exception) {
            if (throwException) {
                throw(exception);
            }
        }

        return(remote);
    }

    /**
     * Obtain and return a JSON object containing the add-on data. This also includes version data.
     *
     * @param addon the addon to get details for

     * @return JSON object with the add-on data
     *
     * @throws ClientException general processing error
     * @throws RemoteRestException processing the REST request
     */
    protected JSONObject getAddonDetails(RemoteAddon addon) throws CliClient.ClientException, CliClient.RemoteRestException {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("withVersion", "true");

        DefaultRequestHelper requestHelper = client.getRequestHelper();
        requestHelper.setParameters(parameters);
        if (StringUtils.isBlank(addon.getDetailUrl())) {
            requestHelper.makeRequest("/addons/" + addon.getKey());
        } else {
            requestHelper.makeRequestNoService(addon.getDetailUrl());
        }

        return(requestHelper.getResponseJsonLegacy());
    }

    /**
     * Add the latest version details for cloud, server and data center to the passed add-on.
     *
     * @param remote the add-on to update

     * @throws ClientException general processing error
     * @throws RemoteRestException processing the REST request
     */
    protected void completeVersionInfo(RemoteAddon remote) throws CliClient.ClientException, CliClient.RemoteRestException {
        if (remote.getLatestCloudVersion() == null) {
            RemoteVersion latestVersion = client.getVersionHelper().getLatestVersion(remote, Constants.HOSTING_TYPE.CLOUD, false);
            if (latestVersion != null) {
                latestVersion.update(client.getVersionHelper().getVersionDetails(remote, latestVersion.getKey()));
                remote.setLatestCloudVersion(latestVersion);
            }
        }

        if (remote.getLatestServerVersion() == null) {
            RemoteVersion latestVersion = client.getVersionHelper().getLatestVersion(remote, Constants.HOSTING_TYPE.SERVER, false);
            if (latestVersion != null) {
                latestVersion.update(client.getVersionHelper().getVersionDetails(remote, latestVersion.getKey()));
                remote.setLatestServerVersion(latestVersion);
            }
        }

        if (remote.getLatestDataCenterVersion() == null) {
            RemoteVersion latestVersion = client.getVersionHelper().getLatestVersion(remote, Constants.HOSTING_TYPE.DATACENTER, false);
            if (latestVersion != null) {
                latestVersion.update(client.getVersionHelper().getVersionDetails(remote, latestVersion.getKey()));
                remote.setLatestDataCenterVersion(latestVersion);
            }
        }
    }

    /**
     * Return a formatted list of the addon attributes based on the passed vendor and add-on values.
     *
     * @param vendor Marketplace vendor id
     * @param type type of search to perform
     * @param addonId addon key, name or url search
     * @param lastUpdated display add-ons with activity on or after the specified date
     * @param includeArchived true to include archived add-ons
     * @param includePrivate true to include private add-ons
     * @param excludePublic true to exclude public add-ons
     * @param onlyAtlassianPaid only paid through Atlassian
     * @param limit number of add-ons to include data for
     * @param pattern only include add-on names matching the passed pattern
     * @param outputFormat output format
     * @return formatted add-on attributes for the passed add-on value

     * @throws ClientException general processing error
     * @throws RemoteRestException processing the REST request
     */
    public String getAddonList(String vendor, SearchRequestHelper.TYPE type, String addonId, String lastUpdated, boolean includeArchived,
            boolean includePrivate, boolean excludePublic, boolean onlyAtlassianPaid, int limit, Pattern pattern, int outputFormat,
            boolean addDetails, DateFormatHelper dateFormatHelper) throws CliClient.ClientException, CliClient.RemoteRestException {
        // Output format 101 lists only keys and names
        boolean keyAndNameOnly= outputFormat == 101;

        // Get remote data that is used to build the report
        List<RemoteAddon> remoteAddonList = getRemoteAddonList(vendor, type, addonId,
                lastUpdated, includeArchived, includePrivate, excludePublic, onlyAtlassianPaid, limit, pattern, keyAndNameOnly, !keyAndNameOnly && addDetails);

        StringBuilder builder = new StringBuilder();
        if (!client.isExistingFileWithAppend()) {
            RemoteAddon.appendCsvHeader(builder, outputFormat);
            builder.append("\n");
        }
        for (RemoteAddon addon : remoteAddonList) {
            if (outputFormat == 101) {
                CliUtils.appendDoubleQuoteStringWithComma(builder, addon.getKey());
                CliUtils.appendDoubleQuoteString(builder, addon.getName());
            } else {
                addon.appendCsv(builder, outputFormat, dateFormatHelper);
            }
            builder.append("\n");
        }

        String message = remoteAddonList.size() + " add-ons in list";
        return(client.standardFinishNew(message, remoteAddonList.size() > 0, builder));
    }

    /**
     * Return a list of add-ons associated to the passed vendor.
     *
     * @param vendorId Marketplace vendor id
     * @param includeArchived true to include archived add-ons, false to omit
     * @param includePrivate true to include private add-ons, false to omit
     * @param excludePublic true to exclude public add-ons, false to include
     * @param onlyAtlassianPaid only paid through Atlassian
     * @return list of add-ons

     * @throws ClientException general processing error
     * @throws RemoteRestException processing the REST request
     */
    protected List<RemoteAddon> getRemoteAddonList(String vendorId, boolean includeArchived,
            boolean includePrivate, boolean excludePublic, boolean onlyAtlassianPaid)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        return(getRemoteAddonList(vendorId, null, null, null, includeArchived, includePrivate,
                excludePublic, onlyAtlassianPaid, Integer.MAX_VALUE, null, false, false));
    }

    /**
     * Return a list of add-ons associated to the passed vendor.
     *
     * @param vendorId Marketplace vendor id
     * @param type type of search to perform
     * @param addonId addon key, name or url search
     * @param lastUpdated display add-ons with activity on or after the specified date
     * @param includeArchived true to include archived add-ons, false to omit
     * @param includePrivate true to include private add-ons, false to omit
     * @param excludePublic true to exclude public add-ons, false to include
     * @param onlyAtlassianPaid only paid through Atlassian
     * @param limit number of add-ons to include data for
     * @param pattern only include add-on names matching the passed pattern
     * @param keyAndNameOnly include addon key and name only (no detail data)
     * @param addDetails true to return add-on with details, false to just return key/name
     * @return list of add-ons

     * @throws ClientException general processing error
     * @throws RemoteRestException processing the REST request
     */
    protected List<RemoteAddon> getRemoteAddonList(String vendorId, SearchRequestHelper.TYPE type, String addonId,
            String lastUpdated, boolean includeArchived, boolean includePrivate, boolean excludePublic,
            boolean onlyAtlassianPaid, int limit, Pattern pattern, boolean keyAndNameOnly, boolean addDetails) throws CliClient.ClientException, CliClient.RemoteRestException {
        List<RemoteAddon> remoteAddonList;

        // List vendor add-ons if a vendor key or name was specified
        if (StringUtils.isNotBlank(vendorId)) {
            RemoteVendor remoteVendor = client.getVendorHelper().getRemoteVendor(vendorId, true);
            remoteAddonList = getRemoteAddonList(remoteVendor, lastUpdated, includeArchived, includePrivate, excludePublic, onlyAtlassianPaid, limit, pattern, keyAndNameOnly, addDetails);
        }
        else if (type == null || type.equals(SearchRequestHelper.TYPE.BRIEF)) {
            remoteAddonList = getRemoteAddonListFromSearchBrief(addonId, lastUpdated, onlyAtlassianPaid, limit, pattern, keyAndNameOnly, addDetails);
        } else {
            remoteAddonList = getRemoteAddonListFromSearchAdvanced(type, addonId, lastUpdated, onlyAtlassianPaid, limit, pattern, keyAndNameOnly, addDetails);
        }

        return(remoteAddonList);
    }

    /**
     * Return a list of add-ons associated to the passed vendor id.
     *
     * @param remoteVendor Marketplace vendor
     * @param includeArchived true to include archived add-ons, false to omit
     * @param includePrivate true to include private add-ons, false to omit
     * @param excludePublic true to exclude public add-ons, false to include
     * @param onlyAtlassianPaid only paid through Atlassian
     * @return list of add-ons

     * @throws ClientException general processing error
     * @throws RemoteRestException processing the REST request
     */
    protected List<RemoteAddon> getRemoteAddonList(RemoteVendor remoteVendor, String lastUpdated,
            boolean includeArchived, boolean includePrivate, boolean excludePublic, boolean onlyAtlassianPaid,
            int limit, Pattern pattern, boolean keyAndNameOnly, boolean addDetails) throws CliClient.ClientException, CliClient.RemoteRestException {
        List<RemoteAddon> remoteAddonList = new ArrayList<>();

        int chunk = 50;
        Map<String, String> parameters = new HashMap<>();
        parameters.put("limit", Integer.toString(chunk));
        parameters.put("includePrivate", Boolean.toString(includePrivate));

        DefaultRequestHelper requestHelper = client.getRequestHelper();

        // Process both published (0) and archived (1) add-on requests
        int loopCount = (includeArchived ? 2 : 1);
        if (limit > 0) {
            for (int i = 0; i < loopCount; i++) {
                boolean isArchived = (i == 1);
                int offset = 0;
                int totalCount = Integer.MAX_VALUE;
                while (offset < totalCount) {
                    parameters.put("offset", Integer.toString(offset));
                    offset += chunk;

                    requestHelper.setParameters(parameters);
                    requestHelper.makeRequest("/addons" + (i == 0 ? "" : "/archived") + "/vendor/" + remoteVendor.getKey());

                    // Get the total number to process
                    totalCount = JsonUtils.getInteger(requestHelper.getResponseJsonLegacy(), "count");

                    List<JSONObject> addonList = JsonUtils.getJsonArray(JsonUtils.getJson(requestHelper.getResponseJsonLegacy(), "_embedded"), "addons");
                    for (JSONObject json : addonList) {
                        RemoteAddon remote = new RemoteAddon(json);
                        remote.setArchived(isArchived);

                        // Does the name match the pattern (if there was a pattern)?
                        boolean valid = selectAddonByPattern(remote, pattern);

                        // If the name matched, get more details
                        if (valid && !keyAndNameOnly) {
                            if (addDetails) {
                                updateAddonWithDetails(remote);
                            }

                            // Do the other filter checks
                            valid = selectAddon(remote, lastUpdated, includePrivate, excludePublic, onlyAtlassianPaid);
                        }

                        if (valid) {
                            remoteAddonList.add(remote);

                            // Check the limit
                            if (remoteAddonList.size() >= limit) {
                                break;
                            }
                        }
                    }

                    if (remoteAddonList.size() >= limit) {
                        break;
                    }
                }

                if (remoteAddonList.size() >= limit) {
                    break;
                }
            }
        }

        Collections.sort(remoteAddonList);
        return(remoteAddonList);
    }

    /**
     * Return a list of add-ons.
     *
     * @param search value to search via
     * @param lastUpdated display add-ons with activity on or after the specified date
     * @param onlyAtlassianPaid only paid through Atlassian
     * @param limit number of add-ons to include data for
     * @param pattern only include add-on names matching the passed pattern
     * @param keyAndNameOnly include addon key and name only (no detail data)
     * @param addDetails true to return add-on with details, false to just return key/name
     * @return list of add-ons

     * @throws ClientException general processing error
     * @throws RemoteRestException processing the REST request
     */
    protected List<RemoteAddon> getRemoteAddonListFromSearchBrief(String search,
            String lastUpdated, boolean onlyAtlassianPaid, int limit, Pattern pattern, boolean keyAndNameOnly, boolean addDetails) throws CliClient.ClientException, CliClient.RemoteRestException {
        List<RemoteAddon> remoteAddonList = new ArrayList<>();

        Map<String, String> parameters = new HashMap<>();
        parameters.put("q", search);

        if (limit > 0) {
            DefaultRequestHelper requestHelper = client.getRequestHelper();
            requestHelper.setParameters(parameters);
            requestHelper.makeRequest("/addons/search/brief");

            List<JSONObject> jsonArray = JsonUtils.getJsonArray(requestHelper.getResponseJsonLegacy(), "addons");
            for (JSONObject json : jsonArray) {
                RemoteAddon remote = new RemoteAddon(json);

                boolean valid = selectAddonByPattern(remote, pattern);
                if (valid) {
                    valid = selectAddon(remote, lastUpdated, false, false, onlyAtlassianPaid);
                }

                if (valid) {
                    valid = selectAddonWithKey(remote, json);

                    if (valid) {
                        if (!keyAndNameOnly && addDetails) {
                            remote = new RemoteAddon(getAddonDetails(remote), true);
                            completeVersionInfo(remote);
                        }

                        remoteAddonList.add(remote);
                    }
                }

                // Check the limit
                if (remoteAddonList.size() >= limit) {
                    break;
                }
            }
        }

        Collections.sort(remoteAddonList);
        return(remoteAddonList);
    }

    /**
     * Return if the passed remote add-on matches the passed pattern, if a pattern was specified
     *
     * @param remoteAddon add-on to check
     * @param pattern pattern to check against

     * @return true if the add-on name or key matches the pattern or there was no pattern, false if no match
     *
     * @throws ClientException general processing error
     * @throws RemoteRestException processing the REST request
     */
    protected boolean selectAddonByPattern(RemoteAddon remoteAddon, Pattern pattern) throws CliClient.ClientException, CliClient.RemoteRestException {
        return (pattern == null || pattern.matcher(remoteAddon.getName()).matches()
                || pattern.matcher(remoteAddon.getKey()).matches());
    }

    /**
     * Return if the passed remote add-on matches the passed filters.
     *
     * @param remoteAddon add-on to check
     * @param lastUpdated display add-ons with activity on or after the specified date
     * @param includePrivate true to include private add-ons, false to omit
     * @param excludePublic true to exclude public add-ons, false to include
     * @param onlyAtlassianPaid only paid through Atlassian

     * @return true if the add-on matched the passed filters, false if not a match
     *
     * @throws ClientException general processing error
     * @throws RemoteRestException processing the REST request
     */
    protected boolean selectAddon(RemoteAddon remoteAddon, String lastUpdated, boolean includePrivate, boolean excludePublic,
            boolean onlyAtlassianPaid)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        boolean valid = true;

        // Filter for the last modification date
        if (valid && StringUtils.isNotBlank(lastUpdated)) {
            // Obtain the detail data if not included, as only the details hold the last modified date
            if (!remoteAddon.includesDetails()) {
                updateAddonWithDetails(remoteAddon);
            }
            valid = remoteAddon.getLastModified().compareTo(lastUpdated) >= 0;
        }

        // Does matching of private/public
        valid = valid && (!excludePublic || remoteAddon.isPrivate());

        // Filter for Atlassian paid
        if (valid) {
            // Obtain the detail data if not included
            if (onlyAtlassianPaid && StringUtils.isBlank(remoteAddon.getPaymentModel())) {
                updateAddonWithDetails(remoteAddon);
            }

            // Does matching of Atlassian paid
            valid = valid && (!onlyAtlassianPaid || remoteAddon.isAtlassianPaid());
        }

        return(valid);
    }

    /**
     * Return if the passed remote add-on has a key, deriving it from the add-on links if missing.
     *
     * @param addon add-on to check
     * @param json the add-on JSON data to get some missing values from

     * @return true if the add-on has a key, false if none could be found
     */
    protected boolean selectAddonWithKey(RemoteAddon addon, JSONObject json) {
        boolean valid = StringUtils.isNotBlank(addon.getKey());

        // Get the add-on key if not set
        if (!valid) {
            JSONObject linksJson = JsonUtils.getJson(JsonUtils.getString(json, "_links"));
            String urlValue = JsonUtils.getString(linksJson, "alternate", "href");

            Pattern pattern = Pattern.compile("plugins/([^/]+)/");
            Matcher matcher = pattern.matcher(urlValue);
            valid = matcher.find();
            if (valid) {
                addon.setKey(matcher.group(1));
            } else if (client.getVerbose()) {
                client.getOut().println("Unable to find add-on key for " + addon.getName() + ". Ignore.");
            }
        }

        return(valid);
    }

    /***********************************************
     * Other Methods
     ***********************************************/
    /**
     * Run the action for each line in the input run from file.
     *
     * @param vendorId Marketplace vendor id
     * @param type type of search to perform
     * @param addonId addon key, name or url search
     * @param lastUpdated display add-ons with activity on or after the specified date
     * @param includeArchived include archived add-ons (default is false)
     * @param includePrivate include private add-ons (default is false)
     * @param excludePublic exclude public add-ons (default is false)
     * @param onlyAtlassianPaid only paid through Atlassian
     * @param continueOnError continue upon error
     * @param quiet minimize message output
     * @param simulate printout line instead of running
     * @param limit number of add-ons to include data for
     * @param pattern only include add-on names matching the passed pattern
     * @return completion message for the run
     *
     * @throws ClientException general processing error
     * @throws RemoteRestException processing the REST request
     */
    public String runFromAddonList(String vendorId, SearchRequestHelper.TYPE type, String addonId, String lastUpdated, boolean includeArchived,
            boolean includePrivate, boolean excludePublic, boolean onlyAtlassianPaid,
            boolean continueOnError, boolean quiet, boolean simulate, int limit, Pattern pattern)
            throws CliClient.ClientException, CliClient.RemoteRestException {

        TrackingCounts totals = new TrackingCounts();

        int sleep = CliUtils.getInteger(client.getOptionValue("sleep"), 0);

        // Get the action lines from the run-from source
        List<String> actionLineList = client.getRunFromLineList();

        RemoteVendor remoteVendor = client.getVendorHelper().getRemoteVendor(vendorId, true);
        // Get remote data that is used to build the report
        List<RemoteAddon> remoteAddonList = getRemoteAddonList(vendorId, type, addonId,
                lastUpdated, includeArchived, includePrivate, excludePublic, onlyAtlassianPaid, limit, pattern, false, false);

        if (remoteVendor != null) {
            client.getReplaceMap().put("vendor", remoteVendor.getKey());
            client.getReplaceMap().put("vendorName", remoteVendor.getName());
        }

        for (RemoteAddon remoteAddon : remoteAddonList) {
            if (totals.noBad() || continueOnError) {
                // Do the find/replace entries in the replace map for each line for the run-from file
                client.getReplaceMap().put("app", remoteAddon.getKey());
                client.getReplaceMap().put("appName", remoteAddon.getName());
                client.getReplaceMap().put("addon", remoteAddon.getKey());
                client.getReplaceMap().put("addonName", remoteAddon.getName());

                for (String line : actionLineList) {
                    // Replace any quoted string value appropriately
                    line = client.findReplace(line);

                    // Only process lines that start with the action string
                    if (client.isActionLine(line, quiet)) {
                        // Update the line with common data
                        line = client.updateLineWithCommon(line);

                        // Process the line
                        if (client.doSingleRunLine(client.findReplace(line), quiet, simulate)) {
                            totals.addGood();
                        } else {
                            totals.addBad();
                        }
                    }
                }

                // Handle sleep
                if (sleep > 0) {
                    CliUtils.sleep(sleep);
                }
            }
        }

        return(client.getRunActionCompletionMessage(totals, quiet));
    }

    /**
     * Return a list of add-ons.
     *
     * @param search value to search via
     * @param lastUpdated display add-ons with activity on or after the specified date
     * @param onlyAtlassianPaid only paid through Atlassian
     * @param limit number of add-ons to include data for
     * @param pattern only include add-on names matching the passed pattern
     * @param keyAndNameOnly include addon key and name only (no detail data)
     * @param addDetails true to return add-on with details, false to just return key/name
     * @return list of add-ons

     * @throws ClientException general processing error
     * @throws RemoteRestException processing the REST request
     */
    protected List<RemoteAddon> getRemoteAddonListFromSearchAdvanced(SearchRequestHelper.TYPE type, String search, String lastUpdated,
            boolean onlyAtlassianPaid, int limit, Pattern pattern, boolean keyAndNameOnly, boolean addDetails)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        List<RemoteAddon> remoteAddonList = new ArrayList<>();

        List<RemoteAddon> remoteAddonNameKeyList = getAddonListFromSearch(type, search);
        for (RemoteAddon remoteAddonPartial : remoteAddonNameKeyList) {
            // Get the full details if requested
            RemoteAddon remoteAddon;
            if (keyAndNameOnly) {
                remoteAddon = remoteAddonPartial;
            } else {
                remoteAddon = getRemoteAddon(null, remoteAddonPartial.getKey(), addDetails);
            }

            boolean valid = keyAndNameOnly || (selectAddonByPattern(remoteAddon, pattern)
                    && selectAddon(remoteAddon, lastUpdated, false, false, onlyAtlassianPaid));
            if (valid) {
                // Get the full details if requested
                if (!keyAndNameOnly && addDetails) {
                    remoteAddon = new RemoteAddon(getAddonDetails(remoteAddon), true);
                    completeVersionInfo(remoteAddon);
                }

                remoteAddonList.add(remoteAddon);

                // Check the limit
                if (remoteAddonList.size() >= limit) {
                    break;
                }
            }
        }

        return(remoteAddonList);
    }

    /**
     * Return a list of add-ons from the marketplace search.
     *
     * @param type type of search to perform
     * @param search value to search via
     *
     * @return list of add-ons
     *
     * @throws ClientException general processing error
     * @throws RemoteRestException processing the REST request
     */
    protected List<RemoteAddon> getAddonListFromSearch(SearchRequestHelper.TYPE type, String search) throws CliClient.ClientException, CliClient.RemoteRestException {
        List<RemoteAddon> remoteAddonNameKeyList = new ArrayList<>();

        // There is a limit to the number of entries to be retrieved, so we must use paging
        // to get all the results
        Set<String> keySet = new HashSet<>();
        int nbHits;
        int totalHits = 0;

        int numberOfHits = 0;
        int hitsPerRequest = 100;
        SearchRequestHelper requestHelper = client.getSearchRequestHelper();
        requestHelper.setRequestType(DefaultRequestHelper.RequestType.POST);
        Map<String, String> parameters = requestHelper.getSearchParameters(getApplicationList(),
                getHosting(), type.equals(SearchRequestHelper.TYPE.SALES));
        parameters.put("query", search);
        parameters.put("hitsPerPage", Integer.toString(hitsPerRequest));
        boolean done = false;
        int pageNumber = 0;
        while (!done) {
            parameters.put("page", Integer.toString(pageNumber));
            pageNumber++;

            JSONObject data = requestHelper.constructSearchRequest(type, parameters);
            requestHelper.setPostData(data);

            requestHelper.makeRequest("");

            JSONObject responseJson = requestHelper.getResponseJsonLegacy();
            JSONArray results = JsonUtils.getJsonArray(responseJson, "results");

            // Assume that this will be the end unless we get results
            done = true;

            for (Object result : results) {
                if (result instanceof JSONObject) {
                    // Check to see if this process should continue with another request
                    if (numberOfHits == 0) {
                        numberOfHits = JsonUtils.getInteger((JSONObject) result, "nbHits");
                    }

                    JSONArray hits = JsonUtils.getJsonArray(JsonUtils.getString((JSONObject) result, "hits"));
                    nbHits = hits.size();
                    if (nbHits > 0) {
                        done = false;
                        totalHits += nbHits;

                        for (Object hit : hits) {
                            if (hit instanceof JSONObject) {
                                String key = JsonUtils.getString((JSONObject) hit, "addonKey").trim();

                                if (!keySet.contains(key)) {
                                    String name = JsonUtils.getString((JSONObject) hit, "name").trim();

                                    remoteAddonNameKeyList.add(new RemoteAddon(key, name));
                                    keySet.add(key);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Remind user about the limit
        if (numberOfHits > totalHits && !client.getJsapResult().userSpecified("quiet")) {
            client.getOut().println("Search results were truncated to the top " + keySet.size() +
                    " entries. Add more search criteria to subset the results so all can be retrieved.");
        }

        return(remoteAddonNameKeyList);
    }

    /**
     * Return the list of applications based on parameters.
     *
     * @return list of applications to include

     * @throws ClientException general processing error
     */
    protected List<SearchRequestHelper.APPLICATION> getApplicationList() throws CliClient.ClientException {
        List<SearchRequestHelper.APPLICATION> applicationList;

        String value = client.getString("application");
        if (StringUtils.isBlank(value) || value.equalsIgnoreCase("@all")) {
            applicationList = Arrays.asList(SearchRequestHelper.APPLICATION.values());
        } else {
            applicationList = new ArrayList<>();
            applicationList.add(SearchRequestHelper.APPLICATION.toApplication(value));
        }

        return(applicationList);
    }

    /**
     * Return the value for the hosting environment filter.
     *
     * @return value for the hosting environment, null to not include entry

     * @throws ParameterClientException general processing error
     */
    protected String getHosting() throws CliClient.ParameterClientException {
        String hosting = client.getString("hosting").toLowerCase();

        String returnValue = null;
        if (StringUtils.isNotBlank(hosting)) {
            switch (hosting) {
                case "@all":
                    // This returns null
                    break;
                case "cloud":
                case "server":
                    returnValue = hosting;
                    break;
                case "datacenter":
                    returnValue = "dataCenter";
                    break;
                default:
                    throw new CliClient.ParameterClientException("Invalid option specified for hosting parameter.");
            }
        }

        return(returnValue);
    }

}
