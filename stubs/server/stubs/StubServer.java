// Stand-in server for the sites the app reads, none of which can be had here: the TV schedule pages
// (www.jadwaltv.net/channel/<name>, www.dokitv.com/jadwal-<name>), the football API
// (football-api.example/v1/football/...) and the standings page (sport.detik.com/sepakbola/klasemen/<id>/).
// It runs on 127.0.0.1 and computes every answer from the data folder named by the system property
// stub.data (stubs/data by default):
//   tv/<name>.txt  one programme a line, "19:00|Title"; an empty file gives the header row alone,
//                  a channel without a file answers 404
//   football.tsv   one match a line, tab-separated in the order of FIELDS; day is an offset from
//                  today, and a match with both scores is played; lines starting with # are skipped
// start() also routes the app's URLs here: https through a URL handler, http through the proxy settings.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class StubServer {

    static final String[] FIELDS = {"event_id", "eventName", "eventFlag", "round", "day", "matchTime", "homeTeam",
            "awayTeam", "home_score", "away_score", "venue", "listChannelName", "is_bigmatch"};

    /** Starts the one server of this JVM and routes the app's hosts to it; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (System.getProperty("stub.port") != null) {
            return;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", StubServer::handle);
        server.start();
        String port = String.valueOf(server.getAddress().getPort());
        System.setProperty("stub.port", port);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        // The JDK accepts this factory only once per JVM and throws an Error on a second call, so
        // the stub.port check above must return early on later calls. With the factory set, https
        // URLs reach this local server, whereas real https traffic would go to the named host over
        // TLS.
        URL.setURLStreamHandlerFactory(protocol -> protocol.equals("https") ? new Https() : null);
    }

    /** Sends https://host/path?query to http://127.0.0.1:port/path?query. */
    static class Https extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            return openConnection(url, Proxy.NO_PROXY);
        }

        @Override
        protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
            return new URL("http://127.0.0.1:" + System.getProperty("stub.port") + url.getFile()).openConnection(Proxy.NO_PROXY);
        }
    }

    static void handle(HttpExchange exchange) throws IOException {
        Path data = Paths.get(System.getProperty("stub.data", "stubs/data"));
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        int status = 200;
        String body;
        try {
            if (path.startsWith("/channel/") || path.startsWith("/jadwal-")) {
                body = tvPage(data, path.substring(path.lastIndexOf('/') + 1).replace("jadwal-", ""));
            } else if (path.startsWith("/sepakbola/klasemen/")) {
                body = standings(matches(data, path.split("/")[3]));
            } else if (path.equals("/v1/football/matchbydate")) {
                int min = day(query.getOrDefault("dateMin", "today"));
                int max = day(query.getOrDefault("dateMax", "today"));
                body = byDate(matches(data, null).stream()
                        .filter(m -> day(m) >= min && day(m) <= max).collect(Collectors.toList()));
            } else if (path.equals("/v1/football/details") && query.containsKey("round")) {
                body = byDate(matches(data, query.get("id")).stream()
                        .filter(m -> m.get("round").equals(query.get("round"))).collect(Collectors.toList()));
            } else if (path.equals("/v1/football/details")) {
                body = rounds(matches(data, query.get("id")));
            } else {
                throw new NoSuchFileException(path);
            }
        } catch (NoSuchFileException e) {
            status = 404;
            body = "Not found";
        } catch (RuntimeException e) {
            status = 400;
            body = String.valueOf(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (body.startsWith("{") ? "application/json" : "text/html") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    /** "today", "tomorrow", "3day" or "-3day" as an offset from today. */
    static int day(String value) {
        return value.equals("today") ? 0 : value.equals("tomorrow") ? 1 : Integer.parseInt(value.replace("day", ""));
    }

    static int day(Map<String, String> match) {
        return Integer.parseInt(match.get("day"));
    }

    static String tvPage(Path data, String channel) throws IOException {
        StringBuilder html = new StringBuilder("<html><body><table><tr><td>Jam</td><td>Acara</td></tr>");
        for (String line : Files.readAllLines(data.resolve("tv").resolve(channel + ".txt"))) {
            String[] cell = line.split("\\|", 2);
            if (cell.length == 2) {
                html.append("<tr><td>").append(escape(cell[0])).append("WIB</td><td>").append(escape(cell[1])).append("</td></tr>");
            }
        }
        return html.append("</table></body></html>").toString();
    }

    /** The matches of competition id (all when id is null), each with its matchDate. */
    static List<Map<String, String>> matches(Path data, String id) throws IOException {
        List<Map<String, String>> matches = new ArrayList<>();
        for (String line : Files.readAllLines(data.resolve("football.tsv"))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] cell = line.split("\t", -1);
            Map<String, String> match = new LinkedHashMap<>();
            for (int i = 0; i < FIELDS.length; i++) {
                match.put(FIELDS[i], i < cell.length ? cell[i] : "");
            }
            match.put("matchDate", LocalDate.now().plusDays(day(match)).toString());
            if (id == null || id.equals(match.get("event_id"))) {
                matches.add(match);
            }
        }
        return matches;
    }

    /** {"list":[{"date":..,"match":[..]}]}, one entry per date in order. */
    static String byDate(List<Map<String, String>> matches) {
        Map<String, List<String>> dates = new TreeMap<>();
        for (Map<String, String> match : matches) {
            dates.computeIfAbsent(match.get("matchDate"), d -> new ArrayList<>()).add(json(match));
        }
        return "{\"list\":[" + dates.entrySet().stream()
                .map(e -> "{\"date\":" + quote(e.getKey()) + ",\"match\":[" + String.join(",", e.getValue()) + "]}")
                .collect(Collectors.joining(",")) + "]}";
    }

    /** The competition's rounds, latest first, and the round of its next match (else of its last). */
    static String rounds(List<Map<String, String>> matches) {
        Map<String, Integer> lastDay = new HashMap<>();
        Map<String, String> next = null;
        Map<String, String> last = null;
        for (Map<String, String> match : matches) {
            lastDay.merge(match.get("round"), day(match), Math::max);
            if (day(match) >= 0 && (next == null || day(match) < day(next))) {
                next = match;
            }
            if (last == null || day(match) > day(last)) {
                last = match;
            }
        }
        List<String> rounds = new ArrayList<>(lastDay.keySet());
        rounds.sort(Comparator.comparing((String r) -> lastDay.get(r)).reversed());
        String selected = next != null ? next.get("round") : last != null ? last.get("round") : "";
        return "{\"roundDesc\":{\"rounds\":[" + rounds.stream().map(StubServer::quote).collect(Collectors.joining(","))
                + "],\"selectedRound\":" + quote(selected) + "}}";
    }

    /** Played, won, drawn, lost, goals for and against, points; by points, goal difference, goals. */
    static String standings(List<Map<String, String>> matches) {
        Map<String, int[]> table = new TreeMap<>();
        for (Map<String, String> match : matches) {
            if (!match.get("home_score").matches("\\d+") || !match.get("away_score").matches("\\d+")) {
                continue;
            }
            int home = Integer.parseInt(match.get("home_score"));
            int away = Integer.parseInt(match.get("away_score"));
            record(table.computeIfAbsent(match.get("homeTeam"), t -> new int[7]), home, away);
            record(table.computeIfAbsent(match.get("awayTeam"), t -> new int[7]), away, home);
        }
        List<Map.Entry<String, int[]>> rows = new ArrayList<>(table.entrySet());
        rows.sort(Comparator.comparing((Map.Entry<String, int[]> e) -> -e.getValue()[6])
                .thenComparing(e -> e.getValue()[5] - e.getValue()[4])
                .thenComparing(e -> -e.getValue()[4]));
        StringBuilder html = new StringBuilder("<html><body><table><tr><th>#</th><th>Klub</th><th>Main</th>"
                + "<th>M</th><th>S</th><th>K</th><th>Gol</th><th>Poin</th></tr>");
        for (int i = 0; i < rows.size(); i++) {
            int[] r = rows.get(i).getValue();
            html.append("<tr><td>").append(i + 1).append("</td><td>").append(escape(rows.get(i).getKey()))
                    .append("</td><td>").append(r[0]).append("</td><td>").append(r[1]).append("</td><td>").append(r[2])
                    .append("</td><td>").append(r[3]).append("</td><td>").append(r[4]).append(":").append(r[5])
                    .append("</td><td>").append(r[6]).append("</td></tr>");
        }
        return html.append("</table></body></html>").toString();
    }

    /** row: played, won, drawn, lost, goals for, goals against, points. */
    static void record(int[] row, int scored, int conceded) {
        row[0]++;
        row[scored > conceded ? 1 : scored == conceded ? 2 : 3]++;
        row[4] += scored;
        row[5] += conceded;
        row[6] += scored > conceded ? 3 : scored == conceded ? 1 : 0;
    }

    static String json(Map<String, String> match) {
        return "{" + match.entrySet().stream().filter(e -> !e.getKey().equals("day"))
                .map(e -> quote(e.getKey()) + ":" + quote(e.getValue())).collect(Collectors.joining(",")) + "}";
    }

    static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
