// Stand-in for the command-line framework's client base class (org.swift.common.cli.CliClient), written from
// its callers: argument parsing (JSAP), help, output to file or database table, and action runs.
package org.swift.common.cli;

import com.martiansoftware.jsap.FlaggedOption;
import com.martiansoftware.jsap.JSAP;
import com.martiansoftware.jsap.JSAPException;
import com.martiansoftware.jsap.JSAPResult;
import com.martiansoftware.jsap.Parameter;
import com.martiansoftware.jsap.Switch;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.swift.common.cli.objects.ActionHelp;
import org.swift.common.cli.objects.TrackingCounts;

public abstract class CliClient {

    public enum ExitCode {
        SUCCESS(0), CLIENT_ERROR(1), REMOTE_ERROR(2);

        private final int value;

        ExitCode(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    public static class ClientException extends Exception {
        public ClientException(String message) {
            super(message);
        }
    }

    public static class ParameterClientException extends ClientException {
        public ParameterClientException(String message) {
            super(message);
        }
    }

    public static class InvalidActionClientException extends ClientException {
        public InvalidActionClientException(String message) {
            super(message);
        }
    }

    public static class RemoteRestException extends Exception {
        public RemoteRestException(String message) {
            super(message);
        }
    }

    public static class RemoteResourceNotFoundException extends RemoteRestException {
        public RemoteResourceNotFoundException(String message) {
            super(message);
        }
    }

    protected List<Parameter> parameterList = new ArrayList<>();
    protected JSAPResult jsapResult;
    private JSAP jsap;
    private final Base base;
    private PrintStream out;
    private Map<String, String> replaceMap = new HashMap<>();
    private RunHelper runHelper;
    // With --clearFileBeforeAppend: the files written so far in the run, shared by its action clients
    private Set<Path> runFiles;

    public CliClient(Base base) {
        this.base = base;
    }

    public static String getActionNotFoundMessage(String action) {
        return "Action '" + action + "' is not valid.";
    }

    /** Parses the arguments and runs the action; messages of errors go to System.err. */
    public ExitCode doWork(String[] args) {
        if (jsap == null) {
            addParameters();
            jsap = new JSAP();
            try {
                for (Parameter parameter : parameterList) {
                    jsap.registerParameter(parameter);
                }
            } catch (JSAPException e) {
                throw new IllegalStateException(e);
            }
        }
        jsapResult = jsap.parse(args);
        if (!jsapResult.success()) {
            for (Iterator<?> i = jsapResult.getErrorMessageIterator(); i.hasNext();) {
                System.err.println(i.next());
            }
            return ExitCode.CLIENT_ERROR;
        }
        String action = getString("action");
        if (jsapResult.userSpecified("help") || StringUtils.isBlank(action)) {
            printHelp();
            return ExitCode.SUCCESS;
        }
        try {
            if (!isValidAction(action)) {
                throw new InvalidActionClientException(getActionNotFoundMessage(action));
            }
            String result = handleRequest(action);
            if (StringUtils.isNotEmpty(result)) {
                getOut().println(result);
            }
            return ExitCode.SUCCESS;
        } catch (ClientException e) {
            System.err.println(e.getMessage());
            return ExitCode.CLIENT_ERROR;
        } catch (RemoteRestException e) {
            System.err.println(e.getMessage());
            return ExitCode.REMOTE_ERROR;
        }
    }

    /** Usage and the help of every action. */
    private void printHelp() {
        List<ActionHelp> list = new ArrayList<>();
        addActionHelp(list);
        StringBuilder sb = new StringBuilder("Usage: --action <action> [options]\n");
        for (ActionHelp help : list) {
            if (help != null) {
                sb.append('\n').append(help.getAction()).append('\n');
                appendHelp(sb, "Description", help.getDescription());
                appendHelp(sb, "Required", help.getRequired());
                appendHelp(sb, "Optional", help.getOptional());
                appendHelp(sb, "Output formats", help.getOutputFormats());
                appendHelp(sb, "Replacement variables", help.getReplacementVariables());
            }
        }
        getOut().print(sb);
    }

    private static void appendHelp(StringBuilder sb, String label, String value) {
        if (StringUtils.isNotBlank(value)) {
            sb.append("    ").append(label).append(": ").append(value).append('\n');
        }
    }

    // Hooks of the client
    public abstract String handleRequest(String action) throws ClientException, RemoteRestException;

    protected void addActionHelp(List<ActionHelp> actionHelpList) {
    }

    public boolean isValidAction(String action) {
        return true;
    }

    protected String getDefaultDbTableKeys(String action) throws ClientException {
        return "";
    }

    public abstract String getClientName();

    public abstract CliClient getNewClient();

    public String augmentLine(String line, CliClient fromClient) throws ClientException, RemoteRestException {
        return line;
    }

    // Parameters
    protected void addParameters() {
        addOption("action", "Action to run.");
        addSwitch("help", "Print the help of all actions.");
        addOption("file", "Output file; for run actions the script or CSV file to read.");
        addSwitch("append", "Append to --file instead of replacing it.");
        addOption("encoding", "Character encoding of files. Defaults to UTF-8.");
        addIntegerOption("outputFormat", "Output format of the action.", 1);
        addIntegerOption("limit", "Maximum number of items.", Integer.MAX_VALUE);
        addOption("regex", "Regular expression that selects items.");
        addOption("dateFormat", "Date format for output and for dates given. Defaults to yyyy-MM-dd.");
        addSwitch("verbose", "More messages.");
        addSwitch("quiet", "Fewer messages.");
        addSwitch("simulate", "Print the action lines of a run instead of running them.");
        addSwitch("continue", "Continue a run after an action failed.");
        addOption("common", "Parameters added to every action line of a run.");
        addOption("input", "Action lines of a run, one per line.");
        addOption("findReplace", "Comma separated find:replace pairs applied to action lines of a run.");
        addOption("list", "Comma separated entries for runFromList.");
        addOption("value", "Value tested by runIf.");
        addOption("sleep", "Milliseconds to wait between items of a run.");
        addOption("url", "JDBC database URL.");
        addOption("driver", "JDBC driver class.");
        addOption("dbUser", "Database user.");
        addOption("dbPassword", "Database password.");
        addOption("sql", "SQL query for runFromSql.");
        addOption("dbTable", "Database table that receives the rows of a list.");
        addOption("dbTableKeys", "Comma separated key columns of --dbTable.");
        addOption("columns", "Comma separated column names that select and order the columns of a list.");
        addOption("findReplaceRegex", "Comma separated regex:replacement pairs applied to action lines of a run after findReplace.");
        addSwitch("clearFileBeforeAppend", "In a run, the first action that appends to a file replaces it instead.");
    }

    protected void addOption(String id, String help) {
        addOption(id, help, null);
    }

    protected void addOption(String id, String help, String defaultValue) {
        parameterList.add(new FlaggedOption(id, JSAP.STRING_PARSER, defaultValue, JSAP.NOT_REQUIRED, JSAP.NO_SHORTFLAG, id, help));
    }

    private void addIntegerOption(String id, String help, int defaultValue) {
        parameterList.add(new FlaggedOption(id, JSAP.INTEGER_PARSER, String.valueOf(defaultValue), JSAP.NOT_REQUIRED,
                JSAP.NO_SHORTFLAG, id, help));
    }

    protected void addSwitch(String id, String help) {
        parameterList.add(new Switch(id, JSAP.NO_SHORTFLAG, id, help));
    }

    public JSAPResult getJsapResult() {
        return jsapResult;
    }

    // Getters of parameter values
    public String getString(String name) {
        Object value = jsapResult == null ? null : jsapResult.getObject(name);
        return value == null ? "" : value.toString();
    }

    /** The value, or defaultValue when it is blank. */
    public String getString(String name, String defaultValue) {
        String value = getString(name);
        return StringUtils.isBlank(value) ? defaultValue : value;
    }

    /** The value, or null when it is blank. */
    public String getStringOrNull(String name) {
        return getString(name, null);
    }

    /** The value of the first of the names that is given. */
    public String getRequiredString(String... names) throws ParameterClientException {
        for (String name : names) {
            if (StringUtils.isNotBlank(getString(name))) {
                return getString(name);
            }
        }
        throw new ParameterClientException("Parameter " + String.join(" or ", names) + " is required.");
    }

    public void verifyRequired(String... names) throws ParameterClientException {
        getRequiredString(names);
    }

    public int getInteger(String name) {
        Object value = jsapResult == null ? null : jsapResult.getObject(name);
        return value instanceof Number ? ((Number) value).intValue() : CliUtils.getInteger(getString(name), 0);
    }

    public String getOptionValue(String name) {
        return getStringOrNull(name);
    }

    public Pattern getRegexPattern() throws ParameterClientException {
        String regex = getStringOrNull("regex");
        try {
            return regex == null ? null : Pattern.compile(regex);
        } catch (PatternSyntaxException e) {
            throw new ParameterClientException("Invalid regex: " + e.getMessage());
        }
    }

    public boolean getVerbose() {
        return jsapResult != null && jsapResult.userSpecified("verbose");
    }

    /** The output stream; System.out (at call time) unless cloneClient set another. */
    public PrintStream getOut() {
        return out == null ? System.out : out;
    }

    public DateFormatHelper getDateFormatHelper() throws ParameterClientException {
        try {
            return new DateFormatHelper(getString("dateFormat", "yyyy-MM-dd"));
        } catch (IllegalArgumentException e) {
            throw new ParameterClientException("Invalid dateFormat: " + e.getMessage());
        }
    }

    private Charset getEncoding() throws ParameterClientException {
        try {
            return Charset.forName(getString("encoding", "UTF-8"));
        } catch (IllegalArgumentException e) {
            throw new ParameterClientException("Invalid encoding: " + getString("encoding"));
        }
    }

    String readFile(String file) throws ClientException {
        try {
            return Files.readString(Path.of(file), getEncoding());
        } catch (IOException e) {
            throw new ClientException("Unable to read file " + file + ": " + e);
        }
    }

    // Output
    /** A detail view: written to --file, or returned after the message. */
    public String standardFinishNew(String message, StringBuilder content) throws ClientException {
        String file = getString("file");
        if (file.isEmpty()) {
            return message + "\n" + StringUtils.stripEnd(content.toString(), "\n");
        }
        OpenOption[] options = isAppend()
                ? new OpenOption[] {StandardOpenOption.CREATE, StandardOpenOption.APPEND} : new OpenOption[0];
        try {
            Files.writeString(Path.of(file), content, getEncoding(), options);
        } catch (IOException e) {
            throw new ClientException("Unable to write file " + file + ": " + e);
        }
        if (runFiles != null) {
            runFiles.add(Path.of(file).toAbsolutePath().normalize());
        }
        return message + " written to file: " + file;
    }

    /** A CSV list (header first): to --dbTable, to --file or returned after the message. */
    public String standardFinishNew(String message, boolean hasRows, StringBuilder csv) throws ClientException {
        if (!hasRows) {
            return message;
        }
        String table = getString("dbTable");
        if (!getString("columns").isEmpty()) {
            csv = selectColumns(csv.toString(), table.isEmpty() && isAppendingToExistingFile());
        }
        if (table.isEmpty()) {
            return standardFinishNew(message, csv);
        }
        return message + ". " + writeTable(table, csv.toString()) + " rows written to database table: " + table;
    }

    /** True when a list leaves out its header; with --columns it keeps it to select by (selectColumns drops it). */
    public boolean isExistingFileWithAppend() {
        return getString("columns").isEmpty() && isAppendingToExistingFile();
    }

    private boolean isAppendingToExistingFile() {
        String file = getString("file");
        return !file.isEmpty() && isAppend() && new File(file).exists();
    }

    /** --append, except for a run's first write to a file when the run has --clearFileBeforeAppend. */
    private boolean isAppend() {
        return jsapResult.userSpecified("append")
                && (runFiles == null || runFiles.contains(Path.of(getString("file")).toAbsolutePath().normalize()));
    }

    /** The --columns of the CSV (header first) in their order, names matched ignoring case. */
    private StringBuilder selectColumns(String csv, boolean dropHeader) throws ClientException {
        List<List<String>> rows = parseCsv(csv);
        List<String> header = rows.get(0).stream().map(h -> h.trim().toLowerCase(Locale.ROOT)).collect(Collectors.toList());
        List<Integer> indexes = new ArrayList<>();
        for (String name : getString("columns").split(",")) {
            if (StringUtils.isNotBlank(name)) {
                int index = header.indexOf(name.trim().toLowerCase(Locale.ROOT));
                if (index < 0) {
                    throw new ClientException("Column '" + name.trim() + "' is not a column of the list.");
                }
                indexes.add(index);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (List<String> row : rows.subList(dropHeader ? 1 : 0, rows.size())) {
            for (int i = 0; i < indexes.size(); i++) {
                sb.append(i > 0 ? "," : "");
                CliUtils.appendDoubleQuoteString(sb, indexes.get(i) < row.size() ? row.get(indexes.get(i)) : "");
            }
            sb.append('\n');
        }
        return sb;
    }

    /** Creates the table when missing, then replaces (same key values) or inserts each CSV row. */
    private int writeTable(String table, String csv) throws ClientException {
        List<List<String>> rows = parseCsv(csv);
        if (rows.size() < 2) {
            return 0;
        }
        List<String> columns = rows.get(0).stream().map(CliClient::toColumnName).collect(Collectors.toList());
        String keyString = getString("dbTableKeys");
        if (keyString.isEmpty()) {
            keyString = getDefaultDbTableKeys(getString("action"));
        }
        List<Integer> keys = new ArrayList<>();
        for (String key : keyString.split(",")) {
            if (StringUtils.isNotBlank(key)) {
                int index = columns.indexOf(toColumnName(key));
                if (index < 0) {
                    throw new ClientException("Key column " + toColumnName(key) + " is not a column of the data.");
                }
                keys.add(index);
            }
        }
        try (Connection connection = openConnection(getDatabaseParameters())) {
            DatabaseMetaData meta = connection.getMetaData();
            String q = meta.getIdentifierQuoteString().trim();
            boolean upper = meta.storesUpperCaseIdentifiers();
            boolean lower = meta.storesLowerCaseIdentifiers();
            // Quoted identifiers, in the case the database uses for unquoted ones
            Function<String, String> quote = name -> q + (upper ? name.toUpperCase(Locale.ROOT)
                    : lower ? name.toLowerCase(Locale.ROOT) : name).replace(q, q + q) + q;
            String tableName = Arrays.stream(table.split("\\.")).map(quote).collect(Collectors.joining("."));
            List<String> quoted = columns.stream().map(quote).collect(Collectors.toList());
            try (Statement statement = connection.createStatement()) {
                statement.execute("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                        + quoted.stream().map(c -> c + " VARCHAR").collect(Collectors.joining(", ")) + ")");
            }
            String delete = "DELETE FROM " + tableName + " WHERE "
                    + keys.stream().map(k -> quoted.get(k) + " = ?").collect(Collectors.joining(" AND "));
            String insert = "INSERT INTO " + tableName + " (" + String.join(", ", quoted) + ") VALUES ("
                    + quoted.stream().map(c -> "?").collect(Collectors.joining(", ")) + ")";
            try (PreparedStatement deleteStatement = keys.isEmpty() ? null : connection.prepareStatement(delete);
                    PreparedStatement insertStatement = connection.prepareStatement(insert)) {
                for (List<String> row : rows.subList(1, rows.size())) {
                    for (int i = 0; deleteStatement != null && i < keys.size(); i++) {
                        deleteStatement.setString(i + 1, keys.get(i) < row.size() ? row.get(keys.get(i)) : "");
                    }
                    if (deleteStatement != null) {
                        deleteStatement.executeUpdate();
                    }
                    for (int i = 0; i < columns.size(); i++) {
                        insertStatement.setString(i + 1, i < row.size() ? row.get(i) : "");
                    }
                    insertStatement.executeUpdate();
                }
            }
            return rows.size() - 1;
        } catch (SQLException e) {
            throw new ClientException("Database error: " + e.getMessage());
        }
    }

    /** "Add-on Name" becomes addon_name. */
    private static String toColumnName(String header) {
        return header.trim().toLowerCase(Locale.ROOT).replace(' ', '_').replaceAll("[^\\p{L}\\p{N}_]", "");
    }

    /** Rows of CSV text: quoted fields, "" inside quotes, line breaks inside quotes; empty lines skipped. */
    static List<List<String>> parseCsv(String text) {
        List<List<String>> rows = new ArrayList<>();
        List<String> row = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted) {
                if (c == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"') {
                    field.append('"');
                    i++;
                } else if (c == '"') {
                    quoted = false;
                } else {
                    field.append(c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                row.add(field.toString());
                field.setLength(0);
            } else if (c == '\n' || c == '\r') {
                if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') {
                    i++;
                }
                row.add(field.toString());
                field.setLength(0);
                if (row.size() > 1 || !row.get(0).isEmpty()) {
                    rows.add(row);
                }
                row = new ArrayList<>();
            } else {
                field.append(c);
            }
        }
        row.add(field.toString());
        if (row.size() > 1 || !row.get(0).isEmpty()) {
            rows.add(row);
        }
        return rows;
    }

    // Database
    /** url (required), driver, user and password for JDBC. */
    public Properties getDatabaseParameters() throws ParameterClientException {
        Properties properties = new Properties();
        properties.setProperty("url", getRequiredString("url"));
        String[][] names = {{"driver", "driver"}, {"user", "dbUser"}, {"password", "dbPassword"}};
        for (String[] name : names) {
            if (!getString(name[1]).isEmpty()) {
                properties.setProperty(name[0], getString(name[1]));
            }
        }
        return properties;
    }

    static Connection openConnection(Properties parameters) throws ClientException, SQLException {
        String driver = parameters.getProperty("driver");
        if (driver != null) {
            try {
                Class.forName(driver);
            } catch (ClassNotFoundException e) {
                throw new ClientException("Database driver not found: " + driver);
            }
        }
        Properties info = new Properties();
        for (String name : new String[] {"user", "password"}) {
            if (parameters.getProperty(name) != null) {
                info.setProperty(name, parameters.getProperty(name));
            }
        }
        return DriverManager.getConnection(parameters.getProperty("url"), info);
    }

    // Run support
    public void runFromSetUp() {
        replaceMap = new HashMap<>();
        runFiles = jsapResult != null && jsapResult.userSpecified("clearFileBeforeAppend") ? new HashSet<>() : null;
    }

    public RunHelper getRunHelper() {
        if (runHelper == null) {
            runHelper = new RunHelper(this);
        }
        return runHelper;
    }

    /** Lines of --input, else of the --file script. */
    public List<String> getRunFromLineList() throws ClientException {
        String text = getString("input");
        if (text.isEmpty()) {
            text = readFile(getRequiredString("input", "file"));
        }
        return Arrays.asList(text.split("\\r?\\n"));
    }

    public Map<String, String> getReplaceMap() {
        return replaceMap;
    }

    /**
     * Each @key@ of the replace map becomes its value, then each find:replace pair of --findReplace, then each
     * pair of --findReplaceRegex, whose find is a regular expression.
     */
    public String findReplace(String line) throws ParameterClientException {
        for (Map.Entry<String, String> entry : replaceMap.entrySet()) {
            line = line.replace("@" + entry.getKey() + "@", Objects.toString(entry.getValue(), ""));
        }
        for (String option : new String[] {"findReplace", "findReplaceRegex"}) {
            for (String pair : getString(option).split(",")) {
                int index = pair.indexOf(':');
                if (index > 0) {
                    try {
                        line = option.equals("findReplace") ? line.replace(pair.substring(0, index), pair.substring(index + 1))
                                : line.replaceAll(pair.substring(0, index), pair.substring(index + 1));
                    } catch (IllegalArgumentException e) {
                        throw new ParameterClientException("Invalid findReplaceRegex: " + e.getMessage());
                    }
                }
            }
        }
        return line;
    }

    /** False for blank lines and # comments (comments are echoed unless quiet). */
    public boolean isActionLine(String line, boolean quiet) {
        String trimmed = line.trim();
        if (trimmed.startsWith("#") && !quiet) {
            getOut().println(line);
        }
        return !trimmed.isEmpty() && !trimmed.startsWith("#");
    }

    public String updateLineWithCommon(String line) {
        String common = getString("common");
        return common.isEmpty() ? line : line + " " + common;
    }

    /** Runs one action line with a new client; true when it succeeded. */
    public boolean doSingleRunLine(String line, boolean quiet, boolean simulate) throws ClientException, RemoteRestException {
        if (simulate) {
            getOut().println("Simulate: " + line);
            return true;
        }
        if (!quiet) {
            getOut().println(line);
        }
        CliClient newClient = getNewClient();
        newClient.runFiles = runFiles;
        List<String> args = splitLine(newClient.augmentLine(line, this));
        return newClient.doWork(args.toArray(new String[0])) == ExitCode.SUCCESS;
    }

    /** Arguments split on white space; double quotes group, "" inside quotes or \" give a quote. */
    private static List<String> splitLine(String line) {
        List<String> args = new ArrayList<>();
        StringBuilder arg = new StringBuilder();
        boolean quoted = false;
        boolean started = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            char next = i + 1 < line.length() ? line.charAt(i + 1) : 0;
            if ((c == '\\' || (c == '"' && quoted)) && next == '"') {
                arg.append('"');
                started = true;
                i++;
            } else if (c == '"') {
                quoted = !quoted;
                started = true;
            } else if (Character.isWhitespace(c) && !quoted) {
                if (started) {
                    args.add(arg.toString());
                    arg.setLength(0);
                    started = false;
                }
            } else {
                arg.append(c);
                started = true;
            }
        }
        if (started) {
            args.add(arg.toString());
        }
        return args;
    }

    /** The counts as a message; a ClientException (non-zero exit code) when an action failed. */
    public String getRunActionCompletionMessage(TrackingCounts counts, boolean quiet) throws ClientException {
        if (!counts.noBad()) {
            throw new ClientException("Run completed with errors. " + counts.getGood() + " actions were successful, "
                    + counts.getBad() + " actions failed.");
        }
        return "Run completed successfully. " + counts.getGood() + " actions were successful.";
    }

    /** The new client writes to the same output stream as the other. */
    public void cloneClient(CliClient other) {
        out = other.getOut();
    }

    public Base getBase() {
        return base;
    }

    public String getClientInfo() {
        return getClientName() + " version " + Objects.toString(getClass().getPackage().getImplementationVersion(), "unknown");
    }

    public ActionHelp actionHelpForGetClientInfo() {
        return new ActionHelp("getClientInfo", "Get the name and version of this client.", "", "");
    }
}
