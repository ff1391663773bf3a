package com.galdalin.marketplace.cli.objects;

import com.galdalin.marketplace.cli.Constants;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.simple.JSONObject;
import org.swift.common.cli.CliUtils;
import org.swift.common.cli.DateFormatHelper;
import org.swift.common.cli.JsonUtils;
import org.swift.common.cli.PrettyUtils;

public class RemoteTransaction {

    /* Values */
    protected String transactionId;
    protected RemoteLicense remoteLicense;
    protected RemotePartner remotePartner;
    protected String saleDate;
    protected String saleType;
    protected String billingPeriod;
    protected Double purchasePrice;
    protected Double vendorAmount;

    /**
     * Constructor.
     * 
     * Map JSON to class.
     * 
     * @param transactionJson containing transaction JSON
     * 
     */
    public RemoteTransaction(JSONObject transactionJson) {
        // set fields that are returned from marketplace API
        this.transactionId = JsonUtils.getString(transactionJson, "transactionId");

        JSONObject purchaseJson = JsonUtils.getJson(JsonUtils.getStringOrNull(transactionJson, "purchaseDetails"));
        this.remoteLicense = new RemoteLicense(transactionJson, purchaseJson);

        this.saleDate = JsonUtils.getString(purchaseJson, "saleDate");
        this.saleType = JsonUtils.getString(purchaseJson, "saleType");
        this.billingPeriod = JsonUtils.getString(purchaseJson, "billingPeriod");
        this.purchasePrice = JsonUtils.getDouble(purchaseJson, "purchasePrice");
        this.vendorAmount = JsonUtils.getDouble(purchaseJson, "vendorAmount");

        JSONObject partnerJson = JsonUtils.getJson(JsonUtils.getStringOrNull(transactionJson, "partnerDetails"));
        this.remotePartner = new RemotePartner(partnerJson);
    }

    /**
     * Write header line for CSV-output.
     *
     * @param csvLine will receive the formatted output lines
     */
    public static void appendCsvHeader(StringBuilder csvLine) {
        csvLine.append("\"Transaction Id\"")
                .append(",")
                .append("\"Sale Date\"")
                .append(",")
                .append("\"Sale Type\"")
                .append(",")
                .append("\"Billing Period\"")
                .append(",")
                .append("\"Purchase Price\"")
                .append(",")
                .append("\"Vendor Amount\"");

        // Add license details
        csvLine.append(",");
        RemoteLicense.appendCsvHeader(csvLine, false, false);

        // Add partner details
        csvLine.append(",");
        RemotePartner.appendCsvHeader(csvLine);
    }

    /**
     * Add formatted CSV-ready output lines to CSV file.
     *
     * @param csvLine will receive the formatted output lines
     * @param dateFormatHelper helper class for formatting UTC date strings
     */
    public void appendCsv(StringBuilder csvLine, DateFormatHelper dateFormatHelper) {
        CliUtils.appendDoubleQuoteStringWithComma(csvLine, this.getTransactionId());
        CliUtils.appendDoubleQuoteStringWithComma(csvLine, this.getSaleDate());
        CliUtils.appendDoubleQuoteStringWithComma(csvLine, this.getSaleType());
        CliUtils.appendDoubleQuoteStringWithComma(csvLine, this.getBillingPeriod());
        CliUtils.appendDoubleQuoteStringWithComma(csvLine, this.getFormattedPurchasePrice());
        CliUtils.appendDoubleQuoteStringWithComma(csvLine, this.getFormattedVendorAmount());

        this.remoteLicense.appendCsv(csvLine, dateFormatHelper, false, false);

        if (null != this.remotePartner) {
            // add partner details
            csvLine.append(",");
            this.remotePartner.appendCsv(csvLine);
        } else {
            // this should never happen, but just in case
            RemotePartner.appendCsvEmpty(csvLine);
        }
    }

    /**
     * Add formatted output lines to CLI.
     *
     * @param allTransactions ALL transactions that matches the transaction id, to allow for adding licenses
     * @param cliLine will receive the formatted output lines
     * @param dateFormatHelper helper class for formatting UTC date strings
     */
    public void appendFormattedOutput(List<RemoteTransaction> allTransactions, StringBuilder cliLine, DateFormatHelper dateFormatHelper) {
        PrettyUtils.appendLine(cliLine, "Transaction id", this.getTransactionId());
        PrettyUtils.appendLine(cliLine, "Sale date", this.getSaleDate());
        PrettyUtils.appendLine(cliLine, "Sale type", this.getSaleType());
        PrettyUtils.appendLine(cliLine, "Billing period", this.getBillingPeriod());
        PrettyUtils.appendLine(cliLine, "Purchase price", this.getFormattedPurchasePrice());
        PrettyUtils.appendLine(cliLine, "Vendor amount", this.getFormattedVendorAmount());

        if (null != this.remotePartner) {
            this.remotePartner.appendFormattedOutput(cliLine);
        }

        PrettyUtils.appendLine(cliLine, "Licenses", getLicenseListAsString(allTransactions));
        for (int i = 0 ; i < allTransactions.size(); i++) {
            allTransactions.get(i).getRemoteLicense().appendFormattedOutput(cliLine, dateFormatHelper, false, false);
        }
    }

