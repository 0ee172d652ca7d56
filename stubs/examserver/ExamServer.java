// Stand-in for the exam's servers (API and test center): a small HTTP server on a free loopback
// port, run in-process by the start run and the tests. Today it serves the files of its data
// folder; each call of the app's Retrofit services is answered here as it comes.
package examserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class ExamServer {

    /** The data shipped with the stand-in, relative to the project folder. */
    public static final File DATA_DIR = new File("stubs/examserver/data");

    private final HttpServer server;
    private final File dataDir;

    public ExamServer(File dataDir) throws IOException {
        this.dataDir = dataDir.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serveFile);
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
}
