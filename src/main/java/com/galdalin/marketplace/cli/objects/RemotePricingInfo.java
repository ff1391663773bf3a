package com.galdalin.marketplace.cli.objects;

import org.json.simple.JSONObject;
import org.swift.common.cli.CliUtils;
import org.swift.common.cli.DateFormatHelper;
import org.swift.common.cli.JsonUtils;
import org.swift.common.cli.PrettyUtils;

/**
 * This class represents pricing information on the marketplace.
 * 
 */
public class RemotePricingInfo {

    /* Values */
    protected RemoteAddon remoteAddon;
    protected String parent;
    protected String status;
    protected String lastModified;
    protected boolean expertDiscount;
    protected boolean additionalPricing;
    protected boolean defaultPricing;
    protected boolean published;
    protected boolean changePrices;
    protected final String hosting;
    protected final String category;

    /**
     * Constructor.
     *
     * Map JSON to class.
     * 
     * @param remoteAddon        containing summary information
     * @param hosting            pricing type for addon
     * @param category           category associated to the addon
     * @param pricingInfoJson   containing pricing info JSON
     * 
     */
    public RemotePricingInfo(RemoteAddon remoteAddon, String hosting, String category, JSONObject pricingInfoJson) {
        // set fields that are not in JSON
        this.remoteAddon = remoteAddon;
        this.hosting = hosting;
        this.category = category;

        // set fields that are returned from marketplace API
        this.parent = JsonUtils.getString(pricingInfoJson, "parent");
        this.status = JsonUtils.getString(pricingInfoJson, "status");
        this.lastModified = JsonUtils.getString(pricingInfoJson, "lastModified");
        this.changePrices = JsonUtils.getBoolean(pricingInfoJson, "canChangePrices");
        this.expertDiscount = !JsonUtils.getBoolean(pricingInfoJson, "expertDiscountOptOut");
        this.additionalPricing = JsonUtils.getBoolean(pricingInfoJson, "contactSalesForAdditionalPricing");
        this.defaultPricing = JsonUtils.getBoolean(pricingInfoJson, "default");
        this.published = JsonUtils.getBoolean(pricingInfoJson, "hasPublishedPricing");
    }

    /**
     * Write header line for CSV-output
     *
     * @param csvLine will receive the formatted output lines
     */
    public static void appendCsvHeader(StringBuilder csvLine) {
        RemoteAddon.appendAddonSummaryInfoCsvHeader(csvLine);

        csvLine.append(",")
                .append("\"Hosting\"")
                .append(",")
                .append("\"Category\"")
                .append(",")
                .append("\"Status\"")
                .append(",")
                .append("\"Parent\"")
                .append(",")
                .append("\"Last Modified\"")
                .append(",")
                .append("\"Can Change\"")
                .append(",")
                .append("\"Expert Discount\"")
                .append(",")
                .append("\"Additional Pricing\"")
                .append(",")
                .append("\"Default Pricing\"")
                .append(",")
                .append("\"Published\"");
    }

    /**
     * Add formatted CSV-ready output lines to CSV file.
     *
     * @param csvLine will receive the formatted output lines
     * @param dateFormatHelper utility class to handle date format
     */
    public void appendCsv(StringBuilder csvLine, DateFormatHelper dateFormatHelper) {
        this.remoteAddon.appendAddonSummaryInfoCsv(csvLine);

        CliUtils.appendDoubleQuoteStringWithComma(csvLine, this.getHosting());
        CliUtils.appendDoubleQuoteStringWithComma(csvLine, this.getCategory());
        CliUtils.appendDoubleQuoteStringWithComma(csvLine, this.getStatus());
        CliUtils.appendDoubleQuoteStringWithComma(csvLine, this.getParent());
        CliUtils.appendDoubleQuoteStringWithComma(csvLine, this.getLastModified(dateFormatHelper));
        CliUtils.appendDoubleQuoteStringWithComma(csvLine, this.canChangePrices());
        CliUtils.appendDoubleQuoteStringWithComma(csvLine, this.hasExpertDiscount());
        CliUtils.appendDoubleQuoteStringWithComma(csvLine, this.hasAdditionalPricing());
        CliUtils.appendDoubleQuoteStringWithComma(csvLine, this.hasDefaultPricing());
        CliUtils.appendDoubleQuoteString(csvLine, this.isPublished());
    }

