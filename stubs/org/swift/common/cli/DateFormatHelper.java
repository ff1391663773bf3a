// Stand-in for the command-line framework's DateFormatHelper (org.swift.common.cli), written from its callers.
package org.swift.common.cli;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/** Formats dates of the remote data with the user's --dateFormat and reads dates the user gives. */
public class DateFormatHelper {
    private final String pattern;
    private final DateTimeFormatter formatter;

    /** Throws IllegalArgumentException for an invalid pattern. */
    public DateFormatHelper(String pattern) {
        this.pattern = pattern;
        this.formatter = DateTimeFormatter.ofPattern(pattern);
    }

    /**
     * Formats an ISO date (dateTime false: the date part is used) or an ISO date-time converted to UTC
     * (dateTime true; a date alone is the start of that day in UTC). Blank gives "", unparseable stays as is.
     */
    public String getJsonDateAsString(String json, boolean dateTime) {
        if (StringUtils.isBlank(json)) {
            return "";
        }
        String value = json.trim();
        try {
            ZonedDateTime time;
            if (!dateTime || value.length() <= 10) {
                time = LocalDate.parse(value.substring(0, Math.min(10, value.length()))).atStartOfDay(ZoneOffset.UTC);
            } else {
                // +0000 style offsets become +00:00 for the ISO parser
                TemporalAccessor parsed = DateTimeFormatter.ISO_DATE_TIME.parseBest(
                        value.replaceFirst("([+-]\\d\\d)(\\d\\d)$", "$1:$2"), ZonedDateTime::from, LocalDateTime::from);
                time = parsed instanceof ZonedDateTime ? ((ZonedDateTime) parsed).withZoneSameInstant(ZoneOffset.UTC)
                        : ((LocalDateTime) parsed).atZone(ZoneOffset.UTC);
            }
            return formatter.format(time);
        } catch (DateTimeException e) {
            return json;
        }
    }

    /** Parses a user's date in --dateFormat or else yyyy-MM-dd (strictly) and formats it with toFormat. */
    public String convertDateStringWithException(String value, String toFormat) throws CliClient.ClientException {
        String text = StringUtils.trimToEmpty(value);
        for (String from : new String[] {pattern, "yyyy-MM-dd"}) {
            SimpleDateFormat format = new SimpleDateFormat(from);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(text, position);
            if (date != null && position.getIndex() == text.length()) {
                return new SimpleDateFormat(toFormat).format(date);
            }
        }
        throw new CliClient.ClientException("Invalid date '" + value + "'. Use the format " + pattern
                + (pattern.equals("yyyy-MM-dd") ? "." : " or yyyy-MM-dd."));
    }
}
