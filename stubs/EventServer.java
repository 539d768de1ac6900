/*
 * Stand-in for the event export server and the banner host that the app reads. It answers
 * events.jsp, event.jsp, run.jsp and checkonline.jsp from the data in events.txt, and
 * indexbanner.html with the text of indexbanner.txt, on 127.0.0.1 port 443 (TLS, with the
 * certificate in server.p12) and port 80. The hosts file beside it points the app's host names here.
 *
 * Start it from the project's root: java stubs/EventServer.java [folder of the data, default stubs]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class EventServer {

    static class Event { String[] fields; List<Group> groups = new ArrayList<>(); }
    static class Group { String name; List<Run> runs = new ArrayList<>(); }
    static class Run { String[] fields; List<String[]> competitors = new ArrayList<>(); }

    static final List<Event> events = new ArrayList<>();
    static final Map<Integer, Event> eventsById = new HashMap<>();
    static final Map<Integer, Run> runsById = new HashMap<>();
    static Path dir;

    public static void main(String[] args) throws Exception {
        dir = Path.of(args.length > 0 ? args[0] : "stubs");
        load(dir.resolve("events.txt"));

        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(dir.resolve("server.p12").toFile())) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer server : new HttpServer[] {https, http}) {
            server.createContext("/", EventServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.out.println("EventServer: " + events.size() + " events on 127.0.0.1:443 and :80");
    }

    static void load(Path file) throws IOException {
        Event event = null;
        Group group = null;
        Run run = null;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|");
            switch (f[0]) {
                case "E":
                    event = new Event();
                    event.fields = f;
                    events.add(event);
                    eventsById.put(Integer.parseInt(f[1]), event);
                    break;
                case "G":
                    group = new Group();
                    group.name = f[1];
                    event.groups.add(group);
                    break;
                case "R":
                    run = new Run();
                    run.fields = f;
                    group.runs.add(run);
                    runsById.put(Integer.parseInt(f[1]), run);
                    break;
                case "C":
                    run.competitors.add(f);
                    break;
            }
        }
    }

    static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        String body;
        switch (exchange.getRequestURI().getPath()) {
            case "/jsonexport/events.jsp":
                body = events(number(query.get("country"), 0), number(query.get("sport"), -1));
                break;
            case "/jsonexport/event.jsp":
                body = event(eventsById.get(number(query.get("id"), -1)));
                break;
            case "/jsonexport/run.jsp":
                body = run(runsById.get(number(query.get("id"), -1)), number(query.get("PerClass"), 0));
                break;
            case "/jsonexport/checkonline.jsp":
                body = "Server online: " + events.size() + " events with " + runsById.size() + " runs";
                break;
            case "/oldeventresultappfiles_android/indexbanner.html":
                body = Files.readString(dir.resolve("indexbanner.txt")).trim();
                break;
            default:
                body = null;
        }
        byte[] bytes = (body != null ? body : "Not found").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body != null ? 200 : 404, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static int number(String text, int missing) {
        try {
            return text == null ? missing : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -2;
        }
    }

    /**
     * All countries: a section per country. One country: a section per sport. Newest first.
     */
    static String events(int country, int sport) {
        Map<Integer, List<Event>> sections = events.stream()
                .filter(e -> country == 0 || Integer.parseInt(e.fields[2]) == country)
                .filter(e -> sport == -1 || Integer.parseInt(e.fields[3]) == sport)
                .sorted(Comparator.comparing((Event e) -> e.fields[4]).reversed())
                .collect(Collectors.groupingBy(e -> Integer.parseInt(e.fields[country == 0 ? 2 : 3]),
                        LinkedHashMap::new, Collectors.toList()));
        List<String> out = new ArrayList<>();
        sections.forEach((key, list) -> out.add("{\"country\": " + (country == 0 ? key : -1)
                + ", \"sport\": " + (country == 0 ? -1 : key) + ", \"events\": ["
                + list.stream().map(e -> "{\"id\": " + e.fields[1] + ", \"name\": " + quote(e.fields[5])
                        + ", \"date\": " + quote(e.fields[4]) + ", \"country\": " + e.fields[2] + "}")
                        .collect(Collectors.joining(", "))
                + "]}"));
        return "{\"events\": [" + String.join(", ", out) + "]}";
    }

    static String event(Event e) {
        if (e == null) return null;
        String groups = e.groups.stream().map(g -> "{\"name\": " + quote(g.name) + ", \"runs\": ["
                + g.runs.stream().map(r -> "{\"id\": " + r.fields[1] + ", \"name\": " + quote(r.fields[2])
                        + ", \"date\": " + quote(r.fields[3]) + ", \"type\": " + quote(r.fields[5]) + "}")
                        .collect(Collectors.joining(", "))
                + "]}").collect(Collectors.joining(", "));
        return "{\"event\": {\"name\": " + quote(e.fields[5]) + ", \"track\": " + quote(e.fields[6])
                + ", \"tracklength\": " + quote(e.fields[7]) + ", \"organization\": " + quote(e.fields[8])
                + ", \"groups\": [" + groups + "]}}";
    }

    /**
     * perClass 0: one class holding everyone; otherwise one class per competitor class. Each class is
     * ordered by total time, with the place and the gap to the first in that class.
     */
    static String run(Run r, int perClass) {
        if (r == null) return null;
        Map<String, List<String[]>> classes = r.competitors.stream()
                .collect(Collectors.groupingBy(c -> perClass == 0 ? "Overall" : c[1], LinkedHashMap::new,
                        Collectors.toList()));
        List<String> out = new ArrayList<>();
        classes.forEach((name, list) -> {
            list.sort(Comparator.comparingLong(c -> millis(c[3])));
            long first = millis(list.get(0)[3]);
            List<String> results = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                String[] c = list.get(i);
                results.add("{\"name\": " + quote(c[2]) + ", \"posinclass\": " + (i + 1) + ", \"besttime\": "
                        + quote(c[4]) + ", \"bestspeed\": " + quote(c[5]) + ", \"totaltime\": " + quote(c[3])
                        + ", \"diff\": " + quote("+" + time(millis(c[3]) - first)) + "}");
            }
            out.add("{\"name\": " + quote(name) + ", \"results\": [" + String.join(", ", results) + "]}");
        });
        return "{\"run\": {\"date\": " + quote(r.fields[3]) + ", \"time\": " + quote(r.fields[4])
                + ", \"classes\": [" + String.join(", ", out) + "]}}";
    }

    /** "h:mm:ss.SSS", "m:ss.SSS" or "ss.SSS" in milliseconds. */
    static long millis(String time) {
        double seconds = 0;
        for (String part : time.split(":")) {
            seconds = seconds * 60 + Double.parseDouble(part);
        }
        return Math.round(seconds * 1000);
    }

    static String time(long millis) {
        long minutes = millis / 60_000;
        String seconds = String.format(Locale.ROOT, "%06.3f", (millis % 60_000) / 1000.0);
        return minutes > 0 ? minutes + ":" + seconds : seconds.replaceFirst("^0", "");
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
