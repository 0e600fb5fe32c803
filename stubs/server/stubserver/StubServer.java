// Stub of the app's server for local runs and tests: an HTTP proxy target on 127.0.0.1 answering the app's weather, search, countdown, checkupdate, config and file requests from stubs/server/data.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class StubServer {
    private static final Path DATA = Paths.get("stubs/server/data");
    private static final String[] AQI_LABELS = {"优", "良", "轻度污染", "中度污染", "重度污染", "严重污染"};

    private static HttpServer server;
    private static List<String[]> cities, kinds, holidays, banner;
    private static Map<String, String> config;
    private static String amusing;
    // When each city's weather was first asked for; a city's "ready" delay counts from then.
    private static final Map<String, Long> firstAsked = new HashMap<>();

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("stub server on 127.0.0.1:" + port + ", reach it as the HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port + ")");
    }

    public static synchronized void start(int port) {
        if (server != null) {
            return;
        }
        try {
            cities = rows("cities.txt");
            kinds = rows("kinds.txt");
            holidays = rows("holidays.txt");
            banner = rows("banner.txt");
            amusing = String.join("", lines("amusing.json"));
            config = new HashMap<>();
            for (String line : lines("config.txt")) {
                int i = line.indexOf('=');
                config.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
            }
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", StubServer::handle);
            server.start();
        } catch (java.net.BindException e) {
            // Already serving on this port, started from another class loader of the same JVM.
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = params(ex);
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            Object answer = switch (path) {
                case "/weather" -> weather(p);
                case "/weather/search" -> search(p.getOrDefault("keyword", ""));
                case "/weather/countdown" -> countdown();
                case "/weather/checkupdate" -> checkUpdate(p.getOrDefault("version", ""));
                case "/config" -> config(p);
                default -> null;
            };
            if (answer != null) {
                body = json(answer).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/files/") && Files.isRegularFile(DATA.resolve("files").resolve(path.substring(7)))) {
                body = Files.readAllBytes(DATA.resolve("files").resolve(path.substring(7)));
                type = path.endsWith(".png") ? "image/png" : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
            } else {
                code = 404;
                type = "text/plain; charset=utf-8";
                body = "not found".getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            type = "text/plain; charset=utf-8";
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        String shown = type.startsWith("application/json") ? new String(body, StandardCharsets.UTF_8) : body.length + " bytes " + type;
        System.out.println("[stub] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " " + p + " -> " + code + " "
                + (shown.length() > 400 ? shown.substring(0, 400) + "..." : shown));
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** The query's and the form body's parameters, decoded as UTF-8. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> p = new LinkedHashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
            if (!pair.isEmpty()) {
                int i = pair.indexOf('=');
                p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    // ---------------------------------------------------------------- weather

    private static Map<String, Object> weather(Map<String, String> p) {
        String[] city = p.containsKey("c") ? findCity(p.get("c")) : placeCity(p);
        if (city == null) {
            return map("city_code", 2, "city_id", p.getOrDefault("c", ""));
        }
        LocalDate today = LocalDate.now();
        Map<String, Object> aqi = aqi(city, today);
        long asked = firstAsked.computeIfAbsent(city[0], k -> System.currentTimeMillis());
        if (System.currentTimeMillis() - asked < Long.parseLong(city[6]) * 1000) {
            return map("city_code", 1, "city_id", city[0], "aqi", aqi, "weather", map("city", city[1], "pinyin", city[2]));
        }
        List<Map<String, Object>> week = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            week.add(day(city, today.plusDays(i)));
        }
        Map<String, Object> now = week.get(0);
        int min = Integer.parseInt((String) now.get("min")), max = Integer.parseInt((String) now.get("max"));
        // Warmest at 14:00, coldest at 02:00.
        int tp = (int) Math.round(min + (max - min) * (1 + Math.cos(2 * Math.PI * (LocalDateTime.now().getHour() - 14) / 24.0)) / 2);
        String[] kind = kind((String) now.get("wt"));
        List<Map<String, Object>> kindConfig = kinds.stream().map(k -> map("code", k[0], "name", k[1], "color", k[2])).collect(Collectors.toList());
        double[] sun = sunriseSunset(city, today);
        Map<String, Object> weather = map("ts", clock(sun[0]), "te", clock(sun[1]),
                "ut", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
                "pm", aqi.get("pm25"), "wt", kind[0], "tp", String.valueOf(tp), "min", String.valueOf(min), "max", String.valueOf(max),
                "tips", kind[5], "city", city[1], "pinyin", city[2], "cycleType", Integer.parseInt(kind[3]), "wk", week, "config", kindConfig);
        System.out.println("[stub] weather for " + city[1] + " (" + city[0] + "): " + kind[1] + " " + tp + "°C, " + min + "/" + max
                + "°, AQI " + aqi.get("aqi") + " " + aqi.get("label") + ", next days " + week.stream().skip(1)
                .map(d -> d.get("d").toString().substring(5) + " " + kind((String) d.get("wt"))[1] + " " + d.get("min") + "/" + d.get("max"))
                .collect(Collectors.joining(", ")));
        return map("city_code", 0, "city_id", city[0], "g_time", System.currentTimeMillis() / 1000, "aqi", aqi, "weather", weather);
    }

    private static String[] findCity(String id) {
        return cities.stream().filter(c -> c[0].equals(id)).findFirst().orElse(null);
    }

    /** The city named by the place's district or city ("杭州市" names 杭州), else the nearest to la/lo. */
    private static String[] placeCity(Map<String, String> p) {
        for (String key : new String[] {"d", "city"}) {
            String name = p.get(key);
            for (String[] c : cities) {
                if (name != null && name.startsWith(c[1])) {
                    return c;
                }
            }
        }
        if (!p.containsKey("la") || !p.containsKey("lo")) {
            return null;
        }
        double la = Double.parseDouble(p.get("la")), lo = Double.parseDouble(p.get("lo"));
        return cities.stream().min(Comparator.comparingDouble(c -> Math.pow(Double.parseDouble(c[4]) - la, 2)
                + Math.pow((Double.parseDouble(c[5]) - lo) * Math.cos(Math.toRadians(la)), 2))).orElse(null);
    }

    /** One day's forecast, the same all day for a city: a kind drawn by weight, temperatures from latitude and season. */
    private static Map<String, Object> day(String[] city, LocalDate date) {
        // Forecasts here are computed, not observed as a live weather service's are. The Random is
        // seeded from the city id and the date, so every request on one day gets the same forecast
        // for that city and date. For example, "101010100" with 2024-05-01 always seeds with the
        // hash of "1010101002024-05-01".
        Random r = new Random((city[0] + date).hashCode());
        double lat = Double.parseDouble(city[4]);
        double season = Math.cos(2 * Math.PI * (date.getDayOfYear() - 196) / 365.0);
        int avg = (int) Math.round(26 - 0.7 * (lat - 18) + (2 + 0.65 * (lat - 18)) * season) + r.nextInt(5) - 2;
        int min = avg - 3 - r.nextInt(3), max = avg + 3 + r.nextInt(3);
        int pick = r.nextInt(kinds.stream().mapToInt(k -> Integer.parseInt(k[4])).sum());
        String code = null;
        for (String[] k : kinds) {
            pick -= Integer.parseInt(k[4]);
            if (code == null && pick < 0) {
                code = k[0];
            }
        }
        if (max <= 1 && kind(code)[3].equals("2")) {
            // Rain on a freezing day falls as the first snow kind drawn in forecasts.
            code = kinds.stream().filter(k -> k[3].equals("3") && !k[4].equals("0")).findFirst().orElseThrow()[0];
        }
        return map("d", date.toString(), "wt", code, "max", String.valueOf(max), "min", String.valueOf(min));
    }

    private static String[] kind(String code) {
        return kinds.stream().filter(k -> k[0].equals(code)).findFirst().orElseThrow();
    }

    private static Map<String, Object> aqi(String[] city, LocalDate date) {
        // The AQI is drawn, not measured: nextInt(170) gives 0..169, so the value is 15..184. That
        // covers only levels 1 to 4, so this stub never reports 重度污染 or 严重污染, which real readings
        // above 200 would. The PM2.5 figure is 70% of the drawn value, rounded down.
        int aqi = 15 + new Random((city[0] + date + "aqi").hashCode()).nextInt(170);
        int level = aqi < 50 ? 1 : aqi < 100 ? 2 : aqi < 150 ? 3 : aqi < 200 ? 4 : aqi < 300 ? 5 : 6;
        return map("aqi", String.valueOf(aqi), "pm25", String.valueOf(aqi * 7 / 10), "label", AQI_LABELS[level - 1], "level", String.valueOf(level));
    }

    /** Sunrise and sunset in China time (UTC+8, meridian 120°E), as hours of the day. */
    private static double[] sunriseSunset(String[] city, LocalDate date) {
        double lat = Math.toRadians(Double.parseDouble(city[4]));
        double decl = Math.toRadians(23.44 * Math.sin(2 * Math.PI * (284 + date.getDayOfYear()) / 365.0));
        // The sunrise hour angle comes from the plain formula with no correction for refraction or
        // the equation of time. The times are therefore only approximate. Beyond the polar circles
        // the acos argument leaves -1..1, and the result is NaN.
        double half = Math.toDegrees(Math.acos(-Math.tan(lat) * Math.tan(decl))) / 15;
        double noon = 12 + (120 - Double.parseDouble(city[5])) / 15;
        return new double[] {noon - half, noon + half};
    }

    private static String clock(double hours) {
        int minutes = (int) Math.round(hours * 60);
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    // ---------------------------------------------------------------- search, countdown, update

    private static Map<String, Object> search(String keyword) {
        String key = keyword.trim().toLowerCase();
        List<Map<String, Object>> found = cities.stream().filter(c -> c[1].contains(key) || c[2].toLowerCase().contains(key))
                .map(c -> map("cityID", c[0], "name", c[1], "label", c[3])).collect(Collectors.toList());
        return map("status", 0, "citys", found);
    }

    /** The holidays not yet over, with the days from today to their first day (0 while one is on). */
    private static Map<String, Object> countdown() {
        LocalDate today = LocalDate.now();
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] h : holidaysOf(today.getYear())) {
            String[] days = h[2].split(",");
            LocalDate from = LocalDate.parse(h[0] + "-" + days[0]), to = LocalDate.parse(h[0] + "-" + days[days.length - 1]);
            if (!to.isBefore(today)) {
                list.add(map("name", h[1], "date", from.toString(), "days", Math.max(0, ChronoUnit.DAYS.between(today, from))));
            }
        }
        return map("status", 0, "today", today.toString(), "list", list);
    }

    /** The rows of year and the year after; a year without rows of its own takes the "*" rows. */
    private static List<String[]> holidaysOf(int year) {
        List<String[]> rows = new ArrayList<>();
        for (int y = year; y <= year + 1; y++) {
            String key = config.containsKey("holidays." + y) ? String.valueOf(y) : "*";
            for (String[] h : holidays) {
                if (h[0].equals(key)) {
                    String[] row = h.clone();
                    row[0] = String.valueOf(y);
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    private static Map<String, Object> checkUpdate(String version) {
        String newest = config.get("app.version");
        if (compareVersions(version, newest) >= 0) {
            return map("status", 0, "update", 0, "version", newest);
        }
        String apk = config.get("app.apk");
        long size;
        try {
            // The update size is the length of the local file under data/files, not a figure from
            // a release server. If config names an apk that is absent, the IOException becomes a
            // 500 answer in handle.
            size = Files.size(DATA.resolve("files").resolve(apk));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return map("status", 0, "update", 1, "version", newest, "update_msg", Arrays.asList(config.get("app.msg").split("\\|")),
                "update_url", config.get("files") + apk, "update_size", size);
    }

    /** Compares the numbers in two versions in turn: "V1.0.1005" is older than "V1.0.1006". */
    private static int compareVersions(String a, String b) {
        Pattern digits = Pattern.compile("\\d+");
        return Arrays.compare(digits.matcher(a).results().mapToInt(m -> Integer.parseInt(m.group())).toArray(),
                digits.matcher(b).results().mapToInt(m -> Integer.parseInt(m.group())).toArray());
    }

    // ---------------------------------------------------------------- config

    private static Map<String, Object> config(Map<String, String> p) {
        Map<String, Object> answer = map();
        String holidayVersion = config.getOrDefault("holidays." + p.get("y"), config.get("holidays.*"));
        if (p.containsKey("y") && (!p.containsKey("v02") || compareVersions(p.get("v02"), holidayVersion) < 0)) {
            List<String> a = new ArrayList<>(), b = new ArrayList<>();
            for (String[] h : holidaysOf(Integer.parseInt(p.get("y")))) {
                if (h[0].equals(p.get("y"))) {
                    a.addAll(Arrays.asList(h[2].split(",")));
                    if (!h[3].isEmpty()) {
                        b.addAll(Arrays.asList(h[3].split(",")));
                    }
                }
            }
            answer.put("holidays", map("version", Integer.parseInt(holidayVersion), "y", Integer.parseInt(p.get("y")), "a", a, "b", b));
        }
        if (p.containsKey("v03") && compareVersions(p.get("v03"), config.get("banner")) < 0) {
            List<Map<String, Object>> items = new ArrayList<>();
            for (String[] item : banner) {
                Map<String, Object> m = map("type", item[0], "url", item[0].equals("url") ? config.get("files") + item[1] : item[1]);
                if (!item[2].isEmpty()) {
                    m.put("stime", item[2]);
                }
                if (!item[3].isEmpty()) {
                    m.put("etime", item[3]);
                }
                items.add(m);
            }
            answer.put("calendar_banner", map("version", Integer.parseInt(config.get("banner")), "list", items));
        }
        if (p.containsKey("v04") && compareVersions(p.get("v04"), config.get("amusing")) < 0) {
            // The app reads "amusing" with getString and hands the text to its JSON reader.
            answer.put("amusing", "{\"version\":" + quote(config.get("amusing")) + ",\"lineLst\":" + amusing + "}");
        }
        if (p.containsKey("first")) {
            answer.put("first", map("url", config.get("files") + config.get("first")));
        }
        if (p.containsKey("ad")) {
            answer.put("ad", map("isShow", Boolean.parseBoolean(config.get("ad"))));
        }
        return answer;
    }

    // ---------------------------------------------------------------- data and JSON

    private static List<String> lines(String name) throws IOException {
        return Files.readAllLines(DATA.resolve(name), StandardCharsets.UTF_8).stream()
                .filter(l -> !l.isBlank() && !l.startsWith("#")).collect(Collectors.toList());
    }

    private static List<String[]> rows(String name) throws IOException {
        return lines(name).stream().map(l -> l.split("\\|", -1)).collect(Collectors.toList());
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    private static String json(Object v) {
        if (v instanceof Map<?, ?> m) {
            return m.entrySet().stream().map(e -> quote(e.getKey().toString()) + ":" + json(e.getValue())).collect(Collectors.joining(",", "{", "}"));
        }
        if (v instanceof List<?> l) {
            return l.stream().map(StubServer::json).collect(Collectors.joining(",", "[", "]"));
        }
        return v == null ? "null" : v instanceof Number || v instanceof Boolean ? v.toString() : quote(v.toString());
    }

    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                b.append('\\').append(ch);
            } else if (ch < 0x20) {
                b.append(String.format("\\u%04x", (int) ch));
            } else {
                b.append(ch);
            }
        }
        return b.append('"').toString();
    }
}