    /**
     * Return the transaction whose transaction id matches the given id.
     *
     * @param transactionId to match against
     * @param transactions that contains transaction details
     *
     * @return transaction if found, otherwise null
     */
    public static RemoteTransaction find(String transactionId, List<? extends RemoteTransaction> transactions) {
        RemoteTransaction transaction = null;

        if (null != transactions) {
            if (StringUtils.isNotBlank(transactionId)) {
                for (RemoteTransaction entry : transactions) {
                    if (transactionId.equalsIgnoreCase(entry.getTransactionId())) {
                        transaction = entry;
                        break;
                    }
                }
            }
        }

        return (transaction);
    }

    /**
     * Return list of licenses as one comma-separated string.
     *
     * @param allTransactions ALL transactions that matches the transaction id, to allow for adding licenses
     *
     * @return string containing list of license ids
     */
    public static String getLicenseListAsString(List<RemoteTransaction> allTransactions) {
        List<String> licensesList = RemoteTransaction.getLicenseList(allTransactions);
        return(CliUtils.listToSeparatedString(licensesList, ","));
    }

    /**
     * Return list of license ids.
     *
     * @param allTransactions ALL transactions that matches the transaction id, to allow for adding licenses
     *
     * @return list of license ids
     */
    public static List<String> getLicenseList(List<RemoteTransaction> allTransactions) {
        List<String> licensesList = new ArrayList<>();

        for (RemoteTransaction entry : allTransactions) {
            licensesList.add(entry.getRemoteLicense().getLicenseId());
        }

        return(licensesList);
    }


    /**
     * Gets transactionId.
     *
     * @return value of transactionId
     */
    public String getTransactionId() {
        return transactionId;
    }

    /**
     * Sets new transactionId.
     *
     * @param transactionId New value of transactionId.
     */
    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * Gets remoteLicense.
     *
     * @return value of remoteLicense
     */
    public RemoteLicense getRemoteLicense() {
        return remoteLicense;
    }

    /**
     * Sets new remoteLicense.
     *
     * @param remoteLicense New value of remoteLicense.
     */
    public void setRemoteLicense(RemoteLicense remoteLicense) {
        this.remoteLicense = remoteLicense;
    }

    /**
     * Gets saleDate.
     *
     * @return value of saleDate
     */
    public String getSaleDate() {
        return saleDate;
    }

    /**
     * Sets new saleDate.
     *
     * @param saleDate New value of saleDate.
     */
    public void setSaleDate(String saleDate) {
        this.saleDate = saleDate;
    }

    /**
     * Gets saleType.
     *
     * @return value of saleType
     */
    public String getSaleType() {
        return saleType;
    }

    /**
     * Sets new saleType.
     *
     * @param saleType New value of saleType.
     */
    public void setSaleType(String saleType) {
        this.saleType = saleType;
    }

    /**
     * Gets billingPeriod.
     *
     * @return value of billingPeriod
     */
    public String getBillingPeriod() {
        return billingPeriod;
    }

    /**
     * Sets new billingPeriod.
     *
     * @param billingPeriod New value of billingPeriod.
     */
    public void setBillingPeriod(String billingPeriod) {
        this.billingPeriod = billingPeriod;
    }

    /**
     * Gets purchasePrice.
     *
     * @return value of purchasePrice
     */
    public Double getPurchasePrice() {
        return purchasePrice;
    }

    /**
     * Gets formatted purchasePrice.
     *
     * @return value of purchasePrice
     */
    public String getFormattedPurchasePrice() {
        return Constants.currencyFormatter.format(getPurchasePrice());
    }


    /**
     * Sets new purchasePrice.
     *
     * @param purchasePrice New value of purchasePrice.
     */
    public void setPurchasePrice(Double purchasePrice) {
        this.purchasePrice = purchasePrice;
    }

    /**
     * Gets vendorAmount.
     *
     * @return value of vendorAmount
     */
    public Double getVendorAmount() {
        return vendorAmount;
    }

    /**
     * Gets formatted vendorAmount.
     *
     * @return value of vendorAmount
     */
    public String getFormattedVendorAmount() {
        return Constants.currencyFormatter.format(getVendorAmount());
    }

    /**
     * Sets new vendorAmount.
     *
     * @param vendorAmount New value of vendorAmount.
     */
    public void setVendorAmount(Double vendorAmount) {
        this.vendorAmount = vendorAmount;
    }

}

/* End of RemoteTransaction.java */
