package DalmeRa;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * One message as it goes over the wire: the envelope (sender, recipient addresses) and the data
 * (header lines and body), filled by SmtpEngine from the client's properties.
 */
public class OutgoingMessage
{
    String sender = "";

    Vector<String> recipients = new Vector<String>();

    private StringBuilder headers = new StringBuilder();

    private ByteArrayOutputStream body = new ByteArrayOutputStream();

    /** Adds a header line; empty values are left out. */
    void header(String name, String value)
    {
        if (value != null && value.length() > 0)
            headers.append(name).append(": ").append(value).append("\r\n");
    }

    /** Adds raw header lines, each ended by CRLF. */
    void headerLines(String lines)
    {
        for (String line : lines.split("\r?\n"))
            if (line.length() > 0)
                headers.append(line).append("\r\n");
    }

    void body(String text)
    {
        body.writeBytes(text.getBytes(StandardCharsets.US_ASCII));
    }

    void body(byte[] data)
    {
        body.writeBytes(data);
    }

    /** The message data: headers, an empty line, the body. */
    byte[] data()
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(headers.toString().getBytes(StandardCharsets.US_ASCII));
        out.writeBytes("\r\n".getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(body.toByteArray());
        return out.toByteArray();
    }
}
