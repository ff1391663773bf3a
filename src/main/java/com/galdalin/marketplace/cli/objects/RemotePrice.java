/*
 * Represents one price tier of an add-on for a given hosting type and category, read from JSON. It
 * is written as a CSV row or as labelled text, and both start with the owning add-on's summary.
 * Some values are adjusted on the way out rather than stored changed: a unit count of -1 reads as
 * 999999 or "unlimited", and a zero unit count swaps the description. The constructor also renames
 * zero-agent editions. find looks a tier up in a list by its edition name or its unit count text.
 */
package com.galdalin.marketplace.cli.objects;

import com.galdalin.marketplace.cli.Constants;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.simple.JSONObject;
import org.swift.common.cli.CliUtils;
import org.swift.common.cli.JsonUtils;
import org.swift.common.cli.PrettyUtils;

public class RemotePrice {

    /**
     * The owning add-on, used only for the leading summary columns in both output methods. It must
     * be non-null before appendCsv or appendFormattedOutput is called.
     */
    protected RemoteAddon remoteAddon;
    protected String edition;
    protected String editionDetail;
    protected String editionId;
    protected String editionType;
    protected String description;
    protected String licenseType;
    protected int unitCount;
    protected int monthsValid;
    protected Double amount;
    protected Double renewalAmount;
    /**
     * Hosting and category are set once by the caller and stored as given, without being checked
     * against the constants below.
     */
    final protected String hosting;
    final protected String category;

    final static String HOSTING_CLOUD = "cloud";
    final static String HOSTING_SERVER = "server";
    final static String CATEGORY_LIVE = "live";
    final static String CATEGORY_PENDING = "pending";

    /**
     * A -1 in the JSON means unlimited. getUnitCount reports it as 999999, while
     * getUnitCountAsString reports any negative count as unlimited.
     */
    final static int USER_COUNT_UNLIMITED = -1;
    final static int USER_COUNT_UNLIMITED_CONVERTED = 999999;
    final static String USER_COUNT_UNLIMITED_STRING = "unlimited";

    final static String BAMBOO_DESCRIPTION_ZERO = "No Remote Agents";

    public RemotePrice(RemoteAddon remoteAddon, String hosting, String category, JSONObject remotePriceJson) {
        this.remoteAddon = remoteAddon;
        this.hosting = hosting;
        this.category = category;
        this.edition = JsonUtils.getString(remotePriceJson, "editionDescription");
        this.editionId = JsonUtils.getString(remotePriceJson, "editionId");
        this.editionType = JsonUtils.getString(remotePriceJson, "editionType");
        this.description = JsonUtils.getString(remotePriceJson, "description");
        this.licenseType = JsonUtils.getString(remotePriceJson, "licenseType");
        this.unitCount = JsonUtils.getInteger(remotePriceJson, "unitCount");
        this.monthsValid = JsonUtils.getInteger(remotePriceJson, "monthsValid");
        this.amount = JsonUtils.getDouble(remotePriceJson, "amount");
        this.renewalAmount = JsonUtils.getDouble(remotePriceJson, "renewalAmount");

        // Bamboo tier with zero agents: keep the original edition text as detail
        // and show the edition as "0 Remote Agents"
        if (this.unitCount == 0 && this.edition.contains("Agents")) {
            // editionDetail stays null for every other tier, and appendFormattedOutput relies on
            // that to skip the edition detail line.
            this.editionDetail = this.edition;
            this.edition = "0 Remote Agents";
        }
    }

    /**
     * Starts with the add-on summary header and a comma, then the eleven price columns in the
     * order appendCsv writes them. Edition detail has no CSV column; it appears only in the
     * formatted output.
     */
    public static void appendCsvHeader(StringBuilder buf) {
        RemoteAddon.appendAddonSummaryInfoCsvHeader(buf);
        buf.append(",");
        buf.append("\"Hosting\",");
        buf.append("\"Category\",");
        buf.append("\"Edition\",");
        buf.append("\"Edition Id\",");
        buf.append("\"Edition Type\",");
        buf.append("\"Description\",");
        buf.append("\"License Type\",");
        buf.append("\"Unit Count\",");
        buf.append("\"Months Valid\",");
        buf.append("\"Amount\",");
        buf.append("\"Renewal Amount\"");
    }

