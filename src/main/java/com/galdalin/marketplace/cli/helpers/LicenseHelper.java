/*
 * Builds license reports for a vendor. getReportingList resolves the vendor, pages through a
 * report with the client's shared request helper and returns every entry. getLicense and
 * getLicenseList turn those entries into RemoteLicense objects and render them as a formatted
 * record or as CSV rows. TransactionHelper also calls getReportingList, so a change to its filters
 * or paging affects both reports.
 */
package com.galdalin.marketplace.cli.helpers;

import com.galdalin.marketplace.cli.MarketplaceClient;
import com.galdalin.marketplace.cli.objects.RemoteLicense;
import com.galdalin.marketplace.cli.objects.RemoteVendor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.simple.JSONObject;
import org.swift.common.cli.CliClient;
import org.swift.common.cli.CliUtils;
import org.swift.common.cli.DateFormatHelper;
import org.swift.common.cli.JsonUtils;
import org.swift.common.cli.helpers.DefaultRequestHelper;

/**
 * Helper for the license reports of a vendor.
 */
public class LicenseHelper extends Helper {

    public LicenseHelper(MarketplaceClient client) {
        super(client);
    }

    public String getLicense(String vendor, String licenseId, DateFormatHelper dateFormatHelper)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        RemoteLicense remoteLicense = null;
        // The license id is sent as the text search, which only narrows the report; the loop keeps
        // just the first entry whose id equals licenseId, ignoring case.
        for (JSONObject json : getReportingList(vendor, "/reporting/licenses", "licenses", "", "", licenseId)) {
            // A license record holds both its own fields and its purchase fields, so the same
            // object is passed as both constructor arguments.
            RemoteLicense entry = new RemoteLicense(json, json);
            if (licenseId.equalsIgnoreCase(entry.getLicenseId())) {
                remoteLicense = entry;
                break;
            }
        }
        if (remoteLicense == null) {
            throw new CliClient.ClientException("License " + CliUtils.quoteString(licenseId) + " could not be found.");
        }

        StringBuilder builder = new StringBuilder();
        remoteLicense.appendFormattedOutput(builder, dateFormatHelper, true, true);
        return client.standardFinishNew("Data for license '" + remoteLicense.getLicenseId() + "'", builder);
    }

    public String getLicenseList(String vendor, String lastUpdated, String hosting, String search, int limit, Pattern pattern,
            DateFormatHelper dateFormatHelper) throws CliClient.ClientException, CliClient.RemoteRestException {
        StringBuilder builder = new StringBuilder();
        // The CSV header is written only when isExistingFileWithAppend returns false, so rows
        // appended to an existing file don't repeat it.
        if (!client.isExistingFileWithAppend()) {
            RemoteLicense.appendCsvHeader(builder, true, true);
            builder.append("\n");
        }

        int count = 0;
        for (JSONObject json : getReportingList(vendor, "/reporting/licenses", "licenses", lastUpdated, hosting, search)) {
            RemoteLicense remoteLicense = new RemoteLicense(json, json);
            // Every entry is still read. limit and pattern only pick the rows written, so with
            // limit 10 and 25 matching entries, 10 rows are written and 10 is reported.
            if (count < limit && remoteLicense.matches(pattern)) {
                remoteLicense.appendCsv(builder, dateFormatHelper, true, true);
                builder.append("\n");
                count++;
            }
        }

        return client.standardFinishNew(count + " licenses in list", count > 0, builder);
    }

    /**
     * Return all entries of a vendor report, paging through it.
     *
     * @param vendor vendor key or name
     * @param path report path after the vendor
     * @param name name of the entry array in the response
     * @param lastUpdated only entries last updated on or after this date, blank for all
     * @param hosting hosting type, blank or @all for all
     * @param search text search, blank for none
     */
    protected List<JSONObject> getReportingList(String vendor, String path, String name, String lastUpdated, String hosting, String search)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        // Resolving the vendor first turns a vendor name or key into the numeric key used in the
        // path, or fails with a ClientException.
        RemoteVendor remoteVendor = client.getVendorHelper().getRemoteVendor(vendor, true);

        int chunk = 50;
        Map<String, String> parameters = new HashMap<>();
        parameters.put("limit", Integer.toString(chunk));
        if (StringUtils.isNotBlank(lastUpdated)) {
            parameters.put("lastUpdated", lastUpdated);
        }
        // "@all" is matched ignoring case and, like a blank value, sends no hosting filter. Any
        // other value is validated by the client, with true as the flag, before it is sent.
        if (StringUtils.isNotBlank(hosting) && !"@all".equalsIgnoreCase(hosting)) {
            parameters.put("hosting", client.validateHostingParameter(hosting, true));
        }
        if (StringUtils.isNotBlank(search)) {
            parameters.put("text", search);
        }

        List<JSONObject> list = new ArrayList<>();
        DefaultRequestHelper requestHelper = client.getRequestHelper();
        int size = chunk;
        // Paging stops after the first page shorter than chunk. For 120 entries the offsets are 0,
        // 50 and 100, with pages of 50, 50 and 20. For exactly 100 entries, a request at offset
        // 100 returns an empty page and ends the loop.
        for (int offset = 0; size == chunk; offset += chunk) {
            parameters.put("offset", Integer.toString(offset));
            requestHelper.setParameters(parameters);
            requestHelper.makeRequest("/vendors/" + remoteVendor.getKey() + path);
            List<JSONObject> page = JsonUtils.getJsonArray(requestHelper.getResponseJsonLegacy(), name);
            list.addAll(page);
            size = page.size();
        }
        return list;
    }
}
