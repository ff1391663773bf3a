/*
 * Runs the app and version actions of the command line client against the local test server and
 * its fixture data. The tests check lookups by key, by vendor and name, or by build, list filters,
 * search types, output formats and the runFromAppList loop. Most list checks go through appList,
 * which adds the action and password and requires exit code 0, and keys, which reduces a CSV
 * listing to short app keys kept in output order. Expected orders come straight from the fixture,
 * so search results are not always alphabetical.
 */
package com.galdalin.marketplace.cli.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class AppJobsTest extends ClientTestBase {

    /** The app keys of a key and name list (outputFormat 101) or a basic list (key second). */
    static List<String> keys(Result result) {
        // Skips the header row; rows has already dropped the message line above it.
        List<String> keys = new ArrayList<>();
        for (String row : rows(result).subList(1, rows(result).size())) {
            // Splitting on quote-comma-quote leaves a stray quote only on the first and last
            // field, which the replace below strips.
            String[] fields = row.split("\",\"");
            // Output format 101 starts rows with the key, as in "com.a.b","Name" giving a.b; other
            // list formats put the key second, so fields[1] is used there.
            keys.add((row.startsWith("\"com.") ? fields[0] : fields[1]).replace("\"", "").replace("com.", ""));
        }
        return keys;
    }

    static Result appList(String... args) {
        Result result = run(append(new String[] {"--action", "getAppList", "--password", "p"}, args));
        // Passing err as the message shows the client's error text when the exit code is not 0.
        assertEquals(0, result.code(), result.err());
        return result;
    }

    /**
     * Looks up one app by full key, by vendor id with the name in another case, and by vendor name
     * with a partial key, then checks the two different not found messages.
     */
    @Test
    void appByKeyOrVendorAndNameOrPartialKey() {
        Result result = run("--action", "getApp", "--password", "p", "--app", "com.brightbyte.timesheet");
        assertTrue(result.out().startsWith("Data for add-on 'Time Ledger'"), result.out());
        // the private build 120 is not the latest server version
        assertTrue(result.out().matches("(?s).*Latest Server build +: 110\n.*Latest Cloud build +: 200\n.*Cloud connect +: Yes.*"), result.out());

        assertTrue(run("--action", "getAddon", "--password", "p", "--vendor", "1001", "--addon", "diagram desk").out()
                .contains("Key                               : com.brightbyte.diagrams"));
        assertTrue(run("--action", "getApp", "--password", "p", "--vendor", "Brightbyte Labs", "--app", "buildboard").out()
                .contains("Status                            : private"));

        result = run("--action", "getApp", "--password", "p", "--app", "com.example.none");
        // An unknown full key gives a nonzero exit code, and the message differs from the
        // partial-key case checked on the next line.
        assertNotEquals(0, result.code());
        assertEquals("App 'com.example.none' was not found on Marketplace.", result.err().trim());
        assertEquals("App 'none' could not be found.", run("--action", "getApp", "--password", "p", "--vendor", "1001", "--app", "none").err().trim());
    }

    /**
     * By default a vendor list leaves out private and archived apps; each option below adds or
     * removes one group, and limit caps the row count.
     */
    @Test
    void vendorAppListFilters() {
        assertEquals(List.of("brightbyte.diagrams", "brightbyte.timesheet"), keys(appList("--vendor", "1001")));
        // Combining includePrivate with excludePublic leaves only the private app.
        assertEquals(List.of("brightbyte.buildboard"), keys(appList("--vendor", "1001", "--includePrivate", "--excludePublic")));
        assertEquals(List.of("brightbyte.diagrams", "brightbyte.legacy-macros", "brightbyte.timesheet"),
                keys(appList("--vendor", "1001", "--includeArchived")));
        assertEquals(List.of("brightbyte.timesheet"), keys(appList("--vendor", "1001", "--onlyAtlassianPaid")));
        // No key starts with D, so D.* can only match through the app name.
        assertEquals(List.of("brightbyte.diagrams"), keys(appList("--vendor", "1001", "--regex", "D.*")));
        assertEquals(1, keys(appList("--vendor", "1001", "--limit", "1")).size());
    }

    /**
     * Runs the same lastUpdated filter as a date and as a relative day count, and expects an
     * unparseable value to be rejected.
     */
    @Test
    void lastUpdatedAsDateOrDaysAgoOnListsWithoutDetails() {
        // Builds -Nd, where N is the number of days from the fixed date to today, so both forms
        // name the same cutoff.
        String daysAgo = "-" + ChronoUnit.DAYS.between(LocalDate.parse("2025-01-01"), LocalDate.now()) + "d";
        for (String lastUpdated : List.of("2025-01-01", daysAgo)) {
            assertEquals(List.of("brightbyte.buildboard", "brightbyte.timesheet"),
                    keys(appList("--vendor", "1001", "--includePrivate", "--lastUpdated", lastUpdated)));
        }
        // Without details the search result keeps the server's order, not alphabetical order.
        assertEquals(List.of("quillstone.codereview", "brightbyte.timesheet"), keys(appList("--search", "e", "--lastUpdated", "2025-01-01")));

        Result result = run("--action", "getAppList", "--password", "p", "--vendor", "1001", "--lastUpdated", "someday");
        assertNotEquals(0, result.code());
        assertEquals("Invalid date 'someday'. Use the format yyyy-MM-dd.", result.err().trim());
    }

    /**
     * Covers the free-text search and each search type, narrowed by application or hosting, plus
     * the error text for invalid values and for a missing selector.
     */
    @Test
    void searchAppLists() {
        // The search term is given in capitals yet still finds the app, so matching ignores case.
        assertEquals(List.of("quillstone.pagetags"), keys(appList("--search", "TAG")));
        assertEquals(List.of("brightbyte.timesheet", "quillstone.codereview", "quillstone.pagetags"), keys(appList("--searchType", "all")));
        assertEquals(List.of("quillstone.codereview", "brightbyte.timesheet"), keys(appList("--searchType", "sales")));
        assertEquals(List.of("quillstone.pagetags"), keys(appList("--searchType", "rating", "--application", "confluence")));
        assertEquals(List.of("brightbyte.timesheet", "quillstone.codereview"),
                keys(appList("--searchType", "new", "--hosting", "datacenter", "--outputFormat", "101")));
        assertEquals(List.of("quillstone.codereview", "brightbyte.timesheet"), keys(appList("--searchType", "trending", "--hosting", "server")));

        assertTrue(run("--action", "getAppList", "--password", "p", "--searchType", "best").err().contains("Search type 'best' is not valid."));
        assertTrue(run("--action", "getAppList", "--password", "p", "--searchType", "all", "--application", "word").err()
                .contains("Application 'word' is not valid."));
        assertTrue(run("--action", "getAppList", "--password", "p", "--searchType", "all", "--hosting", "moon").err()
                .contains("Invalid option specified for hosting parameter."));
        // At least one of vendor, searchType or search must be given.
        assertTrue(run("--action", "getAppList", "--password", "p").err().contains("Parameter vendor or searchType or search is required."));
    }

    /**
     * Default and numbered output formats give different column counts; format 2 includes the
     * version compatibility text built by RemoteVersion.
     */
    @Test
    void appListOutputFormats() {
        assertEquals("\"Key\",\"Name\"", rows(appList("--vendor", "1002", "--outputFormat", "101")).get(0));
        // Row 1 is the first data row, because row 0 is the CSV header.
        assertEquals(21, rows(appList("--vendor", "1002")).get(1).split("\",\"").length);

        List<String> rows = rows(appList("--vendor", "1002", "--outputFormat", "2", "--regex", "Review.*"));
        String[] header = rows.get(0).split("\",\"");
        String[] row = rows.get(1).split("\",\"");
        assertEquals(65, header.length);
        assertEquals(65, row.length);
        // Index 38 is a middle column, so the split leaves its value free of quotes.
        assertEquals("Version Compatibility", header[38]);
        // Matches getVersionCompatibilityAsString: one application and range per entry, joined
        // with a comma and space.
        assertEquals("bitbucket 7.0.0 - 8.9.0, jira 8.0.0 - 9.12.0", row[38]);
        assertEquals("310", row[56]);
    }

    /**
     * A version can be chosen by its name or by its build number, and a build that is private is
     * still found.
     */
    @Test
    void versionByNameOrBuild() {
        Result result = run("--action", "getVersion", "--password", "p", "--app", "com.brightbyte.timesheet", "--version", "1.1.0");
        assertTrue(result.out().matches("(?s)Data for version '1.1.0'.*Build +: 110\n.*Server version compatibility +: jira 8.20.0 - 9.12.0\n.*"),
                result.out());
        result = run("--action", "getVersion", "--password", "p", "--vendor", "1001", "--app", "timesheet", "--version", "120");
        assertTrue(result.out().matches("(?s)Data for version '1.2.0-rc1'.*Status +: private\n.*"), result.out());

        result = run("--action", "getVersion", "--password", "p", "--app", "com.brightbyte.timesheet", "--version", "9.9");
        assertEquals("Version '9.9' could not be found.", result.err().trim());
    }

    /**
     * Row counts include the header row, so 4 rows mean three versions; the server filter keeps
     * two, listed newest first.
     */
    @Test
    void versionLists() {
        String[] app = {"--action", "getVersionList", "--password", "p", "--app", "com.brightbyte.timesheet"};
        assertEquals(4, rows(run(app)).size());
        List<String> rows = rows(run(append(app, "--hosting", "server")));
        assertEquals(3, rows.size());
        assertTrue(rows.get(1).contains("\"1.1.0\",\"110\"") && rows.get(2).contains("\"1.0.0\",\"100\""), rows.toString());
        assertEquals(4, rows(run(append(app, "--includePrivate", "--regex", "1\\..*"))).size());
        assertTrue(run(append(app, "--hosting", "moon")).err().contains("Invalid hosting type."));

        // With @all every app of the vendor is listed, and the vendor and add-on columns come
        // before the version columns.
        rows = rows(run("--action", "getVersionList", "--password", "p", "--app", "@all", "--vendor", "Quillstone Software"));
        assertEquals(5, rows.size());
        assertTrue(rows.get(0).startsWith("\"Vendor\",\"Vendor Name\",\"Add-on\",\"Add-on Name\",\"Version\",\"Build\""));
        // @all cannot be used without a vendor.
        assertTrue(run("--action", "getVersionList", "--password", "p", "--app", "@all").err().contains("Parameter vendor is required."));
    }

    @Test
    void runFromAppListByVendorOrSearch() {
        Result result = run("--action", "runFromAppList", "--password", "p", "--vendor", "1002", "--input",
                "--action getClientInfo --regex \"@app@ @appName@ @addon@ @addonName@ @vendor@ @vendorName@\"");
        assertEquals(0, result.code(), result.err());
        assertTrue(result.out().contains("--regex \"com.quillstone.pagetags Page Tagger com.quillstone.pagetags Page Tagger 1002 Quillstone Software\""),
                result.out());
        assertTrue(result.out().contains("2 actions were successful"));

        result = run("--action", "runFromAddonList", "--password", "p", "--search", "radar", "--input", "--action getApp --app @addon@");
        assertEquals(0, result.code(), result.err());
        assertTrue(result.out().contains("Data for add-on 'Review Radar'") && result.out().contains("1 actions were successful"));
    }
}
