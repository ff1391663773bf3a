package com.galdalin.marketplace.cli.helpers;

import com.galdalin.marketplace.cli.MarketplaceClient;
import com.galdalin.marketplace.cli.entities.NameKeyEntity;
import com.galdalin.marketplace.cli.objects.RemoteAddon;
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
import org.swift.common.cli.JsonUtils;
import org.swift.common.cli.helpers.DefaultRequestHelper;
import org.swift.common.cli.objects.TrackingCounts;

/**
 * Helper for vendor requests.
 */
public class VendorHelper extends Helper {

    public VendorHelper(MarketplaceClient client) {
        super(client);
    }

    /**
     * Return the formatted details of a vendor.
     *
     * @param vendor vendor key or name
     */
    public String getVendor(String vendor) throws CliClient.ClientException, CliClient.RemoteRestException {
        RemoteVendor remoteVendor = getRemoteVendor(vendor, true);

        StringBuilder builder = new StringBuilder();
        remoteVendor.appendFormattedOutput(builder);

        String message = "Data for vendor '" + remoteVendor.getName() + "'";
        return client.standardFinishNew(message, builder);
    }

    /**
     * Return a CSV list of vendors.
     *
     * @param hasPublicApp only vendors with at least one public app, with app summary statistics added
     * @param outputFormat 1 - name and key, 2 - details, 999 - all
     * @param limit maximum number of vendors
     * @param pattern only include vendor names matching the pattern
     */
    public String getVendorList(boolean hasPublicApp, int outputFormat, int limit, Pattern pattern)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        StringBuilder builder = new StringBuilder();
        if (!client.isExistingFileWithAppend()) {
            RemoteVendor.appendCsvHeader(builder, outputFormat);
            if (hasPublicApp) {
                builder.append(",\"App Count\",\"Downloads\",\"Installs\"");
            }
            builder.append("\n");
        }

        int count = 0;
        for (RemoteVendor remoteVendor : getRemoteVendorList(null, hasPublicApp ? Integer.MAX_VALUE : limit, pattern)) {
            if (count >= limit) {
                break;
            }
            if (hasPublicApp) {
                // Summary statistics of the vendor's public apps
                int appCount = 0;
                long downloads = 0;
                long installs = 0;
                for (RemoteAddon remoteAddon : client.getAddonHelper().getRemoteAddonList(remoteVendor, null, false, false, false, false,
                        Integer.MAX_VALUE, null, true, false)) {
                    if (remoteAddon.isPublic()) {
                        appCount++;
                        downloads += remoteAddon.getDownloads();
                        installs += remoteAddon.getInstallCount();
                    }
                }
                if (appCount == 0) {
                    continue;
                }
                remoteVendor.appendCsv(builder, outputFormat);
                builder.append(",");
                CliUtils.appendDoubleQuoteStringWithComma(builder, appCount);
                CliUtils.appendDoubleQuoteStringWithComma(builder, downloads);
                CliUtils.appendDoubleQuoteString(builder, installs);
            } else {
                remoteVendor.appendCsv(builder, outputFormat);
            }
            builder.append("\n");
            count++;
        }

        String message = count + " vendors in list";
        return client.standardFinishNew(message, count > 0, builder);
    }

    /**
     * Run the action lines for each vendor, replacing @vendor@ and @vendorName@.
     */
    public String runFromVendorList(boolean continueOnError, boolean quiet, boolean simulate, int limit, Pattern pattern)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        TrackingCounts totals = new TrackingCounts();

        int sleep = CliUtils.getInteger(client.getOptionValue("sleep"), 0);

        // Get the action lines from the run-from source
        List<String> actionLineList = client.getRunFromLineList();

        for (RemoteVendor remoteVendor : getRemoteVendorList(null, limit, pattern)) {
            if (totals.noBad() || continueOnError) {
                client.getReplaceMap().put("vendor", remoteVendor.getKey());
                client.getReplaceMap().put("vendorName", remoteVendor.getName());

                for (String line : actionLineList) {
                    line = client.findReplace(line);
                    if (client.isActionLine(line, quiet)) {
                        line = client.updateLineWithCommon(line);
                        if (client.doSingleRunLine(client.findReplace(line), quiet, simulate)) {
                            totals.addGood();
                        } else {
                            totals.addBad();
                        }
                    }
                }

                if (sleep > 0) {
                    CliUtils.sleep(sleep);
                }
            }
        }

        return client.getRunActionCompletionMessage(totals, quiet);
    }

    /**
     * Return the vendor for a numeric vendor key or a vendor name.
     *
     * @param vendorId vendor key or name
     * @param throwException true to throw an exception when not found, false to return null
     * @return vendor, or null when the id is blank or the vendor is not found without throwException
     */
    public RemoteVendor getRemoteVendor(String vendorId, boolean throwException)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        RemoteVendor remoteVendor = null;
        if (StringUtils.isBlank(vendorId)) {
            return null;
        }

        if (StringUtils.isNumeric(vendorId)) {
            try {
                DefaultRequestHelper requestHelper = client.getRequestHelper();
                requestHelper.makeRequest("/vendors/" + vendorId);
                remoteVendor = new RemoteVendor(requestHelper.getResponseJsonLegacy());
            } catch (CliClient.RemoteResourceNotFoundException exception) {
                // not found
            }
        } else {
            remoteVendor = (RemoteVendor) NameKeyEntity.findByNameOrKey(vendorId, getRemoteVendorList(vendorId, Integer.MAX_VALUE, null));
        }

        if (remoteVendor == null && throwException) {
            throw new CliClient.ClientException("Vendor " + CliUtils.quoteString(vendorId) + " could not be found.");
        }
        return remoteVendor;
    }

    /**
     * Return the vendors, paging through the vendor list.
     *
     * @param text only vendors whose name contains the text, null for all
     * @param limit maximum number of vendors
     * @param pattern only include vendor names matching the pattern
     */
    protected List<RemoteVendor> getRemoteVendorList(String text, int limit, Pattern pattern)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        List<RemoteVendor> remoteVendorList = new ArrayList<>();

        int chunk = 50;
        Map<String, String> parameters = new HashMap<>();
        parameters.put("limit", Integer.toString(chunk));
        if (text != null) {
            parameters.put("text", text);
        }

        DefaultRequestHelper requestHelper = client.getRequestHelper();
        int offset = 0;
        int totalCount = Integer.MAX_VALUE;
        while (offset < totalCount && remoteVendorList.size() < limit) {
            parameters.put("offset", Integer.toString(offset));
            offset += chunk;

            requestHelper.setParameters(parameters);
            requestHelper.makeRequest("/vendors");
            totalCount = JsonUtils.getInteger(requestHelper.getResponseJsonLegacy(), "count");

            List<JSONObject> vendorList = JsonUtils.getJsonArray(JsonUtils.getJson(requestHelper.getResponseJsonLegacy(), "_embedded"), "vendors");
            for (JSONObject json : vendorList) {
                RemoteVendor remoteVendor = new RemoteVendor(json);
                if ((pattern == null || pattern.matcher(remoteVendor.getName()).matches()) && remoteVendorList.size() < limit) {
                    remoteVendorList.add(remoteVendor);
                }
            }
        }
        return remoteVendorList;
    }
}
