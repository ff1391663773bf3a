// Stand-in for the command-line framework's ActionHelp (org.swift.common.cli.objects), written from its callers.
package org.swift.common.cli.objects;

/** Help text of one action, printed by --help. */
public class ActionHelp {
    private final String action;
    private final String description;
    private final String required;
    private final String optional;
    private final String outputFormats;
    private final String replacementVariables;

    public ActionHelp(String action, String description, String required, String optional) {
        this(action, description, required, optional, "", "");
    }

    public ActionHelp(String action, String description, String required, String optional, String outputFormats) {
        this(action, description, required, optional, outputFormats, "");
    }

    public ActionHelp(String action, String description, String required, String optional, String outputFormats,
            String replacementVariables) {
        this.action = action;
        this.description = description;
        this.required = required;
        this.optional = optional;
        this.outputFormats = outputFormats;
        this.replacementVariables = replacementVariables;
    }

    public String getAction() {
        return action;
    }

    public String getDescription() {
        return description;
    }

    public String getRequired() {
        return required;
    }

    public String getOptional() {
        return optional;
    }

    public String getOutputFormats() {
        return outputFormats;
    }

    public String getReplacementVariables() {
        return replacementVariables;
    }
}
