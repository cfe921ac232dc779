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
        // Content feeds: category feed, inbox, bookmarks, one card, likes and comments
        pages.put("getcategorycontent.aspx", this::getCategoryContent);
        pages.put("contentinbox.aspx", this::contentInbox);
        pages.put("contentaction.aspx", this::contentAction);
        pages.put("community.aspx", this::community);
        // Micro apps
        pages.put("appcatalogue.aspx", r -> "setFavIcon".equals(str(r.body, "type")) ? favouriteApps(r) : appCatalogue(r));
        // Push: notification actions
        pages.put("notificationaction.aspx", this::notificationAction);
        // Recommend, profile, downloads and uploads
        Function<Request, JsonObject> community = pages.get("community.aspx"), account = pages.get("useraccount.aspx");
        pages.put("community.aspx", r -> recommendPages(r, community));
        pages.put("useraccount.aspx", r -> profilePages(r, account));
        pages.put("getcouchdbdetails.aspx", this::getCouchDbDetails);
        pages.put("contentdownload.aspx", this::contentDownload);
        // UGC.aspx: links shared into the app (shareToFeed) and uploaded files made content
        pages.put("ugc.aspx", r -> "shareToFeed".equals(str(r.body, "type")) ? shareToFeed(r) : ugc(r));
        // Content detail and media
        pages.put("getcategorycontent.aspx", r -> "longContentJson".equals(str(r.body, "type")) ? longContent(r) : getCategoryContent(r));
        pages.put("getstreamurl.aspx", this::streamUrl);
        pages.put("videoaccessed.aspx", this::videoAccessed);
        pages.put("contentaccessed.aspx", this::contentAccessed);
        if (seed.has("pending_content")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("pending_content").entrySet()) {
                pendingContent.put(e.getKey(), e.getValue().getAsJsonArray().deepCopy());
            }
        }

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(API_PATH, this::handleApi);
        server.createContext("/idp/", this::handleIdp);
        server.createContext(V3_PATH + "UserProfileImgUpload.aspx", this::handleUpload);
        server.createContext(V3_PATH + "interface/MultipartUpload.aspx", this::handleUpload);
        server.createContext("/files/", this::handleFiles);
        server.createContext("/microapps/", this::handlePackage);
        server.createContext(V3_PATH + "logbugfeedback.aspx", this::handleBugReport);
        server.createContext("/couchdbs/", this::handleCouchDocuments);
        server.createContext("/media/", this::handleMedia);
        server.createContext("/images/", this::sendIcon);
        // Home and catalogue: the workflow host the home-screen widget posts to
        server.createContext("/homescreen/", this::pendingApprovals);
        // Offline request replay: a micro app's own form backend
        server.createContext("/forms/", this::handleForms);
        // Micro apps: the channel's CouchDB database that the background pull replicates from
        server.createContext("/channel_", this::handleCouchChanges);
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
     * channel, email_id, device_id}, whose replies carry the session's tokens.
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
        personalise(reply, userByUid(session.uid));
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
        JsonObject data = data(r);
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
        JsonObject reply = issueTokens(user, id, str(data, "device_id"));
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
        JsonObject reply = issueTokens(user, str(channel, "channel_id"), str(data, "device_id"));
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

    // Home and catalogue

    // ---------------------------------------------------------------------------------------------
    // Content feeds: category feed, inbox, bookmarks, one card, likes and comments
    // ---------------------------------------------------------------------------------------------

    /** The seed's content rows by cid, and per user the inbox, bookmarks; per cid who liked it and its comments. */
    private Map<String, JsonObject> contentByCid;
    private final Map<String, JsonArray> inboxByUid = new HashMap<>();
    private final Map<String, List<String>> bookmarksByUid = new HashMap<>();
    private final Map<String, Set<String>> likedBy = new HashMap<>();
    private final Map<String, JsonArray> commentsByCid = new HashMap<>();
    private int nextId = 1;

    private void loadContent() {
        contentByCid = new LinkedHashMap<>();
        JsonArray items = seed.getAsJsonArray("content").deepCopy();
        items.addAll(seed.has("content_items") ? seed.getAsJsonArray("content_items") : new JsonArray());
        for (JsonElement e : items) {
            JsonObject row = e.getAsJsonObject();
            contentByCid.put(str(row, "cid"), row);
            likedBy.put(str(row, "cid"), new HashSet<>(list(row, "liked_by")));
            commentsByCid.put(str(row, "cid"), row.has("comment_list") ? row.getAsJsonArray("comment_list").deepCopy() : new JsonArray());
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("inbox").entrySet()) {
            JsonArray rows = new JsonArray();
            for (JsonElement cid : e.getValue().getAsJsonArray()) {
                JsonObject row = new JsonObject();
                row.addProperty("Inbox_id", String.valueOf(nextId++));
                row.addProperty("cid", cid.getAsString());
                rows.add(row);
            }
            inboxByUid.put(e.getKey(), rows);
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("bookmarks").entrySet()) {
            bookmarksByUid.put(e.getKey(), list(seed.getAsJsonObject("bookmarks"), e.getKey()));
        }
    }

    /** The content as the user sees it: its seed fields, the like and comment counts, and the user's like and bookmark. */
    private JsonObject contentJson(String cid, String uid) {
        JsonObject json = contentByCid.get(cid).deepCopy();
        withMediaUrls(json).remove("liked_by");
        json.remove("comment_list");
        json.remove("html_text");
        json.remove("cat_id");
        json.addProperty("likes", likedBy.get(cid).size());
        json.addProperty("comments", commentsByCid.get(cid).size());
        json.addProperty("like_status", likedBy.get(cid).contains(uid) ? "1" : "0");
        json.addProperty("bookmark_status", bookmarksOf(uid).contains(cid) ? "1" : "0");
        return json;
    }

    private List<String> bookmarksOf(String uid) {
        return bookmarksByUid.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    /** The content ids a user has bookmarked (Community.aspx setBookmark). */
    public static synchronized List<String> bookmarkedBy(String uid) {
        if (running == null) {
            return new ArrayList<>();
        }
        synchronized (running) {
            return new ArrayList<>(running.bookmarksOf(uid));
        }
    }

    /** Whether the content has one of the filter's types (comma separated; none = all) and the search text in its title. */
    private boolean matches(JsonObject row, String filter, String search) {
        boolean typeOk = filter.trim().isEmpty() || java.util.Arrays.asList(filter.toLowerCase().split("\\s*,\\s*")).contains(str(row, "type").toLowerCase());
        return typeOk && str(row, "title").toLowerCase().contains(search.trim().toLowerCase());
    }

    private static JsonObject data(Request r) {
        return r.body.has("data") && r.body.get("data").isJsonObject() ? r.body.getAsJsonObject("data") : r.body;
    }

    /**
     * GetCategoryContent.aspx {type: shortContentJson, data: {uid, channel_id, cat_id, start_index, expected_size,
     * filter_type, search_text}}: the category's matching content from start_index, expected_size of it, with
     * total_result_count; resp 4 when none matches.
     */
    private JsonObject getCategoryContent(Request r) {
        JsonObject data = data(r);
        Session session = session(r, str(data, "uid"));
        if (session == null) {
            return resp("3");
        }
        if (contentByCid == null) {
            loadContent();
        }
        List<String> found = new ArrayList<>();
        for (JsonObject row : contentByCid.values()) {
            if (str(row, "cat_id").equals(str(data, "cat_id")) && matches(row, str(data, "filter_type"), str(data, "search_text"))) {
                found.add(str(row, "cid"));
            }
        }
        int start = parseInt(str(data, "start_index")), size = Math.max(1, parseInt(str(data, "expected_size")));
        if (start >= found.size()) {
            return resp("4");
        }
        JsonArray module = new JsonArray();
        for (int i = start; i < Math.min(found.size(), start + size); i++) {
            module.add(contentJson(found.get(i), session.uid));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("total_result_count", String.valueOf(found.size()));
        reply.add("module_content", module);
        return reply;
    }

    /**
     * ContentInbox.aspx {uid, channel_id, inbox_id, inbox_count, filter_type, search_text}: the user's inbox rows after
     * the one with inbox_id ("0": from the newest), inbox_count of them, as moduleInbox {Inbox_id, content_json}.
     */
    private JsonObject contentInbox(Request r) {
        Session session = session(r, str(r.body, "uid"));
        if (session == null) {
            return resp("3");
        }
        if (contentByCid == null) {
            loadContent();
        }
        JsonArray rows = inboxByUid.computeIfAbsent(session.uid, k -> new JsonArray());
        int start = 0;
        for (int i = 0; i < rows.size(); i++) {
            if (str(rows.get(i).getAsJsonObject(), "Inbox_id").equals(str(r.body, "inbox_id"))) {
                start = i + 1;
            }
        }
        JsonArray module = new JsonArray();
        for (int i = start; i < rows.size() && module.size() < Math.max(1, parseInt(str(r.body, "inbox_count"))); i++) {
            JsonObject row = rows.get(i).getAsJsonObject();
            if (matches(contentByCid.get(str(row, "cid")), str(r.body, "filter_type"), str(r.body, "search_text"))) {
                JsonObject item = new JsonObject();
                item.addProperty("Inbox_id", str(row, "Inbox_id"));
                item.add("content_json", contentJson(str(row, "cid"), session.uid));
                item.getAsJsonObject("content_json").addProperty("is_read", "0");
                if (row.has("recommended_by")) {
                    JsonObject json = item.getAsJsonObject("content_json");
                    JsonArray by = json.has("recommended_by") ? json.getAsJsonArray("recommended_by") : new JsonArray();
                    by.addAll(row.getAsJsonArray("recommended_by"));
                    json.add("recommended_by", by);
                }
                module.add(item);
            }
        }
        if (module.size() == 0) {
            return resp("4");
        }
        JsonObject reply = new JsonObject();
        reply.add("moduleInbox", module);
        return reply;
    }

    /**
     * contentaction.aspx {type, data}: getMyBookmark {uid, bookmark_id, bookmark_count} (the bookmarks after
     * bookmark_id, newest first, as user_bookmark {bookmark_id, content_json}), deleteInboxContent {uid, inbox_id},
     * getShortJSON {uid, cid} (content_json).
     */
    private JsonObject contentAction(Request r) {
        JsonObject data = data(r);
        Session session = session(r, str(data, "uid"));
        if (session == null) {
            return resp("3");
        }
        if (contentByCid == null) {
            loadContent();
        }
        switch (str(r.body, "type")) {
            case "getMyBookmark":
                return bookmarks(session, data);
            case "deleteInboxContent": {
                JsonArray rows = inboxByUid.computeIfAbsent(session.uid, k -> new JsonArray());
                for (int i = 0; i < rows.size(); i++) {
                    if (str(rows.get(i).getAsJsonObject(), "Inbox_id").equals(str(data, "inbox_id"))) {
                        rows.remove(i);
                        return success();
                    }
                }
                return resp("0");
            }
            case "getShortJSON": {
                if (!contentByCid.containsKey(str(data, "cid"))) {
                    return resp("2");
                }
                JsonObject reply = new JsonObject();
                reply.add("content_json", contentJson(str(data, "cid"), session.uid));
                return reply;
            }
            default:
                return resp("0");
        }
    }

    /** The user's bookmarks after bookmark_id, newest first, at most bookmark_count (user_bookmark {bookmark_id, content_json}). */
    private JsonObject bookmarks(Session session, JsonObject data) {
        List<String> marks = bookmarksOf(session.uid);
        JsonArray rows = new JsonArray();
        boolean after = parseInt(str(data, "bookmark_id")) == 0;
        for (int i = marks.size() - 1; i >= 0 && rows.size() < Math.max(1, parseInt(str(data, "bookmark_count"))); i--) {
            if (after) {
                JsonObject row = new JsonObject();
                row.addProperty("bookmark_id", String.valueOf(i + 1));
                row.add("content_json", contentJson(marks.get(i), session.uid));
                rows.add(row);
            }
            after |= String.valueOf(i + 1).equals(str(data, "bookmark_id"));
        }
        if (rows.size() == 0) {
            return resp("4");
        }
        JsonObject reply = new JsonObject();
        reply.add("user_bookmark", rows);
        return reply;
    }

    /**
     * Community.aspx {type, data: {uid, cid, ...}}: setLike {like_status} (like_count back), setBookmark
     * {bookmark_status}, getLikes (likes_list), getComments (comment_list), addComment {user_comment};
     * getAllUserBookmarks {bookmark_id, bookmark_count} as contentaction.aspx's getMyBookmark.
     */
    private JsonObject community(Request r) {
        JsonObject data = data(r);
        Session session = session(r, str(data, "uid"));
        if (session == null) {
            return resp("3");
        }
        if (contentByCid == null) {
            loadContent();
        }
        if ("getAllUserBookmarks".equals(str(r.body, "type"))) {
            return bookmarks(session, data);
        }
        String cid = str(data, "cid");
        if (!contentByCid.containsKey(cid)) {
            return resp("0");
        }
        JsonObject reply = success();
        switch (str(r.body, "type")) {
            case "setLike":
                if ("1".equals(str(data, "like_status"))) {
                    likedBy.get(cid).add(session.uid);
                } else {
                    likedBy.get(cid).remove(session.uid);
                }
                reply.addProperty("like_count", likedBy.get(cid).size());
                return reply;
            case "setBookmark":
                bookmarksOf(session.uid).remove(cid);
                if ("1".equals(str(data, "bookmark_status"))) {
                    bookmarksOf(session.uid).add(cid);
                }
                return reply;
            case "getLikes": {
                JsonArray likes = new JsonArray();
                for (String uid : likedBy.get(cid)) {
                    JsonObject like = new JsonObject();
                    like.addProperty("like_id", cid + "-" + uid);
                    like.addProperty("uid", uid);
                    like.addProperty("user_name", str(userByUid(uid), "user_name"));
                    likes.add(like);
                }
                reply = new JsonObject();
                reply.add("likes_list", likes);
                return reply;
            }
            case "getComments": {
                JsonArray comments = new JsonArray();
                for (JsonElement e : commentsByCid.get(cid)) {
                    JsonObject comment = e.getAsJsonObject().deepCopy();
                    comment.addProperty("user_name", str(userByUid(str(comment, "uid")), "user_name"));
                    comments.add(comment);
                }
                reply = new JsonObject();
                reply.add("comment_list", comments);
                return reply;
            }
            case "addComment": {
                if (str(data, "user_comment").trim().isEmpty()) {
                    return resp("0");
                }
                JsonObject comment = new JsonObject();
                comment.addProperty("comment_id", String.valueOf(nextId++));
                comment.addProperty("uid", session.uid);
                comment.addProperty("user_comment", str(data, "user_comment"));
                comment.addProperty("comment_date", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
                commentsByCid.get(cid).add(comment);
                return reply;
            }
            default:
                return resp("0");
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Micro apps
    // ---------------------------------------------------------------------------------------------

    /** Ratings ("<icon_id>" -> uid -> rating) and feedback (per icon, oldest first). */
    private final Map<String, Map<String, Integer>> ratings = new HashMap<>();
    private final Map<String, JsonArray> feedback = new HashMap<>();

    /**
     * AppCatalogue.aspx {type, data: {uid, icon_id, ...}}: ratePluginApp {rating} keeps the user's rating and answers the
     * app's average and count; setAppFeedback {feedback_text, feedback_id};
     * getAppFeedback {max_feedback_id, max_result_count}: the feedback older than that id (all when 0), newest first.
     */
    private JsonObject appCatalogue(Request r) {
        JsonObject data = data(r);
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

    // Push: notification actions

    private final List<JsonObject> notificationActions = new ArrayList<>();

    /** The notification actions users sent (their data: uid, noti_id, action_id, action_data, is_open), oldest first. */
    public static synchronized List<JsonObject> notificationActions() {
        synchronized (running) {
            return new ArrayList<>(running.notificationActions);
        }
    }

    /** NotificationAction.aspx {type: notificationAction, data: {uid, channel_id, noti_id, action_id, action_data, is_open}}: recorded. */
    private JsonObject notificationAction(Request r) {
        JsonObject data = data(r);
        if (session(r, str(data, "uid")) == null) {
            return resp("3");
        }
        notificationActions.add(data);
        return success();
    }

    // Settings, About and update checks
    /** Locks an account, as the server's admin would: from now on its calls are answered with the lock and this reason. */
    public static synchronized void lockAccount(String email, String reason) {
        synchronized (running) {
            JsonObject user = running.usersByEmail.get(email.toLowerCase());
            user.addProperty("status", "locked");
            JsonObject lock = new JsonObject();
            lock.addProperty("lock_msg", reason);
            user.add("lock", lock);
        }
    }

    /** The channel's admin sets its about text (or the address of its about page), sent in app_meta from now on. */
    public static synchronized void setAboutUs(String channelId, String aboutUs) {
        synchronized (running) {
            running.channelsById.get(channelId).getAsJsonObject("app_meta").addProperty("about_us", aboutUs);
        }
    }

    /** The links shared into the app, by uid, in the order they were posted. */
    private final Map<String, List<String>> sharedLinks = new HashMap<>();

    /** UGC.aspx shareToFeed {type, data: {uid, channel_id, url, title}}: the link is posted to the user's feed. */
    private JsonObject shareToFeed(Request r) {
        JsonObject data = data(r);
        Session session = session(r, str(data, "uid"));
        if (session == null) {
            return resp("3");
        }
        if (!"shareToFeed".equals(str(r.body, "type")) || str(data, "url").isEmpty()) {
            return resp("0");
        }
        sharedLinks.computeIfAbsent(session.uid, k -> new ArrayList<>()).add(str(data, "url") + " " + str(data, "title"));
        return success();
    }

    /** What a user shared into the feed: "url title" a post. */
    public static synchronized List<String> sharedLinks(String uid) {
        synchronized (running) {
            List<String> list = running.sharedLinks.get(uid);
            return list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Recommend, profile, downloads and uploads
    // ---------------------------------------------------------------------------------------------

    /** What each user was recommended (their inbox of recommendations): {cid, from_uid, user_message}, oldest first. */
    private final Map<String, List<JsonObject>> recommendations = new HashMap<>();

    /** The recommendations a user's inbox holds, oldest first. */
    public static synchronized List<JsonObject> recommendationsFor(String uid) {
        List<JsonObject> list = running == null ? null : running.recommendations.get(uid);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** The active users of the channel other than the caller whose name holds the search text, by name. */
    private List<JsonObject> channelUsers(Session session, String search) {
        List<JsonObject> users = new ArrayList<>();
        for (JsonObject user : usersByEmail.values()) {
            if (list(user, "channels").contains(session.channelId) && !str(user, "uid").equals(session.uid)
                    && "active".equals(str(user, "status")) && str(user, "user_name").toLowerCase().contains(search.trim().toLowerCase())) {
                users.add(user);
            }
        }
        users.sort((a, b) -> str(a, "user_name").compareToIgnoreCase(str(b, "user_name")));
        return users;
    }

    /**
     * Community.aspx: getUserList {uid, start_index, expected_size, search_text} and getUserListNew {uid, start_index,
     * page_size, search_key} page through the channel's users; setRecommend {uid, cid, recomm_to_uid[]} and
     * recommendContent {uid, cid, user_message, fuid_list[]} put the item in each recipient's inbox. Other types go
     * to the page registered before.
     */
    private JsonObject recommendPages(Request r, Function<Request, JsonObject> other) {
        String type = str(r.body, "type");
        if (!type.equals("getUserList") && !type.equals("getUserListNew") && !type.equals("setRecommend") && !type.equals("recommendContent")) {
            return other == null ? resp("0") : other.apply(r);
        }
        JsonObject data = data(r);
        Session session = session(r, str(data, "uid"));
        if (session == null) {
            return resp("3");
        }
        if (type.startsWith("getUserList")) {
            boolean paged = type.equals("getUserListNew");
            List<JsonObject> users = channelUsers(session, str(data, paged ? "search_key" : "search_text"));
            int from = Math.max(0, parseInt(str(data, "start_index")));
            int size = parseInt(str(data, paged ? "page_size" : "expected_size"));
            JsonArray rows = new JsonArray();
            for (JsonObject user : users.subList(Math.min(from, users.size()), Math.min(from + size, users.size()))) {
                JsonObject row = new JsonObject();
                if (paged) {
                    row.addProperty("fuid", str(user, "uid"));
                    row.addProperty("name", str(user, "user_name"));
                    row.addProperty("designation", str(user, "user_desig"));
                    row.addProperty("last_activity_time", "");
                    row.addProperty("is_recommend_allowed", "1");
                } else {
                    row.addProperty("uid", str(user, "uid"));
                    row.addProperty("jabber_id", str(user, "uid") + "@chat");
                    row.addProperty("user_name", str(user, "user_name"));
                    row.addProperty("user_profile_url", str(user, "user_profile_image"));
                }
                rows.add(row);
            }
            if (rows.size() == 0 && from == 0) {
                return resp("2");
            }
            JsonObject reply = new JsonObject();
            reply.add("user_list", rows);
            reply.addProperty("result_count", String.valueOf(users.size()));
            return reply;
        }
        List<String> to = list(data, type.equals("setRecommend") ? "recomm_to_uid" : "fuid_list");
        if (to.isEmpty() || str(data, "cid").isEmpty()) {
            return resp("0");
        }
        if (content(str(data, "cid")) == null) {
            return resp("2");
        }
        for (String uid : to) {
            JsonObject item = new JsonObject();
            item.addProperty("cid", str(data, "cid"));
            item.addProperty("from_uid", session.uid);
            item.addProperty("user_message", str(data, "user_message"));
            recommendations.computeIfAbsent(uid, k -> new ArrayList<>()).add(item);
            recommendToInbox(uid, str(data, "cid"), session.uid);
        }
        return success();
    }

    /**
     * The item goes on top of the recipient's inbox (or stays where it is when already there), its row naming the
     * recommender among its recommended_by {recomm_uid, recomm_user_name}.
     */
    private void recommendToInbox(String uid, String cid, String fromUid) {
        JsonArray rows = inboxByUid.computeIfAbsent(uid, k -> new JsonArray());
        JsonObject row = null;
        for (JsonElement e : rows) {
            row = str(e.getAsJsonObject(), "cid").equals(cid) ? e.getAsJsonObject() : row;
        }
        if (row == null) {
            row = new JsonObject();
            row.addProperty("Inbox_id", String.valueOf(nextId++));
            row.addProperty("cid", cid);
            JsonArray newest = new JsonArray();
            newest.add(row);
            newest.addAll(rows);
            inboxByUid.put(uid, newest);
        }
        JsonObject by = new JsonObject();
        by.addProperty("recomm_uid", fromUid);
        by.addProperty("recomm_user_name", str(userByUid(fromUid), "user_name"));
        if (!row.has("recommended_by")) {
            row.add("recommended_by", new JsonArray());
        }
        row.getAsJsonArray("recommended_by").add(by);
    }

    /**
     * UserAccount.aspx: getMyInfo {uid} answers user_info (with readonly); updateMyInfo {uid, user_name, user_desig,
     * user_about, user_curr_country, user_curr_city} saves them unless the account is read-only (resp 2). Other types go
     * to the page registered before.
     */
    private JsonObject profilePages(Request r, Function<Request, JsonObject> other) {
        String type = str(r.body, "type");
        if (!type.equals("getMyInfo") && !type.equals("updateMyInfo")) {
            return other.apply(r);
        }
        JsonObject data = data(r);
        Session session = session(r, str(data, "uid"));
        if (session == null) {
            return resp("3");
        }
        JsonObject user = userByUid(session.uid);
        if (type.equals("getMyInfo")) {
            JsonObject reply = new JsonObject();
            reply.add("user_info", userJson(user, session.channelId));
            return reply;
        }
        if ("1".equals(str(user, "readonly"))) {
            return resp("2");
        }
        for (String key : new String[]{"user_name", "user_desig", "user_about", "user_curr_country", "user_curr_city"}) {
            if (data.has(key)) {
                user.addProperty(key, str(data, key));
            }
        }
        return success();
    }

    /** Files the app uploaded or the seed holds, by name, served back under /files/<name>. */
    private final Map<String, byte[]> files = new LinkedHashMap<>();

    /** A field of a user as the server holds it ("" when absent). */
    public static synchronized String userField(String uid, String key) {
        synchronized (running) {
            return str(running.userByUid(uid), key);
        }
    }

    /** Sets a field of a user, e.g. readonly "1" for an account whose profile can't be edited. */
    public static synchronized void setUserField(String uid, String key, String value) {
        synchronized (running) {
            running.userByUid(uid).addProperty(key, value);
        }
    }

    /** The content each user saved for offline use (ContentDownload.aspx saveToDb), by uid. */
    private final Map<String, Set<String>> saved = new HashMap<>();

    /** The content ids a user has saved offline and not deleted. */
    public static synchronized Set<String> savedBy(String uid) {
        Set<String> set = running == null ? null : running.saved.get(uid);
        return set == null ? new HashSet<>() : new HashSet<>(set);
    }

    /** ContentDownload.aspx: saveToDb {uid, cid, save_from} records the saved item; downloadContentDelete {uid, cid} drops it. */
    private JsonObject contentDownload(Request r) {
        JsonObject data = data(r);
        Session session = session(r, str(data, "uid"));
        if (session == null) {
            return resp("3");
        }
        Set<String> set = saved.computeIfAbsent(session.uid, k -> new HashSet<>());
        switch (str(r.body, "type")) {
            case "saveToDb":
                set.add(str(data, "cid"));
                return success();
            case "downloadContentDelete":
                return set.remove(str(data, "cid")) ? success() : resp("2");
            default:
                return resp("0");
        }
    }

    /** The bytes of a file the server holds (uploaded or seeded), or null. */
    public static synchronized byte[] file(String name) {
        return running == null ? null : running.files.get(name);
    }

    /** GET /files/<name>: a file the server holds, whole or from the "Range: bytes=n-" asked for. */
    private void handleFiles(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        byte[] bytes;
        synchronized (this) {
            served.add(name);
            bytes = files.get(name);
            if (bytes == null && seed.has("files") && seed.getAsJsonObject("files").has(name)) {
                bytes = str(seed.getAsJsonObject("files"), name).getBytes(StandardCharsets.UTF_8);
            }
        }
        if (bytes == null) {
            send(exchange, 404, "text/plain", "no such file: " + name);
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        // Only the start of a "bytes=n-m" range is read, so the body always runs to the end of the
        // file. HTTP range requests send only bytes n through m. A suffix range "bytes=-500"
        // parses its empty start as 0, so it gets the whole file with status 200, not the last 500
        // bytes.
        int from = range != null && range.startsWith("bytes=") ? Math.min(bytes.length, parseInt(range.substring(6).split("-")[0])) : 0;
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.getResponseHeaders().set("ETag", "\"" + name + bytes.length + "\"");
        if (from > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, bytes.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes, from, bytes.length - from);
        }
    }

    /** The parts of a multipart/form-data body: field name -> value (text) or bytes (files, under "file:" + name). */
    private static Map<String, Object> multipart(String contentType, byte[] body) {
        Map<String, Object> parts = new HashMap<>();
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String value = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            if (head.contains("filename=")) {
                parts.put("file:" + name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                parts.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return parts;
    }

    /**
     * Multipart uploads, Authorization "Bearer base64(access_token)", fields uid, uploadExtn, channel_id and a file part:
     * UserProfileImgUpload.aspx (file "Audio") keeps the picture and makes it the user's profile image
     * {success, profile_image_url}.
     */
    private void handleUpload(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        JsonObject reply;
        synchronized (this) {
            served.add(path.substring(path.lastIndexOf('/') + 1));
            Map<String, Object> parts = contentType.startsWith("multipart/") ? multipart(contentType, body.toByteArray()) : new HashMap<>();
            Request r = new Request();
            r.body = new JsonObject();
            r.authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).trim();
            Session session = session(r, String.valueOf(parts.getOrDefault("uid", "")));
            byte[] file = (byte[]) parts.get("file:Audio");
            if (session == null) {
                reply = resp("3");
            } else if (file == null || file.length == 0) {
                reply = resp("0");
            } else if (path.endsWith("MultipartUpload.aspx")) {
                // One chunk of a user's upload: kept until UGC.aspx names it; "1" accepts it.
                uploadsInProgress.computeIfAbsent(session.uid, k -> new ByteArrayOutputStream()).write(file, 0, file.length);
                reply = null;
            } else {
                String name = "profile_" + session.uid + "_" + (files.size() + 1) + "." + parts.getOrDefault("uploadExtn", "jpeg");
                files.put(name, file);
                userByUid(session.uid).addProperty("user_profile_image", "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + name);
                reply = success();
                reply.addProperty("profile_image_url", str(userByUid(session.uid), "user_profile_image"));
            }
        }
        send(exchange, 200, "application/json; charset=UTF-8", reply == null ? "1" : reply.toString());
    }

    /** The bytes each user sent in MultipartUpload.aspx chunks and no UGC.aspx call has claimed yet. */
    private final Map<String, ByteArrayOutputStream> uploadsInProgress = new HashMap<>();
    /** The content users created (UGC.aspx), oldest first: {cid, uid, type, data, file}. */
    private final List<JsonObject> userContent = new ArrayList<>();

    /** The content users created through uploads, oldest first. */
    public static synchronized List<JsonObject> userContent() {
        return running == null ? new ArrayList<>() : new ArrayList<>(running.userContent);
    }

    /**
     * UGC.aspx {type: createContent | createGalleryContent, data: {content_type, share_message, user_list[], upload_id}}:
     * the file the user's chunks brought becomes a content item (kept under /files/), recommended to user_list; {cid}.
     */
    private JsonObject ugc(Request r) {
        Session session = session(r, "");
        if (session == null) {
            return resp("3");
        }
        ByteArrayOutputStream upload = uploadsInProgress.remove(session.uid);
        if (upload == null) {
            return resp("7");
        }
        JsonObject data = data(r);
        String cid = String.valueOf(9000 + userContent.size() + 1);
        String name = "ugc_" + cid + "." + str(data, "content_type");
        files.put(name, upload.toByteArray());
        JsonObject item = new JsonObject();
        item.addProperty("cid", cid);
        item.addProperty("uid", session.uid);
        item.addProperty("type", str(r.body, "type"));
        item.add("data", data.deepCopy());
        item.addProperty("file", name);
        userContent.add(item);
        for (String uid : list(data, "user_list")) {
            JsonObject recommendation = new JsonObject();
            recommendation.addProperty("cid", cid);
            recommendation.addProperty("from_uid", session.uid);
            recommendation.addProperty("user_message", str(data, "share_message"));
            recommendations.computeIfAbsent(uid, k -> new ArrayList<>()).add(recommendation);
        }
        JsonObject reply = success();
        reply.addProperty("cid", cid);
        return reply;
    }

    /** AppCatalogue.aspx setFavIcon {uid, add_icons: [{id, type}], remove_icons}: the user's favourite apps. */
    private JsonObject favouriteApps(Request r) {
        JsonObject data = data(r);
        Session session = session(r, str(data, "uid"));
        if (session == null) {
            return resp("3");
        }
        if (!"setFavIcon".equals(str(r.body, "type"))) {
            return resp("0");
        }
        JsonObject user = userByUid(session.uid);
        if (!user.has("favourites")) {
            user.add("favourites", new JsonArray());
        }
        JsonArray favourites = user.getAsJsonArray("favourites");
        JsonObject reply = success();
        for (String key : new String[]{"add_icons", "remove_icons"}) {
            for (JsonElement icon : data.has(key) ? data.getAsJsonArray(key) : new JsonArray()) {
                remove(favourites, str(icon.getAsJsonObject(), "id"));
                if (key.equals("add_icons")) {
                    favourites.add(str(icon.getAsJsonObject(), "id"));
                }
                reply.addProperty("is_fav", key.equals("add_icons") ? 1 : 0);
            }
        }
        return reply;
    }

    /**
     * In a knowledge base reply: marks the user's favourite categories and apps (folders' apps too) is_favorite 1, and
     * points their icons at this server.
     */
    private void personalise(JsonObject reply, JsonObject user) {
        List<String> favourites = list(user, "favourites");
        List<JsonElement> all = new ArrayList<>();
        reply.getAsJsonArray("categories").forEach(all::add);
        reply.getAsJsonArray("actions").forEach(all::add);
        for (int i = 0; i < all.size(); i++) {
            JsonObject item = all.get(i).getAsJsonObject();
            item.addProperty("is_favorite", favourites.contains(str(item, "cat_id")) ? 1 : 0);
            if (item.has("cat_image")) {
                item.addProperty("cat_image", absolute(str(item, "cat_image")));
            }
            if (item.has("apps")) {
                item.getAsJsonArray("apps").forEach(all::add);
            }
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
                    try {
                        String checksum = pack(app);
                        if (!app.has("package_checksum")) {
                            app.addProperty("package_checksum", checksum);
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

    /** Builds an app's package (its page zipped and encrypted), kept under the name its URL gives; its SHA-1 in hex. */
    private String pack(JsonObject app) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (InputStream page = BackendServer.class.getResourceAsStream("/microapps/" + str(app, "package") + "/index.html");
             java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
            out.putNextEntry(new java.util.zip.ZipEntry("index.html"));
            out.write(page.readAllBytes());
            out.closeEntry();
        }
        byte[] bytes = encryptPackage(zip.toByteArray());
        String url = str(app, "url");
        packages.put(url.substring(url.lastIndexOf('/') + 1).replace(".zip", ""), bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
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
            if (bytes != null && damagedPackages.contains(name.replace(".zip", ""))) {
                bytes = java.util.Arrays.copyOf(bytes, bytes.length - 1);
            }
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
        reply.addProperty("url", "http://127.0.0.1:" + server.getAddress().getPort());
        reply.addProperty("access_token", Base64.getEncoder().encodeToString(session.accessToken.getBytes(StandardCharsets.UTF_8)));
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

    // ---------------------------------------------------------------------------------------------
    // Content detail and media
    // ---------------------------------------------------------------------------------------------

    private final List<JsonObject> reports = new ArrayList<>();

    /** The reports the app posted to ContentAccessed.aspx / VideoAccessed.aspx of one type ("videoWatched", "accessed", ...), oldest first: their data objects. */
    public static synchronized List<JsonObject> reports(String type) {
        List<JsonObject> found = new ArrayList<>();
        if (running != null) {
            synchronized (running) {
                for (JsonObject report : running.reports) {
                    if (type.equals(str(report, "type"))) {
                        found.add(report.getAsJsonObject("data").deepCopy());
                    }
                }
            }
        }
        return found;
    }

    /** The item's media URLs made absolute (this server's /media/ files). */
    private JsonObject withMediaUrls(JsonObject json) {
        for (String key : new String[]{"thumb_url", "high_thumb", "low_thumb", "low_url", "med_url", "high_url", "audio_url", "pdf_url", "source_url"}) {
            if (json.has(key)) {
                json.addProperty(key, absolute(str(json, key)));
            }
        }
        for (JsonElement image : json.has("image_url") ? json.getAsJsonArray("image_url") : new JsonArray()) {
            image.getAsJsonObject().addProperty("image_url", absolute(str(image.getAsJsonObject(), "image_url")));
        }
        return json;
    }

    /** GetCategoryContent.aspx {type: longContentJson, data: {uid, channel_id, cid}}: the whole content object (resp 2 when none). */
    private JsonObject longContent(Request r) {
        JsonObject data = data(r);
        Session session = session(r, str(data, "uid"));
        if (session == null) {
            return resp("3");
        }
        JsonObject item = content(str(data, "cid"));
        if (item == null || item.has("channel_id") && !str(item, "channel_id").equals(session.channelId)) {
            return resp("2");
        }
        JsonObject json = contentJson(str(item, "cid"), session.uid);
        if (item.has("html_text")) {
            json.add("html_text", item.get("html_text"));
        }
        return json;
    }

    /** The content row of a cid (null when none). */
    private JsonObject content(String cid) {
        if (contentByCid == null) {
            loadContent();
        }
        return contentByCid.get(cid);
    }

    /** GetStreamUrl.aspx {type: GetStream, data: {uid, cid}}: the item's stream (its medium quality file), "NA" when it has none. */
    private JsonObject streamUrl(Request r) {
        JsonObject data = data(r);
        Session session = session(r, str(data, "uid"));
        if (session == null) {
            return resp("3");
        }
        JsonObject item = content(str(data, "cid"));
        JsonObject reply = new JsonObject();
        reply.addProperty("http_stream_url", item == null || str(item, "med_url").isEmpty() ? "NA" : absolute(str(item, "med_url")));
        return reply;
    }

    /** VideoAccessed.aspx {uid, cid}: the item was opened; its views go up by one. Kept as an "accessed" report. */
    private JsonObject videoAccessed(Request r) {
        JsonObject data = data(r);
        Session session = session(r, str(data, "uid"));
        JsonObject item = content(str(data, "cid"));
        if (session == null || item == null) {
            return resp("0");
        }
        item.addProperty("views", parseInt(str(item, "views")) + 1);
        JsonObject report = new JsonObject();
        report.addProperty("type", "accessed");
        report.add("data", data.deepCopy());
        reports.add(report);
        return success();
    }

    /** ContentAccessed.aspx {type: videoWatched | audioWatched | ..., data: {uid, channelid, cid, time_spent, ...}}: kept as a report. */
    private JsonObject contentAccessed(Request r) {
        JsonObject data = data(r);
        Session session = session(r, str(data, "uid"));
        if (session == null || content(str(data, "cid")) == null) {
            return resp("0");
        }
        reports.add(r.body.deepCopy());
        JsonObject reply = success();
        if ("quizWatched".equals(str(r.body, "type"))) {
            reply.addProperty("result", quizResult(content(str(data, "cid")), data.getAsJsonArray("options_selected")));
        }
        return reply;
    }

    /** GET /media/<name>: the media files the content items list (test data on the class path). */
    private void handleMedia(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/media/".length());
        try (InputStream in = BackendServer.class.getResourceAsStream("/media/" + name)) {
            if (in == null || name.contains("/")) {
                send(exchange, 404, "text/plain", "no such file: " + name);
                return;
            }
            byte[] bytes = in.readAllBytes();
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** /images/<name>.png: an app icon, a plain square in a colour of its own per name. */
    private void sendIcon(HttpExchange exchange) throws IOException {
        java.awt.image.BufferedImage icon = new java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = icon.createGraphics();
        g.setColor(new java.awt.Color(exchange.getRequestURI().getPath().hashCode() & 0x7f7f7f));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(icon, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    // Home and catalogue: the workflow host's pending approvals (the home-screen widget's body tap)

    /** POST /homescreen/pendingapprovals, a form {channel_id, user_email}: the approvals that wait for that user in that channel. */
    private void pendingApprovals(HttpExchange exchange) throws IOException {
        String form = read(exchange);
        served.add("pendingapprovals");
        String channelId = String.valueOf(formField(form, "channel_id"));
        String email = String.valueOf(formField(form, "user_email"));
        JsonArray waiting = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("pending_approvals")) {
            if (channelId.equals(str(e.getAsJsonObject(), "channel_id")) && email.equalsIgnoreCase(str(e.getAsJsonObject(), "approver"))) {
                waiting.add(e.deepCopy());
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("count", waiting.size());
        reply.add("approvals", waiting);
        send(exchange, 200, "application/json; charset=UTF-8", reply.toString());
    }

    // Content detail: quiz results

    /**
     * The result of a quiz's answers: options_selected holds, per question in the order of the number after "_" in its
     * question_id, the one-based numbers of the options chosen; a question scores when they are exactly its
     * correct_options.
     */
    private static String quizResult(JsonObject quiz, JsonArray selected) {
        List<JsonObject> questions = new ArrayList<>();
        for (JsonElement e : quiz.getAsJsonArray("questions")) {
            questions.add(e.getAsJsonObject());
        }
        questions.sort(java.util.Comparator.comparingInt(q -> parseInt(str(q, "question_id").split("_")[1])));
        int score = 0;
        for (int i = 0; i < questions.size() && selected != null && i < selected.size(); i++) {
            List<String> options = list(questions.get(i), "options");
            Set<String> chosen = new HashSet<>();
            for (JsonElement number : selected.get(i).getAsJsonObject().getAsJsonArray("o")) {
                int n = parseInt(number.getAsString());
                chosen.add(n >= 1 && n <= options.size() ? options.get(n - 1) : "");
            }
            if (chosen.equals(new HashSet<>(list(questions.get(i), "correct_options")))) {
                score++;
            }
        }
        return "You scored " + score + " of " + questions.size() + ".";
    }

    // Content feeds: new content
    /** An editor publishes a content item ({cid, cat_id, type, title, ...}): it leads its category's feed from now on. */
    public static synchronized void publish(JsonObject row) {
        synchronized (running) {
            if (running.contentByCid == null) {
                running.loadContent();
            }
            Map<String, JsonObject> all = new LinkedHashMap<>();
            all.put(str(row, "cid"), row);
            all.putAll(running.contentByCid);
            running.contentByCid = all;
            running.likedBy.put(str(row, "cid"), new HashSet<>());
            running.commentsByCid.put(str(row, "cid"), new JsonArray());
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Offline request replay
    // ---------------------------------------------------------------------------------------------

    private final List<JsonObject> forms = new ArrayList<>();

    /** The forms micro apps have posted to their backend (/forms/<name>), in order, each with its "form" name. */
    public static synchronized List<JsonObject> forms() {
        return running == null ? new ArrayList<>() : new ArrayList<>(running.forms);
    }

    /** POST /forms/<name> with a JSON object or a urlencoded form: the form is kept and answered with its number {"id", "form"}. */
    private void handleForms(HttpExchange exchange) throws IOException {
        String body = read(exchange);
        JsonObject form = new JsonObject();
        if (String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).contains("x-www-form-urlencoded")) {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.addProperty(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        } else {
            form = JsonParser.parseString(body).getAsJsonObject();
        }
        JsonObject reply = new JsonObject();
        synchronized (this) {
            form.addProperty("form", exchange.getRequestURI().getPath().substring("/forms/".length()));
            forms.add(form);
            reply.addProperty("id", forms.size());
            reply.addProperty("form", str(form, "form"));
        }
        send(exchange, 200, "application/json; charset=UTF-8", reply.toString());
    }

    // Micro apps: packages and their updates
    private final Set<String> damagedPackages = new HashSet<>();

    /** An app's package as stored here is cut short by a byte (an upload broken off), or whole again. */
    public static synchronized void damagePackage(String appId, boolean damaged) {
        synchronized (running) {
            if (damaged) {
                running.damagedPackages.add(appId);
            } else {
                running.damagedPackages.remove(appId);
            }
        }
    }

    /** The app of a channel (or of a folder in it) with the given id. */
    private JsonObject microApp(String appId) {
        for (JsonObject channel : channelsById.values()) {
            for (JsonElement e : channel.getAsJsonArray("actions")) {
                List<JsonElement> apps = new ArrayList<>();
                apps.add(e);
                if (e.getAsJsonObject().has("apps")) {
                    e.getAsJsonObject().getAsJsonArray("apps").forEach(apps::add);
                }
                for (JsonElement app : apps) {
                    if (appId.equals(str(app.getAsJsonObject(), "cat_id"))) {
                        return app.getAsJsonObject();
                    }
                }
            }
        }
        throw new IllegalArgumentException("no app " + appId);
    }

    /** Publishes a new version of an app's package; download type "OPT" makes it an update the user may skip. */
    public static synchronized void publishPackage(String appId, String version, String downloadType) throws Exception {
        synchronized (running) {
            JsonObject app = running.microApp(appId);
            app.addProperty("zip_version", version);
            app.addProperty("zip_download_type", downloadType);
            app.addProperty("package_checksum", running.pack(app));
        }
    }

    /** Gives an app a beta environment beside production ("env_list", "prod_details", "beta_details"), its own package in the given version. */
    public static synchronized void addBetaEnvironment(String appId, String version) throws Exception {
        synchronized (running) {
            JsonObject app = running.microApp(appId);
            JsonObject beta = app.deepCopy();
            beta.addProperty("zip_version", version);
            beta.addProperty("url", str(app, "url").replace(".zip", "_beta.zip"));
            beta.addProperty("zip_url", str(beta, "url"));
            beta.addProperty("package_checksum", running.pack(beta));
            app.add("prod_details", app.deepCopy());
            app.add("beta_details", beta);
            JsonArray envs = new JsonArray();
            envs.add("");
            envs.add("_beta");
            app.add("env_list", envs);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Micro apps: CouchDB changes feed for the background pull
    // ---------------------------------------------------------------------------------------------

    /**
     * POST /channel_<id>/_changes?include_docs=true[&since=n]&filter=_selector {"selector": {...}}: the channel's
     * documents after seq n that match the Mango selector (field equality and $or), each as {seq, id, changes, doc}.
     */
    private void handleCouchChanges(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        served.add(path[path.length - 1]);
        // The query's include_docs and filter parameters are never read, so every result carries
        // its whole doc and the body's selector applies even without filter=_selector. CouchDB
        // does otherwise: it adds doc only when include_docs=true, and it ignores a selector
        // unless filter=_selector is given.
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        String text = read(exchange);
        Request request = new Request();
        request.authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).trim();
        JsonObject reply = new JsonObject();
        synchronized (this) {
            Session session = session(request, "");
            if (session == null || path.length < 3 || !path[1].equals("channel_" + session.channelId)) {
                send(exchange, 401, "application/json; charset=UTF-8", "{\"error\":\"unauthorized\"}");
                return;
            }
            JsonObject selector = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            selector = selector.has("selector") ? selector.getAsJsonObject("selector") : new JsonObject();
            String since = formField(query, "since");
            // Here since is a position in the channel's document array, counted from 1 in array
            // order. CouchDB's sequence values are opaque strings. A since of "now" loses its
            // non-digits, parses to 0 and returns every document, whereas CouchDB returns only
            // changes made after the request.
            int seq = 0, from = since == null ? 0 : parseInt(since);
            JsonArray results = new JsonArray();
            for (JsonElement e : seed.getAsJsonObject("couch_documents").getAsJsonArray(session.channelId)) {
                JsonObject doc = e.getAsJsonObject();
                if (++seq > from && matches(doc, selector)) {
                    // Each result here has only seq, id and doc. CouchDB also gives every result a
                    // changes array of {rev} entries and marks deleted documents, and neither is
                    // ever produced here.
                    JsonObject change = new JsonObject();
                    change.addProperty("seq", String.valueOf(seq));
                    change.addProperty("id", str(doc, "_id"));
                    change.add("doc", doc.deepCopy());
                    results.add(change);
                }
            }
            reply.add("results", results);
            reply.addProperty("last_seq", String.valueOf(seq));
        }
        send(exchange, 200, "application/json; charset=UTF-8", reply.toString());
    }

    /** A document written to the channel's CouchDB database (it comes after the others in the changes feed). */
    public static void putCouchDocument(String channelId, JsonObject doc) {
        synchronized (running) {
            // A document is only appended, so writing a document whose _id is already held adds a
            // second entry, and both show up in the changes feed at their own seq. CouchDB would
            // update the one document and list it once, at its newest seq.
            running.seed.getAsJsonObject("couch_documents").getAsJsonArray(channelId).add(doc);
        }
    }

    /** Whether the document has each of the selector's fields with the same value, and matches one of its $or clauses. */
    private static boolean matches(JsonObject doc, JsonObject selector) {
        // Only plain top-level equality and $or are understood here. CouchDB's Mango selectors
        // also take operators such as $gt, $in, $and and $exists, and dotted field paths. In this
        // code an operator object such as {"$gt": 3} is compared as literal JSON against the
        // field, so it matches only a field holding that exact object.
        for (Map.Entry<String, JsonElement> field : selector.entrySet()) {
            if (field.getKey().equals("$or")) {
                boolean any = false;
                for (JsonElement clause : field.getValue().getAsJsonArray()) {
                    any |= matches(doc, clause.getAsJsonObject());
                }
                if (!any) {
                    return false;
                }
            } else if (!field.getValue().equals(doc.get(field.getKey()))) {
                return false;
            }
        }
        return true;
    }
}
