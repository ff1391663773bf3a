// Stand-in for the command-line framework's PrettyUtils (org.swift.common.cli), written from its callers.
package org.swift.common.cli;

public class PrettyUtils {

    /** Appends one "label: value" line; labels are padded to one width, null is blank. */
    public static void appendLine(StringBuilder sb, String label, Object value) {
        sb.append(String.format("%-34s: %s\n", label, value == null ? "" : value));
    }
}
