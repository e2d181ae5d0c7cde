/*
 * Stand-in for the app's PHP back end (login.php, check.php, record.php, check_user.php,
 * check_user_scan.php under /track/ on app-backend.example, tracker.example and contact-log.example),
 * which can't be had. One HTTPS server on 127.0.0.1:443 that keeps people, places and records in
 * memory, seeded from stubs/people.csv. Tests start it in-process; alone it runs as
 * `java -Dstub.keystore=target/stub.p12 stubs/TrackServer.java` from the project root (see README).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TrackServer {

    /** One line of people.csv: kind,user_id,email,password,phone,name,lname,status,NID,regno,dept,fac,pic */
    static class Account {
        String kind, userId, email, password, phone, name, lname, status, nid, regno, dept, fac, pic;

        boolean quarantined() {
            return status.equals("2") || status.equals("3");
        }
    }

    /** A visit recorded by record.php. */
    static class Visit {
        String userId, placeId, status;
    }

    private static TrackServer running;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final List<Visit> visits = new ArrayList<>();
    private byte[] picture;

    /** Starts the stand-in once per JVM; the settings are the system properties stub.keystore and stub.data. */
    public static synchronized void start() throws Exception {
        if (System.getProperty("stub.started") != null) {
            return;
        }
        running = new TrackServer();
        running.serve(System.getProperty("stub.data", "stubs/people.csv"),
                System.getProperty("stub.keystore", "target/stub.p12"), System.getProperty("stub.password", "stubpass"));
        System.setProperty("stub.started", "true");
    }

    /** Whether record.php has stored this visit, for the tests. */
    public static boolean recorded(String userId, String placeId, String status) {
        synchronized (running) {
            for (Visit v : running.visits) {
                if (v.userId.equals(userId) && v.placeId.equals(placeId) && v.status.equals(status)) {
                    return true;
                }
            }
            return false;
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Back end stand-in on https://127.0.0.1:443/track/");
    }

    void serve(String data, String keystore, String password) throws Exception {
        for (String line : Files.readAllLines(Paths.get(data), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split(",", -1);
            Account a = new Account();
            a.kind = f[0]; a.userId = f[1]; a.email = f[2]; a.password = f[3]; a.phone = f[4]; a.name = f[5];
            a.lname = f[6]; a.status = f[7]; a.nid = f[8]; a.regno = f[9]; a.dept = f[10]; a.fac = f[11];
            a.pic = f[12];
            accounts.put(a.userId, a);
        }
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(new Color(0x60, 0x7D, 0x8B));
        g.fillRect(0, 0, 64, 64);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        picture = png.toByteArray();

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, password.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/track/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/track/pictures/")) {
            send(exchange, "image/png", picture);
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host"));
        String json;
        synchronized (this) {
            json = answer(path.substring("/track/".length()), host, form);
        }
        send(exchange, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private String answer(String endpoint, String host, Map<String, String> form) {
        switch (endpoint) {
            case "login.php":
                for (Account a : accounts.values()) {
                    if (a.email.equals(form.get("email")) && a.password.equals(form.get("password"))) {
                        return reply("1", object("name", a.name, "email", a.email, "user_id", a.userId, "user_type", a.kind));
                    }
                }
                return reply("0", null);
            case "check.php":
                return reply(quarantinedPersonWasWhere(form.get("user_data")) ? "1" : "0", null);
            case "record.php": {
                Account a = person(form.get("scan_result"), false);
                if (a == null) {
                    return reply("2", null);
                }
                Visit v = new Visit();
                v.userId = a.userId;
                v.placeId = String.valueOf(form.get("place_id"));
                v.status = String.valueOf(form.get("status_data"));
                visits.add(v);
                return reply(a.quarantined() ? "3" : "1", null);
            }
            case "check_user.php":
                if (host.startsWith("tracker.example")) {
                    return trackerUser(person(form.get("UserTel"), true));
                }
                return surveyUser(person(form.get("UserTel"), true), host);
            case "check_user_scan.php":
                return surveyUser(person(form.get("scan_result"), false), host);
            default:
                return reply("0", null);
        }
    }

    /** True when a person in quarantine, other than this user, has a visit at a place this user visited. */
    private boolean quarantinedPersonWasWhere(String userId) {
        for (Visit mine : visits) {
            if (!mine.userId.equals(userId)) {
                continue;
            }
            for (Visit other : visits) {
                if (other.placeId.equals(mine.placeId) && !other.userId.equals(userId)
                        && accounts.get(other.userId).quarantined()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The person (kind user) with this phone number, or with this user id, or null. */
    private Account person(String key, boolean byPhone) {
        for (Account a : accounts.values()) {
            if (a.kind.equals("user") && (byPhone ? a.phone : a.userId).equals(key)) {
                return a;
            }
        }
        return null;
    }

    private String surveyUser(Account a, String host) {
        if (a == null) {
            return reply("2", null);
        }
        return reply("1", object("name", a.name, "lname", a.lname, "user_id", a.userId, "user_covid_stat", a.status,
                "user_pic", a.pic.isEmpty() ? "" : "https://" + host + "/track/pictures/" + a.pic));
    }

    private String trackerUser(Account a) {
        if (a == null) {
            return "{\"success\":\"0\",\"login\":[]}";
        }
        if (!a.regno.isEmpty()) {
            return reply("3", object("user_id", a.userId, "NID", a.nid, "regno", a.regno,
                    "names", a.name + " " + a.lname, "dept", a.dept, "fac", a.fac));
        }
        return reply("1", object("user_id", a.userId, "NID", a.nid, "f_name", a.name, "l_name", a.lname,
                "user_covid_stat", a.status));
    }

    private static String reply(String success, String login) {
        return "{\"success\":\"" + success + "\"" + (login == null ? "" : ",\"login\":[" + login + "]") + "}";
    }

    private static String object(String... keysAndValues) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.append(i == 0 ? "" : ",").append('"').append(keysAndValues[i]).append("\":\"")
                    .append(keysAndValues[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return json.append('}').toString();
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
