// Stand-in for the versions server (https://www.versions.example), which can't be had here.
// Answers GET .../appversion/?id=PACKAGE with the AppVersion JSON of that package from its data
// file (an object keyed by package), and 404 for an unknown id.
// Start: java versionserver.VersionServer PORT [DATA_FILE]
package versionserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class VersionServer {
    public static final String DATA_FILE = "stubs/versionserver/appversions.json";

    public static HttpServer start(int port, String dataFile) throws IOException {
        JsonObject versions = JsonParser.parseString(Files.readString(Paths.get(dataFile))).getAsJsonObject();

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            String query = uri.getQuery();
            JsonElement version = uri.getPath().endsWith("/appversion/") && query != null && query.startsWith("id=")
                    ? versions.get(query.substring(3)) : null;

            if (version == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = version.toString().getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : DATA_FILE);
        System.out.println("versions server on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
