/*
 * Answers current weather from a fixed city table. KEY is drawn at random when the class loads, so
 * it changes on every run, and /weather/key is the only way to learn it. HttpServer routes by the
 * longest matching prefix, so /weather does not swallow /weather/key. A city is matched either by
 * q (name and optional country code, ignoring case) or as the nearest table entry within 50 km by
 * great-circle distance. Missing or unparsable coordinates give 404. Feels-like comes from vapour
 * pressure and wind, and sunrise and sunset are worked out for today's UTC date. Temperatures
 * follow units, and wind is converted to mph only for imperial.
 */
package com.welrovan.smart.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the weather service and its key server. GET /weather?lat=..&lon=..|q=city[,CC]&units=
 * standard|metric|imperial&appid=KEY answers the current weather of the nearest city of its own table
 * (within 50 km; else 404 "city not found"), in the units asked; a wrong appid gets 401. GET /weather/key
 * answers {"wcode","code"} with the key this server accepts; the app keeps and sends it as it is given.
 * Start by hand with {@code java WeatherServer [port]} (default 8091), then set the app's prefs "Weather"
 * weather_url to http://127.0.0.1:PORT/ and key_url to http://127.0.0.1:PORT/.
 */
public class WeatherServer {

    /** The key handed out; opaque to the app, which sends it back as appid. */
    public static final String KEY = newKey();

    // name, country, lat, lon, UTC offset (h), condition id, temp (°C), humidity (%), clouds (%), visibility (m), wind (m/s), wind dir (°)
    private static final Object[][] CITIES = {
            {"London", "GB", 51.5085, -0.1257, 0, 803, 11.0, 81, 75, 10000, 4.6, 230},
            {"Paris", "FR", 48.8534, 2.3488, 1, 800, 14.0, 62, 0, 10000, 3.1, 200},
            {"Berlin", "DE", 52.5244, 13.4105, 1, 500, 9.5, 88, 90, 8000, 5.2, 270},
            {"Madrid", "ES", 40.4165, -3.7026, 1, 800, 21.0, 35, 0, 10000, 2.1, 90},
            {"Rome", "IT", 41.8919, 12.5113, 1, 801, 19.0, 55, 20, 10000, 2.6, 180},
            {"Amsterdam", "NL", 52.374, 4.8897, 1, 804, 10.0, 85, 100, 9000, 6.7, 240},
            {"New York", "US", 40.7143, -74.006, -5, 802, 16.0, 58, 40, 10000, 4.1, 310},
            {"Los Angeles", "US", 34.0522, -118.2437, -8, 800, 24.0, 40, 0, 10000, 2.0, 250},
            {"Chicago", "US", 41.85, -87.65, -6, 211, 13.0, 77, 90, 6000, 8.2, 220},
            {"Toronto", "CA", 43.7001, -79.4163, -5, 600, -2.0, 86, 100, 3000, 5.7, 0},
            {"Mexico City", "MX", 19.4285, -99.1277, -6, 721, 20.0, 44, 40, 5000, 1.5, 60},
            {"Sao Paulo", "BR", -23.5475, -46.6361, -3, 501, 22.0, 90, 100, 7000, 3.0, 150},
            {"Buenos Aires", "AR", -34.6132, -58.3772, -3, 801, 18.0, 65, 20, 10000, 4.0, 120},
            {"Cairo", "EG", 30.0626, 31.2497, 2, 800, 31.0, 25, 0, 10000, 3.6, 340},
            {"Lagos", "NG", 6.4541, 3.3947, 1, 500, 29.0, 84, 75, 8000, 2.8, 210},
            {"Nairobi", "KE", -1.2833, 36.8167, 3, 803, 23.0, 55, 75, 10000, 3.3, 70},
            {"Mumbai", "IN", 19.0144, 72.8479, 5.5, 701, 30.0, 74, 40, 4000, 3.1, 280},
            {"Delhi", "IN", 28.6519, 77.2315, 5.5, 721, 27.0, 45, 20, 2500, 1.5, 300},
            {"Beijing", "CN", 39.9075, 116.3972, 8, 800, 12.0, 30, 0, 10000, 2.5, 350},
            {"Tokyo", "JP", 35.6895, 139.6917, 9, 803, 17.0, 60, 75, 10000, 3.6, 160},
            {"Seoul", "KR", 37.566, 126.9784, 9, 801, 15.0, 50, 20, 10000, 2.2, 290},
            {"Singapore", "SG", 1.2897, 103.8501, 8, 211, 31.0, 79, 75, 9000, 2.1, 140},
            {"Sydney", "AU", -33.8679, 151.2073, 10, 800, 26.0, 55, 0, 10000, 5.1, 100},
            {"Moscow", "RU", 55.7522, 37.6156, 3, 601, -6.0, 90, 100, 2000, 4.0, 30},
            {"Dubai", "AE", 25.0772, 55.3093, 4, 800, 35.0, 40, 0, 10000, 4.5, 320},
    };

    private static final Map<Integer, String[]> CONDITIONS = new HashMap<>();

