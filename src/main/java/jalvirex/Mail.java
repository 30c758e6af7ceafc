/*
 * Sends a batch of text to a fixed web address as an HTTP POST form and returns the server's reply
 * as a string, moving a progress Gauge through labelled steps from 10 to 100. send builds the body
 * from the data, the recipient address and the device platform property, each passed through
 * encode. It then sets the headers, writes the body and reads the reply. Any exception is turned
 * into a message that is returned in place of the reply, and the finally block closes whatever was
 * opened.
 */
package jalvirex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Gauge;

public class Mail {
    private DataInputStream in = null;
    private DataOutputStream out = null;
    private HttpConnection connection = null;
    private StringBuffer response = new StringBuffer();
    private String url;
    private boolean fertig = false;

    public Mail(String url) {
        this.url = url;
    }

    public String send(String to, String data, Gauge gauge) {
        fertig = false;
        response = new StringBuffer();
        in = null;
        out = null;
        try {
            gauge.setLabel("build query");
           
            String query = "attData=" + encode(data.getBytes()) + "&adr=" + encode(to.getBytes()) + "&device=" + encode(System.getProperty("microedition.platform").getBytes());

            gauge.setValue(10);
            gauge.setLabel("connecting");
            // The true flag asks for timeout exceptions.
            connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Content-Language", "en-US");
            // Content-Length counts characters, which equals the byte count only because encode
            // emits nothing but ASCII letters, digits, '_', '.', '+', '%' and hex digits.
            connection.setRequestProperty("Content-Length", Integer.toString(query.length()));
            gauge.setValue(30);
            gauge.setLabel("open");
            out = connection.openDataOutputStream();
            gauge.setValue(50);
            gauge.setLabel("send");
            out.write(query.getBytes());
            out.close();
            // Nulled after closing so the finally block does not close the stream a second time.
            out = null;
            gauge.setValue(70);
            gauge.setLabel("open");
            in = connection.openDataInputStream();
            gauge.setValue(90);
            gauge.setLabel("read");
            int ch;
            // Each byte becomes one char, so a reply in a multibyte encoding is not decoded into
            // its characters.
            while ((ch = in.read()) != -1) {
                response.append((char) ch);
            }

        } catch (Exception iox) {
            iox.printStackTrace();
            // A failure with no message is reported as an unreachable host; either way the method
            // returns here and the gauge never reaches 100.
            if (iox.getMessage() != null) {
                System.out.println("IO Exception:" + iox.getMessage());
                return "IO Exception:\n" + iox.getMessage();
            } else {
                return "Host unreachable !";
            }
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }

                if (in != null) {
                    in.close();
                }

                if (out != null) {
                    out.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        gauge.setValue(100);
        gauge.setLabel("close");
        return response.toString();
    }

    // URL-encodes the bytes for use in form data
    public static String encode(byte src[]) {
        if (src == null) {
            return "";
        }

        int sl = src.length;
        StringBuffer dst = new StringBuffer(3 * sl);
        for (int i = 0; i < sl; i++) {
            char c = (char) (src[i] & 0xff);
            if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c == '_') || (c == '.')) {
                dst.append(c);
            } else if (c == ' ') {
                dst.append('+');
            } else {
                // Masking makes a negative byte 0 to 255, and padding with two zeros then keeping
                // the last two digits always yields two hex digits: a newline (10) gives "00a",
                // then "0a", appended as %0A. Characters outside the kept set, such as '-' or '*',
                // are escaped this way too.
                String hex = "00" + Integer.toString(c & 0xff, 16);
                dst.append('%');
                dst.append(hex.substring(hex.length() - 2).toUpperCase());
            }
        }
        return dst.toString();
    }

}
