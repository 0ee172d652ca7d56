// Stand-in for the exam's servers (API and test center): a small HTTP server on a free loopback
// port, run in-process by the start run and the tests. Today it serves the files of its data
// folder and the accounts' /login; each call of the app's Retrofit services is answered here as
// it comes.
package examserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class ExamServer {

    /** The data shipped with the stand-in, relative to the project folder. */
    public static final File DATA_DIR = new File("stubs/examserver/data");

    private final HttpServer server;
    private final File dataDir;

    /** Accounts by email: {id, password}; Google accounts have no password. */
    private final Map<String, Object[]> accounts = new HashMap<>();
    public ExamServer(File dataDir) throws IOException {
        this.dataDir = dataDir.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serveFile);
        server.createContext("/login", this::login);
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
        String body = "{\"error\": " + status + "}";
        if (status == 200) {
            long id = (Long) accounts.get(email)[0];
            exchange.getResponseHeaders().add("Set-Cookie", "auth_tkt=" + UUID.randomUUID() + "; Path=/");
            body = "{\"id\": " + id + ", \"email\": \"" + email.replace("\"", "") + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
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
}
