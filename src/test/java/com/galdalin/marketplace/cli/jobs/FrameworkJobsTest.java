/*
 * Tests the client's general framework actions rather than Marketplace data: help output, password
 * and action checks, the run family of actions that read lines from input, a file, a list, CSV or
 * SQL, and writing a list to a file or database table. Several tests check the success and failure
 * counts reported at the end of a run. Files and H2 databases live under a JUnit temporary
 * directory that is new for each test.
 */
package com.galdalin.marketplace.cli.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FrameworkJobsTest extends ClientTestBase {

    /**
     * JUnit creates a fresh temporary directory for each test and removes it afterwards.
     */
    @TempDir
    Path dir;

    @Test
    void helpListsEveryActionWithAndWithoutArguments() {
        // Help is expected both with --help and with no arguments at all.
        for (String[] args : new String[][] {{"--help"}, {}}) {
            Result result = run(args);
            assertEquals(0, result.code());
            assertTrue(result.out().startsWith("Usage:"));
            // Each action must appear on a line of its own, which is why the name is wrapped in
            // line breaks.
            for (String action : List.of("getClientInfo", "runFromCsv", "runFromVendorList", "getApplicationList", "getPriceList")) {
                assertTrue(result.out().contains("\n" + action + "\n"), action);
            }
            // renderRequest must be left out of the help, although it still runs, as checked
            // below.
            assertFalse(result.out().toLowerCase().contains("renderrequest"));
        }
    }

    @Test
    void clientInfoNeedsNoPassword() {
        Result result = run("--action", "getClientInfo");
        assertEquals(0, result.code());
        assertEquals("marketplace version 1.0.0", result.out().trim());
    }

    /**
     * Actions other than getClientInfo need a password, an unknown action name fails, and the
     * unlisted renderRequest succeeds with no output.
     */
    @Test
    void otherActionsNeedPasswordAndAValidName() {
        Result result = run("--action", "getApplicationList");
        assertNotEquals(0, result.code());
        assertTrue(result.err().contains("password"), result.err());

        result = run("--action", "getNothing", "--password", "p");
        assertNotEquals(0, result.code());
        assertTrue(result.err().contains("Action 'getNothing' is not valid."), result.err());

        result = run("--action", "renderRequest", "--password", "p");
        assertEquals(0, result.code());
        assertEquals("", result.out());
    }

    @Test
    void runReadsInputOrScriptWithCommentsCommonAndFindReplace() throws Exception {
        // findReplace turns ACTION into getClientInfo and common adds --verbose to each line; only
        // two actions run because the comment line is echoed but not run, and the blank line is
        // skipped.
        Result result = run("--action", "run", "--password", "p", "--input", "# first\n--action ACTION\n\n--action getClientInfo",
                "--findReplace", "ACTION:getClientInfo", "--common", "--verbose");
        assertEquals(0, result.code(), result.err());
        assertTrue(result.out().contains("# first"));
        assertTrue(result.out().contains("--action getClientInfo --verbose"));
        assertTrue(result.out().contains("2 actions were successful"));

        Path script = Files.writeString(dir.resolve("script.txt"), "--action getClientInfo\n");
        result = run("--action", "run", "--password", "p", "--file", script.toString());
        assertTrue(result.out().contains("marketplace version") && result.out().contains("1 actions were successful"), result.out());

        // With simulate the line is echoed but not run, so no version text appears.
        result = run("--action", "run", "--password", "p", "--input", "--action getClientInfo", "--simulate");
        assertTrue(result.out().contains("Simulate: --action getClientInfo"));
        assertFalse(result.out().contains("marketplace version"));

        assertTrue(run("--action", "run", "--password", "p").err().contains("Parameter input or file is required."));
    }

    /**
     * Without continue the first failure ends the run, so the second line never runs; with
     * continue it runs, but the exit code still reports the failure.
     */
    @Test
    void failingLineStopsTheRunUnlessContinue() {
        String input = "--action getNothing\n--action getClientInfo";
        Result result = run("--action", "run", "--password", "p", "--input", input);
        assertNotEquals(0, result.code());
        assertTrue(result.err().contains("0 actions were successful, 1 actions failed"), result.err());

        result = run("--action", "run", "--password", "p", "--input", input, "--continue");
        assertNotEquals(0, result.code());
        assertTrue(result.err().contains("1 actions were successful, 1 actions failed"), result.err());
    }

    @Test
    void runIfRunsOnlyWhenTheValueMatches() {
        // The input runs only when the value matches the regex; a failed match still exits with 0.
        Result result = run("--action", "runIf", "--password", "p", "--value", "yes", "--regex", "y.*", "--input", "--action getClientInfo");
        assertTrue(result.out().contains("1 actions were successful"), result.out());

        result = run("--action", "runIf", "--password", "p", "--value", "no", "--regex", "y.*", "--input", "--action getClientInfo");
        assertEquals(0, result.code());
        assertFalse(result.out().contains("marketplace version"));
    }

    @Test
    void runFromListReplacesEntry() {
        // @entry@ is replaced by each comma-separated list entry in turn, giving one action per
        // entry.
        Result result = run("--action", "runFromList", "--password", "p", "--list", "a,b", "--input", "--action getClientInfo --regex @entry@");
        assertTrue(result.out().contains("--regex a") && result.out().contains("--regex b"), result.out());
        assertTrue(result.out().contains("2 actions were successful"));
    }

    @Test
    void runFromCsvAndSqlRunARowEach() throws Exception {
        // The CSV header names the parameters, and each later row becomes one action with its
        // values quoted, including the value that contains a space.
        Path csv = Files.writeString(dir.resolve("rows.csv"), "action,regex\ngetClientInfo,\"a b\"\ngetClientInfo,c\n");
        Result result = run("--action", "runFromCsv", "--password", "p", "--file", csv.toString());
        assertTrue(result.out().contains("--action \"getClientInfo\" --regex \"a b\""), result.out());
        assertTrue(result.out().contains("2 actions were successful"));

        String url = "jdbc:h2:" + dir.resolve("db");
        try (Connection connection = DriverManager.getConnection(url); Statement statement = connection.createStatement()) {
            // The middle row names an unknown action, so with continue the run reports two
            // successes and one failure.
            statement.execute("create table lines (action varchar, note varchar)");
            statement.execute("insert into lines values ('getClientInfo', 'x'), ('getNothing', 'y'), ('getClientInfo', 'z')");
        }
        // The quoted alias keeps the column label in lower case, since H2 turns unquoted names to
        // upper case, so it still matches the parameter name action.
        result = run("--action", "runFromSql", "--password", "p", "--url", url, "--continue",
                "--sql", "select action as \"action\" from lines");
        assertNotEquals(0, result.code());
        assertTrue(result.err().contains("2 actions were successful, 1 actions failed"), result.err());
    }

    @Test
    void listToFileAppendsWithoutSecondHeader() throws Exception {
        Path file = dir.resolve("apps.csv");
        run("--action", "getApplicationList", "--password", "p", "--file", file.toString());
        // With append the second run adds its rows to the file without writing the header again.
        Result result = run("--action", "getApplicationList", "--password", "p", "--file", file.toString(), "--append");
        assertTrue(result.out().contains("written to file"), result.out());
        List<String> lines = Files.readAllLines(file);
        // Eleven lines in total contain only one header line.
        assertEquals(11, lines.size());
        assertEquals(1, lines.stream().filter(line -> line.startsWith("\"Name\"")).count());
    }

    @Test
    void listToDatabaseTableReplacesRows() throws Exception {
        String url = "jdbc:h2:" + dir.resolve("apps");
        // The same list is written to the table twice; the count check below shows the second run
        // replaces the rows instead of adding to them.
        for (int i = 0; i < 2; i++) {
            Result result = run("--action", "getAppList", "--password", "p", "--vendor", "1002", "--url", url, "--dbTable", "apps");
            assertEquals(0, result.code(), result.err());
        }
        try (Connection connection = DriverManager.getConnection(url); Statement statement = connection.createStatement();
                ResultSet resultSet = statement.executeQuery("select count(*), max(vendor_name) from apps")) {
            resultSet.next();
            assertEquals(2, resultSet.getInt(1));
            assertEquals("Quillstone Software", resultSet.getString(2));
        }
    }
}
