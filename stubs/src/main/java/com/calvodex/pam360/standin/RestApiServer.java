package com.calvodex.pam360.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the privileged-access server's REST API, which the SDK in 002_sdk talks to. The
 * real server can't be had here; this one answers the requests the SDK makes over HTTPS, keeps
 * everything in memory and answers only from what it was sent: registration tokens and the first
 * administrator's auth token come from its start arguments, everything else is created, read,
 * changed and deleted by the calls.
 *
 * Start: {@code RestApiServer <port> <adminAuthToken> <registrationToken>...}
 */
public final class RestApiServer {

    private static final Logger logger = Logger.getLogger(RestApiServer.class.getName());

    private static final String KEYSTORE = "/localhost.p12";
    private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();
    private static final String API = "restapi/json/v1/";

    private static final int INVALID = 4000;
    private static final int NOT_ALLOWED = 4003;
    private static final int NOT_FOUND = 4004;

    /** Policy name, minimum length, and whether it needs letters and digits, mixed case, a special character. */
    private static final Object[][] POLICIES = {
            {"Low", 4, false, false, false},
            {"Medium", 8, true, false, false},
            {"Strong", 12, true, true, true}};
    private static final String SPECIALS = "!@#$%^&*-_=+";
    private static final List<String> RESOURCE_TYPES = Arrays.asList("Windows", "WindowsDomain", "Linux",
            "MS SQL server", "Oracle DB server", "MySQL server", "Cisco IOS", "Web Site Accounts", "File Store",
            "Key Store", "Generic Keys");

    private final HttpsServer server;
    private final Set<String> registrationTokens;
    private final SecureRandom random = new SecureRandom();
    private final List<Route> routes = new ArrayList<>();

    /** Registered clients by the content handed out to them. */
    private final Map<String, JSONObject> clients = new HashMap<>();
    /** Bearer tokens handed out by the token exchange, to the id of the user they act for. */
    private final Map<String, Long> bearers = new HashMap<>();
    private final Map<Long, JSONObject> users = new LinkedHashMap<>();
    private final Map<Long, JSONObject> userGroups = new LinkedHashMap<>();
    private final Map<Long, JSONObject> resources = new LinkedHashMap<>();
    private final Map<Long, JSONObject> accounts = new LinkedHashMap<>();
    private final Map<Long, JSONObject> resourceGroups = new LinkedHashMap<>();
    private final List<JSONObject> requests = new ArrayList<>();
    private final List<JSONObject> audits = new ArrayList<>();
    private long nextId = 1;

