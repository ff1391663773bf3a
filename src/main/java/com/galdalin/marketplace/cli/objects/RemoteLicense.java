/*
 * Holds one license as flat string fields plus contact and partner objects, and writes it either
 * as a CSV row or as labeled lines. The constructor reads identity and status fields from one JSON
 * object and purchase fields from a second. That lets the class serve license records, where both
 * are the same object, and transactions, where the second is the purchase details. appendCsvHeader
 * and appendCsv must list the same columns in the same order under the same includePartner and
 * includeStatus flags, or the report columns shift. matches decides which licenses and
 * transactions are listed when a pattern is given.
 */
package com.galdalin.marketplace.cli.objects;

import java.util.regex.Pattern;

import org.json.simple.JSONObject;
import org.swift.common.cli.CliUtils;
import org.swift.common.cli.DateFormatHelper;
import org.swift.common.cli.JsonUtils;
import org.swift.common.cli.PrettyUtils;

/**
 * A license, read from a license record or from a transaction and its purchase details.
 */
public class RemoteLicense {

    protected String licenseId;
    protected String addonLicenseId;
    protected String addonKey;
    protected String addonName;
    protected String hosting;
    protected String lastUpdated;
    protected String licenseType;
    protected String tier;
    protected String status;
    protected String maintenanceStartDate;
    protected String maintenanceEndDate;
    protected String company;
    protected String country;
    protected String region;
    protected RemoteContact technicalContact;
    protected RemoteContact billingContact;
    protected RemotePartner remotePartner;

    /**
     * @param json license record or transaction
     * @param purchaseJson the same license record, or the purchase details of the transaction
     */
    public RemoteLicense(JSONObject json, JSONObject purchaseJson) {
        // Identity fields, lastUpdated and status are read from json. For a transaction, that is
        // the transaction object itself rather than its purchase details.
        this.licenseId = JsonUtils.getString(json, "licenseId");
        this.addonLicenseId = JsonUtils.getString(json, "addonLicenseId");
        this.addonKey = JsonUtils.getString(json, "addonKey");
        this.addonName = JsonUtils.getString(json, "addonName");
        this.lastUpdated = JsonUtils.getString(json, "lastUpdated");
        this.status = JsonUtils.getString(json, "status");
        this.hosting = JsonUtils.getString(purchaseJson, "hosting");
        this.licenseType = JsonUtils.getString(purchaseJson, "licenseType");
        this.tier = JsonUtils.getString(purchaseJson, "tier");
        this.maintenanceStartDate = JsonUtils.getString(purchaseJson, "maintenanceStartDate");
        this.maintenanceEndDate = JsonUtils.getString(purchaseJson, "maintenanceEndDate");

        // contactDetails is read as a string and handed to getJsonOrNull. When that gives null,
        // the customerDetails object is used, so company, region and both contacts come from
        // whichever source is present.
        JSONObject contactJson = JsonUtils.getJsonOrNull(JsonUtils.getStringOrNull(json, "contactDetails"));
        if (contactJson == null) {
            contactJson = JsonUtils.getJson(json, "customerDetails");
        }
        this.company = JsonUtils.getString(contactJson, "company");
        this.country = JsonUtils.getString(contactJson, "country");
        this.region = JsonUtils.getString(contactJson, "region");
        this.technicalContact = new RemoteContact(JsonUtils.getJson(contactJson, "technicalContact"));
        this.billingContact = new RemoteContact(JsonUtils.getJson(contactJson, "billingContact"));
        // Partner details always come from the main object, never from purchaseJson.
        this.remotePartner = new RemotePartner(JsonUtils.getJson(json, "partnerDetails"));
    }

    /**
     * @param includePartner add the partner columns
     * @param includeStatus add the license status column
     */
    public static void appendCsvHeader(StringBuilder sb, boolean includePartner, boolean includeStatus) {
        // This header has 17 columns before the partner columns without status, and 18 with
        // status, matching the cells appendCsv writes.
        sb.append("\"License Id\",\"Add-on License Id\",\"Add-on Key\",\"Add-on Name\",\"Hosting\",\"Last Updated\"");
        sb.append(",\"License Type\",\"Tier\"");
        if (includeStatus) {
            sb.append(",\"Status\"");
        }
        sb.append(",\"Maintenance Start Date\",\"Maintenance End Date\",\"Company\",\"Country\",\"Region\"");
        sb.append(",\"Technical Contact Name\",\"Technical Contact Email\",\"Billing Contact Name\",\"Billing Contact Email\"");
        if (includePartner) {
            // The separating comma is added here because the last contact column is written
            // without a trailing comma.
            sb.append(",");
            RemotePartner.appendCsvHeader(sb);
        }
    }

