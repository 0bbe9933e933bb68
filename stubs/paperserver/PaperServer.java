/*
 * Stand-in for the conference's paper server, which can't be had here (see README). It answers
 * GET /papers with the JSON array of papers read from the file it is given, and any other request
 * with 404. PAMSRestClient reaches it through the pams.server setting.
 *
 * Alone: java stubs/paperserver/PaperServer.java src/main/assets/pams.json 8080
 */
package paperserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class PaperServer {
    private final HttpServer server;

    /**
     * Starts serving the papers in the file on this machine's loopback; port 0 takes a free port.
     */
    public PaperServer(final File papers, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                boolean found = "GET".equals(exchange.getRequestMethod())
                        && "/papers".equals(exchange.getRequestURI().getPath());
                byte[] body = found ? Files.readAllBytes(papers.toPath())
                        : "Not found".getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", found ? "application/json" : "text/plain");
                exchange.sendResponseHeaders(found ? 200 : 404, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    /**
     * The value for the pams.server setting.
     */
    public String getBaseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        PaperServer server = new PaperServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Serving " + args[0] + " at " + server.getBaseUrl() + "papers");
    }
}
