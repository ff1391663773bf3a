/*
 * Reads app pricing and renders it as a formatted record, the price of a single edition, or CSV
 * rows. Each public method first normalizes hosting with getHosting and resolves the app through
 * the client's add-on helper. It then fetches the pricing JSON for one hosting type and category
 * through getPricingJson, and getRemotePriceList turns its items array into RemotePrice objects.
 * The throwException flag decides whether an app without pricing is an error or yields an empty
 * object, and getPriceList relies on the second case when it lists every app.
 */
package com.galdalin.marketplace.cli.helpers;

import com.galdalin.marketplace.cli.MarketplaceClient;
import com.galdalin.marketplace.cli.objects.RemoteAddon;
import com.galdalin.marketplace.cli.objects.RemotePrice;
import com.galdalin.marketplace.cli.objects.RemotePricingInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.simple.JSONObject;
import org.swift.common.cli.CliClient;
import org.swift.common.cli.CliUtils;
import org.swift.common.cli.DateFormatHelper;
import org.swift.common.cli.JsonUtils;
import org.swift.common.cli.helpers.DefaultRequestHelper;

/**
 * Helper for app pricing requests.
 */
public class PriceHelper extends Helper {

    public PriceHelper(MarketplaceClient client) {
        super(client);
    }

    public String getPricingInfo(String vendor, String app, String hosting, String category, DateFormatHelper dateFormatHelper)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        hosting = getHosting(hosting);
        RemoteAddon remoteAddon = client.getAddonHelper().getRemoteAddon(vendor, app, false);
        // Pricing is requested with throwException true, so an app with no pricing for this
        // hosting and category ends with a ClientException instead of an empty report.
        RemotePricingInfo remotePricingInfo = new RemotePricingInfo(remoteAddon, hosting, category,
                getPricingJson(remoteAddon, hosting, category, true));

        StringBuilder builder = new StringBuilder();
        remotePricingInfo.appendFormattedOutput(builder, dateFormatHelper);
        return client.standardFinishNew("Pricing information for app '" + remoteAddon.getName() + "'", builder);
    }

    public String getPrice(String vendor, String app, String edition, String hosting, String category)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        hosting = getHosting(hosting);
        RemoteAddon remoteAddon = client.getAddonHelper().getRemoteAddon(vendor, app, false);
        // find is given every price of the app. A null result means no edition matched, and it
        // becomes a ClientException that names the requested edition.
        RemotePrice remotePrice = RemotePrice.find(edition, getRemotePriceList(remoteAddon, hosting, category, true));
        if (remotePrice == null) {
            throw new CliClient.ClientException("Price for edition " + CliUtils.quoteString(edition) + " could not be found.");
        }

        StringBuilder builder = new StringBuilder();
        remotePrice.appendFormattedOutput(builder);
        return client.standardFinishNew("Price for app '" + remoteAddon.getName() + "' edition '" + remotePrice.getEdition() + "'", builder);
    }

    public String getPriceList(String vendor, String app, String hosting, String category, boolean includePrivate, boolean excludePublic,
            int limit, Pattern pattern) throws CliClient.ClientException, CliClient.RemoteRestException {
        hosting = getHosting(hosting);
        // "@all" is matched ignoring case and lists the vendor's apps, filtered by includePrivate
        // and excludePublic. Any other value names one app, which must exist.
        boolean all = app.equalsIgnoreCase("@all");
        List<RemoteAddon> remoteAddonList = new ArrayList<>();
        if (all) {
            remoteAddonList.addAll(client.getAddonHelper().getRemoteAddonList(vendor, false, includePrivate, excludePublic, false));
        } else {
            remoteAddonList.add(client.getAddonHelper().getRemoteAddon(vendor, app, false));
        }

        StringBuilder builder = new StringBuilder();
        if (!client.isExistingFileWithAppend()) {
            RemotePrice.appendCsvHeader(builder);
            builder.append("\n");
        }
        int count = 0;
        for (RemoteAddon remoteAddon : remoteAddonList) {
            // With @all, apps without pricing are skipped
            for (RemotePrice remotePrice : getRemotePriceList(remoteAddon, hosting, category, !all)) {
                // The pattern must match the whole edition name, so "Standard" doesn't match
                // "Standard Plus"; a null pattern keeps every price. Rows beyond limit are
                // skipped, but the pricing of every app is still fetched.
                if (count < limit && (pattern == null || pattern.matcher(remotePrice.getEdition()).matches())) {
                    remotePrice.appendCsv(builder);
                    builder.append("\n");
                    count++;
                }
            }
        }

        return client.standardFinishNew(count + " prices in list", count > 0, builder);
    }

    /**
     * Return the hosting type for pricing: server or cloud, server when blank.
     */
    protected String getHosting(String hosting) throws CliClient.ClientException {
        // A blank value becomes "server". The false flag is passed to the client's validation,
        // whereas the report filters in LicenseHelper pass true.
        return client.validateHostingParameter(StringUtils.isBlank(hosting) ? "server" : hosting, false);
    }

    protected List<RemotePrice> getRemotePriceList(RemoteAddon remoteAddon, String hosting, String category, boolean throwException)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        List<RemotePrice> remotePriceList = new ArrayList<>();
        // Each entry in the items array becomes one RemotePrice, tagged with the app, hosting and
        // category it was requested for.
        List<JSONObject> items = JsonUtils.getJsonArray(getPricingJson(remoteAddon, hosting, category, throwException), "items");
        for (JSONObject json : items) {
            remotePriceList.add(new RemotePrice(remoteAddon, hosting, category, json));
        }
        return remotePriceList;
    }

    /**
     * Return the pricing of an app, or an empty object when it has none and throwException is false.
     */
    protected JSONObject getPricingJson(RemoteAddon remoteAddon, String hosting, String category, boolean throwException)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        // The category is checked before any request is made, and the check is case-sensitive:
        // only exactly "live" or "pending" pass, so "Live" is rejected.
        if (!category.equals("live") && !category.equals("pending")) {
            throw new CliClient.ClientException("Invalid category. Valid values are live, pending.");
        }
        try {
            DefaultRequestHelper requestHelper = client.getRequestHelper();
            // Hosting and category become path segments, giving for example
            // /addons/{key}/pricing/server/live.
            requestHelper.makeRequest("/addons/" + remoteAddon.getKey() + "/pricing/" + hosting + "/" + category);
            return requestHelper.getResponseJsonLegacy();
        } catch (CliClient.RemoteResourceNotFoundException exception) {
            if (throwException) {
                throw new CliClient.ClientException("App " + CliUtils.quoteString(remoteAddon.getName()) + " has no " + hosting + " "
                        + category + " pricing.");
            }
            return new JSONObject();
        }
    }
}
