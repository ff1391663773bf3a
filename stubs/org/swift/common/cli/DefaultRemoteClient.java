// Stand-in for the command-line framework's DefaultRemoteClient (org.swift.common.cli), written from its callers.
package org.swift.common.cli;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.swift.common.cli.helpers.DefaultRequestHelper;

/** A client of a remote REST server with --server, --user and --password. */
public abstract class DefaultRemoteClient extends CliClient {

    public DefaultRemoteClient(Base base) {
        super(base);
    }

    @Override
    protected void addParameters() {
        super.addParameters();
        addOption("server", "Server URL.");
        addOption("user", "User name for the remote server.");
        addOption("password", "Password for the remote server.");
    }

    public String getServer() {
        return getString("server");
    }

    public void verifyRequiredPassword() throws ParameterClientException {
        if (StringUtils.isBlank(getString("password"))) {
            throw new ParameterClientException("Parameter password is required.");
        }
    }

    public DefaultRequestHelper getRequestHelper() {
        return new DefaultRequestHelper(this, "");
    }

    /** " --user "u"" when the line has no --user and the other client has a user, else "". */
    public String lineAugmentsForUser(String line, DefaultRemoteClient client) {
        return lineAugment(line, "user", client.getString("user"));
    }

    public String lineAugmentsForPassword(String line, DefaultRemoteClient client) {
        return lineAugment(line, "password", client.getString("password"));
    }

    private static String lineAugment(String line, String name, String value) {
        if (StringUtils.isBlank(value) || Pattern.compile("(^|\\s)--" + name + "(\\s|=|$)").matcher(line).find()) {
            return "";
        }
        return " --" + name + " \"" + value.replace("\"", "\"\"") + "\"";
    }
}
