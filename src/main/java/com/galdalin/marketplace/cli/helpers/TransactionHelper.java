/*
 * Builds sales transaction reports for a vendor by reusing LicenseHelper.getReportingList on the
 * transaction report path, so vendor resolution, filters and paging work the same as for licenses.
 * getTransaction gathers every entry whose id matches into one formatted record.
 * getTransactionList writes one CSV row per entry, filtered through the license inside each
 * transaction.
 */
package com.galdalin.marketplace.cli.helpers;

import com.galdalin.marketplace.cli.MarketplaceClient;
import com.galdalin.marketplace.cli.objects.RemoteTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.simple.JSONObject;
import org.swift.common.cli.CliClient;
import org.swift.common.cli.CliUtils;
import org.swift.common.cli.DateFormatHelper;

/**
 * Helper for the sales transaction reports of a vendor.
 */
public class TransactionHelper extends Helper {

    protected static final String PATH = "/reporting/sales/transactions";

    public TransactionHelper(MarketplaceClient client) {
        super(client);
    }

    public String getTransaction(String vendor, String transactionId, DateFormatHelper dateFormatHelper)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        // A transaction holds one entry for each of its licenses
        List<RemoteTransaction> allTransactions = new ArrayList<>();
        // The transaction id is sent as the text search and then compared exactly, ignoring case,
        // so entries the search returns for other ids are dropped.
        for (JSONObject json : client.getLicenseHelper().getReportingList(vendor, PATH, "transactions", "", "", transactionId)) {
            RemoteTransaction remoteTransaction = new RemoteTransaction(json);
            if (transactionId.equalsIgnoreCase(remoteTransaction.getTransactionId())) {
                allTransactions.add(remoteTransaction);
            }
        }
        if (allTransactions.isEmpty()) {
            throw new CliClient.ClientException("Transaction " + CliUtils.quoteString(transactionId) + " could not be found.");
        }
        // The first entry supplies the displayed id. appendFormattedOutput receives the whole
        // list, so all of the transaction's licenses are shown.
        RemoteTransaction remoteTransaction = allTransactions.get(0);

        StringBuilder builder = new StringBuilder();
        remoteTransaction.appendFormattedOutput(allTransactions, builder, dateFormatHelper);
        return client.standardFinishNew("Data for transaction '" + remoteTransaction.getTransactionId() + "'", builder);
    }

    public String getTransactionList(String vendor, String lastUpdated, String hosting, String search, int limit, Pattern pattern,
            DateFormatHelper dateFormatHelper) throws CliClient.ClientException, CliClient.RemoteRestException {
        StringBuilder builder = new StringBuilder();
        if (!client.isExistingFileWithAppend()) {
            RemoteTransaction.appendCsvHeader(builder);
            builder.append("\n");
        }

        int count = 0;
        for (JSONObject json : client.getLicenseHelper().getReportingList(vendor, PATH, "transactions", lastUpdated, hosting, search)) {
            RemoteTransaction remoteTransaction = new RemoteTransaction(json);
            // The pattern is checked against the company and contacts of the entry's license, with
            // the same full-match rule as license lists. limit caps only the rows written.
            if (count < limit && remoteTransaction.getRemoteLicense().matches(pattern)) {
                remoteTransaction.appendCsv(builder, dateFormatHelper);
                builder.append("\n");
                count++;
            }
        }

        return client.standardFinishNew(count + " transactions in list", count > 0, builder);
    }
}
