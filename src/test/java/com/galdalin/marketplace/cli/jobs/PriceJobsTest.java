/*
 * Tests the pricing actions for one app against the local test server: pricing info chosen by
 * hosting and category, a single price chosen by edition name or unit count, and price lists for
 * one app or for all apps of a vendor. Error texts are compared in full, including the rule that
 * pricing hosting may only be server or cloud.
 */
package com.galdalin.marketplace.cli.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class PriceJobsTest extends ClientTestBase {

    /**
     * Key of the fixture app that has both server and cloud pricing.
     */
    static final String APP = "com.brightbyte.timesheet";

    /**
     * Hosting defaults to server and category to live, category names match in any case, and a
     * missing hosting and category pair gives its own error.
     */
    @Test
    void pricingInfoByHostingAndCategory() {
        Result result = run("--action", "getPricingInfo", "--password", "p", "--app", APP, "--hosting", "cloud");
        assertEquals(0, result.code(), result.err());
        assertTrue(result.out().matches("(?s)Pricing information for app 'Time Ledger'.*Hosting +: cloud\nCategory +: live\n.*"), result.out());

        result = run("--action", "getPricingInfo", "--password", "p", "--app", APP, "--category", "Pending");
        assertTrue(result.out().matches("(?s).*Hosting +: server\nCategory +: pending\nStatus +: draft\n.*Published +: No\n.*"), result.out());

        result = run("--action", "getPricingInfo", "--password", "p", "--app", APP, "--hosting", "cloud", "--category", "pending");
        assertEquals("App 'Time Ledger' has no cloud pending pricing.", result.err().trim());
        assertEquals("Invalid category. Valid values are live, pending.",
                run("--action", "getPricingInfo", "--password", "p", "--app", APP, "--category", "old").err().trim());
    }

    /**
     * An edition is matched by name in any case, by a unit count such as 100, or by unlimited; a
     * count with no edition gives the error checked at the end.
     */
    @Test
    void priceByEditionOrUnitCount() {
        Result result = run("--action", "getPrice", "--password", "p", "--app", APP, "--edition", "25 users");
        assertTrue(result.out().matches("(?s)Price for app 'Time Ledger' edition '25 Users'.*Amount \\(\\$US\\) +: 600.00\n.*"), result.out());
        result = run("--action", "getPrice", "--password", "p", "--app", APP, "--edition", "unlimited");
        assertTrue(result.out().matches("(?s).*Unit count +: 999999\n.*Amount \\(\\$US\\) +: 9000.00\n.*"), result.out());
        result = run("--action", "getPrice", "--password", "p", "--app", APP, "--edition", "100");
        assertTrue(result.out().contains("edition '100 Users'"), result.out());

        result = run("--action", "getPrice", "--password", "p", "--app", APP, "--edition", "7");
        assertEquals("Price for edition '7' could not be found.", result.err().trim());
    }

    /**
     * The expected header and rows must match exactly; the hosting value Cloud is accepted and
     * shown in lower case.
     */
    @Test
    void priceListForAppOrAllVendorApps() {
        Result result = run("--action", "getPriceList", "--password", "p", "--app", APP, "--hosting", "Cloud");
        assertEquals(List.of("\"Vendor\",\"Vendor Name\",\"Add-on\",\"Add-on Name\",\"Hosting\",\"Category\",\"Edition\",\"Edition Id\",\"Edition Type\","
                + "\"Description\",\"License Type\",\"Unit Count\",\"Months Valid\",\"Amount\",\"Renewal Amount\"",
                "\"1001\",\"Brightbyte Labs\",\"com.brightbyte.timesheet\",\"Time Ledger\",\"cloud\",\"live\",\"10 Users\",\"c10\",\"ROLE_TIER\","
                + "\"Monthly, 10 users\",\"COMMERCIAL\",\"10\",\"1\",\"0.00\",\"0.00\"",
                "\"1001\",\"Brightbyte Labs\",\"com.brightbyte.timesheet\",\"Time Ledger\",\"cloud\",\"live\",\"50 Users\",\"c50\",\"ROLE_TIER\","
                + "\"Monthly, 50 users\",\"COMMERCIAL\",\"50\",\"1\",\"87.50\",\"87.50\""), rows(result));

        // Diagram Desk has no pricing and is skipped
        result = run("--action", "getPriceList", "--password", "p", "--app", "@all", "--vendor", "1001", "--regex", "(25|100|Unlimited) Users",
                "--limit", "2");
        // Three rows means the header plus the two edition rows allowed by limit, drawn from those
        // the regex matches.
        assertEquals(3, rows(result).size(), result.out());
        assertTrue(rows(result).get(1).contains("\"25 Users\"") && rows(result).get(2).contains("\"100 Users\""), result.out());

        // An app with no pricing, asked for directly, reports the default server live pair in its
        // error.
        result = run("--action", "getPriceList", "--password", "p", "--app", "com.brightbyte.diagrams");
        assertEquals("App 'Diagram Desk' has no server live pricing.", result.err().trim());
    }

    /**
     * Data center is a valid hosting type for app lists but is rejected for pricing.
     */
    @Test
    void pricingHostingIsServerOrCloud() {
        Result result = run("--action", "getPriceList", "--password", "p", "--app", APP, "--hosting", "datacenter");
        assertNotEquals(0, result.code());
        assertEquals("Invalid hosting type. Valid values are server, cloud.", result.err().trim());
    }
}
