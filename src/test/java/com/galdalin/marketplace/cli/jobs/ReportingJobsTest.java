/*
 * Runs the client's license and transaction reporting actions through the helpers inherited from
 * ClientTestBase and checks exit codes, stderr messages and the text or CSV printed on stdout.
 * Single records are checked with dotall regular expressions over labelled "Name : value" lines.
 * Lists are checked through ids, which cuts each CSV row down to its first column so that each
 * filter can be compared as a plain list of ids. Every expected id and value is tied to the data
 * the client is run against, so changing that data means updating these lists.
 */
package com.galdalin.marketplace.cli.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ReportingJobsTest extends ClientTestBase {

    /** The first column of each row after the header. */
    static List<String> ids(Result result) {
        List<String> ids = new ArrayList<>();
        // subList(1, size) drops the header and needs at least that header row; on empty output it
        // throws instead of giving an empty list.
        for (String row : rows(result).subList(1, rows(result).size())) {
            // Takes the text between the opening quote and the next quote, so a row starting
            // "SEN-L1003","Cloud" gives SEN-L1003; every row must begin with a quoted field.
            ids.add(row.substring(1, row.indexOf('"', 1)));
        }
        return ids;
    }

    @Test
    void licenseById() {
        // The vendor is named here and given by key below; the second lookup asks for a licence
        // expected to be missing for vendor 1001 and must end with a non-zero code and only the
        // not-found message.
        Result result = runAsVendor("--action", "getLicense", "--vendor", "Brightbyte Labs", "--licenseId", "SEN-L1003");
        assertEquals(0, result.code(), result.err());
        // (?s) lets .* cross lines and " +:" allows the padding before each colon, so these fields
        // only need to appear in this order, each ending its own line.
        assertTrue(result.out().matches("(?s)Data for license 'SEN-L1003'.*Hosting +: Data Center\n.*Status +: active\n"
                + ".*Company +: Blue Heron Bank\n.*Partner name +: Cloudwise Partners\n.*"), result.out());

        result = runAsVendor("--action", "getLicense", "--vendor", "1001", "--licenseId", "SEN-L2001");
        assertNotEquals(0, result.code());
        assertEquals("License 'SEN-L2001' could not be found.", result.err().trim());
    }

    @Test
    void licenseListFilters() {
        Result result = runAsVendor("--action", "getLicenseList", "--vendor", "1001");
        assertEquals(List.of("SEN-L1001", "SEN-L1002", "SEN-L1003", "SEN-L1004", "SEN-L1005"), ids(result));
        assertTrue(rows(result).get(0).contains("\"Tier\",\"Status\",") && rows(result).get(0).endsWith("\"Partner Contact Email\""));

        // The value DataCenter selects the licence shown above with hosting "Data Center", so the
        // space in the value does not matter.
        assertEquals(List.of("SEN-L1003"), ids(runAsVendor("--action", "getLicenseList", "--vendor", "1001", "--hosting", "DataCenter")));
        assertEquals(List.of("SEN-L1003", "SEN-L1004"), ids(runAsVendor("--action", "getLicenseList", "--vendor", "1001", "--search", "heron")));
        assertEquals(List.of("SEN-L1002", "SEN-L1005"), ids(runAsVendor("--action", "getLicenseList", "--vendor", "1001", "--lastUpdated", "2025-01-01")));
        assertEquals(List.of("SEN-L1005"), ids(runAsVendor("--action", "getLicenseList", "--vendor", "1001", "--regex", "ruby@.*")));
        assertEquals(1, ids(runAsVendor("--action", "getLicenseList", "--vendor", "1001", "--limit", "1")).size());

        // One --dateFormat pattern both parses the --lastUpdated argument and formats the date
        // column, which the check on the first data row relies on; the lower-case hosting value
        // still prints as Cloud.
        result = runAsVendor("--action", "getLicenseList", "--vendor", "1001", "--hosting", "cloud", "--dateFormat", "dd.MM.yyyy",
                "--lastUpdated", "01.01.2026");
        assertEquals(List.of("SEN-L1005"), ids(result));
        assertTrue(rows(result).get(1).contains("\"Cloud\",\"10.01.2026\""), result.out());
    }

    @Test
    void transactionWithTwoLicenses() {
        // The id is given in lower case and echoed in upper case, so the lookup ignores case and
        // prints the stored form.
        Result result = runAsVendor("--action", "getTransaction", "--vendor", "1001", "--transactionId", "at-9002");
        assertEquals(0, result.code(), result.err());
        assertTrue(result.out().matches("(?s)Data for transaction 'AT-9002'.*Licenses +: SEN-L1003,SEN-L1004\n"
                + "License id +: SEN-L1003\n.*License id +: SEN-L1004\n.*"), result.out());

        result = runAsVendor("--action", "getTransaction", "--vendor", "1001", "--transactionId", "AT-0");
        assertEquals("Transaction 'AT-0' could not be found.", result.err().trim());
    }

    @Test
    void transactionList() {
        Result result = runAsVendor("--action", "getTransactionList", "--vendor", "1001", "--hosting", "server");
        assertEquals(List.of("AT-9001", "AT-9002"), ids(result));
        String header = rows(result).get(0);
        String row = rows(result).get(2);
        assertTrue(header.startsWith("\"Transaction Id\",\"Sale Date\"") && header.contains("\"Vendor Amount\",\"License Id\","), header);
        // The -1 limit keeps trailing empty fields, so each data row must have exactly as many
        // columns as the header even when its last values are empty.
        assertEquals(header.split("\",\"").length, row.split("\",\"", -1).length, row);
        assertTrue(row.contains("\"AT-9002\"") && row.contains("\"SEN-L1004\"") && row.endsWith("\"Cloudwise Partners\",\"EXPERT\",\"Sam Rowe\",\"sam@cloudwise.example\""),
                row);

        assertEquals(List.of("AT-9101", "AT-9102"), ids(runAsVendor("--action", "getTransactionList", "--vendor", "1002")));
    }

    @Test
    void wrongPasswordIsRefused() {
        Result result = run("--action", "getLicenseList", "--vendor", "1001", "--user", "vendoradmin", "--password", "wrong");
        assertNotEquals(0, result.code());
        assertTrue(result.err().contains("401"), result.err());
    }
}
