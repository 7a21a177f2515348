/*
 * Stand-in for the servers the app names, which can't be had: downloads.example (the overlay add-on
 * and the updates) and the store's licence server (mobile.mobiroo.com). Runs and tests map those
 * host names to 127.0.0.1 with the JVM's hosts-file setting (stubs/hosts); the addresses in the
 * app's code stay as they are.
 *
 * GET /some/path answers the file dir/some/path (404 when there is none). The licence endpoint
 * /appLibrary.aspx always refuses (403): no licence library is ever handed out.
 */
package com.raltanix.jita.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class StandInServer implements HttpHandler {
    private final HttpServer server;
    private final File dir;

    private StandInServer(File dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Serves the files under dir on 127.0.0.1:80 until stop(). */
    public static StandInServer start(File dir) throws IOException {
        return new StandInServer(dir);
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(dir, path);
        byte[] body = new byte[0];
        int status = 404;
        if (path.equals("/appLibrary.aspx")) {
            status = 403;
        } else if (!path.contains("..") && file.isFile()) {
            status = 200;
            body = Files.readAllBytes(file.toPath());
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Runs the stand-in by hand: java ... StandInServer DIR */
    public static void main(String[] args) throws IOException {
        start(new File(args[0]));
    }
}
