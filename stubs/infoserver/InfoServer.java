// Stand-in for the app's info server: a small HTTP server on loopback that serves the three documents
// the app reads (info XML, account XML, calendar-support JSON) from files in a folder.
package infoserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class InfoServer {
    private final HttpServer server;

    /** Serves each file of the folder under its name, on the given port of the loopback address (0: any free port). */
    public InfoServer(File folder, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.getResponseHeaders().add("Content-Type",
                    file.getName().endsWith(".json") ? "application/json" : "text/xml; charset=UTF-8");
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, file.isFile() ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** http://127.0.0.1:port, the base address the app's info-server setting takes. */
    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "stubs/infoserver/files");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
        System.out.println("info server stand-in at " + new InfoServer(folder, port).baseUrl());
    }
}
