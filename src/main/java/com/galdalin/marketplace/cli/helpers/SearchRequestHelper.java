/*
 * Builds the JSON body for an index-backed application search. The two enums turn user text into
 * an application or a search type. getSearchParameters gathers the query parameters, and
 * constructSearchRequest wraps them, with the index name picked by the type, into a body holding
 * one request. Callers build the parameter map first and then pass it with a TYPE; BRIEF has no
 * index, so constructSearchRequest rejects it. The search host comes from a system property with a
 * default, while the service path is fixed when the helper is constructed.
 */
package com.galdalin.marketplace.cli.helpers;

import com.galdalin.marketplace.cli.MarketplaceClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.swift.common.cli.CliClient;
import org.swift.common.cli.CliUtils;
import org.swift.common.cli.helpers.DefaultRequestHelper;

/**
 * Helper for requests that retrieve application information based on search criteria.
 */
public class SearchRequestHelper extends DefaultRequestHelper {
    public static final String DEFAULT_SERVICE = "/1/indexes/*/queries?x-algolia-agent=Algolia%20for%20vanilla%20JavaScript%203.18.0&x-algolia-application-id=YOUR_APPLICATION_ID&x-algolia-api-key=YOUR_API_KEY";

    public enum APPLICATION {
        JIRA, SERVICEDESK, CONFLUENCE, BITBUCKET, CRUCIBLE, BAMBOO, CROWD;

        public static String getListOfValues() {
            return "Jira, ServiceDesk, Confluence, Bitbucket, Crucible, Bamboo, Crowd";
        }

        @Override
        public String toString() {
            // Gives the key used in search filters; two constants differ from their lowercase
            // name, so SERVICEDESK becomes "jira-service-desk" and CRUCIBLE becomes "fecru", while
            // JIRA stays "jira".
            return switch (this) {
                case SERVICEDESK -> "jira-service-desk";
                case CRUCIBLE -> "fecru";
                default -> name().toLowerCase();
            };
        }

        /**
         * Input is uppercased first, so matching ignores case; "fecru" is accepted as an alias for
         * CRUCIBLE because there is no FECRU constant for valueOf to find. Any other unknown
         * value, such as "wiki", becomes a ClientException listing the valid names.
         */
        public static APPLICATION toApplication(final String appFilter) throws CliClient.ClientException {
            String value = appFilter.toUpperCase();
            try {
                return APPLICATION.valueOf(value);
            } catch (Exception e) {
                if (value.equals("FECRU")) {
                    return CRUCIBLE;
                }
                throw new CliClient.ClientException("Application " + CliUtils.quoteString(appFilter) + " is not valid. Valid applications are: " + APPLICATION.getListOfValues() + ".");
            }
        }
    }

    public enum TYPE {
        BRIEF, ALL, RATING, TRENDING, SALES, NEW;

        public static String getListOfValues() {
            return "brief, all, rating, trending, sales, new";
        }

        /**
         * Uppercases the input like toApplication, so "Rating" yields RATING; an unknown name
         * makes valueOf fail, and that failure is reported as a ClientException listing the valid
         * types.
         */
        public static TYPE toType(final String type) throws CliClient.ClientException {
            try {
                return TYPE.valueOf(type.toUpperCase());
            } catch (Exception e) {
                throw new CliClient.ClientException("Search type " + CliUtils.quoteString(type) + " is not valid. Valid search types are: " + TYPE.getListOfValues() + ".");
            }
        }

        /**
         * Appends a suffix naming the sort order to the base index name, so RATING yields
         * "marketplace_plugins_prod_desc_ratings.ratingsScore"; ALL keeps the base name. BRIEF is
         * rejected because it maps to no index.
         */
        public String getIndexName() throws CliClient.ClientException {
            String indexName = "marketplace_plugins_prod";
            switch (this) {
                case BRIEF:
                    throw new CliClient.ClientException("Unexpected error. BRIEF search type not allowed.");
                case RATING:
                    indexName += "_desc_ratings.ratingsScore";
                    break;
                case TRENDING:
                    indexName += "_desc_distribution.deltaInstalls";
                    break;
                case SALES:
                    indexName += "_desc_sales.recentGrossTotal";
                    break;
                case NEW:
                    indexName += "_desc_releaseDate";
                    break;
                default:
                    break;
            }
            return indexName;
        }
    }

    public SearchRequestHelper(final MarketplaceClient client) {
        super(client, DEFAULT_SERVICE);
    }

