/*
 * Builds its data once in the constructor from the backend.json resource: seeded passwords are
 * replaced by their MD5 hex, each user is filed under both its phone and its e-mail, and non-empty
 * ad and tip image paths get url() prefixed. Each request goes through the synchronized handle, so
 * the in-memory maps are touched by one request at a time. Paths under /files/ return raw bytes,
 * with uploaded portraits looked up before resources. For any other path, query, JSON and form
 * parameters are merged into one map, the sjtyApi/app/ prefix is stripped, and answer picks the
 * call by name. A refusal is thrown as Reply, and its status goes only into the JSON body, since
 * the HTTP status is 200 for every call that reaches the envelope. Calls that need an account go
 * through user(), which gives 401 without a session holding a user; checkCode removes a matching
 * code from the session, so each code passes once, while lastCodes keeps it for lastCode.
 */
package com.vellenia.junmle.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Stand-in for the maker's backend server (the "sjtyApi" app API), which can't be had: an HTTP server
 * on 127.0.0.1 answering the calls the app makes, with the {status, message, data} envelope.
 * Status 200 is success, 205 an account that already exists, 401 no logged-in session (the app asks
 * to log in again), 400 any other refusal. Sessions go by the cookie JSESSIONID; login and send-code
 * replies carry the header "Cookie: JSESSION=id", which the app turns into that cookie. Codes are
 * printed to the log, as the SMS or e-mail would carry them. Accounts, sessions, feedback, portraits
 * and push tags live in memory; the user, ads, tips and messages are seeded from backend.json, and
 * pictures (those in files/ beside it and the uploaded portraits) are served at url()/files/. The app
 * reaches it through the setting -Djunmle.server=url().
 */
public class BackendServer {
    private final HttpServer server;
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, String> pushTags = new LinkedHashMap<>();
    private final Random random = new Random();
    private JsonArray ads;
    private JsonArray tips;
    private String authCode;

    private static class Session {
        final String id = UUID.randomUUID().toString().replace("-", "");
        final Map<String, String> codes = new HashMap<>();
        JsonObject user;
    }

    private static class Reply extends RuntimeException {
        final int status;

