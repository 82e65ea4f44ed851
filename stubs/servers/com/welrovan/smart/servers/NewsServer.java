/*
 * Serves fixed news data on the loopback address. /trends returns the five topics listed for the
 * upper-cased country query parameter as a JSON array, or the list under the empty key when the
 * country is absent or not in the table. /gamezop/info builds its links from the request's Host
 * header, so they point back at this server whatever port it runs on. The banner and icon are
 * solid-colour PNGs rendered anew on each request.
 */
package com.welrovan.smart.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the news left page's servers: the trending topics per country and the game
 * partner's offer (game info, game page, banner and icon). Start by hand with
 * {@code java NewsServer [port]} (default 8089), then point the app's settings "trends_url" at
 * http://127.0.0.1:PORT/trends and "game_info_url" at http://127.0.0.1:PORT/gamezop/info.
 */
public class NewsServer {

    private static final Map<String, List<String>> TRENDS = new HashMap<>();

    static {
        TRENDS.put("", Arrays.asList("World cup final", "New phone launch", "Stock market today", "Weather this weekend", "Movie releases"));
        TRENDS.put("US", Arrays.asList("NBA playoffs", "Election polls", "Gas prices", "Thanksgiving recipes", "Box office"));
        TRENDS.put("IN", Arrays.asList("IPL score", "Monsoon update", "Sensex today", "Cricket schedule", "Bollywood news"));
        TRENDS.put("GB", Arrays.asList("Premier League", "Train strikes", "Bank rate", "Bake off", "London weather"));
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/trends", exchange -> {
            List<String> topics = TRENDS.getOrDefault(country(exchange), TRENDS.get(""));
            StringBuilder json = new StringBuilder("[");
            for (String topic : topics) json.append(json.length() > 1 ? "," : "").append('"').append(topic).append('"');
            send(exchange, 200, "application/json", json.append(']').toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/gamezop/info", exchange -> {
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/gamezop";
            String json = "{\"url\":\"" + base + "/play?country=" + country(exchange) + "\",\"banner\":\"" + base
                    + "/banner.png\",\"icon\":\"" + base + "/icon.png\"}";
            send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/gamezop/play", exchange -> send(exchange, 200, "text/html",
                ("<html><body><h3>Games</h3><p>Games for " + country(exchange) + "</p></body></html>").getBytes(StandardCharsets.UTF_8)));
        server.createContext("/gamezop/banner.png", exchange -> send(exchange, 200, "image/png", png(320, 120, new Color(0x8e44ad))));
        server.createContext("/gamezop/icon.png", exchange -> send(exchange, 200, "image/png", png(96, 96, new Color(0xf39c12))));
        server.start();
        return server;
    }

    private static String country(HttpExchange exchange) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("country=")) {
                    return URLDecoder.decode(pair.substring(8), StandardCharsets.UTF_8).toUpperCase(Locale.ROOT);
                }
            }
        }
        return "";
    }

    // A plain placeholder: one solid colour.
    private static byte[] png(int width, int height, Color color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("News server on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
