package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the app's server: answers GET and POST api/index/getVersion on this machine with
 * the version record of a data file ({code, msg, data}), read anew for each request.
 * Run alone: java server.VersionServer [port] [file].
 */
public class VersionServer {
    public static final int PORT = 8089;
    public static final String DATA = "stubs/server/getVersion.json";
    private final HttpServer server;

    public VersionServer(int port, Path data) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/index/getVersion", exchange -> {
            String method = exchange.getRequestMethod();
            byte[] body = Files.readAllBytes(data);
            if ("GET".equals(method) || "POST".equals(method)) {
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
            } else {
                body = new byte[0];
                exchange.sendResponseHeaders(405, -1);
            }
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        new VersionServer(port, Paths.get(args.length > 1 ? args[1] : DATA));
        System.out.println("version server on http://127.0.0.1:" + port + "/");
    }
}
