/*
 * Stand-in for the SDK's backend servers (policies, in-game reporting, app config, real-name
 * state, web SSO token, friends) and the WeGamers community server. Those are a game's servers and
 * are not rebuilt: this plain server, on 127.0.0.1 only, answers each request with the file
 * data/<request path>.json (for example /policies/index/has_agreed is answered from
 * data/policies/index/has_agreed.json), 404 where there is none, and prints each request it gets.
 *
 * Start: java stubs/backend/BackendServer.java [port, default 8080] [data folder]
 */
package backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class BackendServer {

    public static HttpServer start(int port, Path dataDir) throws IOException {
        Path root = dataDir.toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("[backend] " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
                    + (body.isEmpty() ? "" : " " + body));
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1) + ".json").normalize();
            boolean found = file.startsWith(root) && Files.isRegularFile(file);
            byte[] reply = found ? Files.readAllBytes(file) : "not found".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", found ? "application/json" : "text/plain");
            exchange.sendResponseHeaders(found ? 200 : 404, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port, Paths.get(args.length > 1 ? args[1] : "stubs/backend/data"));
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + port + "/");
    }
}