        Reply(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(
                getClass().getResourceAsStream("/backend.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement user : seed.getAsJsonArray("users")) {
            JsonObject u = user.getAsJsonObject();
            u.addProperty("password", md5(u.get("password").getAsString()));
            users.put(u.get("phone").getAsString(), u);
            users.put(u.get("email").getAsString(), u);
        }
        ads = seed.getAsJsonArray("ads");
        tips = seed.getAsJsonArray("tips");
        for (JsonArray items : new JsonArray[]{ads, tips}) {
            for (JsonElement item : items) {
                String image = item.getAsJsonObject().get("imageUrl").getAsString();
                item.getAsJsonObject().addProperty("imageUrl", image.isEmpty() ? "" : url() + image);
            }
        }
        authCode = seed.get("authCode").getAsString();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The last code sent to a phone number or e-mail address. */
    public synchronized String lastCode(String contact) {
        return lastCodes.get(contact);
    }

    /** The push tag registered for each registration id. */
    public synchronized Map<String, String> pushTags() {
        return new HashMap<>(pushTags);
    }

    /** Ends every session, as the server does when they time out. */
    public synchronized void expireSessions() {
        sessions.clear();
    }

    /** Withdraws every ad of this type (3: the messages), as the maker's staff would. */
    public synchronized void withdrawAds(int type) {
        for (int i = ads.size() - 1; i >= 0; i--) {
            if (ads.get(i).getAsJsonObject().get("type").getAsInt() == type) {
                ads.remove(i);
            }
        }
    }

    /** Answers the feedback with this text, as the maker's staff would. */
    public synchronized void answerFeedback(String context, String reply) {
        for (JsonObject user : users.values()) {
            for (JsonElement f : list(user, "feedback")) {
                if (f.getAsJsonObject().get("context").getAsString().equals(context)) {
                    f.getAsJsonObject().addProperty("processing", reply);
                    f.getAsJsonObject().addProperty("updateTime", now());
                }
            }
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        // Read as text: a path such as "//sjtyApi/..." (some of the app's URLs have it) is no URI path.
        String[] target = ex.getRequestURI().toString().split("\\?", 2);
        String path = target[0].replaceAll("/+", "/");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (path.startsWith("/files/")) {
            String name = path.substring(7);
            InputStream in = getClass().getResourceAsStream("/files/" + name);
            byte[] file = uploads.containsKey(name) ? uploads.get(name) : in == null ? null : in.readAllBytes();
            ex.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
            if (file != null) {
                ex.getResponseBody().write(file);
            }
            ex.close();
            return;
        }
        Map<String, String> in = params(target.length > 1 ? target[1] : null);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/json")) {
            JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()
                    .forEach(e -> in.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            in.putAll(params(new String(body, StandardCharsets.UTF_8)));
        }
        JsonObject reply = new JsonObject();
        try {
            reply.add("data", answer(ex, path.replaceFirst("^/sjtyApi/app/", ""), in, body, type));
            reply.addProperty("status", 200);
            reply.addProperty("message", "OK");
        } catch (Reply r) {
            reply.addProperty("status", r.status);
            reply.addProperty("message", r.getMessage());
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonElement answer(HttpExchange ex, String call, Map<String, String> in, byte[] body, String type) {
        String contact = in.getOrDefault("contactKey", "").trim();
        switch (call) {
            case "login": {
                JsonObject user = users.get(contact);
                if (user == null || !user.get("password").getAsString().equals(in.get("password"))) {
                    throw new Reply(400, "Wrong account or password");
                }
                Session session = session(ex, true);
                session.user = user;
                return new JsonPrimitive(session.id);
            }
            case "sendCode_1": {
                if (contact.isEmpty()) {
                    throw new Reply(400, "No phone number or e-mail address");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                session(ex, true).codes.put(contact, code);
                lastCodes.put(contact, code);
                System.out.println("[backend stand-in] code " + code + " sent to " + contact);
                return null;
            }
            case "registerWithAll": {
                checkCode(ex, contact, in.get("code"));
                if (users.containsKey(contact)) {
                    throw new Reply(205, "The account already exists");
                }
                JsonObject user = new JsonObject();
                user.addProperty(isPhone(contact) ? "phone" : "email", contact);
                user.addProperty("password", in.get("password"));
                JsonObject info = new JsonObject();
                info.addProperty("name", in.get("name"));
                info.addProperty("address", in.get("address"));
                user.add("clientUserInfo", info);
                users.put(contact, user);
                return null;
            }
            case "updatePwdByCode": {
                checkCode(ex, contact, in.get("code"));
                if (!users.containsKey(contact)) {
                    throw new Reply(400, "No such account");
                }
                users.get(contact).addProperty("password", in.get("newPwd"));
                return null;
            }
            case "clientUser/updateContactByCode": {
                JsonObject user = user(ex);
                // The personal center sends the product's fixed auth code (authCode in backend.json).
                if (!authCode.equals(in.get("code"))) {
                    checkCode(ex, contact, in.get("code"));
                }
                if (users.containsKey(contact)) {
                    throw new Reply(205, "The account already exists");
                }
                String key = isPhone(contact) ? "phone" : "email";
                if (user.has(key)) {
                    users.remove(user.get(key).getAsString());
                }
                user.addProperty(key, contact);
                users.put(contact, user);
                return null;
            }
            case "clientUser/getSelfInfo": {
                JsonObject self = user(ex).deepCopy();
                self.remove("password");
                self.remove("feedback");
                return self;
            }
            case "clientUser/update": {
                JsonObject info = user(ex).getAsJsonObject("clientUserInfo");
                JsonObject given = JsonParser.parseString(in.getOrDefault("clientUserInfo", "{}")).getAsJsonObject();
                for (String key : new String[]{"name", "address"}) {
                    if (given.has(key)) {
                        info.add(key, given.get(key));
                    }
                }
                return null;
            }
            case "clientUser/updatePortrait": {
                JsonObject user = user(ex);
                String name = "portrait-" + UUID.randomUUID() + ".jpg";
                uploads.put(name, part(body, type, "file"));
                user.addProperty("portrait", url() + "/files/" + name);
                return null;
            }
            case "feedback/add": {
                JsonObject item = new JsonObject();
                item.addProperty("context", in.get("context"));
                item.add("processing", null);
                item.addProperty("updateTime", now());
                list(user(ex), "feedback").add(item);
                return null;
            }
            case "feedback/getList":
                return list(user(ex), "feedback");
            case "adPutProduct/page": {
                int page = Integer.parseInt(in.getOrDefault("page", "1"));
                int size = Integer.parseInt(in.getOrDefault("size", "10"));
                JsonArray all = new JsonArray();
                for (JsonElement ad : ads) {
                    if (ad.getAsJsonObject().get("type").getAsString().equals(in.get("type"))) {
                        all.add(ad);
                    }
                }
                JsonArray list = new JsonArray();
                for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
                    list.add(all.get(i));
                }
                JsonObject result = new JsonObject();
                result.add("list", list);
                result.addProperty("total", all.size());
                return result;
            }
            case "tips/getTipsList": {
                JsonArray list = new JsonArray();
                int limit = Integer.parseInt(in.getOrDefault("limit", "10"));
                for (int i = 0; i < Math.min(limit, tips.size()); i++) {
                    list.add(tips.get(i));
                }
                return list;
            }
            case "jpush/add":
                pushTags.put(in.get("registrationId"), in.get("tag"));
                return null;
            default:
                throw new Reply(404, "No such call: " + call);
        }
    }

    private String cookieId(HttpExchange ex) {
        String cookie = String.valueOf(ex.getRequestHeaders().getFirst("Cookie"));
        for (String part : cookie.split(";")) {
            if (part.trim().startsWith("JSESSIONID=")) {
                return part.trim().substring(11);
            }
        }
        return null;
    }

    /** The caller's session; a new one (its cookie sent back) when it has none and create is set. */
    private Session session(HttpExchange ex, boolean create) {
        Session session = sessions.get(cookieId(ex));
        if (session == null && create) {
            session = new Session();
            sessions.put(session.id, session);
        }
        if (session != null) {
            ex.getResponseHeaders().set("Cookie", "JSESSION=" + session.id);
        }
        return session;
    }

    private JsonObject user(HttpExchange ex) {
        Session session = session(ex, false);
        if (session == null || session.user == null) {
            throw new Reply(401, "Please log in again");
        }
        return session.user;
    }

    private void checkCode(HttpExchange ex, String contact, String code) {
        Session session = session(ex, false);
        if (contact.isEmpty() || session == null || code == null || !code.equals(session.codes.get(contact))) {
            throw new Reply(400, "Wrong code");
        }
        session.codes.remove(contact);
    }

    private static JsonArray list(JsonObject user, String key) {
        if (!user.has(key)) {
            user.add(key, new JsonArray());
        }
        return user.getAsJsonArray(key);
    }

    private static boolean isPhone(String contact) {
        return contact.matches("\\d{11}");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static Map<String, String> params(String query) {
        Map<String, String> map = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }

    /** The bytes of a named part of a multipart body. */
    private static byte[] part(byte[] body, String type, String name) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.replaceFirst(".*boundary=", "");
        for (String part : text.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head > 0 && part.substring(0, head).contains("name=\"" + name + "\"")) {
                return part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        throw new Reply(400, "No " + name);
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