    private RestApiServer(int port, String adminAuthToken, List<String> registrationTokens) throws Exception {
        this.registrationTokens = new HashSet<>(registrationTokens);
        JSONObject admin = new JSONObject().put("USERID", nextId++).put("USERNAME", "admin")
                .put("FIRSTNAME", "Administrator").put("LASTNAME", "").put("ROLE", "Administrator")
                .put("AUTHTOKEN", adminAuthToken).put("LOCKED", false).put("GROUPS", new JSONArray());
        users.put(admin.getLong("USERID"), admin);
        registerRoutes();

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = RestApiServer.class.getResourceAsStream(KEYSTORE)) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
    }

    /**
     * Starts a stand-in on the given port (0 picks a free one).
     */
    public static RestApiServer start(int port, String adminAuthToken, String... registrationTokens) throws Exception {
        RestApiServer api = new RestApiServer(port, adminAuthToken, Arrays.asList(registrationTokens));
        api.server.start();
        return api;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: RestApiServer <port> <adminAuthToken> <registrationToken>...");
            System.exit(2);
        }
        RestApiServer api = start(Integer.parseInt(args[0]), args[1], Arrays.copyOfRange(args, 2, args.length));
        System.out.println("REST API stand-in listening on https://localhost:" + api.getPort() + "/");
    }

    // ---------------------------------------------------------------- transport

    private interface Handler {
        Object handle(Call call) throws Refusal;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.handler = handler;
        }
    }

    /** A refused call: answered as a failed reply with this message and status code. */
    private static final class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A successful reply's message and details. */
    private static final class Done {
        final String message;
        final Object details;

        Done(String message, Object details) {
            this.message = message;
            this.details = details;
        }
    }

    /** One request as the handlers see it. */
    private static final class Call {
        JSONObject user;
        Matcher path;
        Map<String, String> query;
        Map<String, String> form;
        JSONObject input;
        String ip;
        String clientType;

        long id(int group) {
            return Long.parseLong(path.group(group));
        }

        String param(String name) throws Refusal {
            String value = query.containsKey(name) ? query.get(name) : form.get(name);
            if (value == null || value.trim().isEmpty()) {
                throw new Refusal(INVALID, name + " is required");
            }
            return value;
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
            Map<String, String> form;
            // A form is read in the charset its content type names, and in ISO-8859-1 without one.
            String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            Charset charset = contentType.toUpperCase(Locale.ROOT).contains("CHARSET=UTF-8") ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1;
            try (InputStream in = exchange.getRequestBody()) {
                form = parse(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1), charset);
            }
            if (!path.startsWith(API)) {
                throw new Refusal(NOT_FOUND, "Unknown path " + path);
            }
            path = path.substring(API.length());
            Object reply;
            if (path.equals("sdk/register")) {
                reply = register(form);
            } else if (path.equals("sdk/updateConfiguration")) {
                reply = updateConfiguration(form);
            } else if (path.equals("sdk/auth/accesstoken")) {
                try {
                    reply = accessToken(form, exchange.getRequestHeaders().getFirst("USER_TOKEN"));
                } catch (Refusal refusal) {
                    status = 401;
                    throw refusal;
                }
            } else {
                reply = dispatch(exchange, path, query, form);
            }
            body = reply instanceof Done ? envelope((Done) reply).toString() : String.valueOf(reply);
        } catch (Refusal refusal) {
            body = failure(refusal).toString();
        } catch (JSONException | NumberFormatException e) {
            body = failure(new Refusal(INVALID, "Invalid input: " + e.getMessage())).toString();
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE, "REST stand-in failed", e);
            status = 500;
            body = failure(new Refusal(50001, "Internal error: " + e)).toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (body.startsWith("{") ? "application/json" : "text/plain") + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object dispatch(HttpExchange exchange, String path, Map<String, String> query, Map<String, String> form) throws Refusal {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Long userId = authorization == null ? null : bearers.get(authorization.replaceFirst("^Bearer ", ""));
        if (userId == null || !users.containsKey(userId)) {
            throw new Refusal(NOT_ALLOWED, "Authorization failed: the request carries no valid access token");
        }
        for (Route route : routes) {
            Matcher matcher = route.path.matcher(path);
            if (route.method.equals(exchange.getRequestMethod()) && matcher.matches()) {
                Call call = new Call();
                call.user = users.get(userId);
                call.path = matcher;
                call.query = query;
                call.form = form;
                call.ip = exchange.getRemoteAddress().getAddress().getHostAddress();
                call.clientType = exchange.getRequestHeaders().getFirst("ClientType");
                String inputData = form.containsKey("INPUT_DATA") ? form.get("INPUT_DATA") : query.get("INPUT_DATA");
                JSONObject operation = inputData == null ? new JSONObject() : new JSONObject(inputData).optJSONObject("operation");
                call.input = operation == null ? new JSONObject()
                        : operation.has("Details") ? operation.getJSONObject("Details") : operation.optJSONObject("details");
                if (call.input == null) {
                    call.input = new JSONObject();
                }
                return route.handler.handle(call);
            }
        }
        throw new Refusal(NOT_FOUND, "No such API: " + exchange.getRequestMethod() + " " + path);
    }

    private static Map<String, String> parse(String text, java.nio.charset.Charset charset) {
        Map<String, String> values = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                values.put(URLDecoder.decode(key, charset), URLDecoder.decode(value, charset));
            }
        }
        return values;
    }

    private static JSONObject envelope(Done done) {
        JSONObject operation = new JSONObject()
                .put("result", new JSONObject().put("status", "Success").put("message", done.message));
        if (done.details != null) {
            operation.put("Details", done.details);
        }
        return new JSONObject().put("operation", operation);
    }

    private static JSONObject failure(Refusal refusal) {
        return new JSONObject().put("operation", new JSONObject().put("result", new JSONObject()
                .put("status", "Failed").put("message", refusal.getMessage()).put("statusCode", refusal.code)));
    }

    private String newToken() {
        return UUID.randomUUID().toString().toUpperCase(Locale.ROOT);
    }

    // ---------------------------------------------------------------- registration and tokens

    private JSONObject clientDetails(Map<String, String> form) throws Refusal {
        String details = form.get("CLIENT_DETAILS");
        if (details == null) {
            throw new Refusal(INVALID, "CLIENT_DETAILS is required");
        }
        return new JSONObject(details);
    }

    private Done register(Map<String, String> form) throws Refusal {
        JSONObject details = clientDetails(form);
        if (!registrationTokens.contains(details.optString("POLICY"))) {
            throw new Refusal(NOT_ALLOWED, "Invalid registration token");
        }
        String content = newToken() + newToken();
        clients.put(content, details);
        return new Done("Client registered successfully", new JSONObject().put("content", content));
    }

    private Done updateConfiguration(Map<String, String> form) throws Refusal {
        JSONObject details = clientDetails(form);
        String existing = new JSONObject(form.getOrDefault("EXISTING_CONFIG", "{}")).optString("CLIENT");
        JSONObject client = clients.get(existing);
        if (client == null) {
            throw new Refusal(NOT_FOUND, "The existing configuration is not known to this server");
        }
        if (!registrationTokens.contains(details.optString("POLICY"))) {
            throw new Refusal(NOT_ALLOWED, "Invalid registration token");
        }
        if (!details.has("CLIENTNAME") && client.has("CLIENTNAME")) {
            details.put("CLIENTNAME", client.get("CLIENTNAME"));
        }
        if (details.similar(client)) {
            return new Done("Configuration is up to date", new JSONObject().put("updateConfiguration", false));
        }
        clients.remove(existing);
        String content = newToken() + newToken();
        clients.put(content, details);
        return new Done("Configuration updated", new JSONObject().put("updateConfiguration", true).put("content", content));
    }

    private Done accessToken(Map<String, String> form, String userToken) throws Refusal {
        JSONObject client = clients.get(form.get("CLIENT_TOKEN"));
        JSONObject details = clientDetails(form);
        if (client == null || !"client_credentials".equals(form.get("GRANT_TYPE"))
                || !client.optString("PATH").equals(details.optString("PATH"))
                || !client.optString("MACHINE").equals(details.optString("MACHINE"))) {
            throw new Refusal(NOT_ALLOWED, "The client is not registered");
        }
        for (JSONObject user : users.values()) {
            if (userToken != null && userToken.equals(user.optString("AUTHTOKEN", null))) {
                if (user.getBoolean("LOCKED")) {
                    throw new Refusal(NOT_ALLOWED, "The user " + user.getString("USERNAME") + " is locked");
                }
                String token = newToken();
                bearers.put(token, user.getLong("USERID"));
                return new Done("Access token generated", new JSONObject().put("token", token));
            }
        }
        throw new Refusal(NOT_ALLOWED, "Invalid auth token");
    }

    // ---------------------------------------------------------------- routes

    private void registerRoutes() {
        String id = "(\\d+)";
        routes.add(new Route("GET", "resources", this::sharedResources));
        routes.add(new Route("POST", "resources", this::createResource));
        routes.add(new Route("GET", "resources/getResourceIdAccountId", this::resourceAndAccountId));
        routes.add(new Route("GET", "resources/resourcename/(.+)", this::resourceId));
        routes.add(new Route("GET", "resources/resourcetypes", this::resourceTypes));
        routes.add(new Route("PUT", "resources/" + id, this::editResource));
        routes.add(new Route("DELETE", "resources/" + id, this::deleteResource));
        routes.add(new Route("PUT", "resources/" + id + "/share", this::shareResource));
        routes.add(new Route("GET", "resources/" + id + "/associatedGroups", this::associatedGroups));
        routes.add(new Route("GET", "resources/" + id + "/accounts", this::accountsOfResource));
        routes.add(new Route("POST", "resources/" + id + "/accounts", this::createAccounts));
        routes.add(new Route("GET", "resources/" + id + "/accounts/" + id, this::accountDetails));
        routes.add(new Route("PUT", "resources/" + id + "/accounts/" + id, this::editAccount));
        routes.add(new Route("DELETE", "resources/" + id + "/accounts/" + id, this::deleteAccount));
        routes.add(new Route("PUT", "resources/" + id + "/accounts/" + id + "/share", this::shareAccount));
        routes.add(new Route("GET", "resources/" + id + "/accounts/" + id + "/password", this::retrievePassword));
        routes.add(new Route("PUT", "resources/" + id + "/accounts/" + id + "/password", this::changePassword));
        routes.add(new Route("GET", "resources/" + id + "/accounts/" + id + "/downloadfile", this::downloadFile));
        routes.add(new Route("GET", "passwords/generate", this::generatePassword));
        routes.add(new Route("GET", "passwords/policies", this::passwordPolicies));
        routes.add(new Route("POST", "passwords/validate", this::validatePassword));
        routes.add(new Route("POST", "resourcegroup", this::createResourceGroup));
        routes.add(new Route("GET", "resourcegroup", this::fetchResourceGroups));
        routes.add(new Route("DELETE", "resourcegroup", this::deleteResourceGroup));
        routes.add(new Route("GET", "resourcegroup/getResourceGroupId", this::resourceGroupId));
        routes.add(new Route("POST", "resourcegroup/" + id + "/(associateResources|disassociateResources)", this::associateResources));
        routes.add(new Route("POST", "user", this::createUser));
        routes.add(new Route("PUT", "user/" + id, this::editUser));
        routes.add(new Route("DELETE", "user/" + id, this::deleteUser));
        routes.add(new Route("DELETE", "user", this::deleteUser));
        routes.add(new Route("GET", "user/getUserId", this::userId));
        routes.add(new Route("PUT", "user/(lock|unlock|resetMFA)", this::lockUnlockResetMfa));
        routes.add(new Route("POST", "user/addUserToUserGroup", this::addUserToGroup));
        routes.add(new Route("GET", "user/getUserGroupId", this::userGroupId));
        routes.add(new Route("POST", "user/removeUserFromUserGroup", this::removeUsersFromGroups));
        routes.add(new Route("DELETE", "userGroup", this::deleteUserGroups));
        routes.add(new Route("PUT", "user/regenerateAuthtoken", this::regenerateAuthToken));
        routes.add(new Route("POST", "accounts/" + id + "/requestpassword", this::requestPassword));
        routes.add(new Route("GET", "accounts/passwordaccessrequests", this::passwordRequests));
        routes.add(new Route("POST", "accounts/" + id + "/requester/" + id + "/(approve|reject|checkin)", this::decideRequest));
        routes.add(new Route("POST", "accounts/" + id + "/checkout", this::checkOut));
        routes.add(new Route("POST", "accounts/" + id + "/checkin", this::checkIn));
        routes.add(new Route("GET", "audit", this::audit));
    }

    // ---------------------------------------------------------------- access rules

    private static boolean isAdmin(JSONObject user) {
        return user.optString("ROLE").contains("Administrator");
    }

    /**
     * Whether the resource or account is shared, with one of the access types, to the user or to
     * a user group the user is in.
     */
    private static boolean sharedWith(JSONObject user, JSONObject entity, Set<String> accessTypes) {
        if (accessTypes.contains(entity.getJSONObject("SHARES").optString(user.get("USERID").toString()))) {
            return true;
        }
        for (Object group : user.getJSONArray("GROUPS")) {
            if (accessTypes.contains(entity.getJSONObject("GROUPSHARES").optString(group.toString()))) {
                return true;
            }
        }
        return false;
    }

    private static final Set<String> ANY_ACCESS = new HashSet<>(Arrays.asList("view", "modify", "fullaccess"));
    private static final Set<String> MANAGE_ACCESS = new HashSet<>(Arrays.asList("modify", "fullaccess"));
    private static final Set<String> FULL_ACCESS = new HashSet<>(Arrays.asList("fullaccess"));

    private static boolean owns(JSONObject user, JSONObject entity) {
        return isAdmin(user) || entity.getLong("OWNERID") == user.getLong("USERID");
    }

    private boolean reaches(JSONObject user, JSONObject account, Set<String> accessTypes) {
        JSONObject resource = resources.get(account.getLong("RESOURCEID"));
        return owns(user, resource)
                || sharedWith(user, resource, accessTypes)
                || sharedWith(user, account, accessTypes);
    }

    private boolean sees(JSONObject user, JSONObject resource) {
        if (owns(user, resource) || sharedWith(user, resource, ANY_ACCESS)) {
            return true;
        }
        for (JSONObject account : accountsOf(resource)) {
            if (reaches(user, account, ANY_ACCESS)) {
                return true;
            }
        }
        return false;
    }

    private static void requireAdmin(Call call) throws Refusal {
        if (!isAdmin(call.user)) {
            throw new Refusal(NOT_ALLOWED, "Only administrators may do this");
        }
    }

    private JSONObject resource(Call call, long resourceId) throws Refusal {
        JSONObject resource = resources.get(resourceId);
        if (resource == null || !sees(call.user, resource)) {
            throw new Refusal(NOT_FOUND, "Resource " + resourceId + " does not exist or is not shared to you");
        }
        return resource;
    }

    private JSONObject account(Call call, long resourceId, long accountId, Set<String> accessTypes) throws Refusal {
        JSONObject account = accounts.get(accountId);
        if (account == null || account.getLong("RESOURCEID") != resourceId || !reaches(call.user, account, ANY_ACCESS)) {
            throw new Refusal(NOT_FOUND, "Account " + accountId + " does not exist or is not shared to you");
        }
        if (!reaches(call.user, account, accessTypes)) {
            throw new Refusal(NOT_ALLOWED, "Your access to account " + account.getString("ACCOUNTNAME") + " does not allow this");
        }
        return account;
    }

    private List<JSONObject> accountsOf(JSONObject resource) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject account : accounts.values()) {
            if (account.getLong("RESOURCEID") == resource.getLong("RESOURCEID")) {
                list.add(account);
            }
        }
        return list;
    }

    private JSONObject resourceNamed(String name) {
        for (JSONObject resource : resources.values()) {
            if (resource.getString("RESOURCENAME").equalsIgnoreCase(name)) {
                return resource;
            }
        }
        return null;
    }

    private JSONObject findUser(String name) {
        for (JSONObject user : users.values()) {
            if (user.getString("USERNAME").equalsIgnoreCase(name)) {
                return user;
            }
        }
        return null;
    }

    private JSONObject userNamed(String name) throws Refusal {
        JSONObject user = findUser(name);
        if (user == null) {
            throw new Refusal(NOT_FOUND, "User " + name + " does not exist");
        }
        return user;
    }

    private JSONObject userGroupNamed(String name) throws Refusal {
        for (JSONObject group : userGroups.values()) {
            if (group.getString("USERGROUPNAME").equalsIgnoreCase(name)) {
                return group;
            }
        }
        throw new Refusal(NOT_FOUND, "User group " + name + " does not exist");
    }

    // ---------------------------------------------------------------- audit

    private void audit(Call call, String type, String operation, JSONObject entry) {
        long now = System.currentTimeMillis();
        entry.put("Audit ID", String.valueOf(audits.size() + 1))
                .put("Operation Type", operation)
                .put("Operated by", call.user.getString("USERNAME"))
                .put("User's Full Name", (call.user.optString("FIRSTNAME") + " " + call.user.optString("LASTNAME")).trim())
                .put("IP Address", call.ip)
                .put("Time Stamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now)))
                .put("Client Type", call.clientType)
                .put("TYPE", type)
                .put("TIME", now);
        audits.add(entry);
    }

    private void auditResource(Call call, String operation, JSONObject resource, JSONObject account, String reason) {
        JSONObject entry = new JSONObject().put("Resource ID", resource.get("RESOURCEID").toString())
                .put("Resource Name", resource.getString("RESOURCENAME"))
                .put("Reason", reason == null ? "" : reason);
        if (account != null) {
            entry.put("User Account ID", account.get("ACCOUNTID").toString()).put("User Account", account.getString("ACCOUNTNAME"));
        }
        if (call.input.has("TICKETID")) {
            entry.put("Ticket ID", call.input.get("TICKETID").toString());
        }
        audit(call, "Resource", operation, entry);
    }

    private void auditUser(Call call, String operation, String userName) {
        audit(call, "User", operation, new JSONObject().put("User Name", userName));
    }

    private Object audit(Call call) throws Refusal {
        requireAdmin(call);
        String type = call.query.get("AUDITTYPE");
        String duration = call.param("DURATION");
        LocalDate today = LocalDate.now();
        LocalDate from = "YESTERDAY".equals(duration) ? today.minusDays(1)
                : "LAST_7_DAYS".equals(duration) ? today.minusDays(6) : today;
        LocalDate to = "YESTERDAY".equals(duration) ? today : today.plusDays(1);
        if (!Arrays.asList("TODAY", "YESTERDAY", "LAST_7_DAYS").contains(duration)) {
            throw new Refusal(INVALID, "Unknown DURATION " + duration);
        }
        long start = Long.parseLong(call.query.getOrDefault("STARTTIME", "0"));
        long end = Long.parseLong(call.query.getOrDefault("ENDTIME", String.valueOf(Long.MAX_VALUE)));
        JSONArray entries = new JSONArray();
        for (int i = audits.size() - 1; i >= 0; i--) {
            JSONObject entry = audits.get(i);
            LocalDate day = new Date(entry.getLong("TIME")).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            if ((type == null || type.equals(entry.getString("TYPE")))
                    && !day.isBefore(from) && day.isBefore(to)
                    && entry.getLong("TIME") >= start && entry.getLong("TIME") <= end
                    && (!call.query.containsKey("DATE") || day.toString().equals(call.query.get("DATE")))
                    && (!call.query.containsKey("AUDITID") || entry.getString("Audit ID").equals(call.query.get("AUDITID")))) {
                JSONObject copy = new JSONObject(entry.toMap());
                copy.remove("TYPE");
                copy.remove("TIME");
                entries.put(copy);
            }
        }
        return new Done("Audit details fetched", page(entries, call.query.getOrDefault("STARTINDEX", "0"), call.query.get("LIMIT")));
    }

    private static JSONArray page(JSONArray all, String startIndex, String limit) {
        int start = Integer.parseInt(startIndex);
        int end = limit == null || Integer.parseInt(limit) <= 0 ? all.length() : Math.min(all.length(), start + Integer.parseInt(limit));
        JSONArray page = new JSONArray();
        for (int i = start; i < end; i++) {
            page.put(all.get(i));
        }
        return page;
    }

    // ---------------------------------------------------------------- passwords

    private static Object[] policy(String name) throws Refusal {
        for (Object[] policy : POLICIES) {
            if (policy[0].equals(name) || String.valueOf(Arrays.asList(POLICIES).indexOf(policy) + 1).equals(name)) {
                return policy;
            }
        }
        throw new Refusal(NOT_FOUND, "Password policy " + name + " does not exist");
    }

    /**
     * Returns why the password breaks the policy, or null when it keeps it.
     */
    private static String breaks(String password, Object[] policy) {
        if (password.length() < (Integer) policy[1]) {
            return "Password must have at least " + policy[1] + " characters";
        }
        boolean letter = password.chars().anyMatch(Character::isLetter);
        boolean digit = password.chars().anyMatch(Character::isDigit);
        if ((Boolean) policy[2] && !(letter && digit)) {
            return "Password must contain letters and digits";
        }
        if ((Boolean) policy[3] && !(password.chars().anyMatch(Character::isUpperCase) && password.chars().anyMatch(Character::isLowerCase))) {
            return "Password must mix upper and lower case";
        }
        if ((Boolean) policy[4] && password.chars().noneMatch(c -> SPECIALS.indexOf(c) >= 0)) {
            return "Password must contain one of " + SPECIALS;
        }
        return null;
    }

    private String generate(Object[] policy) {
        String lower = "abcdefghijkmnopqrstuvwxyz";
        String upper = "ABCDEFGHJKLMNPQRSTUVWXYZ";
        String digits = "23456789";
        StringBuilder password = new StringBuilder();
        while (password.length() < (Integer) policy[1] || breaks(password.toString(), policy) != null) {
            String pool = (password.length() % 4 == 0) ? lower : (password.length() % 4 == 1) ? upper
                    : (password.length() % 4 == 2) ? digits : SPECIALS;
            password.append(pool.charAt(random.nextInt(pool.length())));
        }
        return password.toString();
    }

    private void checkPassword(String password, String policyName) throws Refusal {
        String reason = breaks(password, policy(policyName));
        if (reason != null) {
            throw new Refusal(INVALID, reason + " (policy " + policyName + ")");
        }
    }

    private Object generatePassword(Call call) throws Refusal {
        return new Done("Password generated", new JSONObject().put("PASSWORD", generate(policy(call.input.optString("POLICY")))));
    }

    private Object passwordPolicies(Call call) {
        JSONArray list = new JSONArray();
        for (int i = 0; i < POLICIES.length; i++) {
            list.put(new JSONObject().put("POLICYID", i + 1).put("POLICYNAME", POLICIES[i][0]).put("MINLENGTH", POLICIES[i][1])
                    .put("ALPHANUMERIC", POLICIES[i][2]).put("MIXEDCASE", POLICIES[i][3]).put("SPECIALCHARACTER", POLICIES[i][4]));
        }
        return new Done("Password policies fetched", new JSONObject().put("POLICIES", list));
    }

    private Object validatePassword(Call call) throws Refusal {
        String name = call.input.has("passwordPolicy") ? call.input.getString("passwordPolicy")
                : call.input.has("passwordPolicyId") ? call.input.get("passwordPolicyId").toString() : "Low";
        checkPassword(call.input.getString("password"), (String) policy(name)[0]);
        return new Done("Password conforms to the policy", null);
    }

    // ---------------------------------------------------------------- resources

    private static void copyCustomFields(JSONObject input, String key, JSONObject into) {
        JSONArray fields = input.optJSONArray(key);
        if (fields != null) {
            for (Object field : fields) {
                JSONObject f = (JSONObject) field;
                into.put(f.getString("CUSTOMLABEL"), f.optString("CUSTOMVALUE"));
            }
        }
    }

    private static final String[] RESOURCE_FIELDS = {"RESOURCETYPE", "DNSNAME", "DOMAINNAME", "RESOURCEURL",
            "RESOURCEPASSWORDPOLICY", "LOCATION", "DEPARTMENT", "RESOURCEDESCRIPTION", "NOTES"};

    private JSONObject newAccount(Call call, JSONObject resource, JSONObject input) throws Refusal {
        String name = input.optString("ACCOUNTNAME").trim();
        if (name.isEmpty()) {
            throw new Refusal(INVALID, "ACCOUNTNAME is required");
        }
        for (JSONObject other : accountsOf(resource)) {
            if (other.getString("ACCOUNTNAME").equalsIgnoreCase(name)) {
                throw new Refusal(INVALID, "Account " + name + " already exists in " + resource.getString("RESOURCENAME"));
            }
        }
        String policy = input.optString("ACCOUNTPASSWORDPOLICY", resource.getString("RESOURCEPASSWORDPOLICY"));
        String password = input.has("PASSWORD") ? input.getString("PASSWORD") : generate(policy(policy));
        checkPassword(password, policy);
        JSONObject account = new JSONObject().put("ACCOUNTID", nextId++).put("RESOURCEID", resource.getLong("RESOURCEID"))
                .put("ACCOUNTNAME", name).put("PASSWORD", password).put("POLICY", policy)
                .put("NOTES", input.optString("NOTES")).put("DESCRIPTION", input.optString("NOTES"))
                .put("CUSTOM", new JSONObject()).put("SHARES", new JSONObject()).put("GROUPSHARES", new JSONObject())
                .put("MODIFIED", new Date().toString()).put("ACCESSED", "");
        copyCustomFields(input, "ACCOUNTCUSTOMFIELD", account.getJSONObject("CUSTOM"));
        accounts.put(account.getLong("ACCOUNTID"), account);
        auditResource(call, "Account Added", resource, account, null);
        return account;
    }

    private Object createResource(Call call) throws Refusal {
        JSONObject in = call.input;
        String name = in.optString("RESOURCENAME").trim();
        if (name.isEmpty()) {
            throw new Refusal(INVALID, "RESOURCENAME is required");
        }
        if (resourceNamed(name) != null) {
            throw new Refusal(INVALID, "Resource " + name + " already exists");
        }
        JSONObject owner = in.has("OWNERNAME") ? userNamed(in.getString("OWNERNAME")) : call.user;
        JSONObject resource = new JSONObject().put("RESOURCEID", nextId++).put("RESOURCENAME", name)
                .put("OWNERID", owner.getLong("USERID")).put("RESOURCETYPE", "Generic Keys").put("RESOURCEPASSWORDPOLICY", "Low")
                .put("CUSTOM", new JSONObject()).put("SHARES", new JSONObject()).put("GROUPSHARES", new JSONObject());
        for (String field : RESOURCE_FIELDS) {
            if (in.has(field)) {
                resource.put(field, in.getString(field));
            }
        }
        policy(resource.getString("RESOURCEPASSWORDPOLICY"));
        copyCustomFields(in, "RESOURCECUSTOMFIELD", resource.getJSONObject("CUSTOM"));
        resources.put(resource.getLong("RESOURCEID"), resource);
        try {
            newAccount(call, resource, in);
        } catch (Refusal refusal) {
            resources.remove(resource.getLong("RESOURCEID"));
            throw refusal;
        }
        auditResource(call, "Resource Added", resource, null, null);
        String message = "Resource " + name + " has been added successfully";
        if (in.has("RESOURCEGROUPNAME")) {
            JSONObject group = groupNamed(in.getString("RESOURCEGROUPNAME"), owner.getLong("USERID"));
            if (group == null || !"STATIC".equals(group.getString("GROUPTYPE"))) {
                message += ", adding it to resource group " + in.getString("RESOURCEGROUPNAME") + " FAILED: no such static group";
            } else {
                group.getJSONArray("RESOURCEIDS").put(resource.getLong("RESOURCEID"));
            }
        }
        return new Done(message, new JSONObject().put("RESOURCEID", resource.get("RESOURCEID").toString()));
    }

    private Object editResource(Call call) throws Refusal {
        JSONObject resource = resource(call, call.id(1));
        if (!owns(call.user, resource) && !sharedWith(call.user, resource, MANAGE_ACCESS)) {
            throw new Refusal(NOT_ALLOWED, "You may not modify resource " + resource.getString("RESOURCENAME"));
        }
        String name = call.input.optString("RESOURCENAME").trim();
        JSONObject other = resourceNamed(name);
        if (name.isEmpty() || (other != null && other != resource)) {
            throw new Refusal(INVALID, "Resource name " + name + " is empty or taken");
        }
        if (call.input.has("RESOURCEPASSWORDPOLICY")) {
            policy(call.input.getString("RESOURCEPASSWORDPOLICY"));
        }
        resource.put("RESOURCENAME", name);
        for (String field : RESOURCE_FIELDS) {
            if (call.input.has(field)) {
                resource.put(field, call.input.getString(field));
            }
        }
        copyCustomFields(call.input, "RESOURCECUSTOMFIELD", resource.getJSONObject("CUSTOM"));
        auditResource(call, "Resource Modified", resource, null, null);
        return new Done("Resource " + name + " has been modified successfully", null);
    }

    private Object deleteResource(Call call) throws Refusal {
        JSONObject resource = resource(call, call.id(1));
        if (!owns(call.user, resource)) {
            throw new Refusal(NOT_ALLOWED, "Only the owner may delete resource " + resource.getString("RESOURCENAME"));
        }
        resources.remove(resource.getLong("RESOURCEID"));
        accounts.values().removeIf(account -> account.getLong("RESOURCEID") == resource.getLong("RESOURCEID"));
        for (JSONObject group : resourceGroups.values()) {
            remove(group.getJSONArray("RESOURCEIDS"), resource.getLong("RESOURCEID"));
        }
        auditResource(call, "Resource Deleted", resource, null, null);
        return new Done("Resource " + resource.getString("RESOURCENAME") + " has been deleted successfully", null);
    }

    private static boolean remove(JSONArray ids, long id) {
        for (int i = 0; i < ids.length(); i++) {
            if (ids.getLong(i) == id) {
                ids.remove(i);
                return true;
            }
        }
        return false;
    }

    private Object sharedResources(Call call) {
        JSONArray list = new JSONArray();
        for (JSONObject resource : resources.values()) {
            if (sees(call.user, resource)) {
                list.put(new JSONObject().put("RESOURCE NAME", resource.getString("RESOURCENAME"))
                        .put("RESOURCE DESCRIPTION", resource.optString("RESOURCEDESCRIPTION"))
                        .put("RESOURCE ID", resource.getLong("RESOURCEID"))
                        .put("RESOURCE TYPE", resource.getString("RESOURCETYPE"))
                        .put("NOOFACCOUNTS", accountsOf(resource).size())
                        .put("DNS NAME", resource.optString("DNSNAME")));
            }
        }
        return new Done("Resources fetched successfully", list);
    }

    private Object resourceAndAccountId(Call call) throws Refusal {
        JSONObject resource = resourceNamed(call.param("RESOURCENAME"));
        if (resource == null || !sees(call.user, resource)) {
            throw new Refusal(NOT_FOUND, "Resource " + call.param("RESOURCENAME") + " does not exist or is not shared to you");
        }
        for (JSONObject account : accountsOf(resource)) {
            if (account.getString("ACCOUNTNAME").equalsIgnoreCase(call.param("ACCOUNTNAME")) && reaches(call.user, account, ANY_ACCESS)) {
                return new Done("Resource and account IDs fetched",
                        new JSONObject().put("RESOURCEID", resource.getLong("RESOURCEID")).put("ACCOUNTID", account.getLong("ACCOUNTID")));
            }
        }
        throw new Refusal(NOT_FOUND, "Account " + call.param("ACCOUNTNAME") + " does not exist in " + resource.getString("RESOURCENAME"));
    }

    private Object resourceId(Call call) throws Refusal {
        JSONObject resource = resourceNamed(call.path.group(1));
        if (resource == null || !sees(call.user, resource)) {
            throw new Refusal(NOT_FOUND, "Resource " + call.path.group(1) + " does not exist or is not shared to you");
        }
        return new Done("Resource ID fetched", new JSONObject().put("RESOURCEID", resource.getLong("RESOURCEID")));
    }

    private Object resourceTypes(Call call) {
        Set<String> types = new HashSet<>(RESOURCE_TYPES);
        for (JSONObject resource : resources.values()) {
            types.add(resource.getString("RESOURCETYPE"));
        }
        JSONArray matching = new JSONArray();
        JSONArray words = call.input.optJSONArray("RESOURCETYPE_CONTAINING");
        for (String type : types) {
            for (int i = 0; words != null && i < words.length(); i++) {
                if (type.toLowerCase(Locale.ROOT).contains(words.getString(i).toLowerCase(Locale.ROOT))) {
                    matching.put(type);
                    break;
                }
            }
        }
        return new Done("Resource types fetched", new JSONObject().put("RESOURCETYPES", matching));
    }

    private Object share(Call call, JSONObject entity, String what) throws Refusal {
        String access = call.input.optString("ACCESSTYPE");
        if (!Arrays.asList("view", "modify", "fullaccess", "revoke").contains(access)) {
            throw new Refusal(INVALID, "Unknown ACCESSTYPE " + access);
        }
        JSONObject shares;
        String grantee;
        if (call.input.has("USERID")) {
            grantee = String.valueOf(call.input.getLong("USERID"));
            if (!users.containsKey(call.input.getLong("USERID"))) {
                throw new Refusal(NOT_FOUND, "User " + grantee + " does not exist");
            }
            shares = entity.getJSONObject("SHARES");
        } else {
            grantee = String.valueOf(call.input.getLong("USERGROUPID"));
            if (!userGroups.containsKey(call.input.getLong("USERGROUPID"))) {
                throw new Refusal(NOT_FOUND, "User group " + grantee + " does not exist");
            }
            shares = entity.getJSONObject("GROUPSHARES");
        }
        if ("revoke".equals(access)) {
            shares.remove(grantee);
        } else {
            shares.put(grantee, access);
        }
        return new Done(what + " shared successfully", null);
    }

    private Object shareResource(Call call) throws Refusal {
        JSONObject resource = resource(call, call.id(1));
        if (!owns(call.user, resource) && !sharedWith(call.user, resource, FULL_ACCESS)) {
            throw new Refusal(NOT_ALLOWED, "You may not share resource " + resource.getString("RESOURCENAME"));
        }
        Object done = share(call, resource, "Resource");
        auditResource(call, "Resource Shared", resource, null, call.input.optString("ACCESSTYPE"));
        return done;
    }

    private Object associatedGroups(Call call) throws Refusal {
        JSONObject resource = resource(call, call.id(1));
        JSONArray groups = new JSONArray();
        for (JSONObject group : resourceGroups.values()) {
            if (members(group).contains(resource.getLong("RESOURCEID"))) {
                groups.put(new JSONObject().put("GROUPID", group.getLong("GROUPID")).put("GROUPNAME", group.getString("GROUPNAME"))
                        .put("GROUPTYPE", group.getString("GROUPTYPE")));
            }
        }
        return new Done("Associated groups fetched", new JSONObject().put("RESOURCE NAME", resource.getString("RESOURCENAME"))
                .put("RESOURCE GROUPS", groups));
    }

    // ---------------------------------------------------------------- accounts

    private JSONObject accountOfResourceJson(JSONObject account) {
        JSONArray autoLogon = new JSONArray();
        if (resources.get(account.getLong("RESOURCEID")).getString("RESOURCETYPE").startsWith("Windows")) {
            autoLogon.put("RDP");
        } else if ("Linux".equals(resources.get(account.getLong("RESOURCEID")).getString("RESOURCETYPE"))) {
            autoLogon.put("SSH");
        }
        return new JSONObject().put("ACCOUNT NAME", account.getString("ACCOUNTNAME")).put("ACCOUNT ID", account.getLong("ACCOUNTID"))
                .put("PASSWDID", account.getLong("ACCOUNTID")).put("PASSWORD STATUS", status(account))
                .put("ACCOUNT PASSWORD POLICY", account.getString("POLICY")).put("ACCOUNT_DESCRIPTION", account.getString("DESCRIPTION"))
                .put("AUTOLOGONSTATUS", autoLogon.isEmpty() ? "No auto logon" : "Auto logon available").put("AUTOLOGONLIST", autoLogon)
                .put("ISFAVPASS", false).put("ISREASONREQUIRED", false).put("IS_TICKETID_REQD", false)
                .put("IS_TICKETID_REQD_MANDATORY", false).put("IS_TICKETID_REQD_ACW", false)
                .put("PASSWORDREQUEST_REASON_MANDATORY", false);
    }

    private String status(JSONObject account) {
        for (JSONObject request : requests) {
            if (request.getLong("ACCOUNTID") == account.getLong("ACCOUNTID") && "Checked Out".equals(request.getString("STATUS"))) {
                return "*****(Checked Out by " + users.get(request.getLong("USERID")).getString("USERNAME") + ")";
            }
        }
        return "*****";
    }

    private Object accountsOfResource(Call call) throws Refusal {
        JSONObject resource = resource(call, call.id(1));
        JSONArray list = new JSONArray();
        for (JSONObject account : accountsOf(resource)) {
            if (reaches(call.user, account, ANY_ACCESS)) {
                list.put(accountOfResourceJson(account));
            }
        }
        return new Done("Accounts fetched", new JSONObject().put("ACCOUNT LIST", list));
    }

    private Object createAccounts(Call call) throws Refusal {
        JSONObject resource = resource(call, call.id(1));
        if (!owns(call.user, resource) && !sharedWith(call.user, resource, MANAGE_ACCESS)) {
            throw new Refusal(NOT_ALLOWED, "You may not add accounts to " + resource.getString("RESOURCENAME"));
        }
        JSONArray results = new JSONArray();
        int added = 0;
        for (Object item : call.input.getJSONArray("ACCOUNTLIST")) {
            JSONObject input = (JSONObject) item;
            JSONObject result = new JSONObject().put("ACCOUNTNAME", input.optString("ACCOUNTNAME"));
            try {
                result.put("ACCOUNTID", newAccount(call, resource, input).getLong("ACCOUNTID")).put("STATUS", "Account added successfully");
                added++;
            } catch (Refusal refusal) {
                result.put("STATUS", "FAILED: " + refusal.getMessage());
            }
            results.put(result);
        }
        if (added == 0) {
            throw new Refusal(INVALID, "No account was added: " + results);
        }
        return new Done(added + " account(s) added to " + resource.getString("RESOURCENAME"), results);
    }

    private Object accountDetails(Call call) throws Refusal {
        resource(call, call.id(1));
        JSONObject account = account(call, call.id(1), call.id(2), ANY_ACCESS);
        JSONArray custom = new JSONArray();
        for (String label : account.getJSONObject("CUSTOM").keySet()) {
            custom.put(new JSONObject().put("CUSTOMFIELDLABEL", label).put("CUSTOMFIELDVALUE", account.getJSONObject("CUSTOM").getString(label)));
        }
        String breaks = breaks(account.getString("PASSWORD"), policy(account.getString("POLICY")));
        return new Done("Account details fetched", new JSONObject().put("PASSWDID", account.getLong("ACCOUNTID"))
                .put("PASSWORD STATUS", status(account)).put("LAST ACCESSED TIME", account.getString("ACCESSED"))
                .put("LAST MODIFIED TIME", account.getString("MODIFIED"))
                .put("COMPLIANT STATUS", breaks == null ? "Compliant" : "Non-Compliant")
                .put("COMPLIANT REASON", breaks == null ? "" : breaks).put("EXPIRY STATUS", "Never expires")
                .put("DESCRIPTION", account.getString("DESCRIPTION")).put("PASSWORD POLICY", account.getString("POLICY"))
                .put("PASSWORDREQUEST_REASON_MANDATORY", false).put("CUSTOM FIELD", custom));
    }

    private Object editAccount(Call call) throws Refusal {
        JSONObject resource = resource(call, call.id(1));
        JSONObject account = account(call, call.id(1), call.id(2), MANAGE_ACCESS);
        String name = call.input.optString("ACCOUNTNAME").trim();
        for (JSONObject other : accountsOf(resource)) {
            if (other != account && other.getString("ACCOUNTNAME").equalsIgnoreCase(name)) {
                throw new Refusal(INVALID, "Account " + name + " already exists in " + resource.getString("RESOURCENAME"));
            }
        }
        String policy = call.input.optString("ACCOUNTPASSWORDPOLICY", account.getString("POLICY"));
        if (call.input.has("PASSWORD")) {
            checkPassword(call.input.getString("PASSWORD"), policy);
            account.put("PASSWORD", call.input.getString("PASSWORD"));
        }
        policy(policy);
        account.put("ACCOUNTNAME", name).put("POLICY", policy).put("MODIFIED", new Date().toString());
        if (call.input.has("NOTES")) {
            account.put("NOTES", call.input.getString("NOTES")).put("DESCRIPTION", call.input.getString("NOTES"));
        }
        copyCustomFields(call.input, "ACCOUNTCUSTOMFIELD", account.getJSONObject("CUSTOM"));
        auditResource(call, "Account Modified", resource, account, null);
        return new Done("Account " + name + " modified successfully", null);
    }

    private Object deleteAccount(Call call) throws Refusal {
        JSONObject resource = resource(call, call.id(1));
        JSONObject account = account(call, call.id(1), call.id(2), FULL_ACCESS);
        if (accountsOf(resource).size() == 1) {
            throw new Refusal(NOT_ALLOWED, "The last account of a resource cannot be deleted");
        }
        accounts.remove(account.getLong("ACCOUNTID"));
        requests.removeIf(request -> request.getLong("ACCOUNTID") == account.getLong("ACCOUNTID"));
        auditResource(call, "Account Deleted", resource, account, null);
        return new Done("Account " + account.getString("ACCOUNTNAME") + " deleted successfully", null);
    }

    private Object shareAccount(Call call) throws Refusal {
        JSONObject resource = resource(call, call.id(1));
        JSONObject account = account(call, call.id(1), call.id(2), FULL_ACCESS);
        Object done = share(call, account, "Account");
        auditResource(call, "Account Shared", resource, account, call.input.optString("ACCESSTYPE"));
        return done;
    }

    private Object retrievePassword(Call call) throws Refusal {
        JSONObject resource = resource(call, call.id(1));
        JSONObject account = account(call, call.id(1), call.id(2), ANY_ACCESS);
        account.put("ACCESSED", new Date().toString());
        auditResource(call, "Password Retrieved", resource, account, call.input.optString("REASON", null));
        return new Done("Password fetched successfully", new JSONObject().put("PASSWORD", account.getString("PASSWORD")));
    }

    private Object changePassword(Call call) throws Refusal {
        JSONObject resource = resource(call, call.id(1));
        JSONObject account = account(call, call.id(1), call.id(2), MANAGE_ACCESS);
        String type = call.input.optString("RESETTYPE");
        if (!"LOCAL".equals(type) && !"REMOTE".equals(type)) {
            throw new Refusal(INVALID, "RESETTYPE must be LOCAL or REMOTE");
        }
        checkPassword(call.input.getString("NEWPASSWORD"), account.getString("POLICY"));
        account.put("PASSWORD", call.input.getString("NEWPASSWORD")).put("MODIFIED", new Date().toString());
        auditResource(call, "Password Changed (" + type + ")", resource, account, call.input.optString("REASON", null));
        return new Done("Password changed successfully", null);
    }

    private Object downloadFile(Call call) throws Refusal {
        JSONObject resource = resource(call, call.id(1));
        JSONObject account = account(call, call.id(1), call.id(2), ANY_ACCESS);
        String content;
        if (call.input.optBoolean("ISCUSTOMFIELD")) {
            JSONObject fields = ("RESOURCE".equals(call.input.optString("CUSTOMFIELDTYPE")) ? resource : account).getJSONObject("CUSTOM");
            content = fields.optString(call.input.optString("CUSTOMFIELDLABEL"), null);
            if (content == null) {
                throw new Refusal(NOT_FOUND, "No custom field " + call.input.optString("CUSTOMFIELDLABEL") + " holds a file");
            }
        } else if (resource.getString("RESOURCETYPE").contains("File") || resource.getString("RESOURCETYPE").contains("Key")) {
            content = account.getString("PASSWORD");
        } else {
            throw new Refusal(NOT_FOUND, "Account " + account.getString("ACCOUNTNAME") + " holds no file");
        }
        auditResource(call, "File Downloaded", resource, account, call.input.optString("REASON", null));
        return content;
    }

    // ---------------------------------------------------------------- resource groups

    private JSONObject groupNamed(String name, long ownerId) {
        for (JSONObject group : resourceGroups.values()) {
            if (group.getString("GROUPNAME").equalsIgnoreCase(name) && group.getLong("OWNERID") == ownerId) {
                return group;
            }
        }
        return null;
    }

    private static boolean matches(String actual, String operator, String value) {
        String a = actual.toLowerCase(Locale.ROOT);
        String v = value.toLowerCase(Locale.ROOT);
        switch (operator) {
            case "CONTAINS": return a.contains(v);
            case "NOT_CONTAINS": return !a.contains(v);
            case "EQUAL": return a.equals(v);
            case "NOT_EQUAL": return !a.equals(v);
            case "STARTS_WITH": return a.startsWith(v);
            case "ENDS_WITH": return a.endsWith(v);
            default: return false;
        }
    }

    private String field(JSONObject resource, String field) {
        switch (field) {
            case "RESOURCEDESC": return resource.optString("RESOURCEDESCRIPTION");
            case "OPERATINGSYSTEM": return resource.getString("RESOURCETYPE");
            case "IPADDRESS": return resource.optString("DNSNAME");
            case "LOGINNAME":
                StringBuilder names = new StringBuilder();
                for (JSONObject account : accountsOf(resource)) {
                    names.append(account.getString("ACCOUNTNAME")).append(' ');
                }
                return names.toString();
            default: return resource.has(field) ? resource.get(field).toString() : resource.getJSONObject("CUSTOM").optString(field);
        }
    }

    private List<Long> members(JSONObject group) {
        List<Long> ids = new ArrayList<>();
        if ("STATIC".equals(group.getString("GROUPTYPE"))) {
            for (int i = 0; i < group.getJSONArray("RESOURCEIDS").length(); i++) {
                ids.add(group.getJSONArray("RESOURCEIDS").getLong(i));
            }
            return ids;
        }
        boolean all = "and".equals(group.getString("ANDOR"));
        for (JSONObject resource : resources.values()) {
            boolean result = all;
            for (Object c : group.getJSONArray("CRITERIA")) {
                JSONObject criterion = (JSONObject) c;
                boolean hit = matches(field(resource, criterion.getString("FIELD")), criterion.getString("OPERATOR"), criterion.getString("VALUE"));
                result = all ? result && hit : result || hit;
            }
            if (result) {
                ids.add(resource.getLong("RESOURCEID"));
            }
        }
        return ids;
    }

    private Object createResourceGroup(Call call) throws Refusal {
        JSONObject in = call.input;
        String name = in.optString("GROUPNAME").trim();
        String type = in.optString("GROUPTYPE");
        if (name.isEmpty() || !Arrays.asList("STATIC", "DYNAMIC").contains(type)) {
            throw new Refusal(INVALID, "GROUPNAME and a GROUPTYPE of STATIC or DYNAMIC are required");
        }
        if (groupNamed(name, call.user.getLong("USERID")) != null) {
            throw new Refusal(INVALID, "Resource group " + name + " already exists");
        }
        long parent = in.optLong("PARENTGROUPID");
        if (parent != 0 && !resourceGroups.containsKey(parent)) {
            throw new Refusal(NOT_FOUND, "Parent group " + parent + " does not exist");
        }
        JSONObject group = new JSONObject().put("GROUPID", nextId++).put("GROUPNAME", name).put("GROUPTYPE", type)
                .put("PARENTGROUPID", parent).put("DESCRIPTION", in.optString("DESCRIPTION"))
                .put("POLICY", policy(in.optString("POLICY"))[0]).put("OWNERID", call.user.getLong("USERID"))
                .put("RESOURCEIDS", new JSONArray()).put("CRITERIA", new JSONArray()).put("ANDOR", in.optString("andor", "or"));
        for (int i = 1; i <= in.optInt("NoOfCriteria"); i++) {
            group.getJSONArray("CRITERIA").put(new JSONObject().put("FIELD", in.getString("condition_" + i))
                    .put("OPERATOR", in.getString("operator_" + i)).put("VALUE", in.getString("valuefield_" + i)));
        }
        if ("DYNAMIC".equals(type) && group.getJSONArray("CRITERIA").isEmpty()) {
            throw new Refusal(INVALID, "A dynamic group needs criteria");
        }
        resourceGroups.put(group.getLong("GROUPID"), group);
        return new Done("Resource group " + name + " created successfully", null);
    }

    private JSONObject ownedGroup(Call call, long groupId) throws Refusal {
        JSONObject group = resourceGroups.get(groupId);
        if (group == null || !owns(call.user, group)) {
            throw new Refusal(NOT_FOUND, "Resource group " + groupId + " does not exist or is not yours");
        }
        return group;
    }

    private Object associateResources(Call call) throws Refusal {
        JSONObject group = ownedGroup(call, call.id(1));
        if (!"STATIC".equals(group.getString("GROUPTYPE"))) {
            throw new Refusal(NOT_ALLOWED, "Resources are associated only with static groups");
        }
        boolean associate = "associateResources".equals(call.path.group(2));
        JSONArray ids = call.input.getJSONArray("RESOURCEIDS");
        for (int i = 0; i < ids.length(); i++) {
            long id = ids.getLong(i);
            resource(call, id);
            if (associate && !members(group).contains(id)) {
                group.getJSONArray("RESOURCEIDS").put(id);
            } else if (!associate && !remove(group.getJSONArray("RESOURCEIDS"), id)) {
                throw new Refusal(NOT_FOUND, "Resource " + id + " is not in group " + group.getString("GROUPNAME"));
            }
        }
        return new Done("Resources " + (associate ? "associated with " : "disassociated from ") + group.getString("GROUPNAME"), null);
    }

    private Object deleteResourceGroup(Call call) throws Refusal {
        JSONObject group = ownedGroup(call, Long.parseLong(call.param("RESOURCEGROUPID")));
        resourceGroups.remove(group.getLong("GROUPID"));
        return new Done("Resource group " + group.getString("GROUPNAME") + " deleted successfully", null);
    }

    private Object resourceGroupId(Call call) throws Refusal {
        JSONObject group = groupNamed(call.param("RESOURCEGROUPNAME"), Long.parseLong(call.param("USERID")));
        if (group == null || !owns(call.user, group)) {
            throw new Refusal(NOT_FOUND, "Resource group " + call.param("RESOURCEGROUPNAME") + " does not exist for that user");
        }
        return new Done("Resource group ID fetched", new JSONObject().put("REOURCEGROUPID", group.getLong("GROUPID")));
    }

    private Object fetchResourceGroups(Call call) {
        JSONObject in = call.input;
        String type = in.optString("searchType", "all");
        String column = in.optString("searchColumn", "All");
        String value = in.optString("searchValue").toLowerCase(Locale.ROOT);
        JSONArray list = new JSONArray();
        for (JSONObject group : resourceGroups.values()) {
            String name = group.getString("GROUPNAME").toLowerCase(Locale.ROOT);
            String description = group.getString("DESCRIPTION").toLowerCase(Locale.ROOT);
            String owner = group.get("OWNERID").toString();
            boolean hit = "resourceGroupName".equals(column) ? name.contains(value)
                    : "resourceGroupDescription".equals(column) ? description.contains(value)
                    : "ownerId".equals(column) ? owner.equals(value)
                    : name.contains(value) || description.contains(value) || owner.equals(value);
            if (owns(call.user, group) && hit && ("all".equals(type) || type.equalsIgnoreCase(group.getString("GROUPTYPE")))) {
                list.put(new JSONObject().put("GROUPID", group.getLong("GROUPID")).put("GROUPNAME", group.getString("GROUPNAME"))
                        .put("GROUPTYPE", group.getString("GROUPTYPE")).put("DESCRIPTION", group.getString("DESCRIPTION"))
                        .put("OWNERID", group.getLong("OWNERID")).put("RESOURCECOUNT", members(group).size()));
            }
        }
        return new Done("Resource groups fetched", page(list, in.optString("startIndex", "0"), in.has("limit") ? in.get("limit").toString() : null));
    }

    // ---------------------------------------------------------------- users

    private static final String[] USER_FIELDS = {"FIRSTNAME", "LASTNAME", "EMAIL", "ROLE", "DEPARTMENT", "LOCATION",
            "POLICY", "EXPIRYDATE", "HOSTNAME", "LANGUAGECODE", "SECONDARYEMAILID", "MOBILE", "LANDLINE"};

    private String apiToken(JSONObject user, JSONObject in) {
        if (in.optBoolean("RESTAPIACCESS") && !user.has("AUTHTOKEN")) {
            user.put("AUTHTOKEN", newToken());
            return user.getString("AUTHTOKEN");
        }
        if (in.has("RESTAPIACCESS") && !in.getBoolean("RESTAPIACCESS")) {
            user.remove("AUTHTOKEN");
        }
        return null;
    }

    private Object createUser(Call call) throws Refusal {
        requireAdmin(call);
        JSONObject in = call.input;
        String name = in.optString("USERNAME").trim();
        for (String required : new String[]{"USERNAME", "FIRSTNAME", "EMAIL", "PASSWORD"}) {
            if (in.optString(required).trim().isEmpty()) {
                throw new Refusal(INVALID, required + " is required");
            }
        }
        if (findUser(name) != null) {
            throw new Refusal(INVALID, "User " + name + " already exists");
        }
        checkPassword(in.getString("PASSWORD"), in.optString("POLICY", "Low"));
        JSONObject user = new JSONObject().put("USERID", nextId++).put("USERNAME", name).put("LOCKED", false)
                .put("ROLE", "Password User").put("GROUPS", new JSONArray()).put("PASSWORD", in.getString("PASSWORD"));
        for (String field : USER_FIELDS) {
            if (in.has(field)) {
                user.put(field, in.get(field).toString());
            }
        }
        if (in.has("USERGROUPNAME")) {
            JSONObject group;
            try {
                group = userGroupNamed(in.getString("USERGROUPNAME"));
            } catch (Refusal refusal) {
                group = new JSONObject().put("USERGROUPID", nextId++).put("USERGROUPNAME", in.getString("USERGROUPNAME"));
                userGroups.put(group.getLong("USERGROUPID"), group);
            }
            user.getJSONArray("GROUPS").put(group.getLong("USERGROUPID"));
        }
        String token = apiToken(user, in);
        users.put(user.getLong("USERID"), user);
        auditUser(call, "User Added", name);
        return new Done("User " + name + " added successfully", token == null ? new JSONObject() : new JSONObject().put("AUTHTOKEN", token));
    }

    private JSONObject userById(long userId) throws Refusal {
        JSONObject user = users.get(userId);
        if (user == null) {
            throw new Refusal(NOT_FOUND, "User " + userId + " does not exist");
        }
        return user;
    }

    private Object editUser(Call call) throws Refusal {
        requireAdmin(call);
        JSONObject user = userById(call.id(1));
        if (call.input.has("PASSWORD")) {
            checkPassword(call.input.getString("PASSWORD"), call.input.optString("POLICY", user.optString("POLICY", "Low")));
            user.put("PASSWORD", call.input.getString("PASSWORD"));
        }
        for (String field : USER_FIELDS) {
            if (call.input.has(field)) {
                user.put(field, call.input.get(field).toString());
            }
        }
        String token = apiToken(user, call.input);
        auditUser(call, "User Modified", user.getString("USERNAME"));
        return new Done("User " + user.getString("USERNAME") + " modified successfully",
                token == null ? new JSONObject() : new JSONObject().put("AUTHTOKEN", token));
    }

    private Object deleteUser(Call call) throws Refusal {
        requireAdmin(call);
        JSONObject user = call.path.groupCount() > 0 ? userById(call.id(1)) : userNamed(call.param("USERNAME"));
        if (user == call.user) {
            throw new Refusal(NOT_ALLOWED, "You cannot delete yourself");
        }
        for (JSONObject resource : resources.values()) {
            if (resource.getLong("OWNERID") == user.getLong("USERID")) {
                resource.put("OWNERID", call.user.getLong("USERID"));
            }
        }
        users.remove(user.getLong("USERID"));
        bearers.values().removeIf(id -> id == user.getLong("USERID"));
        auditUser(call, "User Deleted", user.getString("USERNAME"));
        return new Done("User " + user.getString("USERNAME") + " deleted successfully", null);
    }

    private Object userId(Call call) throws Refusal {
        return new Done("User ID fetched", new JSONObject().put("USERID", userNamed(call.param("USERNAME")).getLong("USERID")));
    }

    private Object lockUnlockResetMfa(Call call) throws Refusal {
        requireAdmin(call);
        JSONObject user = userNamed(call.param("USERNAME"));
        String action = call.path.group(1);
        if ("resetMFA".equals(action)) {
            user.put("MFARESET", true);
            auditUser(call, "Two Factor Authentication Reset", user.getString("USERNAME"));
            return new Done("Two factor authentication reset for " + user.getString("USERNAME"), null);
        }
        boolean lock = "lock".equals(action);
        if (user == call.user || user.getBoolean("LOCKED") == lock) {
            throw new Refusal(NOT_ALLOWED, "User " + user.getString("USERNAME") + " cannot be " + action + "ed");
        }
        user.put("LOCKED", lock);
        auditUser(call, lock ? "User Locked" : "User Unlocked", user.getString("USERNAME"));
        return new Done("User " + user.getString("USERNAME") + " " + action + "ed successfully", null);
    }

    private static boolean inUserGroup(JSONObject user, long groupId) {
        for (Object id : user.getJSONArray("GROUPS")) {
            if (((Number) id).longValue() == groupId) {
                return true;
            }
        }
        return false;
    }

    private Object addUserToGroup(Call call) throws Refusal {
        requireAdmin(call);
        JSONObject user = userNamed(call.param("USERNAME"));
        JSONObject group = userGroupNamed(call.param("USERGROUPNAME"));
        if (inUserGroup(user, group.getLong("USERGROUPID"))) {
            throw new Refusal(INVALID, user.getString("USERNAME") + " is already in " + group.getString("USERGROUPNAME"));
        }
        user.getJSONArray("GROUPS").put(group.getLong("USERGROUPID"));
        auditUser(call, "User Added To Group " + group.getString("USERGROUPNAME"), user.getString("USERNAME"));
        return new Done(user.getString("USERNAME") + " added to " + group.getString("USERGROUPNAME"), null);
    }

    private Object userGroupId(Call call) throws Refusal {
        return new Done("User group ID fetched",
                new JSONObject().put("USERGROUPID", userGroupNamed(call.param("USERGROUPNAME")).getLong("USERGROUPID")));
    }

    private Object removeUsersFromGroups(Call call) throws Refusal {
        requireAdmin(call);
        JSONArray removed = new JSONArray();
        for (Object groupId : call.input.getJSONArray("USERGROUPIDS")) {
            for (Object userId : call.input.getJSONArray("USERIDS")) {
                JSONObject user = userById(((Number) userId).longValue());
                if (!remove(user.getJSONArray("GROUPS"), ((Number) groupId).longValue())) {
                    throw new Refusal(NOT_FOUND, user.getString("USERNAME") + " is not in user group " + groupId);
                }
                removed.put(new JSONObject().put("USERID", userId).put("USERGROUPID", groupId));
                auditUser(call, "User Removed From Group", user.getString("USERNAME"));
            }
        }
        return new Done("Users removed from the user groups", new JSONObject().put("REMOVED", removed));
    }

    private Object deleteUserGroups(Call call) throws Refusal {
        requireAdmin(call);
        JSONArray ids = call.input.getJSONArray("userGroupIds");
        for (int i = 0; i < ids.length(); i++) {
            if (!userGroups.containsKey(ids.getLong(i))) {
                throw new Refusal(NOT_FOUND, "User group " + ids.getLong(i) + " does not exist");
            }
        }
        for (int i = 0; i < ids.length(); i++) {
            userGroups.remove(ids.getLong(i));
            for (JSONObject user : users.values()) {
                remove(user.getJSONArray("GROUPS"), ids.getLong(i));
            }
        }
        return new Done("User groups deleted", new JSONObject().put("DELETED", ids));
    }

    private Object regenerateAuthToken(Call call) {
        call.user.put("AUTHTOKEN", newToken());
        auditUser(call, "REST API Token Regenerated", call.user.getString("USERNAME"));
        return new Done("Auth token regenerated", new JSONObject().put("AUTHTOKEN", call.user.getString("AUTHTOKEN")));
    }

    // ---------------------------------------------------------------- access control

    private JSONObject reachableAccount(Call call, long accountId) throws Refusal {
        JSONObject account = accounts.get(accountId);
        if (account == null || !reaches(call.user, account, ANY_ACCESS)) {
            throw new Refusal(NOT_FOUND, "Account " + accountId + " does not exist or is not shared to you");
        }
        return account;
    }

    private JSONObject request(long accountId, long userId, String... statuses) throws Refusal {
        for (JSONObject request : requests) {
            if (request.getLong("ACCOUNTID") == accountId && request.getLong("USERID") == userId
                    && Arrays.asList(statuses).contains(request.getString("STATUS"))) {
                return request;
            }
        }
        throw new Refusal(NOT_FOUND, "No request of user " + userId + " for account " + accountId + " is " + String.join(" or ", statuses));
    }

    private Object requestPassword(Call call) throws Refusal {
        JSONObject account = reachableAccount(call, call.id(1));
        for (JSONObject request : requests) {
            if (request.getLong("ACCOUNTID") == account.getLong("ACCOUNTID") && request.getLong("USERID") == call.user.getLong("USERID")) {
                throw new Refusal(INVALID, "A request for this account is already " + request.getString("STATUS"));
            }
        }
        JSONObject request = new JSONObject().put("ACCOUNTID", account.getLong("ACCOUNTID")).put("USERID", call.user.getLong("USERID"))
                .put("STATUS", "Waiting for approval").put("REASON", call.input.optString("REASON"))
                .put("TIME", new Date().toString()).put("APPROVED", 0);
        requests.add(request);
        auditResource(call, "Password Access Requested", resources.get(account.getLong("RESOURCEID")), account, request.getString("REASON"));
        return new Done("Password request raised", new JSONObject().put("STATUS", request.getString("STATUS")));
    }

    private Object passwordRequests(Call call) {
        Map<Long, JSONObject> byRequester = new LinkedHashMap<>();
        for (JSONObject request : requests) {
            JSONObject requester = users.get(request.getLong("USERID"));
            if (!isAdmin(call.user) && requester != call.user) {
                continue;
            }
            JSONObject entry = byRequester.computeIfAbsent(requester.getLong("USERID"), id -> new JSONObject()
                    .put("REQUESTED BY", requester.getString("USERNAME"))
                    .put("REQUESTED BY FULLNAME", (requester.optString("FIRSTNAME") + " " + requester.optString("LASTNAME")).trim())
                    .put("REQUESTER USERID", id).put("PASSWORDREQUESTLIST", new JSONArray()));
            JSONObject account = accounts.get(request.getLong("ACCOUNTID"));
            JSONObject resource = resources.get(account.getLong("RESOURCEID"));
            entry.getJSONArray("PASSWORDREQUESTLIST").put(new JSONObject().put("REQUESTED TIME", request.getString("TIME"))
                    .put("PASSWD ID", account.getLong("ACCOUNTID")).put("STATUS", request.getString("STATUS"))
                    .put("RESOURCE ID", resource.getLong("RESOURCEID")).put("RESOURCE NAME", resource.getString("RESOURCENAME"))
                    .put("ACCOUNT ID", account.getLong("ACCOUNTID")).put("ACCOUNT NAME", account.getString("ACCOUNTNAME"))
                    .put("REASON", request.getString("REASON")).put("APPROVED ADMIN COUNT", request.getInt("APPROVED"))
                    .put("TOTAL APPROVAL ADMIN COUNT", 1));
        }
        return new Done("Password requests fetched", new JSONArray(byRequester.values()));
    }

    private Object decideRequest(Call call) throws Refusal {
        requireAdmin(call);
        JSONObject account = reachableAccount(call, call.id(1));
        long requester = call.id(2);
        String action = call.path.group(3);
        if (requester == call.user.getLong("USERID")) {
            throw new Refusal(NOT_ALLOWED, "You cannot " + action + " your own request");
        }
        if ("reject".equals(action) && (call.input.optLong("PASSWDID") != account.getLong("ACCOUNTID")
                || call.input.optLong("REQUESTEDID") != requester)) {
            throw new Refusal(INVALID, "PASSWDID and REQUESTEDID must name the request");
        }
        JSONObject request;
        if ("checkin".equals(action)) {
            request = request(account.getLong("ACCOUNTID"), requester, "Approved", "Checked Out");
            requests.remove(request);
        } else {
            request = request(account.getLong("ACCOUNTID"), requester, "Waiting for approval");
            request.put("STATUS", "approve".equals(action) ? "Approved" : "Rejected");
            if ("approve".equals(action)) {
                request.put("APPROVED", 1);
            } else {
                requests.remove(request);
            }
        }
        auditResource(call, "Password Request " + action, resources.get(account.getLong("RESOURCEID")), account, null);
        return new Done("Request " + ("checkin".equals(action) ? "checked in" : action + "d"), null);
    }

    private Object checkOut(Call call) throws Refusal {
        JSONObject account = reachableAccount(call, call.id(1));
        JSONObject request = request(account.getLong("ACCOUNTID"), call.user.getLong("USERID"), "Approved");
        request.put("STATUS", "Checked Out");
        auditResource(call, "Password Checked Out", resources.get(account.getLong("RESOURCEID")), account, call.input.optString("REASON", null));
        return new Done("Password checked out", new JSONObject().put("STATUS", request.getString("STATUS")));
    }

    private Object checkIn(Call call) throws Refusal {
        JSONObject account = reachableAccount(call, call.id(1));
        if (call.input.optLong("PASSWDID") != account.getLong("ACCOUNTID")) {
            throw new Refusal(INVALID, "PASSWDID does not name this account");
        }
        requests.remove(request(account.getLong("ACCOUNTID"), call.user.getLong("USERID"), "Approved", "Checked Out"));
        auditResource(call, "Password Checked In", resources.get(account.getLong("RESOURCEID")), account, null);
        return new Done("Password checked in", null);
    }
}