    /**
     * Add formatted output lines to CLI.
     *
     * @param cliLine will receive the formatted output lines
     * @param dateFormatHelper utility class to handle date format
     */
    public void appendFormattedOutput(StringBuilder cliLine, DateFormatHelper dateFormatHelper) {
        this.remoteAddon.appendAddonSummaryInfoFormattedOutput(cliLine);

        PrettyUtils.appendLine(cliLine, "Hosting", this.getHosting());
        PrettyUtils.appendLine(cliLine, "Category", this.getCategory());
        PrettyUtils.appendLine(cliLine, "Status", this.getStatus());
        PrettyUtils.appendLine(cliLine, "Parent", this.getParent());
        PrettyUtils.appendLine(cliLine, "Last modified", this.getLastModified(dateFormatHelper));
        PrettyUtils.appendLine(cliLine, "Can Change", CliUtils.getYesNo(canChangePrices()));
        PrettyUtils.appendLine(cliLine, "Expert Discount", CliUtils.getYesNo(hasExpertDiscount()));
        PrettyUtils.appendLine(cliLine, "Additional Pricing", CliUtils.getYesNo(hasAdditionalPricing()));
        PrettyUtils.appendLine(cliLine, "Default Pricing", CliUtils.getYesNo(hasDefaultPricing()));
        PrettyUtils.appendLine(cliLine, "Published", CliUtils.getYesNo(isPublished()));
    }

    /**
     * Gets remoteAddon.
     *
     * @return value of remoteAddon
     */
    public RemoteAddon getRemoteAddon() {
        return remoteAddon;
    }

    /**
     * Sets new remoteAddon.
     *
     * @param remoteAddon New value of remoteAddon.
     */
    public void setRemoteAddon(RemoteAddon remoteAddon) {
        this.remoteAddon = remoteAddon;
    }

    /**
     * Gets parent.
     *
     * @return value of parent
     */
    public String getParent() {
        return parent;
    }

    /**
     * Sets new parent.
     *
     * @param parent New value of parent.
     */
    public void setParent(String parent) {
        this.parent = parent;
    }

    /**
     * Gets status.
     *
     * @return value of status
     */
    public String getStatus() {
        return status;
    }

    /**
     * Sets new status.
     *
     * @param status New value of status.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Gets lastModified.
     *
     * @return value of lastModified
     */
    public String getLastModified() {
        return lastModified;
    }

    /**
     * Gets lastModified.
     *
     * @param dateFormatHelper helper class for formatting UTC date strings
     * @return value of lastModified
     */
    public String getLastModified(DateFormatHelper dateFormatHelper) {
        return dateFormatHelper.getJsonDateAsString(getLastModified(), true);
    }

    /**
     * Sets new lastModified.
     *
     * @param lastModified New value of lastModified.
     */
    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * Gets expertDiscount.
     *
     * @return value of expertDiscount
     */
    public boolean hasExpertDiscount() {
        return expertDiscount;
    }

    /**
     * Sets new expertDiscount.
     *
     * @param expertDiscount New value of expertDiscount.
     */
    public void setExpertDiscount(boolean expertDiscount) {
        this.expertDiscount = expertDiscount;
    }

    /**
     * Gets additionalPricing.
     *
     * @return value of additionalPricing
     */
    public boolean hasAdditionalPricing() {
        return additionalPricing;
    }

    /**
     * Sets new additionalPricing.
     *
     * @param additionalPricing New value of additionalPricing.
     */
    public void setAdditionalPricing(boolean additionalPricing) {
        this.additionalPricing = additionalPricing;
    }

    /**
     * Gets defaultPricing.
     *
     * @return value of defaultPricing
     */
    public boolean hasDefaultPricing() {
        return defaultPricing;
    }

    /**
     * Sets new defaultPricing.
     *
     * @param defaultPricing New value of defaultPricing.
     */
    public void setDefaultPricing(boolean defaultPricing) {
        this.defaultPricing = defaultPricing;
    }

    /**
     * Gets published.
     *
     * @return value of published
     */
    public boolean isPublished() {
        return published;
    }

    /**
     * Sets new published.
     *
     * @param published New value of published.
     */
    public void setPublished(boolean published) {
        this.published = published;
    }

    /**
     * Gets changePrices.
     *
     * @return value of changePrices
     */
    public boolean canChangePrices() {
        return changePrices;
    }

    /**
     * Sets new changePrices.
     *
     * @param changePrices New value of changePrices.
     */
    public void setChangePrices(boolean changePrices) {
        this.changePrices = changePrices;
    }

    /**
     * Gets hosting.
     *
     * @return value of hosting
     */
    public String getHosting() {
        return hosting;
    }

    /**
     * Gets category.
     *
     * @return value of category
     */
    public String getCategory() {
        return category;
    }

}

/* End of RemotePricingInfo.java */