    /**
     * Cells are written in header order. Every cell except the billing contact email uses the
     * with-comma form, so the row ends without a comma unless partner cells follow.
     */
    public void appendCsv(StringBuilder sb, DateFormatHelper dateFormatHelper, boolean includePartner, boolean includeStatus) {
        CliUtils.appendDoubleQuoteStringWithComma(sb, licenseId);
        CliUtils.appendDoubleQuoteStringWithComma(sb, addonLicenseId);
        CliUtils.appendDoubleQuoteStringWithComma(sb, addonKey);
        CliUtils.appendDoubleQuoteStringWithComma(sb, addonName);
        CliUtils.appendDoubleQuoteStringWithComma(sb, hosting);
        // Dates are converted from their JSON form by the date helper. The false argument is
        // passed the same way for all three dates, both here and in the formatted output.
        CliUtils.appendDoubleQuoteStringWithComma(sb, dateFormatHelper.getJsonDateAsString(lastUpdated, false));
        CliUtils.appendDoubleQuoteStringWithComma(sb, licenseType);
        CliUtils.appendDoubleQuoteStringWithComma(sb, tier);
        if (includeStatus) {
            CliUtils.appendDoubleQuoteStringWithComma(sb, status);
        }
        CliUtils.appendDoubleQuoteStringWithComma(sb, dateFormatHelper.getJsonDateAsString(maintenanceStartDate, false));
        CliUtils.appendDoubleQuoteStringWithComma(sb, dateFormatHelper.getJsonDateAsString(maintenanceEndDate, false));
        CliUtils.appendDoubleQuoteStringWithComma(sb, company);
        CliUtils.appendDoubleQuoteStringWithComma(sb, country);
        CliUtils.appendDoubleQuoteStringWithComma(sb, region);
        CliUtils.appendDoubleQuoteStringWithComma(sb, technicalContact.getName());
        CliUtils.appendDoubleQuoteStringWithComma(sb, technicalContact.getEmail());
        CliUtils.appendDoubleQuoteStringWithComma(sb, billingContact.getName());
        CliUtils.appendDoubleQuoteString(sb, billingContact.getEmail());
        if (includePartner) {
            sb.append(",");
            remotePartner.appendCsv(sb);
        }
    }

    /**
     * Writes the same fields in the same order as the CSV row, one labeled line each, with the
     * partner block last when requested.
     */
    public void appendFormattedOutput(StringBuilder sb, DateFormatHelper dateFormatHelper, boolean includePartner, boolean includeStatus) {
        PrettyUtils.appendLine(sb, "License id", licenseId);
        PrettyUtils.appendLine(sb, "Add-on license id", addonLicenseId);
        PrettyUtils.appendLine(sb, "Add-on key", addonKey);
        PrettyUtils.appendLine(sb, "Add-on name", addonName);
        PrettyUtils.appendLine(sb, "Hosting", hosting);
        PrettyUtils.appendLine(sb, "Last updated", dateFormatHelper.getJsonDateAsString(lastUpdated, false));
        PrettyUtils.appendLine(sb, "License type", licenseType);
        PrettyUtils.appendLine(sb, "Tier", tier);
        if (includeStatus) {
            PrettyUtils.appendLine(sb, "Status", status);
        }
        PrettyUtils.appendLine(sb, "Maintenance start date", dateFormatHelper.getJsonDateAsString(maintenanceStartDate, false));
        PrettyUtils.appendLine(sb, "Maintenance end date", dateFormatHelper.getJsonDateAsString(maintenanceEndDate, false));
        PrettyUtils.appendLine(sb, "Company", company);
        PrettyUtils.appendLine(sb, "Country", country);
        PrettyUtils.appendLine(sb, "Region", region);
        PrettyUtils.appendLine(sb, "Technical contact name", technicalContact.getName());
        PrettyUtils.appendLine(sb, "Technical contact email", technicalContact.getEmail());
        PrettyUtils.appendLine(sb, "Billing contact name", billingContact.getName());
        PrettyUtils.appendLine(sb, "Billing contact email", billingContact.getEmail());
        if (includePartner) {
            remotePartner.appendFormattedOutput(sb);
        }
    }

    /**
     * @return true if there is no pattern or the company, a contact name or a contact email matches it
     */
    public boolean matches(Pattern pattern) {
        // Each test uses matches(), so the whole value must match: "Acme" doesn't match company
        // "Acme Ltd", but ".*Acme.*" does. The tests stop at the first field that matches,
        // checking the company, then the technical contact, then the billing contact.
        return pattern == null || pattern.matcher(company).matches()
                || pattern.matcher(technicalContact.getName()).matches() || pattern.matcher(technicalContact.getEmail()).matches()
                || pattern.matcher(billingContact.getName()).matches() || pattern.matcher(billingContact.getEmail()).matches();
    }

    public String getLicenseId() {
        return licenseId;
    }
}
