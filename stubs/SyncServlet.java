/*
 * Stand-in for the mail servlet midpsync.SyncServlet that the MIDlet's Sendmail posts to, which
 * can't be had. It listens on localhost only, takes the form that jalvirex.Mail.send posts
 * (attData, adr, device), delivers each mail as one file into a local outbox folder and answers
 * with a short text that the phone shows.
 *
 * Run: java stubs/SyncServlet.java [port, default 8080] [outbox folder, default stubs/outbox]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class SyncServlet {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path outbox = Paths.get(args.length > 1 ? args[1] : "stubs/outbox");
        Files.createDirectories(outbox);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/servlet/midpsync.SyncServlet", exchange -> deliver(exchange, outbox));
        server.start();
        System.out.println("SyncServlet on http://localhost:" + port + "/servlet/midpsync.SyncServlet, outbox " + outbox.toAbsolutePath());
    }

    private static void deliver(HttpExchange exchange, Path outbox) throws IOException {
        String reply;
        int status = 200;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            reply = "POST the form fields attData, adr and device";
        } else {
            Map<String, String> form = decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            String to = form.getOrDefault("adr", "");
            if (to.isEmpty()) {
                status = 400;
                reply = "No address given";
            } else {
                Path mail = outbox.resolve("mail-" + System.currentTimeMillis() + "-" + System.nanoTime() % 1000000 + ".txt");
                Files.write(mail, ("To: " + to + "\nDevice: " + form.getOrDefault("device", "")
                        + "\nSubject: time list\n\n" + form.getOrDefault("attData", "")).getBytes(StandardCharsets.UTF_8));
                System.out.println("mail to " + to + " in " + mail);
                reply = "Mail sent to " + to;
            }
        }
        byte[] body = reply.getBytes(StandardCharsets.US_ASCII);
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The fields of an application/x-www-form-urlencoded body; the phone encodes its bytes as UTF-8. */
    static Map<String, String> decode(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