    public void appendCsv(StringBuilder buf) {
        remoteAddon.appendAddonSummaryInfoCsv(buf);
        CliUtils.appendDoubleQuoteStringWithComma(buf, getHosting());
        CliUtils.appendDoubleQuoteStringWithComma(buf, getCategory());
        CliUtils.appendDoubleQuoteStringWithComma(buf, getEdition());
        CliUtils.appendDoubleQuoteStringWithComma(buf, getEditionId());
        CliUtils.appendDoubleQuoteStringWithComma(buf, getEditionType());
        // Description goes through getDescription, so a zero-unit tier shows the fixed zero-agent
        // text.
        CliUtils.appendDoubleQuoteStringWithComma(buf, getDescription());
        CliUtils.appendDoubleQuoteStringWithComma(buf, getLicenseType());
        // Unit count goes through getUnitCount, so an unlimited tier prints as 999999 here.
        CliUtils.appendDoubleQuoteStringWithComma(buf, getUnitCount());
        CliUtils.appendDoubleQuoteStringWithComma(buf, getMonthsValid());
        CliUtils.appendDoubleQuoteStringWithComma(buf, getFormattedAmount());
        CliUtils.appendDoubleQuoteString(buf, getFormattedRenewalAmount());
    }

    public void appendFormattedOutput(StringBuilder buffer) {
        remoteAddon.appendAddonSummaryInfoFormattedOutput(buffer);
        PrettyUtils.appendLine(buffer, "Hosting", getHosting());
        PrettyUtils.appendLine(buffer, "Category", getCategory());
        PrettyUtils.appendLine(buffer, "Edition", getEdition());
        if (getEditionDetail() != null) {
            PrettyUtils.appendLine(buffer, "Edition detail", getEditionDetail());
        }
        PrettyUtils.appendLine(buffer, "Edition id", getEditionId());
        PrettyUtils.appendLine(buffer, "Edition type", getEditionType());
        PrettyUtils.appendLine(buffer, "Description", getDescription());
        PrettyUtils.appendLine(buffer, "License type", getLicenseType());
        PrettyUtils.appendLine(buffer, "Unit count", getUnitCount());
        PrettyUtils.appendLine(buffer, "Months valid", getMonthsValid());
        PrettyUtils.appendLine(buffer, "Amount ($US)", getFormattedAmount());
        PrettyUtils.appendLine(buffer, "Renewal amount ($US)", getFormattedRenewalAmount());
    }

    // Support 'find' by edition or unit count for Bamboo
    public static RemotePrice find(String editionOrUnitCount, List<? extends RemotePrice> remotePriceList) {
        // A null list or a blank key returns null without searching.
        if (remotePriceList != null && StringUtils.isNotBlank(editionOrUnitCount) ) {
            for (RemotePrice price : remotePriceList) {
                // The edition match ignores case but the unit count match does not. "unlimited"
                // finds a tier with count -1 and "10" finds count 10, while "Unlimited" only
                // matches an edition of that name. The first match in list order wins.
                if (editionOrUnitCount.equalsIgnoreCase(price.getEdition()) || editionOrUnitCount.equals(price.getUnitCountAsString())) {
                    return price;
                }
            }
        }
        return null;
    }

    public String getHosting() {
        return hosting;
    }

    public String getCategory() {
        return category;
    }

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public String getEditionDetail() {
        return editionDetail;
    }

    public void setEditionDetail(String editionDetail) {
        this.editionDetail = editionDetail;
    }

    public String getEditionId() {
        return editionId;
    }

    public void setEditionId(String editionId) {
        this.editionId = editionId;
    }

    public String getEditionType() {
        return editionType;
    }

    public void setEditionType(String editionType) {
        this.editionType = editionType;
    }

    /**
     * Tests the stored count, so every zero-unit tier gets the fixed text, not only those the
     * constructor renamed because their edition mentions Agents.
     */
    public String getDescription() {
        // Handle Bamboo zero agents here
        return (unitCount == 0) ? BAMBOO_DESCRIPTION_ZERO : description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(String licenseType) {
        this.licenseType = licenseType;
    }

    /**
     * For example, a stored -1 returns 999999 and a stored 25 returns 25; other negative values
     * pass through unchanged.
     */
    public int getUnitCount() {
        // Handle unlimited case here
        return (unitCount == USER_COUNT_UNLIMITED) ? USER_COUNT_UNLIMITED_CONVERTED : unitCount;
    }

    /**
     * Unlike getUnitCount, this turns every negative count into "unlimited", and it is the form
     * that find compares against.
     */
    public String getUnitCountAsString() {
        return unitCount < 0 ? USER_COUNT_UNLIMITED_STRING : Integer.toString(unitCount);
    }

    public void setUnitCount(int unitCount) {
        this.unitCount = unitCount;
    }

    public int getMonthsValid() {
        return monthsValid;
    }

    public void setMonthsValid(int monthsValid) {
        this.monthsValid = monthsValid;
    }

    public Double getAmount() {
        return amount;
    }

    /**
     * Both amounts go through the shared currency formatter in Constants for CSV and text output;
     * getAmount gives the raw Double.
     */
    public String getFormattedAmount() {
        return Constants.currencyFormatter.format(amount);
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getRenewalAmount() {
        return renewalAmount;
    }

    public String getFormattedRenewalAmount() {
        return Constants.currencyFormatter.format(renewalAmount);
    }

    public void setRenewalAmount(Double renewalAmount) {
        this.renewalAmount = renewalAmount;
    }

}
