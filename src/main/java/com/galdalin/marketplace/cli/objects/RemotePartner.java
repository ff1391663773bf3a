/*
 * Holds a partner's name, type and optional billing contact read from JSON, and writes them as
 * four CSV columns or as labelled lines. A missing contact is kept as null. Both appendCsv and
 * appendFormattedOutput check for it and write blanks in place of the contact's name and email, so
 * the output has the same shape either way.
 */
package com.galdalin.marketplace.cli.objects;

import org.json.simple.JSONObject;
import org.swift.common.cli.CliUtils;
import org.swift.common.cli.JsonUtils;
import org.swift.common.cli.PrettyUtils;

public class RemotePartner {

    protected String name;
    protected String type;
    protected RemoteContact billingContact;

    RemotePartner(JSONObject remotePartnerJson) {
        this.name = JsonUtils.getString(remotePartnerJson, "partnerName");
        this.type = JsonUtils.getString(remotePartnerJson, "partnerType");

        // The contact is built only when its nested object parses to non-null; otherwise
        // billingContact stays null.
        final JSONObject billingContactJson = JsonUtils.getJsonOrNull(JsonUtils.getString(remotePartnerJson, "billingContact"));
        if (billingContactJson != null) {
            this.billingContact = new RemoteContact(billingContactJson);
        }
    }

    public static void appendCsvHeader(StringBuilder buf) {
        buf.append("\"Partner Name\",");
        buf.append("\"Partner Type\",");
        buf.append("\"Partner Contact Name\",");
        buf.append("\"Partner Contact Email\"");
    }

    public void appendCsv(StringBuilder buf) {
        CliUtils.appendDoubleQuoteStringWithComma(buf, getName());
        CliUtils.appendDoubleQuoteString(buf, getType());
        // With a contact, this comma separates the type column from the two contact columns.
        // Without one, two empty fields stand in for them, so the row still has four columns.
        if (getBillingContact() != null) {
            buf.append(',');
            CliUtils.appendDoubleQuoteStringWithComma(buf, getBillingContact().getName());
            CliUtils.appendDoubleQuoteString(buf, getBillingContact().getEmail());
        } else {
            CliUtils.appendEmptyFields(buf, 2);
        }
    }

    public static void appendCsvEmpty(StringBuilder buf) {
        // Fills all four partner columns with empty fields for a row that has no partner.
        CliUtils.appendEmptyFields(buf, 4);
    }

    public void appendFormattedOutput(StringBuilder buffer) {
        PrettyUtils.appendLine(buffer, "Partner name", getName());
        PrettyUtils.appendLine(buffer, "Partner type", getType());
        PrettyUtils.appendLine(buffer, "Partner contact name", getBillingContact() == null ? "" : getBillingContact().getName());
        PrettyUtils.appendLine(buffer, "Partner contact email", getBillingContact() == null ? "" : getBillingContact().getEmail());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public RemoteContact getBillingContact() {
        return billingContact;
    }

    public void setBillingContact(RemoteContact billingContact) {
        this.billingContact = billingContact;
    }

    /**
     * Prints the formatted output to standard output.
     */
    public void debug() {
        StringBuilder buf = new StringBuilder();
        appendFormattedOutput(buf);
        System.out.println(buf.toString());
    }

}
