// Stand-in for the exam's servers (API and test center): a small HTTP server on a free loopback
// port, run in-process by the start run and the tests. It serves the files of its data folder and
// answers each call of the app's Retrofit services.
package examserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class ExamServer {

    /** The data shipped with the stand-in, relative to the project folder. */
    public static final File DATA_DIR = new File("stubs/examserver/data");

    private final HttpServer server;
    private final File dataDir;
    /** Purchase payloads handed out and not yet used, with the product each was issued for. */
    private final Map<String, String> playPayloads = new ConcurrentHashMap<>();
    /** Exam sessions handed out, by id, with the ids of their challenges. */
    private final Map<String, JsonArray> examSessions = new ConcurrentHashMap<>();

    /** Accounts by email: {id, password}; Google accounts have no password. */
    private final Map<String, Object[]> accounts = new HashMap<>();

    public ExamServer(File dataDir) throws IOException {
        this.dataDir = dataDir.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serveFile);
        server.createContext("/login", this::login);
        server.createContext("/billing/play/payload", this::playPayload);
        server.createContext("/billing/play/verify", this::playVerify);
        // Card charges are declined: the stand-in takes no payment.
        server.createContext("/billing/stripe/charge", exchange -> send(exchange, 402, "{\"error\":\"card_declined\"}"));
        server.createContext("/uploads/", this::answerUpload);
        server.createContext("/session", this::examSession);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Base URL, e.g. http://127.0.0.1:40123 */
    public String getUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** GET of a path names a file under the data folder; anything else is 404. */
    private void serveFile(HttpExchange exchange) throws IOException {
        File file = new File(dataDir, exchange.getRequestURI().getPath()).getCanonicalFile();
        if (!"GET".equals(exchange.getRequestMethod()) || !file.isFile()
                || !file.toPath().startsWith(dataDir.toPath())) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    /**
     * POST /login (form): email, password and signup=true create an account (409 when the email
     * has one); email and password sign in (403 when they do not match an account); google_token
     * (from the Play services stand-in: "gtoken." and the account name in Base64) signs in that
     * account, creating it on first use. A success answers the user and sets auth_tkt.
     */
    private synchronized void login(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String email = form.get("email");
        String password = form.get("password");
        String token = form.get("google_token");
        int status = 200;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
        } else if (token != null) {
            email = token.startsWith("gtoken.") ? decodeToken(token.substring(7)) : null;
            if (email == null) {
                status = 403;
            } else if (!accounts.containsKey(email)) {
                accounts.put(email, new Object[] {accounts.size() + 1L, null});
            }
        } else if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            status = 400;
        } else if ("true".equals(form.get("signup"))) {
            if (accounts.containsKey(email)) {
                status = 409;
            } else {
                accounts.put(email, new Object[] {accounts.size() + 1L, password});
            }
        } else if (!accounts.containsKey(email) || !password.equals(accounts.get(email)[1])) {
            status = 403;
        }
        Map<String, Object> body = json("error", status);
        if (status == 200) {
            exchange.getResponseHeaders().add("Set-Cookie", "auth_tkt=" + UUID.randomUUID() + "; Path=/");
            body = json("id", accounts.get(email)[0], "email", email);
        }
        send(exchange, status, new com.google.gson.Gson().toJson(body));
    }

    /** A new purchase payload for the product of the requested type (the type names it). */
    private void playPayload(HttpExchange exchange) throws IOException {
        String productId = readJson(exchange).get("type").getAsString();
        String payload = UUID.randomUUID().toString();
        playPayloads.put(payload, productId);
        send(exchange, 200, new com.google.gson.Gson().toJson(
                json("result", json("product_id", productId, "purchase_payload", payload))));
    }

    /**
     * Verifies a Play purchase: its signature is the Base64 SHA-256 of its purchase data (as the
     * billing stand-in signs), it is for the SKU sent, and it carries a payload this server issued
     * for that product, which it uses up. Else 403.
     */
    private void playVerify(HttpExchange exchange) throws IOException {
        JsonObject request = readJson(exchange);
        String data = request.get("purchase_data").getAsString();
        JsonObject purchase = JsonParser.parseString(data).getAsJsonObject();
        String sku = request.get("sku").getAsString();
        String payload = purchase.has("developerPayload") ? purchase.get("developerPayload").getAsString() : "";
        boolean verified = request.has("signature")
                && request.get("signature").getAsString().equals(sha256(data))
                && sku.equals(purchase.get("productId").getAsString())
                && playPayloads.remove(payload, sku);
        send(exchange, verified ? 200 : 403, verified ? "{}" : "{\"error\":\"invalid_purchase\"}");
    }

    /**
     * GET /session: a new session with the challenges of the question file, each with an id and
     * its audio path made a URL of this server. POST /session/{id}/solutions: accepts one solution
     * per challenge of that session; else 400, or 404 for an unknown session.
     */
    private void examSession(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        if ("GET".equals(exchange.getRequestMethod()) && path.length == 2) {
            JsonObject session;
            try (InputStreamReader reader = new InputStreamReader(
                    Files.newInputStream(new File(dataDir, "questions.json").toPath()), StandardCharsets.UTF_8)) {
                session = JsonParser.parseReader(reader).getAsJsonObject();
            }
            String sessionId = UUID.randomUUID().toString();
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            JsonArray ids = new JsonArray();
            int n = 0;
            for (JsonElement element : session.getAsJsonArray("challenges")) {
                JsonObject challenge = element.getAsJsonObject();
                challenge.addProperty("id", sessionId + "-" + (++n));
                if (challenge.has("url")) {
                    challenge.addProperty("url", base + challenge.get("url").getAsString());
                }
                ids.add(challenge.get("id"));
            }
            session.addProperty("session_id", sessionId);
            examSessions.put(sessionId, ids);
            send(exchange, 200, session.toString());
        } else if ("POST".equals(exchange.getRequestMethod()) && path.length == 4
                && "solutions".equals(path[3])) {
            JsonArray ids = examSessions.get(path[2]);
            if (ids == null) {
                send(exchange, 404, "{\"error\":\"unknown_session\"}");
                return;
            }
            JsonArray solutions = readJson(exchange).getAsJsonArray("solutions");
            JsonArray answered = new JsonArray();
            for (JsonElement solution : solutions) {
                answered.add(solution.getAsJsonObject().get("challenge_id"));
            }
            if (!answered.equals(ids)) {
                send(exchange, 400, "{\"error\":\"solutions_do_not_match\"}");
                return;
            }
            send(exchange, 200, "{}");
        } else {
            send(exchange, 404, "{}");
        }
    }

    private static JsonObject readJson(HttpExchange exchange) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static String sha256(String text) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256")
                    .digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String decodeToken(String encoded) {
        try {
            return new String(Base64.getUrlDecoder().decode(encoded), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ---- uploads ----

    /** Exam id to its upload's state: Uploading once credentials are out, Completed once told. */
    private final Map<String, String> uploads = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** /uploads/{exam}/credentials, POST /uploads/{exam}/complete, /uploads/{exam}/status. */
    private void answerUpload(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        Map<String, Object> answer = null;
        if (parts.length == 4) {
            String exam = parts[2];
            String state = uploads.get(exam);
            if (parts[3].equals("credentials")) {
                uploads.put(exam, "Uploading");
                answer = json("access_key_id", token(), "secret_access_key", token(),
                        "session_token", token(), "bucket_name", "testcenter-recordings",
                        "key_prefix", "exams/" + exam);
            } else if (parts[3].equals("complete") && state != null
                    && "POST".equals(exchange.getRequestMethod())) {
                uploads.put(exam, "Completed");
                String url = getUrl() + "/results/" + exam;
                Map<String, Object> share = json("url", url, "title", "My exam is in review",
                        "text", "I just took my language exam: " + url);
                answer = json("review_hours", 48, "facebook_sharing", share, "google_plus_sharing", share);
            } else if (parts[3].equals("status") && state != null) {
                answer = json("upload_id", exam, "a", state.equals("Completed") ? 100 : 0, "b", 100,
                        "state", state);
            }
        }
        send(exchange, answer == null ? 404 : 200, new com.google.gson.Gson().toJson(answer));
    }

    private String token() {
        return new java.math.BigInteger(80, random).toString(36);
    }

    private static Map<String, Object> json(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