    /**
     * The system property lets the search host be overridden; without it the built-in default host
     * is used.
     */
    public String getServer() {
        return System.getProperty("marketplace.search.server", "https://your-application-id-dsn.algolia.net");
    }

    /**
     * Produces the shape {"requests":[{"indexName":..., "params":...}]}, with the parameter map
     * encoded into one string by CliUtils.generateParameterString. getIndexName runs here, so a
     * BRIEF type surfaces as a ClientException from this method.
     */
    public JSONObject constructSearchRequest(TYPE type, Map<String, String> parameters) throws CliClient.ClientException {

        // Generate query
        JSONObject query = new JSONObject();
        JSONArray requests = new JSONArray();
        query.put("requests", requests);

        JSONObject index = new JSONObject();
        requests.add(index);

        index.put("indexName", type.getIndexName());
        index.put("params", CliUtils.generateParameterString(parameters, ""));
        return query;
    }

    /**
     * Each value is a JSON array rendered through toString, so the params string carries JSON
     * text; tagFilters is sent as an empty value.
     */
    public Map<String, String> getSearchParameters(List<APPLICATION> appFilter, String hostingFilter, boolean paidOnly) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("tagFilters", "");
        parameters.put("attributesToRetrieve", this.getAttributesToRetrieve().toString());
        parameters.put("facets", this.getFacets().toString());
        parameters.put("facetFilters", this.getFacetFilters(appFilter, hostingFilter, paidOnly).toString());
        return parameters;
    }

    protected JSONArray getAttributesToRetrieve() {
        JSONArray attributesToRetrieve = new JSONArray();
        attributesToRetrieve.add("addonKey");
        attributesToRetrieve.add("name");
        return attributesToRetrieve;
    }

    protected JSONArray getFacets() {
        JSONArray facets = new JSONArray();
        facets.add("vendor.verified");
        facets.add("version.supported");
        facets.add("version.paid");
        facets.add("version.stable");
        facets.add("vendor.id");
        facets.add("version.canonicalVersion");
        facets.add("vendor.isAtlassian");
        facets.add("version.latestOfHosting");
        facets.add("version.compatibilities.applicationKey");
        facets.add("version.compatibilities.hosting");
        facets.add("categories");
        facets.add("marketingLabels");
        facets.add("version.marketplaceType");
        facets.add("hidden");
        facets.add("deployments");
        facets.add("addonKey");
        return facets;
    }

    /**
     * The outer array mixes nested arrays and plain strings. It always starts with the hidden
     * filter and the application filter; a hosting value adds a latest-of-hosting string plus a
     * nested hosting array, and paidOnly adds a vendor flag plus a nested paid-type array.
     * Example: [JIRA], "cloud", false gives
     * [["hidden:notHidden"],["version.compatibilities.applicationKey:jira"],"version.latestOfHosting:true",["version.compatibilities.hosting:cloud"]].
     */
    protected JSONArray getFacetFilters(List<APPLICATION> appFilter, String hostingFilter, boolean paidOnly) {
        JSONArray facetFilters = new JSONArray();
        JSONArray hiddenFilter = new JSONArray();
        hiddenFilter.add("hidden:notHidden");
        facetFilters.add(hiddenFilter);

        facetFilters.add(this.getApplicationFilter(appFilter));
        if (hostingFilter != null) {
            facetFilters.add("version.latestOfHosting:true");
            facetFilters.add(this.getHostingFilter(hostingFilter));
        }

        if (paidOnly) {
            facetFilters.add("vendor.isAtlassian:false");
            facetFilters.add(this.getPaid());
        }

        return facetFilters;
    }

    /**
     * Puts every requested application into one nested array, one entry each; an empty list
     * produces an empty array.
     */
    protected JSONArray getApplicationFilter(final List<APPLICATION> appFilter) {
        JSONArray appFilterJSON = new JSONArray();
        for (APPLICATION currentApp : appFilter) {
            appFilterJSON.add("version.compatibilities.applicationKey:" + currentApp.toString().toLowerCase());
        }
        return appFilterJSON;
    }

    protected JSONArray getHostingFilter(final String hostingFilter) {
        JSONArray hostingFilterJSON = new JSONArray();
        hostingFilterJSON.add("version.compatibilities.hosting:" + hostingFilter);
        return hostingFilterJSON;
    }

    protected JSONArray getPaid() {
        JSONArray paidJSON = new JSONArray();
        paidJSON.add("version.marketplaceType:Paid via Atlassian");
        return paidJSON;
    }
}
