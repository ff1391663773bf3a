/*
 * Runs the client's application and vendor actions and compares the exact CSV rows or labelled
 * text they print, so any change in column order or naming breaks these checks. Most tests call
 * run with just a password. The paging test builds its own data file, starts a server on it with
 * MarketplaceStandIn.start, and points the marketplace.server system property at that server. It
 * restores the property in finally so that later tests see the previous address.
 */
package com.galdalin.marketplace.cli.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galdalin.marketplace.standin.MarketplaceStandIn;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VendorJobsTest extends ClientTestBase {

    @Test
    void applicationListIsSortedLimitedAndFiltered() {
        // the first two matches in the service's order (Confluence, Bitbucket), then sorted
        Result result = run("--action", "getApplicationList", "--password", "p", "--regex", "[BC].*", "--limit", "2");
        assertEquals(0, result.code(), result.err());
        List<String> rows = rows(result);
        assertEquals(3, rows.size());
        assertTrue(rows.get(1).startsWith("\"Bitbucket\",\"bitbucket\"") && rows.get(2).startsWith("\"Confluence\""), result.out());
        assertTrue(rows.get(1).endsWith("\"false\",\"true\",\"true\""), rows.get(1));
    }

    @Test
    void applicationListReadsPastTheFirstPage(@TempDir Path dir) throws IOException {
        // Builds 55 entries of the form {"key":"app1","name":"App 1"}, with the comma left out
        // before the first.
        StringBuilder applications = new StringBuilder();
        for (int i = 1; i <= 55; i++) {
            applications.append(i > 1 ? "," : "").append("{\"key\":\"app").append(i).append("\",\"name\":\"App ").append(i).append("\"}");
        }
        Path data = Files.writeString(dir.resolve("data.json"), "{\"applications\":[" + applications + "]}");
        // Port 0 lets the system pick a free port, which is read back from the server address
        // below.
        HttpServer server = MarketplaceStandIn.start(0, data.toString());
        // The old value is put back in finally; System.setProperty rejects null, so this needs
        // marketplace.server to be set already.
        String url = System.getProperty("marketplace.server");
        System.setProperty("marketplace.server", "http://localhost:" + server.getAddress().getPort());
        try {
            Result result = run("--action", "getApplicationList", "--password", "p", "--limit", "60");
            // With --limit 60 above the 55 entries, the count only reaches 55 if every entry is
            // read rather than just the first response's worth.
            assertTrue(result.out().startsWith("55 applications in list"), result.out() + result.err());
        } finally {
            System.setProperty("marketplace.server", url);
            server.stop(0);
        }
    }

    @Test
    void vendorByKeyOrName() {
        Result result = run("--action", "getVendor", "--password", "p", "--vendor", "1002");
        assertTrue(result.out().matches("(?s)Data for vendor 'Quillstone Software'.*City +: Leeds.*"), result.out());
        // The name is given in lower case, so name matching ignores case; the key in the output
        // confirms which vendor was found.
        result = run("--action", "getVendor", "--password", "p", "--vendor", "brightbyte labs");
        assertTrue(result.out().matches("(?s).*Key +: 1001.*"), result.out());

        for (String vendor : List.of("Nobody Inc", "9999")) {
            result = run("--action", "getVendor", "--password", "p", "--vendor", vendor);
            assertNotEquals(0, result.code());
            assertEquals("Vendor '" + vendor + "' could not be found.", result.err().trim());
        }
    }

    @Test
    void vendorListFormatsAndRegex() {
        Result result = run("--action", "getVendorList", "--password", "p");
        assertEquals(List.of("\"Name\",\"Key\"", "\"Brightbyte Labs\",\"1001\"", "\"Quillstone Software\",\"1002\"", "\"Tidewater Apps\",\"1003\""),
                rows(result));

        // Format 2 adds four contact columns, and the regex leaves only the vendor whose name
        // starts with T.
        result = run("--action", "getVendorList", "--password", "p", "--outputFormat", "2", "--regex", "T.*");
        assertEquals(List.of("\"Name\",\"Key\",\"Description\",\"Email\",\"Phone\",\"Home Page\"",
                "\"Tidewater Apps\",\"1003\",\"Newcomer with no public app\",\"info@tidewater.example\",\"+61 2 5550 0103\",\"https://tidewater.example\""),
                rows(result));

        // A format number as large as 999 still succeeds and prints the widest rows, ending in
        // address columns; --limit 1 leaves the header and one vendor.
        result = run("--action", "getVendorList", "--password", "p", "--outputFormat", "999", "--limit", "1");
        assertEquals(2, rows(result).size());
        assertTrue(rows(result).get(1).endsWith("\"Springfield\",\"OR\",\"United States\",\"97477\""), result.out());
    }

    @Test
    void vendorListWithPublicAppAddsStatistics() {
        // Both flags must give the same table, with three statistics columns after name and key.
        for (String flag : List.of("--hasPublicApp", "--hasPublicAddons")) {
            Result result = run("--action", "getVendorList", "--password", "p", flag);
            // Tidewater has no public app; Brightbyte's private and archived apps don't count
            assertEquals(List.of("\"Name\",\"Key\",\"App Count\",\"Downloads\",\"Installs\"", "\"Brightbyte Labs\",\"1001\",\"2\",\"6200\",\"1610\"",
                    "\"Quillstone Software\",\"1002\",\"2\",\"3000\",\"1020\""), rows(result));
        }
    }

    @Test
    void runFromVendorListReplacesVendor() {
        // The --input command runs once for each of the first two vendors whose names contain an
        // a, with @vendor@ replaced by the key and @vendorName@ by the name; the echoed command
        // keeps the quotes.
        Result result = run("--action", "runFromVendorList", "--password", "p", "--regex", "(?i).*a.*", "--limit", "2",
                "--input", "--action getVendor --vendor @vendor@ --regex \"@vendorName@\"");
        assertEquals(0, result.code(), result.err());
        assertTrue(result.out().contains("--vendor 1001 --regex \"Brightbyte Labs\""), result.out());
        assertTrue(result.out().contains("Data for vendor 'Quillstone Software'"));
        assertTrue(result.out().contains("2 actions were successful"));
    }
}
