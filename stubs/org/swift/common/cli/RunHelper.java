// Stand-in for the command-line framework's RunHelper (org.swift.common.cli), written from its callers:
// the run actions that turn script lines, CSV rows, SQL rows or list entries into action lines.
package org.swift.common.cli;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.swift.common.cli.objects.ActionHelp;
import org.swift.common.cli.objects.TrackingCounts;

public class RunHelper {
    private final CliClient client;

    public RunHelper(CliClient client) {
        this.client = client;
    }

    /** Each line of --input or the --file script is an action line. */
    public String run(boolean continueOnError, boolean quiet, boolean simulate)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        TrackingCounts counts = new TrackingCounts();
        runLines(client.getRunFromLineList(), counts, continueOnError, quiet, simulate);
        return client.getRunActionCompletionMessage(counts, quiet);
    }

    /** Runs like run when the value matches the pattern (no pattern: when the value is not blank). */
    public String runIf(String value, Pattern pattern, boolean continueOnError, boolean quiet, boolean simulate)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        boolean matched = pattern == null ? StringUtils.isNotBlank(value) : pattern.matcher(value).matches();
        return matched ? run(continueOnError, quiet, simulate) : "Condition not met, nothing was run.";
    }

    /** The action lines run once for each --list entry, with @entry@ set to it. */
    public String runFromList(boolean continueOnError, boolean quiet, boolean simulate)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        TrackingCounts counts = new TrackingCounts();
        String list = client.getRequiredString("list");
        List<String> lines = client.getRunFromLineList();
        for (String entry : list.split(",")) {
            if (StringUtils.isNotBlank(entry) && (counts.noBad() || continueOnError)) {
                client.getReplaceMap().put("entry", entry.trim());
                runLines(lines, counts, continueOnError, quiet, simulate);
            }
        }
        return client.getRunActionCompletionMessage(counts, quiet);
    }

    /** Each row of the --file CSV (header first) is an action line: --header "value" ... */
    public String runFromCsv(boolean continueOnError, boolean quiet, boolean simulate)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        List<List<String>> rows = CliClient.parseCsv(client.readFile(client.getRequiredString("file")));
        List<String> lines = new ArrayList<>();
        for (int i = 1; i < rows.size(); i++) {
            StringBuilder line = new StringBuilder();
            for (int j = 0; j < rows.get(0).size() && j < rows.get(i).size(); j++) {
                appendParameter(line, rows.get(0).get(j).trim(), rows.get(i).get(j));
            }
            lines.add(line.toString());
        }
        return runRows(lines, continueOnError, quiet, simulate);
    }

    /** Each row of the --sql query (run as written) is an action line: --label "value" ... */
    public String runFromSql(Properties databaseParameters, boolean continueOnError, boolean quiet, boolean simulate)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        String sql = client.getRequiredString("sql");
        List<String> lines = new ArrayList<>();
        try (Connection connection = CliClient.openConnection(databaseParameters);
                Statement statement = connection.createStatement();
                ResultSet resultSet = statement.executeQuery(sql)) {
            ResultSetMetaData meta = resultSet.getMetaData();
            while (resultSet.next()) {
                StringBuilder line = new StringBuilder();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    appendParameter(line, meta.getColumnLabel(i), resultSet.getString(i));
                }
                lines.add(line.toString());
            }
        } catch (SQLException e) {
            throw new CliClient.ClientException("Database error: " + e.getMessage());
        }
        return runRows(lines, continueOnError, quiet, simulate);
    }

    private static void appendParameter(StringBuilder line, String name, String value) {
        if (StringUtils.isNotBlank(value)) {
            line.append(line.length() == 0 ? "" : " ").append("--").append(name).append(' ');
            CliUtils.appendDoubleQuoteString(line, value);
        }
    }

    private String runRows(List<String> lines, boolean continueOnError, boolean quiet, boolean simulate)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        TrackingCounts counts = new TrackingCounts();
        for (String line : lines) {
            if (!counts.noBad() && !continueOnError) {
                break;
            }
            count(counts, client.doSingleRunLine(client.updateLineWithCommon(line), quiet, simulate));
        }
        return client.getRunActionCompletionMessage(counts, quiet);
    }

    private void runLines(List<String> lines, TrackingCounts counts, boolean continueOnError, boolean quiet, boolean simulate)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        for (String line : lines) {
            if (!counts.noBad() && !continueOnError) {
                break;
            }
            line = client.findReplace(line);
            if (client.isActionLine(line, quiet)) {
                count(counts, client.doSingleRunLine(client.updateLineWithCommon(line), quiet, simulate));
            }
        }
    }

    private static void count(TrackingCounts counts, boolean good) {
        if (good) {
            counts.addGood();
        } else {
            counts.addBad();
        }
    }

    public ActionHelp actionHelpForRun() {
        return new ActionHelp("run", "Run the action lines of --input or of a --file script, one action per line.",
                "input or file", "common, findReplace, continue, quiet, simulate, encoding");
    }

    public ActionHelp actionHelpForRunIf() {
        return new ActionHelp("runIf", "Run like run when --value matches --regex, or without regex when --value is not blank.",
                "value", "regex, input, file, common, findReplace, continue, quiet, simulate, encoding");
    }

    public ActionHelp actionHelpForRunFromSql() {
        return new ActionHelp("runFromSql", "Run one action for each row of an SQL query; each column is a parameter named by its label.",
                "sql, url", "driver, dbUser, dbPassword, common, continue, quiet, simulate");
    }

    public ActionHelp actionHelpForRunFromCsv() {
        return new ActionHelp("runFromCsv", "Run one action for each row of a CSV file; each column is a parameter named by its header.",
                "file", "encoding, common, continue, quiet, simulate");
    }

    public ActionHelp actionHelpForRunFromList() {
        return new ActionHelp("runFromList", "Run the action lines once for each entry of a comma separated list.",
                "list", "input, file, common, findReplace, continue, quiet, simulate, encoding", "", "entry");
    }
}