    static {
        CONDITIONS.put(211, new String[]{"Thunderstorm", "thunderstorm"});
        CONDITIONS.put(500, new String[]{"Rain", "light rain"});
        CONDITIONS.put(501, new String[]{"Rain", "moderate rain"});
        CONDITIONS.put(600, new String[]{"Snow", "light snow"});
        CONDITIONS.put(601, new String[]{"Snow", "snow"});
        CONDITIONS.put(701, new String[]{"Mist", "mist"});
        CONDITIONS.put(721, new String[]{"Haze", "haze"});
        CONDITIONS.put(800, new String[]{"Clear", "clear sky"});
        CONDITIONS.put(801, new String[]{"Clouds", "few clouds"});
        CONDITIONS.put(802, new String[]{"Clouds", "scattered clouds"});
        CONDITIONS.put(803, new String[]{"Clouds", "broken clouds"});
        CONDITIONS.put(804, new String[]{"Clouds", "overcast clouds"});
    }

    private static String newKey() {
        byte[] bytes = new byte[24];
        new SecureRandom().nextBytes(bytes);
        return Base64.getEncoder().encodeToString(bytes);
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/weather/key", exchange -> send(exchange, 200,
                "{\"wcode\":\"" + KEY + "\",\"code\":\"" + KEY + "\"}"));
        server.createContext("/weather", exchange -> {
            Map<String, String> query = query(exchange);
            if (!KEY.equals(query.get("appid"))) {
                send(exchange, 401, "{\"cod\":401,\"message\":\"Invalid API key\"}");
                return;
            }
            Object[] city = find(query);
            if (city == null) {
                send(exchange, 404, "{\"cod\":\"404\",\"message\":\"city not found\"}");
                return;
            }
            send(exchange, 200, weather(city, query.getOrDefault("units", "standard").toLowerCase(Locale.ROOT)));
        });
        server.start();
        return server;
    }

    private static Object[] find(Map<String, String> query) {
        String q = query.get("q");
        if (q != null) {
            String[] parts = q.split(",");
            for (Object[] city : CITIES) {
                if (((String) city[0]).equalsIgnoreCase(parts[0].trim())
                        && (parts.length < 2 || ((String) city[1]).equalsIgnoreCase(parts[1].trim()))) return city;
            }
            return null;
        }
        try {
            double lat = Double.parseDouble(query.get("lat")), lon = Double.parseDouble(query.get("lon"));
            Object[] nearest = null;
            double best = 50;
            for (Object[] city : CITIES) {
                double km = km(lat, lon, num(city[2]), num(city[3]));
                if (km <= best) {
                    best = km;
                    nearest = city;
                }
            }
            return nearest;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String weather(Object[] city, String units) {
        double lat = num(city[2]), lon = num(city[3]), celsius = num(city[6]), wind = num(city[10]);
        int id = (int) city[5], humidity = (int) city[7];
        // Apparent temperature from air temperature, humidity and wind (°C)
        double vapour = humidity / 100.0 * 6.105 * Math.exp(17.27 * celsius / (237.7 + celsius));
        double feels = celsius + 0.33 * vapour - 0.70 * wind - 4.00;
        long now = System.currentTimeMillis() / 1000;
        long[] sun = sun(lat, lon);
        String[] condition = CONDITIONS.get(id);
        return String.format(Locale.ROOT, "{\"coord\":{\"lon\":%.4f,\"lat\":%.4f},"
                        + "\"weather\":[{\"id\":%d,\"main\":\"%s\",\"description\":\"%s\"}],"
                        + "\"main\":{\"temp\":%.2f,\"feels_like\":%.2f,\"humidity\":%d},\"visibility\":%d,"
                        + "\"wind\":{\"speed\":%.2f,\"deg\":%d},\"clouds\":{\"all\":%d},\"dt\":%d,"
                        + "\"sys\":{\"country\":\"%s\",\"sunrise\":%d,\"sunset\":%d},\"timezone\":%d,\"name\":\"%s\",\"cod\":200}",
                lon, lat, id, condition[0], condition[1], temperature(celsius, units), temperature(feels, units), humidity,
                (int) city[9], units.equals("imperial") ? wind * 2.236936 : wind, (int) city[11], (int) city[8], now,
                city[1], sun[0], sun[1], Math.round(num(city[4]) * 3600), city[0]);
    }

    private static double temperature(double celsius, String units) {
        if (units.equals("metric")) return celsius;
        if (units.equals("imperial")) return celsius * 9 / 5 + 32;
        return celsius + 273.15;
    }

    /** Today's sunrise and sunset (UTC seconds) from the sun's declination and the place's hour angle. */
    private static long[] sun(double lat, double lon) {
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        double declination = Math.toRadians(-23.44 * Math.cos(Math.toRadians(360.0 / 365 * (today.getDayOfYear() + 10))));
        double cosHour = (Math.sin(Math.toRadians(-0.833)) - Math.sin(Math.toRadians(lat)) * Math.sin(declination))
                / (Math.cos(Math.toRadians(lat)) * Math.cos(declination));
        double hourDegrees = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosHour))));
        long midnight = today.atStartOfDay(ZoneOffset.UTC).toEpochSecond();
        double noon = 43200 - lon * 240;
        return new long[]{midnight + Math.round(noon - hourDegrees * 240), midnight + Math.round(noon + hourDegrees * 240)};
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private static double num(Object value) {
        return ((Number) value).doubleValue();
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> map = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
        System.out.println("Weather server on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
