/*
 * Carries a postal address read from JSON and writes it either as six CSV columns or as labelled
 * lines of text. appendCsvHeader, appendCsv and appendFormattedOutput list the fields in one fixed
 * order, so the header columns line up with each row. appendCsvEmpty fills the same columns when a
 * row has no address.
 */
package com.galdalin.marketplace.cli.objects;

import org.json.simple.JSONObject;
import org.swift.common.cli.CliUtils;
import org.swift.common.cli.JsonUtils;
import org.swift.common.cli.PrettyUtils;
import org.swift.common.entities.AbstractEntity;

public class RemoteAddress extends AbstractEntity {

    protected String addressName;
    protected String street;
    protected String city;
    protected String state;
    protected String country;
    protected String postalCode;

    /**
     * Package-private, so addresses are only built inside this package. The JSON keys differ from
     * the field names: line1 becomes addressName, line2 becomes street and postCode becomes
     * postalCode.
     */
    RemoteAddress(JSONObject remoteAddressJson) {
        this.addressName = JsonUtils.getString(remoteAddressJson, "line1");
        this.street = JsonUtils.getString(remoteAddressJson, "line2");
        this.city = JsonUtils.getString(remoteAddressJson, "city");
        this.state = JsonUtils.getString(remoteAddressJson, "state");
        this.country = JsonUtils.getString(remoteAddressJson, "country");
        this.postalCode = JsonUtils.getString(remoteAddressJson, "postCode");
    }

    /**
     * The header ends without a separator, so a caller that joins more columns after it must add
     * its own comma.
     */
    public static void appendCsvHeader(StringBuilder buf) {
        buf.append("\"Address Name\",");
        buf.append("\"Street\",");
        buf.append("\"City\",");
        buf.append("\"State\",");
        buf.append("\"Country\",\"Postal Code\"");
    }

    /**
     * Columns follow the header order. The last value uses appendDoubleQuoteString, so, like the
     * header, the row has no closing separator.
     */
    public void appendCsv(StringBuilder buf) {
        CliUtils.appendDoubleQuoteStringWithComma(buf, getAddressName());
        CliUtils.appendDoubleQuoteStringWithComma(buf, getStreet());
        CliUtils.appendDoubleQuoteStringWithComma(buf, getCity());
        CliUtils.appendDoubleQuoteStringWithComma(buf, getState());
        CliUtils.appendDoubleQuoteStringWithComma(buf, getCountry());
        CliUtils.appendDoubleQuoteString(buf, getPostalCode());
    }

    /**
     * Writes six commas and no values, one for each address column, which keeps later columns
     * aligned when there is no address to show.
     */
    public static void appendCsvEmpty(StringBuilder buf) {
        buf.append(",");
        buf.append(",");
        buf.append(",");
        buf.append(",");
        buf.append(",");
        buf.append(",");
    }

    /**
     * Uses the same field order as the CSV, with one labelled line per field.
     */
    public void appendFormattedOutput(StringBuilder buffer) {
        PrettyUtils.appendLine(buffer, "Address name", getAddressName());
        PrettyUtils.appendLine(buffer, "Street", getStreet());
        PrettyUtils.appendLine(buffer, "City", getCity());
        PrettyUtils.appendLine(buffer, "State", getState());
        PrettyUtils.appendLine(buffer, "Country", getCountry());
        PrettyUtils.appendLine(buffer, "Postal code", getPostalCode());
    }

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

}
