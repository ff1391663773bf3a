// Stand-in for the command-line framework's DefaultRequestHelper (org.swift.common.cli.helpers), written from its callers.
package org.swift.common.cli.helpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.json.simple.JSONObject;
import org.swift.common.cli.CliClient;
import org.swift.common.cli.CliUtils;
import org.swift.common.cli.DefaultRemoteClient;
import org.swift.common.cli.JsonUtils;

/** One REST request at a time against getServer() + service; keeps the last response body. */
public class DefaultRequestHelper {

    public enum RequestType {
        GET, POST
    }

    protected DefaultRemoteClient client;
    protected String service;
    private RequestType requestType = RequestType.GET;
    private Map<String, String> parameters;
    private JSONObject postData;
    private String response = "";

    public DefaultRequestHelper(DefaultRemoteClient client, String service) {
        this.client = client;
        this.service = Objects.toString(service, "");
    }

    public String getServer() {
        return client.getServer();
    }

    public void setRequestType(RequestType requestType) {
        this.requestType = requestType;
    }

    public void setParameters(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    public void setPostData(JSONObject postData) {
        this.postData = postData;
    }

    public void makeRequest(String path) throws CliClient.ClientException, CliClient.RemoteRestException {
        request(getServer() + service + path);
    }

    public void makeRequestNoService(String url) throws CliClient.ClientException, CliClient.RemoteRestException {
        request(getServer() + url);
    }

    public JSONObject getResponseJsonLegacy() {
        return JsonUtils.getJson(response);
    }

    private void request(String url) throws CliClient.ClientException, CliClient.RemoteRestException {
        url += CliUtils.generateParameterString(parameters, url.contains("?") ? "&" : "?");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(requestType.name());
            connection.setRequestProperty("Accept", "application/json");
            String user = client.getString("user");
            if (StringUtils.isNotBlank(user)) {
                String credentials = user + ":" + client.getString("password");
                connection.setRequestProperty("Authorization",
                        "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
            }
            if (requestType == RequestType.POST) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write((postData == null ? "{}" : postData.toJSONString()).getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            response = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (in != null) {
                in.close();
            }
            String message = "Remote error: HTTP " + status + " " + response;
            if (status == 404) {
                throw new CliClient.RemoteResourceNotFoundException(message);
            } else if (status >= 400) {
                throw new CliClient.RemoteRestException(message);
            }
        } catch (IOException e) {
            throw new CliClient.RemoteRestException("Remote error: request to " + url + " failed: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
