/*
 * Stand-in for the app's backend host: the ".aspx" pages the app posts to under Utils.getBaseUrl(ctx)
 * when the host settings (prefs hostTypePref/hostType, protocolPref/protocol, hostNamePref/hostName)
 * point at a self-hosted server, i.e. http://127.0.0.1:<port>/deviceapi/api/interface/v3/<page>.
 * It also stands in for an external identity provider's login page (/idp/login) for EIdP channels.
 * Every reply is computed from in-memory state loaded from seed.json (users, channels, app meta,
 * micro apps): logins check the password held, issued tokens are the ones accepted, a changed
 * password is the one checked next. Requests come as the app sends them: a form field "user"
 * carrying JSON (or a JSON body), headers Authorization and DeviceId (base64 of the device id).
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class BackendServer {

    /** The path the app builds for a self-hosted host; v2 pages are appended to it by one screen. */
    public static final String API_PATH = "/deviceapi/api/interface/";
    public static final String V3_PATH = API_PATH + "v3/";
    public static final String SEED_RESOURCE = "/stubs/backend/seed.json";
    public static final String SEED_FILE = "stubs/server/resources/stubs/backend/seed.json";

    private static BackendServer running;

    /** A signed-in device: what an access token or refresh token stands for. */
    private static final class Session {
        String uid, channelId, deviceId, accessToken, refreshToken;
        long expiresAt;
    }

    /** One request as the app sent it. */
    private static final class Request {
        JsonObject body;
        String authorization;
        String deviceId;
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject seed;
    private final Map<String, JsonObject> usersByEmail = new LinkedHashMap<>();
    private final Map<String, JsonObject> channelsById = new LinkedHashMap<>();
    private final Map<String, Session> byAccessToken = new HashMap<>();
    private final Map<String, Session> byRefreshToken = new HashMap<>();
    private final Map<String, Set<String>> devicesByUid = new HashMap<>();
    private final Map<String, String> ssoTokens = new HashMap<>();
    private final Map<String, List<String>> mailbox = new HashMap<>();
    private final Map<String, JsonArray> pendingContent = new HashMap<>();
    private final Map<String, Long> secondsSpent = new HashMap<>();
    private final Map<String, Function<Request, JsonObject>> pages = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUid;

    private BackendServer(int port, JsonObject seed) throws IOException {
        this.seed = seed;
        for (JsonElement e : seed.getAsJsonArray("channels")) {
            channelsById.put(str(e.getAsJsonObject(), "channel_id"), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            usersByEmail.put(str(user, "user_email").toLowerCase(), user);
            nextUid = Math.max(nextUid, Integer.parseInt(str(user, "uid")) + 1);
        }
        pages.put("getuserauthv2.aspx", this::getUserAuth);
        pages.put("login.aspx", this::login);
        pages.put("loginviaoauth.aspx", this::loginViaOAuth);
        pages.put("forgotpassword.aspx", this::forgotPassword);
        pages.put("useraccount.aspx", this::userAccount);
        pages.put("refreshtoken.aspx", this::refreshToken);
        pages.put("getappmeta.aspx", this::getAppMeta);
        pages.put("getknowledgebase.aspx", this::getKnowledgeBase);
        pages.put("migrateuser.aspx", this::migrateUser);
        pages.put("checkforupdate.aspx", this::checkForUpdate);
        pages.put("getssotoken.aspx", this::getSsoToken);
        pages.put("getcontent.aspx", this::getContent);
        pages.put("timespent.aspx", this::timeSpent);
        // Micro apps
        pages.put("appcatalogue.aspx", this::appCatalogue);
        pages.put("getcouchdbdetails.aspx", this::getCouchDbDetails);
        if (seed.has("pending_content")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("pending_content").entrySet()) {
                pendingContent.put(e.getKey(), e.getValue().getAsJsonArray().deepCopy());
            }
        }

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(API_PATH, this::handleApi);
        server.createContext("/idp/", this::handleIdp);
        server.createContext("/microapps/", this::handlePackage);
        server.createContext(V3_PATH + "logbugfeedback.aspx", this::handleBugReport);
        server.createContext("/couchdbs/", this::handleCouchDocuments);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        preparePackages();
    }

    // ---------------------------------------------------------------------------------------------
    // Start / stop
    // ---------------------------------------------------------------------------------------------

    /** Starts a server with fresh seed state on port (0 = a free one) and returns its base URL. */
    public static synchronized String start(int port) throws IOException {
        stop();
        running = new BackendServer(port, loadSeed());
        return url();
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running.executor.shutdownNow();
            running = null;
        }
    }

    /** The base URL the app builds: http://127.0.0.1:<port>/deviceapi/api/interface/v3/ */
    public static synchronized String url() {
        return running == null ? null : "http://" + hostName() + V3_PATH;
    }

    /** The value for the app's hostNamePref/hostName preference. */
    public static synchronized String hostName() {
        return running == null ? null : "127.0.0.1:" + running.server.getAddress().getPort();
    }

    /** The pages the app has asked for since the start, oldest first. */
    public static synchronized List<String> served() {
        return running == null ? new ArrayList<>() : new ArrayList<>(running.served);
    }

    /** The mails the server "sent" to an address (forgotten passwords, new accounts), oldest first. */
    public static synchronized List<String> mails(String email) {
        List<String> list = running == null ? null : running.mailbox.get(email.toLowerCase());
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** Sets the lifetime (seconds) of the tokens issued from now on, e.g. to bring a stored session near its expiry. */
    public static synchronized void setTokenLifetime(long seconds) {
        synchronized (running) {
            running.seed.addProperty("token_lifetime", seconds);
        }
    }

    /** Publishes a release: the upgrade type (FORCE / OPTIONAL) and version CheckForUpdate.aspx offers from now on. */
    public static synchronized void setRelease(String upgradeType, String latestVersion) {
        synchronized (running) {
            JsonObject release = running.seed.getAsJsonObject("release");
            release.addProperty("upgrade_type", upgradeType);
            release.addProperty("latest_version", latestVersion);
        }
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(url());
    }

    private static JsonObject loadSeed() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream(SEED_RESOURCE);
        if (in == null) {
            in = Files.newInputStream(Paths.get(SEED_FILE));
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Transport
    // ---------------------------------------------------------------------------------------------

    private final List<String> served = java.util.Collections.synchronizedList(new ArrayList<>());

    private void handleApi(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        served.add(path.substring(path.lastIndexOf('/') + 1));
        Function<Request, JsonObject> page = pages.get(path.substring(path.lastIndexOf('/') + 1).toLowerCase());
        if (page == null) {
            send(exchange, 404, "text/plain", "no such page: " + path);
            return;
        }
        Request request = new Request();
        String body = read(exchange);
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String json = contentType.contains("x-www-form-urlencoded") ? formField(body, "user") : body;
        try {
            request.body = json == null || json.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            send(exchange, 200, "application/json; charset=UTF-8", resp("0").toString());
            return;
        }
        request.authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).trim();
        String deviceHeader = exchange.getRequestHeaders().getFirst("DeviceId");
        request.deviceId = deviceHeader != null ? decodeBase64(deviceHeader) : null;
        if (request.deviceId == null) {
            request.deviceId = str(request.body, "device_id");
        }
        JsonObject reply;
        synchronized (this) {
            reply = page.apply(request);
        }
        send(exchange, 200, "application/json; charset=UTF-8", reply.toString());
    }

    private static String read(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String formField(String form, String name) {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && decode(pair.substring(0, eq)).equals(name)) {
                return decode(pair.substring(eq + 1));
            }
        }
        return null;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decodeBase64(String s) {
        try {
            return new String(Base64.getMimeDecoder().decode(s.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Sign-in pages
    // ---------------------------------------------------------------------------------------------

    /** GetUserAuthv2.aspx {user_email, channel_name}: how this e-mail signs in, per channel. */
    private JsonObject getUserAuth(Request r) {
        JsonObject user = usersByEmail.get(str(r.body, "user_email").trim().toLowerCase());
        if (user == null) {
            return resp("10");
        }
        JsonObject blocked = statusReply(user);
        if (blocked != null) {
            return blocked;
        }
        String wanted = str(r.body, "channel_name");
        JsonArray entries = new JsonArray();
        for (String id : concat(list(user, "channels"), list(user, "invites"))) {
            JsonObject channel = channelsById.get(id);
            if (channel != null && (wanted.isEmpty() || wanted.equalsIgnoreCase(str(channel, "channel_name")))) {
                entries.add(authEntry(channel));
            }
        }
        if (entries.size() == 0) {
            return resp("10");
        }
        if (entries.size() == 1) {
            return entries.get(0).getAsJsonObject();
        }
        JsonObject reply = new JsonObject();
        reply.add("channel_list", entries);
        return reply;
    }

    /** login.aspx: Authorization "Basic base64(email:password)", body {client_id, client_secret, channel_name, device_id, is_rooted...}. */
    private JsonObject login(Request r) {
        if (!isClient(str(r.body, "client_id"), str(r.body, "client_secret"))) {
            return resp("100");
        }
        String credentials = r.authorization.startsWith("Basic ") ? decodeBase64(r.authorization.substring(6)) : null;
        if (credentials == null || !credentials.contains(":")) {
            return resp("6");
        }
        String email = credentials.substring(0, credentials.indexOf(':'));
        String password = credentials.substring(credentials.indexOf(':') + 1);
        JsonObject user = usersByEmail.get(email.trim().toLowerCase());
        if (user == null) {
            return resp("10");
        }
        if (str(user, "password").isEmpty() || !str(user, "password").equals(password)) {
            return resp("6");
        }
        return completeLogin(user, r);
    }

    /**
     * LoginViaOAuth.aspx {client_id, client_secret, channel_name, device_id, token, is_rooted...}:
     * token is an HS256 JWT signed with the shared key, {iss, user_email, user_name, type, action}.
     * action "signup" creates the account in the channel named (or the one open to sign-ups).
     */
    private JsonObject loginViaOAuth(Request r) {
        if (!isClient(str(r.body, "client_id"), str(r.body, "client_secret"))) {
            return resp("100");
        }
        JsonObject claims = verifyJwt(str(r.body, "token"));
        if (claims == null) {
            return resp("6");
        }
        String email = str(claims, "user_email").trim().toLowerCase();
        JsonObject user = usersByEmail.get(email);
        if (user == null && "signup".equals(str(claims, "action")) && !email.isEmpty()) {
            JsonObject channel = channelByName(str(r.body, "channel_name"));
            if (channel == null) {
                channel = signupChannel();
            }
            if (channel == null) {
                return resp("5");
            }
            user = newUser(email, str(claims, "user_name"), str(channel, "channel_id"));
            r.body.addProperty("channel_name", str(channel, "channel_name"));
        }
        if (user == null) {
            return resp("10");
        }
        return completeLogin(user, r);
    }

    /** forgotpassword.aspx {email}: a new password is set and mailed; unknown e-mail is resp 9. */
    private JsonObject forgotPassword(Request r) {
        JsonObject user = usersByEmail.get(str(r.body, "email").trim().toLowerCase());
        if (user == null) {
            return resp("9");
        }
        String password = newPassword();
        user.addProperty("password", password);
        mail(str(user, "user_email"), "Your new password: " + password);
        return success();
    }

    /**
     * UserAccount.aspx {type, data}: changePassword {uid, channel_id, old_pass, new_pass},
     * registerDevice {uid, device_id, registration_id}, logoutFromDevice {uid, device_id}, and the
     * channel join calls login {password, channel, email_id, device_id} / createAccount {name,
     * channel, email_id, device_id}.
     */
    private JsonObject userAccount(Request r) {
        JsonObject data = r.body.has("data") && r.body.get("data").isJsonObject() ? r.body.getAsJsonObject("data") : new JsonObject();
        switch (str(r.body, "type")) {
            case "changePassword": {
                Session session = session(r, str(data, "uid"));
                if (session == null) {
                    return resp("3");
                }
                JsonObject user = userByUid(session.uid);
                if (!str(user, "password").equals(str(data, "old_pass"))) {
                    return resp("9");
                }
                if (str(data, "new_pass").isEmpty()) {
                    return resp("0");
                }
                user.addProperty("password", str(data, "new_pass"));
                return success();
            }
            case "registerDevice": {
                Session session = session(r, str(data, "uid"));
                if (session == null) {
                    return resp("3");
                }
                userByUid(session.uid).addProperty("registration_id", str(data, "registration_id"));
                return success();
            }
            case "logoutFromDevice": {
                Iterator<Session> it = byAccessToken.values().iterator();
                while (it.hasNext()) {
                    Session s = it.next();
                    if (s.uid.equals(str(data, "uid")) && s.deviceId.equals(str(data, "device_id"))) {
                        byRefreshToken.remove(s.refreshToken);
                        it.remove();
                    }
                }
                devicesOf(str(data, "uid")).remove(str(data, "device_id"));
                return success();
            }
            case "login":
                return joinChannel(data);
            case "createAccount":
                return createAccount(data);
            default:
                return resp("0");
        }
    }

    /** refreshtoken.aspx: Authorization "Basic base64(client_id:client_secret)", body {uid, channel_id, device_id, refresh_token}. */
    private JsonObject refreshToken(Request r) {
        String client = r.authorization.startsWith("Basic ") ? decodeBase64(r.authorization.substring(6)) : null;
        if (client == null || !client.contains(":")
                || !isClient(client.substring(0, client.indexOf(':')), client.substring(client.indexOf(':') + 1))) {
            return resp("100");
        }
        Session old = byRefreshToken.remove(str(r.body, "refresh_token"));
        if (old == null) {
            // A refresh token this server did not issue, or already used: the app logs out.
            return resp("200");
        }
        byAccessToken.remove(old.accessToken);
        return issueTokens(userByUid(old.uid), old.channelId, old.deviceId);
    }

    /** GetAppMeta.aspx {uid, channel_id}: {meta: {app_meta, user}}. */
    private JsonObject getAppMeta(Request r) {
        Session session = session(r, str(r.body, "uid"));
        if (session == null) {
            return resp("3");
        }
        JsonObject user = userByUid(session.uid);
        if ("locked".equals(str(user, "status"))) {
            return lockReply(user, "3");
        }
        JsonObject meta = new JsonObject();
        meta.add("app_meta", appMeta(user, channelsById.get(session.channelId)));
        meta.add("user", userJson(user, session.channelId));
        JsonObject reply = new JsonObject();
        reply.add("meta", meta);
        return reply;
    }

    /** GetKnowledgeBase.aspx {uid}: the channel's categories and micro apps ("actions", folders list theirs under "apps"). */
    private JsonObject getKnowledgeBase(Request r) {
        Session session = session(r, str(r.body, "uid"));
        if (session == null) {
            return resp("3");
        }
        JsonObject channel = channelsById.get(session.channelId);
        JsonObject reply = new JsonObject();
        reply.add("categories", channel.getAsJsonArray("categories").deepCopy());
        reply.add("actions", channel.getAsJsonArray("actions").deepCopy());
        reply.add("app_meta", appMeta(userByUid(session.uid), channel));
        return reply;
    }

    /**
     * migrateuser.aspx: getMigratedInfo {old_uid} signs in the user an old install stored (tokens,
     * user, app_meta); getMigratedContent {uid, channel_id, old_cid[]} maps old content ids to new.
     */
    private JsonObject migrateUser(Request r) {
        JsonObject data = r.body.has("data") && r.body.get("data").isJsonObject() ? r.body.getAsJsonObject("data") : new JsonObject();
        if ("getMigratedInfo".equals(str(r.body, "type"))) {
            String oldUid = str(data, "old_uid");
            for (JsonObject user : usersByEmail.values()) {
                if (!oldUid.isEmpty() && (oldUid.equals(str(user, "old_uid")) || oldUid.equals(str(user, "uid")))) {
                    return completeLogin(user, r);
                }
            }
            return resp("10");
        }
        if ("getMigratedContent".equals(str(r.body, "type"))) {
            if (session(r, str(data, "uid")) == null) {
                return resp("3");
            }
            JsonObject map = seed.getAsJsonObject("migrated_content");
            JsonArray content = new JsonArray();
            if (data.has("old_cid") && data.get("old_cid").isJsonArray()) {
                for (JsonElement old : data.getAsJsonArray("old_cid")) {
                    if (map.has(old.getAsString())) {
                        JsonObject item = new JsonObject();
                        item.addProperty("old_cid", old.getAsString());
                        item.addProperty("cid", map.get(old.getAsString()).getAsString());
                        content.add(item);
                    }
                }
            }
            JsonObject reply = success();
            reply.add("content", content);
            return reply;
        }
        return resp("0");
    }

    /** CheckForUpdate.aspx {uid, channel_id, device_id, app_version, ...}: the release newer than app_version, else resp 4. */
    private JsonObject checkForUpdate(Request r) {
        Session session = session(r, str(r.body, "uid"));
        if (session == null) {
            return resp("3");
        }
        JsonObject user = userByUid(session.uid);
        if ("locked".equals(str(user, "status"))) {
            return lockReply(user, "3");
        }
        JsonObject release = seed.getAsJsonObject("release");
        if (compareVersions(str(release, "latest_version"), str(r.body, "app_version")) <= 0) {
            return resp("4");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("upgrade_type", str(release, "upgrade_type"));
        reply.addProperty("latest_version", str(release, "latest_version"));
        reply.addProperty("download_link", str(release, "download_link"));
        reply.addProperty("release_notes", str(release, "release_notes"));
        return reply;
    }

    /** GetContent.aspx {uid, channel_id, app_name, app_version}: the content pushed to the user and not yet delivered, as "module". */
    private JsonObject getContent(Request r) {
        Session session = session(r, str(r.body, "uid"));
        if (session == null) {
            return resp("3");
        }
        JsonArray module = pendingContent.remove(session.uid);
        JsonObject reply = new JsonObject();
        reply.add("module", module == null ? new JsonArray() : module);
        return reply;
    }

    /** TimeSpent.aspx {type, data: {uid, channel_id, time_spent}}: the seconds the user spent in the app, added up. */
    private JsonObject timeSpent(Request r) {
        JsonObject data = r.body.has("data") && r.body.get("data").isJsonObject() ? r.body.getAsJsonObject("data") : new JsonObject();
        Session session = session(r, str(data, "uid"));
        if (session == null) {
            return resp("3");
        }
        secondsSpent.merge(session.uid, (long) parseInt(str(data, "time_spent")), Long::sum);
        return success();
    }

    /** GetSSOToken.aspx {uid, channel_id, device_id}: a one-off token for a web app; the reply goes raw to it. */
    private JsonObject getSsoToken(Request r) {
        Session session = session(r, str(r.body, "uid"));
        if (session == null) {
            return resp("3");
        }
        String token = randomToken();
        ssoTokens.put(token, session.uid);
        JsonObject reply = new JsonObject();
        reply.addProperty("sso_token", token);
        reply.addProperty("uid", session.uid);
        reply.addProperty("channel_id", session.channelId);
        return reply;
    }

    // ---------------------------------------------------------------------------------------------
    // Channel join (UserAccount.aspx "login" / "createAccount", posted under interface/v2/)
    // ---------------------------------------------------------------------------------------------

    /** Joins the user to the channel when invited to it or when it is open: {uid, channel_id, channel_name}. */
    private JsonObject joinChannel(JsonObject data) {
        JsonObject user = usersByEmail.get(str(data, "email_id").trim().toLowerCase());
        if (user == null) {
            return resp("7");
        }
        if (!str(user, "password").equals(str(data, "password"))) {
            return resp("6");
        }
        JsonObject channel = channelByName(str(data, "channel"));
        if (channel == null) {
            return resp("5");
        }
        String id = str(channel, "channel_id");
        if (!list(user, "channels").contains(id)) {
            if (!list(user, "invites").contains(id) && !"allow".equals(str(channel, "join"))) {
                return resp("5");
            }
            user.getAsJsonArray("channels").add(id);
            remove(user.getAsJsonArray("invites"), id);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("uid", str(user, "uid"));
        reply.addProperty("channel_id", id);
        reply.addProperty("channel_name", str(channel, "channel_name"));
        return reply;
    }

    /** Creates an account in an open channel; the password is mailed. An e-mail already held is resp 2. */
    private JsonObject createAccount(JsonObject data) {
        String email = str(data, "email_id").trim().toLowerCase();
        if (email.isEmpty()) {
            return resp("0");
        }
        if (usersByEmail.containsKey(email)) {
            return resp("2");
        }
        JsonObject channel = channelByName(str(data, "channel"));
        if (channel == null || !"allow".equals(str(channel, "join"))) {
            return resp("5");
        }
        JsonObject user = newUser(email, str(data, "name"), str(channel, "channel_id"));
        String password = newPassword();
        user.addProperty("password", password);
        mail(email, "Your new password: " + password);
        JsonObject reply = new JsonObject();
        reply.addProperty("uid", str(user, "uid"));
        reply.addProperty("channel_id", str(channel, "channel_id"));
        reply.addProperty("channel_name", str(channel, "channel_name"));
        return reply;
    }

    // ---------------------------------------------------------------------------------------------
    // Identity provider pages for EIdP channels (the login_url the app's web view loads)
    // ---------------------------------------------------------------------------------------------

    private void handleIdp(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/idp/callback")) {
            send(exchange, 200, "text/html; charset=UTF-8", "<html><body>Signed in.</body></html>");
            return;
        }
        if (!path.equals("/idp/login")) {
            send(exchange, 404, "text/plain", "no such page: " + path);
            return;
        }
        String query = exchange.getRequestURI().getRawQuery();
        String channelName = query == null ? null : formField(query, "channel");
        String message = "";
        if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            String form = read(exchange);
            String token;
            synchronized (this) {
                token = idpSignIn(channelName, formField(form, "email"), formField(form, "password"));
            }
            if (token != null) {
                JsonObject channel = channelByName(channelName);
                String callback = absolute(str(channel, "callback_url"));
                exchange.getResponseHeaders().set("Location", callback + (callback.contains("?") ? "&" : "?") + "token=" + URLEncoder.encode(token, "UTF-8"));
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
                return;
            }
            message = "<p>Invalid e-mail or password.</p>";
        }
        send(exchange, 200, "text/html; charset=UTF-8", "<html><body><form method=\"post\">" + message
                + "<input name=\"email\" type=\"email\"/><input name=\"password\" type=\"password\"/>"
                + "<button type=\"submit\">Sign in</button></form></body></html>");
    }

    /** A token for LoginViaOAuth.aspx when the user belongs to the EIdP channel and the password matches. */
    private String idpSignIn(String channelName, String email, String password) {
        JsonObject channel = channelByName(channelName);
        JsonObject user = email == null ? null : usersByEmail.get(email.trim().toLowerCase());
        if (channel == null || user == null || password == null || !password.equals(str(user, "password"))
                || !list(user, "channels").contains(str(channel, "channel_id"))) {
            return null;
        }
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", str(seed.getAsJsonObject("oauth"), "issuer"));
        claims.addProperty("user_email", str(user, "user_email"));
        claims.addProperty("user_name", str(user, "user_name"));
        claims.addProperty("type", "eidp");
        claims.addProperty("action", "login");
        return signJwt(claims);
    }

    // ---------------------------------------------------------------------------------------------
    // State helpers
    // ---------------------------------------------------------------------------------------------

    /**
     * Signs the checked user in to the channel the request names (or the user's only / first one):
     * the account status, the channel membership (invites otherwise), a rooted device and the
     * device limit are checked, then tokens, user and app_meta are returned.
     */
    private JsonObject completeLogin(JsonObject user, Request r) {
        JsonObject blocked = statusReply(user);
        if (blocked != null) {
            return blocked;
        }
        List<String> channels = list(user, "channels");
        String channelName = str(r.body, "channel_name");
        JsonObject channel = channelName.isEmpty()
                ? (channels.isEmpty() ? null : channelsById.get(channels.get(0))) : channelByName(channelName);
        if (channel == null || !channels.contains(str(channel, "channel_id"))) {
            if (list(user, "invites").isEmpty()) {
                return resp("5");
            }
            JsonArray invites = new JsonArray();
            for (String id : list(user, "invites")) {
                JsonObject invite = new JsonObject();
                invite.addProperty("channel_name", str(channelsById.get(id), "channel_name"));
                invites.add(invite);
            }
            JsonObject reply = new JsonObject();
            reply.add("channel_invites", invites);
            return reply;
        }
        if (channel.has("block_rooted") && channel.get("block_rooted").getAsBoolean() && "1".equals(str(r.body, "is_rooted"))) {
            JsonObject reply = resp("7");
            reply.addProperty("sub_code", "RD");
            return reply;
        }
        Set<String> devices = devicesOf(str(user, "uid"));
        if (user.has("max_devices") && r.deviceId != null && !devices.contains(r.deviceId)
                && devices.size() >= user.get("max_devices").getAsInt()) {
            JsonObject reply = resp("7");
            reply.addProperty("sub_code", "LD");
            reply.addProperty("audit_url", str(channel, "audit_url"));
            return reply;
        }
        JsonObject reply = issueTokens(user, str(channel, "channel_id"), r.deviceId == null ? "" : r.deviceId);
        reply.add("user", userJson(user, str(channel, "channel_id")));
        reply.add("app_meta", appMeta(user, channel));
        return reply;
    }

    /** resp 7 for a deactivated account (sub_code null), resp 7 + AL and the lock details for a locked one. */
    private JsonObject statusReply(JsonObject user) {
        String status = str(user, "status");
        if ("deactivated".equals(status)) {
            JsonObject reply = resp("7");
            reply.add("sub_code", JsonNull.INSTANCE);
            return reply;
        }
        if ("locked".equals(status)) {
            return lockReply(user, "7");
        }
        return null;
    }

    private static JsonObject lockReply(JsonObject user, String code) {
        JsonObject reply = resp(code);
        reply.addProperty("sub_code", "AL");
        JsonObject lock = user.has("lock") ? user.getAsJsonObject("lock") : new JsonObject();
        for (String key : new String[]{"lock_msg", "info_url", "img_url", "action_button_text"}) {
            reply.addProperty(key, str(lock, key));
        }
        return reply;
    }

    private JsonObject issueTokens(JsonObject user, String channelId, String deviceId) {
        Session session = new Session();
        session.uid = str(user, "uid");
        session.channelId = channelId;
        session.deviceId = deviceId;
        session.accessToken = randomToken();
        session.refreshToken = randomToken();
        long lifetime = seed.get("token_lifetime").getAsLong();
        session.expiresAt = System.currentTimeMillis() + lifetime * 1000L;
        byAccessToken.put(session.accessToken, session);
        byRefreshToken.put(session.refreshToken, session);
        devicesOf(session.uid).add(deviceId);
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", session.accessToken);
        reply.addProperty("refresh_token", session.refreshToken);
        reply.addProperty("expires_in", lifetime);
        return reply;
    }

    /**
     * The session of "Authorization: Bearer base64(access_token)" while it has not expired, and
     * only when the uid the body names (if any) is its user; null otherwise (the app gets resp 3).
     */
    private Session session(Request r, String uid) {
        if (!r.authorization.startsWith("Bearer ")) {
            return null;
        }
        String token = decodeBase64(r.authorization.substring(7));
        Session session = token == null ? null : byAccessToken.get(token);
        if (session == null || session.expiresAt < System.currentTimeMillis()) {
            return null;
        }
        return uid.isEmpty() || uid.equals(session.uid) ? session : null;
    }

    /** The channel's app_meta with the user's own settings (e.g. MPIN) over it. */
    private static JsonObject appMeta(JsonObject user, JsonObject channel) {
        JsonObject meta = channel.getAsJsonObject("app_meta").deepCopy();
        if (user.has("app_meta")) {
            for (Map.Entry<String, JsonElement> e : user.getAsJsonObject("app_meta").entrySet()) {
                meta.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return meta;
    }

    private static JsonObject userJson(JsonObject user, String channelId) {
        JsonObject json = new JsonObject();
        for (String key : new String[]{"uid", "user_name", "user_email", "user_group", "user_desig", "user_profile_image",
                "user_curr_country", "user_curr_city", "user_about"}) {
            json.addProperty(key, str(user, key));
        }
        json.addProperty("channel_id", channelId);
        json.addProperty("readonly", str(user, "readonly").isEmpty() ? "0" : str(user, "readonly"));
        return json;
    }

    /** One channel as GetUserAuthv2 describes it: auth_type, channel_name, app_name (+ IdP urls, logo, splash). */
    private JsonObject authEntry(JsonObject channel) {
        JsonObject entry = new JsonObject();
        entry.addProperty("auth_type", str(channel, "auth_type"));
        entry.addProperty("channel_name", str(channel, "channel_name"));
        entry.addProperty("app_name", str(channel, "app_name"));
        if ("EIdP".equalsIgnoreCase(str(channel, "auth_type"))) {
            entry.addProperty("login_url", absolute(str(channel, "login_url")));
            entry.addProperty("callback_url", absolute(str(channel, "callback_url")));
        }
        for (String key : new String[]{"app_logo", "app_splash"}) {
            if (channel.has(key)) {
                entry.add(key, channel.get(key).deepCopy());
            }
        }
        return entry;
    }

    private JsonObject newUser(String email, String name, String channelId) {
        JsonObject user = new JsonObject();
        user.addProperty("uid", String.valueOf(nextUid++));
        user.addProperty("user_email", email);
        user.addProperty("password", "");
        user.addProperty("user_name", name);
        user.addProperty("readonly", "0");
        user.addProperty("status", "active");
        JsonArray channels = new JsonArray();
        channels.add(channelId);
        user.add("channels", channels);
        user.add("invites", new JsonArray());
        usersByEmail.put(email, user);
        return user;
    }

    private JsonObject userByUid(String uid) {
        for (JsonObject user : usersByEmail.values()) {
            if (str(user, "uid").equals(uid)) {
                return user;
            }
        }
        return null;
    }

    private JsonObject channelByName(String name) {
        for (JsonObject channel : channelsById.values()) {
            if (!name.isEmpty() && str(channel, "channel_name").equalsIgnoreCase(name)) {
                return channel;
            }
        }
        return null;
    }

    private JsonObject signupChannel() {
        for (JsonObject channel : channelsById.values()) {
            if (channel.has("signup") && channel.get("signup").getAsBoolean()) {
                return channel;
            }
        }
        return null;
    }

    private Set<String> devicesOf(String uid) {
        return devicesByUid.computeIfAbsent(uid, k -> new HashSet<>());
    }

    private boolean isClient(String id, String secret) {
        JsonObject client = seed.getAsJsonObject("client");
        return str(client, "client_id").equals(id) && str(client, "client_secret").equals(secret);
    }

    private void mail(String email, String text) {
        mailbox.computeIfAbsent(email.toLowerCase(), k -> new ArrayList<>()).add(text);
    }

    private String absolute(String url) {
        return url.startsWith("/") ? "http://127.0.0.1:" + server.getAddress().getPort() + url : url;
    }

    private String randomToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private String newPassword() {
        return "pw-" + randomToken().substring(0, 10);
    }

    // ---------------------------------------------------------------------------------------------
    // HS256 tokens (the app signs its sign-up token with the same shared key)
    // ---------------------------------------------------------------------------------------------

    private String signJwt(JsonObject claims) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String head = b64.encodeToString("{\"typ\":\"JWT\",\"alg\":\"HS256\"}".getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        return head + "." + b64.encodeToString(hmac(head));
    }

    /** The claims of a well-formed HS256 token signed with the shared key by the expected issuer, else null. */
    private JsonObject verifyJwt(String token) {
        String[] parts = token.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        try {
            Base64.Decoder b64 = Base64.getUrlDecoder();
            JsonObject header = JsonParser.parseString(new String(b64.decode(parts[0]), StandardCharsets.UTF_8)).getAsJsonObject();
            if (!"HS256".equals(str(header, "alg"))
                    || !MessageDigest.isEqual(hmac(parts[0] + "." + parts[1]), b64.decode(parts[2]))) {
                return null;
            }
            JsonObject claims = JsonParser.parseString(new String(b64.decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            return str(seed.getAsJsonObject("oauth"), "issuer").equals(str(claims, "iss")) ? claims : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private byte[] hmac(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(str(seed.getAsJsonObject("oauth"), "signing_key").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // JSON helpers
    // ---------------------------------------------------------------------------------------------

    private static JsonObject resp(String code) {
        JsonObject reply = new JsonObject();
        reply.addProperty("resp", code);
        return reply;
    }

    private static JsonObject success() {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", "1");
        return reply;
    }

    /** The value as a string; "" when absent or null. */
    private static String str(JsonObject json, String key) {
        JsonElement e = json == null ? null : json.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static List<String> list(JsonObject json, String key) {
        List<String> list = new ArrayList<>();
        if (json.has(key) && json.get(key).isJsonArray()) {
            for (JsonElement e : json.getAsJsonArray(key)) {
                list.add(e.getAsString());
            }
        }
        return list;
    }

    private static List<String> concat(List<String> a, List<String> b) {
        List<String> all = new ArrayList<>(a);
        all.addAll(b);
        return all;
    }

    private static void remove(JsonArray array, String value) {
        for (int i = array.size() - 1; i >= 0; i--) {
            if (array.get(i).getAsString().equals(value)) {
                array.remove(i);
            }
        }
    }

    /** Compares dotted versions number by number: "8.3.24" > "8.3.9". */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseInt(x[i]) : 0, q = i < y.length ? parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Micro apps
    // ---------------------------------------------------------------------------------------------

    /** Ratings ("<icon_id>" -> uid -> rating), favourites ("<uid>:<icon_id>") and feedback (per icon, oldest first). */
    private final Map<String, Map<String, Integer>> ratings = new HashMap<>();
    private final Set<String> favourites = new HashSet<>();
    private final Map<String, JsonArray> feedback = new HashMap<>();

    /**
     * AppCatalogue.aspx {type, data: {uid, icon_id, ...}}: ratePluginApp {rating} keeps the user's rating and answers the
     * app's average and count; setFavIcon {add_icons, remove_icons}; setAppFeedback {feedback_text, feedback_id};
     * getAppFeedback {max_feedback_id, max_result_count}: the feedback older than that id (all when 0), newest first.
     */
    private JsonObject appCatalogue(Request r) {
        JsonObject data = r.body.has("data") && r.body.get("data").isJsonObject() ? r.body.getAsJsonObject("data") : new JsonObject();
        Session session = session(r, str(data, "uid"));
        if (session == null) {
            return resp("3");
        }
        String icon = str(data, "icon_id");
        JsonObject reply = success();
        switch (str(r.body, "type")) {
            case "ratePluginApp": {
                Map<String, Integer> byUser = ratings.computeIfAbsent(icon, k -> new HashMap<>());
                byUser.put(session.uid, parseInt(str(data, "rating")));
                reply.addProperty("average_rating", byUser.values().stream().mapToInt(Integer::intValue).average().orElse(0));
                reply.addProperty("total_rating", byUser.size());
                reply.addProperty("my_rating", byUser.get(session.uid));
                return reply;
            }
            case "setFavIcon":
                for (JsonElement e : data.getAsJsonArray("add_icons")) {
                    favourites.add(session.uid + ":" + str(e.getAsJsonObject(), "id"));
                    reply.addProperty("is_fav", 1);
                }
                for (JsonElement e : data.getAsJsonArray("remove_icons")) {
                    favourites.remove(session.uid + ":" + str(e.getAsJsonObject(), "id"));
                    reply.addProperty("is_fav", 0);
                }
                return reply;
            case "setAppFeedback": {
                JsonArray list = feedback.computeIfAbsent(icon, k -> new JsonArray());
                JsonObject entry = new JsonObject();
                entry.addProperty("feedback_id", list.size() + 1);
                entry.addProperty("uid", session.uid);
                entry.addProperty("user_name", str(userByUid(session.uid), "user_name"));
                entry.addProperty("feedback_text", str(data, "feedback_text"));
                entry.addProperty("feedback_type", str(data, "feedback_id"));
                list.add(entry);
                reply.addProperty("feedback_id", list.size());
                return reply;
            }
            case "getAppFeedback": {
                JsonArray list = feedback.getOrDefault(icon, new JsonArray());
                int before = parseInt(str(data, "max_feedback_id")), count = parseInt(str(data, "max_result_count"));
                JsonArray page = new JsonArray();
                for (int i = list.size() - 1; i >= 0 && page.size() < count; i--) {
                    if (before == 0 || i + 1 < before) {
                        page.add(list.get(i).deepCopy());
                    }
                }
                reply.add("feedback", page);
                return reply;
            }
            default:
                return resp("0");
        }
    }

    /** Micro-app packages ("<app id>" -> the encrypted zip the app downloads). */
    private final Map<String, byte[]> packages = new HashMap<>();

    /** The password micro-app packages are encrypted with (the one the app's unzip step decrypts with). */
    private static final String PACKAGE_PASSWORD = "ZIP_PACKAGE_PASSWORD_PLACEHOLDER";

    /**
     * For each micro app whose seed row names a "package" (a page under the test data's microapps/ folder): builds its
     * zip, encrypts it, publishes its SHA-1 as package_checksum (unless the seed gives one) and its URL on this server.
     */
    private void preparePackages() {
        for (JsonObject channel : channelsById.values()) {
            for (JsonElement e : channel.getAsJsonArray("actions")) {
                List<JsonObject> apps = new ArrayList<>();
                apps.add(e.getAsJsonObject());
                if (e.getAsJsonObject().has("apps")) {
                    for (JsonElement a : e.getAsJsonObject().getAsJsonArray("apps")) {
                        apps.add(a.getAsJsonObject());
                    }
                }
                for (JsonObject app : apps) {
                    if (!app.has("package")) {
                        continue;
                    }
                    try (InputStream page = BackendServer.class.getResourceAsStream("/microapps/" + str(app, "package") + "/index.html")) {
                        ByteArrayOutputStream zip = new ByteArrayOutputStream();
                        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
                            out.putNextEntry(new java.util.zip.ZipEntry("index.html"));
                            out.write(page.readAllBytes());
                            out.closeEntry();
                        }
                        byte[] bytes = encryptPackage(zip.toByteArray());
                        packages.put(str(app, "cat_id"), bytes);
                        if (!app.has("package_checksum")) {
                            StringBuilder hex = new StringBuilder();
                            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                                hex.append(String.format("%02x", b));
                            }
                            app.addProperty("package_checksum", hex.toString());
                        }
                        app.addProperty("url", absolute(str(app, "url")));
                        app.addProperty("zip_url", str(app, "url"));
                    } catch (Exception ex) {
                        throw new IllegalStateException("package of app " + str(app, "cat_id"), ex);
                    }
                }
            }
        }
    }

    /**
     * Encrypts a package in the RNCryptor v3 data format the app decrypts (JNCryptor): version 3, options 1, encryption
     * salt, HMAC salt, IV, AES-256-CBC ciphertext, then an HMAC-SHA256 of all before it; keys from the password by
     * PBKDF2-HMAC-SHA1, 10000 rounds.
     */
    private byte[] encryptPackage(byte[] plain) throws Exception {
        byte[] encryptionSalt = new byte[8], hmacSalt = new byte[8], iv = new byte[16];
        random.nextBytes(encryptionSalt);
        random.nextBytes(hmacSalt);
        random.nextBytes(iv);
        javax.crypto.SecretKeyFactory factory = javax.crypto.SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        byte[] key = factory.generateSecret(new javax.crypto.spec.PBEKeySpec(PACKAGE_PASSWORD.toCharArray(), encryptionSalt, 10000, 256)).getEncoded();
        byte[] hmacKey = factory.generateSecret(new javax.crypto.spec.PBEKeySpec(PACKAGE_PASSWORD.toCharArray(), hmacSalt, 10000, 256)).getEncoded();
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new javax.crypto.spec.IvParameterSpec(iv));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{3, 1});
        out.write(encryptionSalt);
        out.write(hmacSalt);
        out.write(iv);
        out.write(cipher.doFinal(plain));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(hmacKey, "HmacSHA256"));
        out.write(mac.doFinal(out.toByteArray()));
        return out.toByteArray();
    }

    /** GET /microapps/<app id>.zip: the app's package as the app downloads it. */
    private void handlePackage(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/microapps/".length());
        served.add(name);
        byte[] bytes;
        synchronized (this) {
            bytes = packages.get(name.replace(".zip", ""));
        }
        if (bytes == null) {
            send(exchange, 404, "text/plain", "no such package: " + name);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Bug reports received, oldest first: their fields, and "image_bytes" for an attached screenshot. */
    private final List<JsonObject> bugReports = new ArrayList<>();

    /**
     * logbugfeedback.aspx: a bug report, as JSON {type, title, description, device fields..., uid, channel_id} or as a
     * multipart form (the same fields as parts, uid, channel_id and the screenshot as the "image" file part). Answers
     * {"success":"1","bug_id":n}.
     */
    private void handleBugReport(HttpExchange exchange) throws IOException {
        served.add("logbugfeedback.aspx");
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        Request request = new Request();
        request.authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).trim();
        JsonObject report = new JsonObject();
        if (type.startsWith("multipart/form-data")) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                if (split < 0 || name < 0 || name > split) {
                    continue;
                }
                String key = part.substring(name + 6, part.indexOf('"', name + 6));
                String value = part.substring(split + 4, part.length() - 2);
                if (part.substring(0, split).contains("filename=")) {
                    report.addProperty(key + "_bytes", value.length());
                } else {
                    report.addProperty(key, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        } else {
            String json = new String(body, StandardCharsets.UTF_8);
            json = type.contains("x-www-form-urlencoded") ? formField(json, "user") : json;
            report = json == null || json.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
        }
        JsonObject reply;
        synchronized (this) {
            if (session(request, str(report, "uid")) == null) {
                reply = resp("3");
            } else {
                bugReports.add(report);
                reply = success();
                reply.addProperty("bug_id", bugReports.size());
            }
        }
        send(exchange, 200, "application/json; charset=UTF-8", reply.toString());
    }

    /** The bug reports received so far, oldest first. */
    public static synchronized List<JsonObject> bugReports() {
        return running == null ? new ArrayList<>() : new ArrayList<>(running.bugReports);
    }

    /** GetCouchdbDetails.aspx {uid, device_id}: where the channel's CouchDB document API is (this server) and its database. */
    private JsonObject getCouchDbDetails(Request r) {
        Session session = session(r, str(r.body, "uid"));
        if (session == null) {
            return resp("3");
        }
        JsonObject documents = seed.has("couch_documents") ? seed.getAsJsonObject("couch_documents") : new JsonObject();
        if (!documents.has(session.channelId)) {
            return resp("2");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("is_wipe", "false");
        reply.addProperty("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/couchdb");
        reply.addProperty("couch_api_url", "http://127.0.0.1:" + server.getAddress().getPort());
        reply.addProperty("database_name", "channel_" + session.channelId);
        return reply;
    }

    /**
     * POST /couchdbs/channel_<id>/documents/<record|internal|schema> {channel_id, env, table_id, type, data_selector,
     * fields, skip, limit}: the channel's documents of that type and table whose fields equal the selector's, as
     * {"docs": [...]}.
     */
    private void handleCouchDocuments(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        served.add("couchdbs/" + path[path.length - 1]);
        String text = read(exchange);
        String json = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).contains("x-www-form-urlencoded") ? formField(text, "user") : text;
        Request request = new Request();
        request.authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).trim();
        request.body = json == null || json.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
        JsonObject reply;
        synchronized (this) {
            Session session = session(request, "");
            if (session == null || path.length < 5 || !path[2].equals("channel_" + session.channelId)) {
                reply = resp("3");
            } else {
                JsonObject selector = request.body.has("data_selector") ? request.body.getAsJsonObject("data_selector") : new JsonObject();
                JsonArray docs = new JsonArray();
                int skip = parseInt(str(request.body, "skip")), limit = parseInt(str(request.body, "limit"));
                for (JsonElement e : seed.getAsJsonObject("couch_documents").getAsJsonArray(session.channelId)) {
                    JsonObject doc = e.getAsJsonObject();
                    boolean match = path[4].equals(str(doc, "doc_type")) && (str(request.body, "table_id").isEmpty()
                            || str(request.body, "table_id").equals(str(doc, "table_id")));
                    for (Map.Entry<String, JsonElement> field : selector.entrySet()) {
                        match &= field.getValue().equals(doc.getAsJsonObject("data").get(field.getKey()));
                    }
                    if (match && skip-- <= 0 && (limit == 0 || docs.size() < limit)) {
                        docs.add(doc.deepCopy());
                    }
                }
                reply = new JsonObject();
                reply.add("docs", docs);
            }
        }
        send(exchange, 200, "application/json; charset=UTF-8", reply.toString());
    }
}
