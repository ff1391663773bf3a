// Stand-in for the command-line framework's CliUtils (org.swift.common.cli), written from its callers.
package org.swift.common.cli;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class CliUtils {

    /** Appends "value" with inner quotes doubled (CSV style); null is blank. */
    public static void appendDoubleQuoteString(StringBuilder sb, Object value) {
        sb.append('"').append(Objects.toString(value, "").replace("\"", "\"\"")).append('"');
    }

    public static void appendDoubleQuoteStringWithComma(StringBuilder sb, Object value) {
        appendDoubleQuoteString(sb, value);
        sb.append(',');
    }

    /** Appends count commas, that is count more empty CSV fields. */
    public static void appendEmptyFields(StringBuilder sb, int count) {
        sb.append(",".repeat(count));
    }

    /** Returns prefix + URL-encoded "k=v&..." or "" when there are no parameters. */
    public static String generateParameterString(Map<String, String> parameters, String prefix) {
        if (parameters == null || parameters.isEmpty()) {
            return "";
        }
        return prefix + parameters.entrySet().stream()
                .map(e -> encode(e.getKey()) + "=" + encode(e.getValue()))
                .collect(Collectors.joining("&"));
    }

    private static String encode(String value) {
        return URLEncoder.encode(Objects.toString(value, ""), StandardCharsets.UTF_8);
    }

    public static String getCalendarAsString(Calendar calendar, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    public static int getInteger(String value, int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return defaultValue;
        }
    }

    public static String getYesNo(boolean value) {
        return value ? "Yes" : "No";
    }

    public static String listToSeparatedString(Collection<?> list) {
        return list == null ? "" : list.stream().map(v -> Objects.toString(v, "")).collect(Collectors.joining(", "));
    }

    public static String listToSeparatedString(List<?> list, String separator) {
        return list == null ? "" : list.stream().map(v -> Objects.toString(v, "")).collect(Collectors.joining(separator));
    }

    public static String quoteString(String value) {
        return "'" + value + "'";
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
