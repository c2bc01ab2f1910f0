package com.obmenia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;

/**
 * Stand-in for the game's server, which hands out the current promotion and special event: it
 * listens at the address of the app's game_server_url setting and answers GET promo and GET event
 * with the JSON that it was started with.
 */
public class GameServer {
    private final HttpServer server;

    public GameServer(String url, String promo, String event) throws IOException {
        URI address = URI.create(url);
        server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        answer(address.getPath() + "promo", promo);
        answer(address.getPath() + "event", event);
        server.start();
    }

    private void answer(String path, final String json) {
        server.createContext(path, new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = json.getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
    }

    public void stop() {
        server.stop(0);
    }
}
