// Stand-in for the two remote services the client calls: the Marketplace REST service (GET /rest/2/...)
// and the app search service (POST /1/indexes/*/queries). It reads the JSON data file
// stubs/marketplace-standin.json (users, applications, vendors, addons with their vendorId and archived
// flag, versions by app key, pricing by "key/hosting/category", licenses, transactions whose app, customer
// and partner come from their license, and search records) and computes every answer from that data and
// the request.
// Run: java -cp target/marketplace-cli.jar com.galdalin.marketplace.standin.MarketplaceStandIn [port] [data file]
package com.galdalin.marketplace.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

@SuppressWarnings("unchecked")
public class MarketplaceStandIn {

    private static final String INDEX = "marketplace_plugins_prod";
    private static final Map<String, String> DEPLOYMENT = Map.of("server", "server", "cloud", "cloud", "datacenter", "dataCenter");

    private final JSONObject data;

    private MarketplaceStandIn(JSONObject data) {
        this.data = data;
    }

    public static HttpServer start(int port, String dataFile) throws IOException {
        JSONObject data;
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            data = (JSONObject) new JSONParser().parse(reader);
        } catch (ParseException e) {
            throw new IOException("Data file " + dataFile + " is not valid JSON: " + e);
        }
        MarketplaceStandIn standIn = new MarketplaceStandIn(data);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", standIn::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? args[1] : "stubs/marketplace-standin.json");
        System.out.println("Marketplace stand-in listening on http://localhost:" + server.getAddress().getPort());
    }

    // An answer other than 200
    private static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object body;
        try {
            body = route(exchange);
        } catch (Failure failure) {
            status = failure.status;
            body = obj("status", status, "message", failure.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            body = obj("status", status, "message", e.toString());
        }
        byte[] bytes = JSONValue.toJSONString(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (status == 401) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"marketplace\"");
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (path.equals("/1/indexes/*/queries")) {
            if (!method.equals("POST")) {
                throw new Failure(405, "Use POST for " + path);
            }
            // Search queries are answered without looking at any header here, while the real
            // search service refuses a query that lacks its application id and API key.
            return search(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        }
        if (!path.startsWith("/rest/2/")) {
            throw notFound(path);
        }
        if (!method.equals("GET")) {
            throw new Failure(405, "Only GET is served for " + path);
        }
        Map<String, String> q = parameters(exchange.getRequestURI().getRawQuery());
        String p = path.substring("/rest/2/".length());
        Matcher m;
        if (p.equals("applications")) {
            return obj("_embedded", obj("applications", page(list("applications"), q)));
        }
        if (p.equals("vendors")) {
            String text = q.getOrDefault("text", "").toLowerCase();
            return counted("vendors", filter(list("vendors"), v -> str(v, "name").toLowerCase().contains(text)), q, this::vendorJson);
        }
        if ((m = match("vendors/([^/]+)", p)) != null) {
            return vendorJson(find("vendors", "id", m.group(1)));
        }
        if ((m = match("vendors/([^/]+)/reporting/(licenses|sales/transactions)", p)) != null) {
            return reporting(exchange, m.group(1), m.group(2).equals("licenses"), q);
        }
        if ((m = match("addons/(archived/)?vendor/([^/]+)", p)) != null) {
            String id = str(find("vendors", "id", m.group(2)), "id");
            boolean archived = m.group(1) != null;
            boolean withPrivate = "true".equalsIgnoreCase(q.get("includePrivate"));
            return counted("addons", filter(list("addons"), a -> str(a, "vendorId").equals(id) && isArchived(a) == archived
                    && (withPrivate || !"private".equals(a.get("status")))), q, a -> addonJson(a, false));
        }
        if (p.equals("addons/search/brief")) {
            String text = q.getOrDefault("q", "").toLowerCase();
            List<JSONObject> found = filter(list("addons"), a -> "public".equals(a.get("status")) && !isArchived(a)
                    && (str(a, "name") + "\n" + str(a, "key") + "\n" + str(a, "tagLine")).toLowerCase().contains(text));
            return obj("addons", page(found, q).stream().map(a -> addonJson(a, false)).collect(Collectors.toList()));
        }
        if ((m = match("addons/archived/([^/]+)", p)) != null) {
            JSONObject addon = addon(m.group(1), true);
            JSONObject vendor = find("vendors", "id", str(addon, "vendorId"));
            JSONObject out = addonJson(addon, "true".equals(q.get("withVersion")));
            out.put("vendor", obj("id", vendor.get("id"), "name", vendor.get("name")));
            Map<?, ?> distribution = (Map<?, ?>) ((Map<?, ?>) addon.get("_embedded")).get("distribution");
            out.put("activeInstalls", obj("downloadCount", distribution.get("downloads"), "totalInstalls", distribution.get("totalInstalls")));
            return out;
        }
        if ((m = match("addons/([^/]+)", p)) != null) {
            return addonJson(addon(m.group(1), false), "true".equals(q.get("withVersion")));
        }
        if ((m = match("addons/([^/]+)/versions", p)) != null) {
            String key = str(find("addons", "key", m.group(1)), "key");
            String hosting = q.get("hosting");
            return counted("versions", versions(key, hosting == null || hosting.isEmpty() ? null : hosting,
                    "true".equalsIgnoreCase(q.get("includePrivate"))), q, v -> v);
        }
        if ((m = match("addons/([^/]+)/versions/build/([^/]+)", p)) != null) {
            String key = str(find("addons", "key", m.group(1)), "key");
            for (JSONObject version : versions(key, null, true)) {
                if (str(version, "buildNumber").equals(m.group(2))) {
                    return version;
                }
            }
            throw notFound(path);
        }
        if ((m = match("addons/([^/]+)/pricing/([^/]+)/([^/]+)", p)) != null) {
            String key = str(find("addons", "key", m.group(1)), "key");
            if (!m.group(2).matches("cloud|server") || !m.group(3).matches("live|pending")) {
                throw new Failure(400, "Pricing is cloud or server, live or pending");
            }
            Object pricing = ((Map<?, ?>) data.get("pricing")).get(key + "/" + m.group(2) + "/" + m.group(3));
            if (pricing == null) {
                throw notFound(path);
            }
            return pricing;
        }
        throw notFound(path);
    }

    private Object reporting(HttpExchange exchange, String vendorId, boolean licenses, Map<String, String> q) {
        // Any user listed in the data file passes for every vendor id here, whereas the real
        // reporting service answers only users who hold access to the vendor in the path.
        checkUser(exchange);
        String id = str(find("vendors", "id", vendorId), "id");
        String lastUpdated = q.getOrDefault("lastUpdated", "");
        if (!lastUpdated.isEmpty()) {
            try {
                LocalDate.parse(lastUpdated);
            } catch (DateTimeParseException e) {
                throw new Failure(400, "lastUpdated must be yyyy-MM-dd");
            }
        }
        String hosting = q.getOrDefault("hosting", "").replace(" ", "").toLowerCase();
        String text = q.getOrDefault("text", "").toLowerCase();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject entry : list(licenses ? "licenses" : "transactions")) {
            JSONObject json = licenses ? entry : transaction(entry);
            String contact = licenses ? "contactDetails" : "customerDetails";
            String searched = String.join("\n", str(json, "licenseId"), str(json, "addonLicenseId"), str(json, "transactionId"),
                    str(json, contact, "company"), str(json, contact, "technicalContact", "name"), str(json, contact, "technicalContact", "email"),
                    str(json, contact, "billingContact", "name"), str(json, contact, "billingContact", "email")).toLowerCase();
            String entryHosting = (licenses ? str(json, "hosting") : str(json, "purchaseDetails", "hosting")).replace(" ", "").toLowerCase();
            if (str(find("addons", "key", str(json, "addonKey")), "vendorId").equals(id)
                    && str(json, "lastUpdated").compareTo(lastUpdated) >= 0
                    && (hosting.isEmpty() || hosting.equals(entryHosting)) && searched.contains(text)) {
                found.add(json);
            }
        }
        return obj(licenses ? "licenses" : "transactions", page(found, q));
    }

    // A transaction's app, customer and partner are those of its license
    private JSONObject transaction(JSONObject entry) {
        JSONObject license = find("licenses", "licenseId", str(entry, "licenseId"));
        JSONObject out = new JSONObject(entry);
        out.put("addonLicenseId", license.get("addonLicenseId"));
        out.put("addonKey", license.get("addonKey"));
        out.put("addonName", license.get("addonName"));
        out.put("customerDetails", license.get("contactDetails"));
        if (license.get("partnerDetails") != null) {
            out.put("partnerDetails", license.get("partnerDetails"));
        }
        return out;
    }

    private void checkUser(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.regionMatches(true, 0, "Basic ", 0, 6)) {
            String pair;
            try {
                pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                pair = "";
            }
            for (JSONObject user : list("users")) {
                if (pair.equals(str(user, "name") + ":" + str(user, "password"))) {
                    return;
                }
            }
        }
        throw new Failure(401, "Reporting needs the credentials of a vendor user");
    }

    private Object search(String body) {
        Object request;
        try {
            request = new JSONParser().parse(body);
        } catch (ParseException e) {
            throw new Failure(400, "The body is not JSON: " + e);
        }
        if (!(request instanceof Map) || !(((Map<?, ?>) request).get("requests") instanceof List)) {
            throw new Failure(400, "The body needs a requests list");
        }
        List<Object> results = new ArrayList<>();
        for (Object entry : (List<?>) ((Map<?, ?>) request).get("requests")) {
            String index = str(entry, "indexName");
            if (!index.equals(INDEX) && !index.startsWith(INDEX + "_desc_")) {
                throw new Failure(404, "Index " + index + " does not exist");
            }
            Map<String, String> params = parameters(str(entry, "params"));
            String text = params.getOrDefault("query", "").toLowerCase();
            Object filters;
            try {
                filters = new JSONParser().parse(params.getOrDefault("facetFilters", "[]"));
            } catch (ParseException e) {
                throw new Failure(400, "facetFilters is not JSON: " + e);
            }
            if (!(filters instanceof List)) {
                throw new Failure(400, "facetFilters must be a list");
            }
            List<JSONObject> hits = filter(list("search"), r -> (str(r, "name") + "\n" + str(r, "addonKey") + "\n" + str(r, "tagLine")).toLowerCase().contains(text)
                    && ((List<?>) filters).stream().allMatch(f -> holds(r, f)));
            if (!index.equals(INDEX)) {
                String attribute = index.substring((INDEX + "_desc_").length());
                hits.sort((a, b) -> compare(b.get(attribute), a.get(attribute)));
            }
            int pageNumber = number(params, "page", 0);
            int perPage = number(params, "hitsPerPage", 20);
            int from = (int) Math.min(hits.size(), (long) pageNumber * perPage);
            List<Object> shown = hits.subList(from, (int) Math.min(hits.size(), (long) from + perPage)).stream()
                    .map(r -> obj("addonKey", r.get("addonKey"), "name", r.get("name"))).collect(Collectors.toList());
            results.add(obj("hits", shown, "nbHits", hits.size(), "page", pageNumber, "hitsPerPage", perPage));
        }
        return obj("results", results);
    }

    // A list holds when it is empty or one of its elements holds; "attribute:value" when the record's
    // value, or one element of its list value, is that value
    private static boolean holds(JSONObject record, Object filter) {
        if (filter instanceof List) {
            List<?> any = (List<?>) filter;
            return any.isEmpty() || any.stream().anyMatch(f -> holds(record, f));
        }
        String text = String.valueOf(filter);
        int colon = text.indexOf(':');
        if (colon < 0) {
            throw new Failure(400, "Facet filter " + text + " is not attribute:value");
        }
        // A value with a leading minus is compared as literal text here, whereas the real search
        // service reads attribute:-value as excluding that value.
        Object value = record.get(text.substring(0, colon));
        String wanted = text.substring(colon + 1);
        if (value instanceof List) {
            return ((List<?>) value).stream().anyMatch(v -> String.valueOf(v).equals(wanted));
        }
        return value != null && value.toString().equals(wanted);
    }

    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return a == null ? (b == null ? 0 : -1) : b == null ? 1 : a.toString().compareTo(b.toString());
    }

    private JSONObject addon(String key, boolean archived) {
        JSONObject addon = find("addons", "key", key);
        if (isArchived(addon) != archived) {
            throw notFound((archived ? "archived " : "") + "app " + key);
        }
        return addon;
    }

    private static boolean isArchived(JSONObject addon) {
        return Boolean.TRUE.equals(addon.get("archived"));
    }

    // The app as the data holds it, with links, vendor, images and optionally its newest version
    private JSONObject addonJson(JSONObject addon, boolean withVersion) {
        String key = str(addon, "key");
        JSONObject vendor = find("vendors", "id", str(addon, "vendorId"));
        JSONObject out = new JSONObject(addon);
        out.remove("vendorId");
        out.remove("archived");
        out.put("_links", obj("self", href("/rest/2/addons/" + (isArchived(addon) ? "archived/" : "") + key),
                "alternate", href("/plugins/" + key + "/overview")));
        JSONObject embedded = new JSONObject((Map<?, ?>) addon.get("_embedded"));
        embedded.put("vendor", obj("name", vendor.get("name"), "_links", obj("self", href("/rest/2/vendors/" + vendor.get("id")))));
        String files = "/files/" + key + "/";
        embedded.put("logo", obj("_links", obj("image", href(files + "logo.png"), "smallImage", href(files + "logo-small.png"),
                "highRes", href(files + "logo-large.png"), "smallHighResImage", href(files + "logo-small-large.png"))));
        embedded.put("banner", obj("_links", obj("image", href(files + "banner.png"), "unscaled", href(files + "banner-full.png"),
                "highRes", href(files + "banner-large.png"))));
        if (withVersion) {
            // the newest version that is not private, else the newest
            List<JSONObject> versions = versions(key, null, true);
            versions.stream().filter(v -> !"private".equals(v.get("status"))).findFirst()
                    .or(() -> versions.stream().findFirst()).ifPresent(v -> embedded.put("version", v));
        }
        out.put("_embedded", embedded);
        return out;
    }

    private JSONObject vendorJson(JSONObject vendor) {
        JSONObject out = new JSONObject(vendor);
        out.put("_links", obj("self", href("/rest/2/vendors/" + vendor.get("id"))));
        return out;
    }

    // Versions of an app, newest build first
    private List<JSONObject> versions(String key, String hosting, boolean includePrivate) {
        String flag = hosting == null ? null : DEPLOYMENT.get(hosting.toLowerCase());
        if (hosting != null && flag == null) {
            throw new Failure(400, "hosting must be server, cloud or datacenter");
        }
        List<JSONObject> versions = filter((List<JSONObject>) ((JSONObject) data.get("versions")).getOrDefault(key, List.of()),
                v -> (includePrivate || !"private".equals(v.get("status"))) && (flag == null || "true".equals(str(v, "deployment", flag))));
        versions.sort(Comparator.comparingLong((JSONObject v) -> ((Number) v.get("buildNumber")).longValue()).reversed());
        return versions;
    }

    private List<JSONObject> list(String name) {
        return (List<JSONObject>) data.get(name);
    }

    private JSONObject find(String listName, String field, String value) {
        for (JSONObject entry : list(listName)) {
            if (str(entry, field).equals(value)) {
                return entry;
            }
        }
        throw notFound(listName.replaceAll("s$", "") + " " + value);
    }

    private static List<JSONObject> filter(List<JSONObject> all, Predicate<JSONObject> test) {
        return all.stream().filter(test).collect(Collectors.toList());
    }

    private static <T> List<T> page(List<T> all, Map<String, String> q) {
        int from = Math.min(all.size(), number(q, "offset", 0));
        return all.subList(from, (int) Math.min(all.size(), (long) from + number(q, "limit", 10)));
    }

    private static JSONObject counted(String name, List<JSONObject> all, Map<String, String> q, Function<JSONObject, Object> shape) {
        return obj("count", all.size(), "_embedded", obj(name, page(all, q).stream().map(shape).collect(Collectors.toList())));
    }

    private static int number(Map<String, String> q, String name, int defaultValue) {
        String value = q.get(name);
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }
        try {
            int number = Integer.parseInt(value);
            if (number >= 0) {
                return number;
            }
        } catch (NumberFormatException e) {
            // answered below
        }
        throw new Failure(400, name + " must be a whole number of 0 or more");
    }

    private static Map<String, String> parameters(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            try {
                for (String pair : raw.split("&")) {
                    int equals = pair.indexOf('=');
                    map.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8),
                            equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            } catch (IllegalArgumentException e) {
                throw new Failure(400, "Bad parameters: " + e.getMessage());
            }
        }
        return map;
    }

    private static Matcher match(String regex, String path) {
        Matcher matcher = Pattern.compile(regex).matcher(path);
        return matcher.matches() ? matcher : null;
    }

    // The value at the path as text, "" when missing
    private static String str(Object json, String... path) {
        Object value = json;
        for (String key : path) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        }
        return value == null ? "" : value.toString();
    }

    private static JSONObject obj(Object... pairs) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            json.put(pairs[i], pairs[i + 1]);
        }
        return json;
    }

    private static JSONObject href(String url) {
        return obj("href", url);
    }

    private static Failure notFound(String what) {
        return new Failure(404, "Not found: " + what);
    }
}
