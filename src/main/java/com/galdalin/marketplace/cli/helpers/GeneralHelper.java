package com.galdalin.marketplace.cli.helpers;

import com.galdalin.marketplace.cli.MarketplaceClient;
import com.galdalin.marketplace.cli.objects.RemoteApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.simple.JSONObject;
import org.swift.common.cli.CliClient;
import org.swift.common.cli.JsonUtils;
import org.swift.common.cli.helpers.DefaultRequestHelper;

/**
 * Helper class for general requests.
 */
public class GeneralHelper extends Helper {

    public GeneralHelper(MarketplaceClient client) {
        super(client);
    }

    /**
     * Retrieves a list of applications available in the marketplace.
     *
     * @param limit   the maximum number of applications to return.
     * @param pattern the optional pattern used to filter for application names.
     * @return a message of the command execution result.
     * @throws CliClient.ClientException     if problems in using the client.
     * @throws CliClient.RemoteRestException if problems in retrieving REST result.
     */
    public String getApplicationList(final int limit, final Pattern pattern) throws CliClient.ClientException, CliClient.RemoteRestException {
        // get all valid, applicable remote applications
        List<RemoteApplication> remoteApplicationList = getRemoteApplicationList(limit, pattern);

        // construct message
        StringBuilder content = new StringBuilder();
        if (!client.isExistingFileWithAppend()) {
            RemoteApplication.appendCsvHeader(content);
            content.append("\n");
        }
        for (RemoteApplication remoteApplication : remoteApplicationList) {
            remoteApplication.appendCsv(content);
            content.append("\n");
        }
        String message = remoteApplicationList.size() + " applications in list";
        return client.standardFinishNew(message, remoteApplicationList.size() > 0, content);
    }

    /**
     * Retrieves list of remote application objects to be processed.
     *
     * @param limit   the maximum number of applications to return.
     * @param pattern the optional pattern used to filter for application names.
     * @return list of applicable remote application objects.
     * @throws CliClient.ClientException     if problems in using the client.
     * @throws CliClient.RemoteRestException if problems processing REST invocations.
     */
    protected List<RemoteApplication> getRemoteApplicationList(final int limit, final Pattern pattern)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        List<RemoteApplication> remoteApplicationList = new ArrayList<>();
        // set up url
        Map<String, String> parameters = new HashMap<>();
        parameters.put("limit", "50");

        int totalCount = limit;
        int offset = 0;
        int size = 50;
        // page through the applications until the limit is reached or a page comes back short
        while (remoteApplicationList.size() < totalCount && size == 50) {
            parameters.put("offset", Integer.toString(offset));
            offset += size;
            // set up url
            DefaultRequestHelper requestHelper = client.getRequestHelper();
            requestHelper.setParameters(parameters);
            requestHelper.makeRequest("/applications");

            // get applications from the embedded part of the response
            JSONObject embeddedObject = JsonUtils.getJson(requestHelper.getResponseJsonLegacy(), "_embedded");
            List<JSONObject> applicationArray = JsonUtils.getJsonArray(embeddedObject, "applications");
            size = applicationArray.size();

            // collect applications matching the optional name pattern, up to the limit
            for (JSONObject node : applicationArray) {
                RemoteApplication remoteApplication = new RemoteApplication(node);
                if (pattern == null || pattern.matcher(remoteApplication.getName()).matches()) {
                    remoteApplicationList.add(remoteApplication);
                }
                if (remoteApplicationList.size() >= totalCount) {
                    break;
                }
            }
        }
        Collections.sort(remoteApplicationList);
        return remoteApplicationList;
    }
}
