/*
 * Checks that Sendmail posts the entries as CSV to the URL in the Sync-URL attribute and shows the
 * reply. Each test runs an HTTP server on a free loopback port and writes a temporary JAD naming
 * that port. It then starts the emulator with it and stores two entries. The server collects the
 * decoded form fields into posted and answers with the address, which the phone shows in its "Send
 * Mail" dialog.
 */
package jalvirex;

import static jalvirex.Phone.message;
import static jalvirex.Phone.start;
import static jalvirex.Phone.stored;
import static jalvirex.Phone.waitFor;
import static javax.microedition.lcdui.UserActions.fire;
import static javax.microedition.lcdui.UserActions.labels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import whl.DBManager;

/** Sendmail posts the entries to the servlet that the JAD attribute Sync-URL names. */
public class SendmailTest {

    private HttpServer server;

    /**
     * The fields of the last post, decoded, keyed by name.
     */
    private final Map<String, String> posted = new HashMap<String, String>();

    private MainDisplay main;

    @Before
    public void startPhoneAndServlet() throws IOException {
        // Port 0 lets the system pick a free port, read back later for the JAD.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/servlet/midpsync.SyncServlet", exchange -> {
            // The delimiter "\A" makes next() return the whole body at once.
            String body = new Scanner(exchange.getRequestBody(), "ISO-8859-1").useDelimiter("\\A").next();
            for (String pair : body.split("&")) {
                // Each "name=value" pair is split at its first '=' and the value is URL-decoded as
                // UTF-8.
                posted.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
            }
            byte[] reply = ("Mail sent to " + posted.get("adr")).getBytes("US-ASCII");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        // The JAD carries Sync-URL with the port chosen above, so it is written only after the
        // server has started.
        File jad = File.createTempFile("mtk", ".jad");
        jad.deleteOnExit();
        try (Writer w = new FileWriter(jad)) {
            w.write("MIDlet-1: MTK, , jalvirex.MTK\nSync-URL: http://127.0.0.1:" + server.getAddress().getPort()
                    + "/servlet/midpsync.SyncServlet\n");
        }
        start("--propertiesjad", jad.getPath());
        // From 1.1.2009 0:00:01 UTC, the time zone the tests run in.
        main = stored("1230768001000;1230771601000:", "1230775200000;1230778800000:x y");
    }

    @After
    public void stopServlet() {
        // The port is freed after each test.
        server.stop(0);
    }

    /** Sendmail, the address, OK: returns the dialog that shows the answer. */
    private Displayable send(String to) {
        fire(main, "Sendmail");
        SendmailDisplay form = (SendmailDisplay) waitFor(d -> d instanceof SendmailDisplay);
        form.addressField.setString(to);
        fire(form, "ok");
        Displayable dialog = waitFor(d -> d != form && "Send Mail".equals(d.getTitle()));
        // The form keeps its ok command after the send, so it stays usable.
        assertTrue(labels(form).contains("ok"));
        fire(dialog, "OK");
        waitFor(d -> d == main);
        return dialog;
    }

    @Test
    public void sendsTheEntriesAndRemembersTheAddress() {
        assertEquals("Mail sent to me@example.org", message(send("me@example.org")));
        assertEquals("me@example.org", posted.get("adr"));
        // Each entry becomes one CSV line ending in '\n', and a note field is added only for the
        // entry that has a note.
        assertEquals("1.1.09 0:0:1;1.1.09 1:0:1\n1.1.09 2:0:0;1.1.09 3:0:0;\"x y\"\n", posted.get("attData"));
        assertTrue(posted.get("device").startsWith("MicroEmulator"));

        assertEquals("Mail sent to boss@example.org", message(send("boss@example.org")));
        // The config store keeps only the latest address, which replaces the earlier one.
        assertEquals(Arrays.asList("boss@example.org"), new DBManager("config").read(null, true));

        fire(main, "Sendmail");
        SendmailDisplay form = (SendmailDisplay) waitFor(d -> d instanceof SendmailDisplay);
        fire(form, "chancel");
        waitFor(d -> d == main);
    }

    @Test
    public void anUnreachableServletShowsTheError() {
        // Stopping the server first makes the post fail, and the dialog then shows either an IO
        // Exception text or "Host unreachable !".
        server.stop(0);
        String shown = message(send("me@example.org"));
        assertTrue(shown, shown.startsWith("IO Exception:") || shown.equals("Host unreachable !"));
        assertTrue(posted.isEmpty());
    }
}
