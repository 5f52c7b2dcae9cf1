/*
 * Speaks SMTP over a socket for SmtpClient and builds the MIME message it sends. Plain or TLS
 * connections are supported, optionally through an HTTP CONNECT tunnel or a SOCKS proxy.
 * Properties are stored in fields until send(OutgoingMessage) composes the headers and body from
 * them. When no connection is open, send connects (and authenticates when required), then runs
 * MAIL FROM, RCPT TO and DATA, and quits again afterwards. Every command sent and every reply line
 * goes through the client's notify methods. reply() keeps the whole last reply in replyHeader,
 * which expect() and CRAM-MD5 read. Failures are reported to the client and thrown as
 * SmtpException carrying the server's code or 702.
 */
package DalmeRa;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.Vector;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The SMTP engine behind SmtpClient. It speaks SMTP over a socket itself and reports through the
 * client's notify methods. Its public members are the ones SmtpClient calls, each named like the
 * client method that calls it.
 */
public class SmtpEngine
{
    /**
     * Status codes given to notifyStatus by open and disconnect.
     */
    public static final int STATUS_DISCONNECTED = 0;
    public static final int STATUS_CONNECTED = 1;

    /**
     * Event codes given to notifyEvent before and after the DATA transfer.
     */
    public static final int EVENT_START_TRANSFER = 1;
    public static final int EVENT_END_TRANSFER = 2;

    /**
     * The only encoding value the code tests for; any other value sends the text part as 8bit.
     */
    public static final int ENCODING_BASE64 = 1;

    /** Raised by the client while it applies its defaults; no connection is open then. */
    public boolean settingDefaults = false;

    /**
     * Receives every notification. The constructor's owner argument is not stored.
     */
    private final SmtpClient client;

    private final ProxySettings proxy = new ProxySettings();

    private boolean verbose, authRequired, ssl;

    /**
     * The port defaults to 25. Priority, importance and sensitivity are 1-based indexes into
     * pick's names, and 0 gives an empty header value.
     */
    private int authType, priority, importance, sensitivity, encoding, port = 25;

    /**
     * capabilities holds the upper-cased EHLO reply and stays empty after a HELO fallback, which
     * offers() relies on.
     */
    private String user = "", password = "", host = "", from = "", body = "", replyTo = "",
        subject = "", header = "", localHost = "", replyHeader = "", xMailer = "", organization = "",
        inReplyTo = "", messageKey = "", timeZone = "", references = "", headerName = "", serverName = "",
        messageId = "", messageIdOverride = "", charset = "UTF-8", capabilities = "";

    /**
     * Null means the body text is used instead.
     */
    private byte[] content = null;

    /**
     * Every recipient gets a RCPT TO, but only TO and CC types appear in headers, so BCC
     * recipients are never shown in the message.
     */
    private final Vector<Recipient> recipients = new Vector<Recipient>();

    private final Vector<Attachment> attachments = new Vector<Attachment>();

    /**
     * A non-null socket is the connected state that open, idle, disconnect and send(message) test.
     */
    private Socket socket = null;

    private InputStream in = null;

    private OutputStream out = null;

    /** The client passes itself as the owner of the settings and as the receiver of the events. */
    public SmtpEngine(ConfigurableObject owner, SmtpClient client)
    {
        // Only the client is kept; it receives all status, message and error notifications.
        this.client = client;
    }

    // ** Properties

    public void setVerbose(boolean value)
    {
        verbose = value;
    }

    public boolean isVerbose()
    {
        return verbose;
    }

    public void setAuthType(int value)
    {
        authType = value;
    }

    public int getAuthType()
    {
        return authType;
    }

    public void setAuthRequired(boolean value)
    {
        authRequired = value;
    }

    public boolean isAuthRequired()
    {
        return authRequired;
    }

    public void setUserName(String value)
    {
        user = value;
    }

    public String getUserName()
    {
        return user;
    }

    public void setPassword(String value)
    {
        password = value;
    }

    public String getPassword()
    {
        return password;
    }

    /** The Windows domain; only NTLM would use it, and NTLM is refused here. */
    public void setDomain(String value)
    {
    }

    public void setSslEnabled(boolean value)
    {
        // idle() refuses the change while connected, because these settings only take effect when
        // open() runs.
        idle("SSL");
        ssl = value;
    }

    public boolean isSslEnabled()
    {
        return ssl;
    }

    public void setHost(String value)
    {
        idle("Host");
        host = value;
    }

    public String getHost()
    {
        return host;
    }

    public void setPort(int value)
    {
        idle("Port");
        port = value;
    }

    public int getPort()
    {
        return port;
    }

    /** The name sent with EHLO/HELO; "localhost" when empty. */
    public void setLocalHost(String value)
    {
        idle("LocalHost");
        localHost = value;
    }

    public String getLocalHost()
    {
        return localHost;
    }

    /** The server name expected on an SSL connection (SNI); the host when empty. */
    public void setServerName(String value)
    {
        serverName = value;
    }

    public ProxySettings getProxy()
    {
        return proxy;
    }

    public void setFrom(String value)
    {
        from = value;
    }

    public String getFrom()
    {
        return from;
    }

    public void setReplyTo(String value)
    {
        replyTo = value;
    }

    public String getReplyTo()
    {
        return replyTo;
    }

    public void setSubject(String value)
    {
        subject = value;
    }

    public void setBody(String value)
    {
        body = value;
    }

    public String getBody()
    {
        return body;
    }

    /** Body as bytes; when set it is sent instead of the body text, labelled with the charset. */
    public void setContent(byte[] value)
    {
        content = value;
    }

    public byte[] getContent()
    {
        return content;
    }

    public void setContentStream(InputStream value)
    {
        try
        {
            // The whole stream is read into memory at once.
            content = value.readAllBytes();
        }
        catch (IOException x) { throw fail(702, "Unable to read the content stream: " + x.getMessage()); }
    }

    public void setEncoding(int value)
    {
        encoding = value;
    }

    public int getEncoding()
    {
        return encoding;
    }

    public void setCharsetName(String value)
    {
        // Refused at once so compose never meets an unknown charset.
        if (value == null || !Charset.isSupported(value))
            throw fail(702, "Unsupported charset: " + value);
        charset = value;
    }

    public String getCharsetName()
    {
        return charset;
    }

    public void setPriority(int value)
    {
        priority = value;
    }

    public int getPriority()
    {
        return priority;
    }

    public void setImportance(int value)
    {
        importance = value;
    }

    public int getImportance()
    {
        return importance;
    }

    public void setSensitivity(int value)
    {
        sensitivity = value;
    }

    public int getSensitivity()
    {
        return sensitivity;
    }

    /** Additional header lines, written as they are. */
    public void setHeader(String value)
    {
        header = value;
    }

    public String getHeader()
    {
        return header;
    }

    /** The last reply of the server (all its lines). */
    public void setReplyHeader(String value)
    {
        replyHeader = value;
    }

    public String getReplyHeader()
    {
        return replyHeader;
    }

    public void setXMailer(String value)
    {
        xMailer = value;
    }

    public String getXMailer()
    {
        return xMailer;
    }

    public void setOrganization(String value)
    {
        organization = value;
    }

    public String getOrganization()
    {
        return organization;
    }

    public void setInReplyTo(String value)
    {
        inReplyTo = value;
    }

    public String getInReplyTo()
    {
        return inReplyTo;
    }

    /** The message key is written under the header name set by setHeaderName. */
    public void setMessageKey(String value)
    {
        messageKey = value;
    }

    public String getMessageKey()
    {
        return messageKey;
    }

    public void setHeaderName(String value)
    {
        headerName = value;
    }

    /** Time zone of the Date header (a java.util.TimeZone id); the local one when empty. */
    public void setTimeZone(String value)
    {
        timeZone = value;
    }

    public String getTimeZone()
    {
        return timeZone;
    }

    public void setReferences(String value)
    {
        references = value;
    }

    public String getReferences()
    {
        return references;
    }

    /** Overrides the Message-ID; an empty value lets every message get a new one. */
    public void setMessageId(String value)
    {
        // Null is stored as "" so compose can test the length.
        messageIdOverride = value == null ? "" : value;
    }

    /** The Message-ID of the last message sent. */
    public String getMessageId()
    {
        return messageId;
    }

    public Vector<Recipient> getRecipients()
    {
        return recipients;
    }

    public Vector<Attachment> getAttachments()
    {
        return attachments;
    }

    public String getCc()
    {
        // Gives the bare stored addresses joined by ", ", not the encoded header form.
        return list(Recipient.CC, false);
    }

    public String getBcc()
    {
        return list(Recipient.BCC, false);
    }

    // ** Encoding

    /** Encodes a header value as an RFC 2047 word in the charset when it is not plain ASCII. */
    public String encodeHeader(String value)
    {
        if (value == null)
            return "";

        // Pure ASCII passes unchanged. Anything else becomes one B-encoded word of the whole
        // value, so "Café" in UTF-8 becomes "=?UTF-8?B?" plus the Base64 of its bytes plus "?=".
        if (StandardCharsets.US_ASCII.newEncoder().canEncode(value))
            return value;

        return "=?" + charset + "?B?" + Base64.getEncoder().encodeToString(value.getBytes(Charset.forName(charset))) + "?=";
    }

    /** Encodes "Display Name <address>": the display name quoted or RFC 2047 encoded. */
    public String encodeAddress(String value)
    {
        // A value without '<' is treated as a bare address and only trimmed.
        if (value == null || value.indexOf('<') < 0)
            return value == null ? "" : value.trim();

        String display = value.substring(0, value.indexOf('<')).trim();

        // Surrounding quotes are removed so they are not quoted twice below.
        if (display.length() > 1 && display.startsWith("\"") && display.endsWith("\""))
            display = display.substring(1, display.length() - 1);

        // Empty display text leaves only the bracketed address.
        if (display.length() == 0)
            return "<" + address(value) + ">";

        String encoded = encodeHeader(display);

        if (encoded.equals(display))
            encoded = "\"" + display.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";

        return encoded + " <" + address(value) + ">";
    }

    private static String address(String value)
    {
        // Takes the text between the first '<' and the following '>'. Without both brackets the
        // whole value is trimmed and returned.
        int start = value.indexOf('<');
        int end = value.indexOf('>', start + 1);

        if (start < 0 || end < 0)
            return value.trim();

        return value.substring(start + 1, end).trim();
    }

    private String list(int type, boolean forHeader)
    {
        StringBuilder text = new StringBuilder();

        for (Recipient r : recipients)
        {
            if (r.getType() != type)
                continue;

            if (text.length() > 0)
                text.append(", ");

            // The display name is preferred to the recipient's name; with neither, only the
            // address is encoded.
            String display = r.getDisplay().length() > 0 ? r.getDisplay() : r.getName();

            if (!forHeader)
                text.append(r.getAddress());
            else if (display.length() > 0)
                text.append(encodeAddress(display + " <" + address(r.getAddress()) + ">"));
            else
                text.append(encodeAddress(r.getAddress()));
        }

        return text.toString();
    }

    // ** Connection

    /** Opens the connection: greeting and EHLO (HELO when EHLO is refused). */
    public void open()
    {
        // Calling open while connected does nothing, which lets connect, login and send call it
        // freely.
        if (socket != null)
            return;

        if (host == null || host.length() == 0)
            throw fail(702, "No host specified.");

        try
        {
            Socket s = openSocket();
            // Each reply read waits at most 60 seconds.
            s.setSoTimeout(60000);
            in = new BufferedInputStream(s.getInputStream());
            out = s.getOutputStream();
            // The socket is stored only after both streams were obtained, so a failure leaves the
            // engine disconnected.
            socket = s;
        }
        catch (IOException x) { throw fail(702, "Unable to connect to " + host + ":" + port + ": " + x.getMessage()); }

        client.notifyStatus(STATUS_CONNECTED, "Connected to " + host + ":" + port + ".");

        try
        {
            // The greeting must be of class 2xx, since expect() compares only the hundreds digit.
            expect(reply(), 220);

            String name = localHost.length() > 0 ? localHost : "localhost";
            send("EHLO " + name);

            // Only an exact 250 to EHLO is accepted; any other code falls back to HELO and clears
            // capabilities, so offers() then finds no mechanism.
            if (reply() == 250)
                capabilities = replyHeader.toUpperCase();
            else
            {
                send("HELO " + name);
                expect(reply(), 250);
                capabilities = "";
            }
        }
        catch (SmtpException x)
        {
            // A protocol failure during the greeting drops the connection before rethrowing, so
            // open can be tried again.
            disconnect();
            throw x;
        }
    }

    private Socket openSocket() throws IOException
    {
        Socket s;

        // Type 1 tunnels through an HTTP proxy and type 0 connects directly. Every other type goes
        // through Java's SOCKS proxy, so types 2 and 3 are handled alike.
        if (proxy.type == 1)
            s = tunnel();
        else
        {
            s = proxy.type == 0 ? new Socket() : new Socket(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(proxy.host, proxy.port)));
            // Connecting times out after 30 seconds.
            s.connect(new InetSocketAddress(host, port), 30000);
        }

        if (!ssl)
            return s;

        // TLS is layered over the already connected socket from the first byte, with no STARTTLS.
        // serverName, else host, is given as the peer host, and closing the TLS socket closes the
        // one under it.
        SSLSocket secure = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
            .createSocket(s, serverName.length() > 0 ? serverName : host, port, true);
        secure.startHandshake();
        return secure;
    }

    /** Opens a tunnel through an HTTP proxy with CONNECT. */
    private Socket tunnel() throws IOException
    {
        Socket s = new Socket();
        s.connect(new InetSocketAddress(proxy.host, proxy.port), 30000);

        // HTTP/1.0 CONNECT, with Basic proxy credentials added only when a proxy user is set.
        String request = "CONNECT " + host + ":" + port + " HTTP/1.0\r\n";

        if (proxy.user.length() > 0)
            request += "Proxy-Authorization: Basic " + base64(proxy.user + ":" + proxy.password) + "\r\n";

        // The extra CRLF is the blank line that ends the request headers.
        s.getOutputStream().write((request + "\r\n").getBytes(StandardCharsets.ISO_8859_1));

        InputStream input = s.getInputStream();
        String status = readLine(input);

        // Reads and discards the proxy's header lines up to the blank line, leaving the stream at
        // the first byte of the tunnel.
        for (String line = status; line != null && line.length() > 0; line = readLine(input))
            ;

        String[] parts = status == null ? new String[0] : status.split(" ");

        // The second word of the status line must start with 2; "HTTP/1.0 200 Connection
        // established" passes because of "200".
        if (parts.length < 2 || !parts[1].startsWith("2"))
        {
            s.close();
            throw new IOException("The proxy refused the tunnel: " + status);
        }

        return s;
    }

    /** Connects, and authenticates when authentication is required. */
    public void connect()
    {
        open();

        // Unlike login(), connect authenticates only when authRequired is set.
        if (authRequired)
            authenticate();
    }

    /** Logs in: connects if needed and authenticates. */
    public void login()
    {
        open();
        authenticate();
    }

    /** Authenticates with the set authentication type. */
    public void authenticate()
    {
        if (socket == null)
            throw fail(702, "Not connected.");

        // Each mechanism ends by requiring a 2xx (235) reply. Credentials are sent through the
        // masked form of send so the client never sees them.
        switch (authType)
        {
            case SmtpClient.AUTH_USER_PASSWORD:
            {
                // PLAIN is used unless the server offers LOGIN and not PLAIN. When neither is
                // offered, as after HELO, PLAIN is sent anyway. The PLAIN string is NUL, user,
                // NUL, password, with an empty authorization identity.
                if (!offers("PLAIN") && offers("LOGIN"))
                {
                    send("AUTH LOGIN");
                    expect(reply(), 334);
                    send(base64(user), "****");
                    expect(reply(), 334);
                    send(base64(password), "****");
                }
                else
                    send("AUTH PLAIN " + base64("\0" + user + "\0" + password), "AUTH PLAIN ****");

                expect(reply(), 235);
                break;
            }

            case SmtpClient.AUTH_CRAMMD5:
            {
                send("AUTH CRAM-MD5");
                expect(reply(), 334);

                // The 334 reply is "334 " followed by the Base64 challenge, so substring(4) drops
                // the code and the space.
                byte[] challenge = Base64.getDecoder().decode(replyHeader.substring(4).trim());

                // The answer is the user, a space and the hex HMAC-MD5 of the challenge keyed with
                // the password, all Base64-encoded.
                send(base64(user + " " + hmacMd5(password, challenge)), "****");
                expect(reply(), 235);
                break;
            }

            // The XOAUTH2 string separates its fields with \1 (Ctrl-A) and ends with two of them.
            case SmtpClient.AUTH_XOAUTH2:
            {
                // The password holds the OAuth token.
                send("AUTH XOAUTH2 " + base64("user=" + user + "\1auth=Bearer " + password + "\1\1"), "AUTH XOAUTH2 ****");

                int code = reply();

                // A 334 carries the error details; the client answers with an empty line.
                if (code == 334)
                {
                    // An empty line answers the error challenge; the following reply then fails
                    // expect().
                    send("");
                    code = reply();
                }

                expect(code, 235);
                break;
            }

            case SmtpClient.AUTH_NTLM:
            case SmtpClient.AUTH_KERBEROS:
                // Both are refused before anything is sent, since no domain is kept.
                throw fail(702, (authType == SmtpClient.AUTH_NTLM ? "NTLM" : "Kerberos") +
                    " authentication needs a Windows domain, which is not supported here.");

            default:
                throw fail(702, "Unsupported authentication type " + authType + ".");
        }
    }

    private boolean offers(String mechanism)
    {
        // Scans the capability lines for the first AUTH line. "250-AUTH LOGIN PLAIN" gives "AUTH
        // LOGIN PLAIN"; replacing '=' also handles the "AUTH=LOGIN" form. The space padding
        // matches whole tokens, so "PLAIN" does not match "PLAINX". The mechanism must be upper
        // case because capabilities is.
        for (String line : capabilities.split("\r\n"))
            if (line.length() > 4 && line.substring(4).startsWith("AUTH"))
                return (" " + line.substring(4).replace('=', ' ') + " ").contains(" " + mechanism + " ");

        return false;
    }

    private static String hmacMd5(String key, byte[] challenge)
    {
        try
        {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacMD5"));

            StringBuilder hex = new StringBuilder();

            // Each MAC byte becomes two lower-case hex digits; & 0xff keeps negative bytes from
            // printing as wide values.
            for (byte b : mac.doFinal(challenge))
                hex.append(String.format("%02x", b & 0xff));

            return hex.toString();
        }
        catch (Exception x) { throw new SmtpException(702, "CRAM-MD5 failed: " + x.getMessage()); }
    }

    /** Logs out: QUIT, then the connection is closed. */
    public void logout()
    {
        if (socket == null)
            return;

        // The QUIT reply code is not checked. The finally block closes the socket even when QUIT
        // cannot be sent.
        try
        {
            send("QUIT");
            reply();
        }
        finally
        {
            disconnect();
        }
    }

    /** Closes the connection opened by open(). */
    public void close()
    {
        logout();
    }

    /** Disconnects at once, without QUIT. */
    public void disconnect()
    {
        if (socket == null)
            return;

        try
        {
            // Close errors are ignored so that the fields are always cleared and the client is
            // told.
            socket.close();
        }
        catch (IOException x) { }

        socket = null;
        in = null;
        out = null;
        client.notifyStatus(STATUS_DISCONNECTED, "Disconnected from " + host + ".");
    }

    public void flush()
    {
        try
        {
            if (out != null)
                out.flush();
        }
        catch (IOException x) { throw fail(702, x.getMessage()); }
    }

    /** Resets the message: recipients, attachments and the message properties. Connection settings stay. */
    public void reset()
    {
        // Disconnects first. Host, port, SSL, authentication, credentials, proxy, local host and
        // server name are kept for the next message.
        disconnect();
        recipients.clear();
        attachments.clear();
        from = body = replyTo = subject = header = xMailer = organization = inReplyTo = messageKey = "";
        references = headerName = messageId = messageIdOverride = timeZone = replyHeader = "";
        content = null;
        priority = importance = sensitivity = encoding = 0;
        charset = "UTF-8";
    }

    public void dispose()
    {
        disconnect();
    }

    // ** Sending

    /** Fills the message from the properties and sends it; connects first (and quits after) when not connected. */
    public void send(OutgoingMessage message)
    {
        // Composing comes before connecting, so an unreadable attachment fails before any
        // connection is opened.
        compose(message);

        // Remembers whether this call opened the connection, so it quits only a connection it
        // owns.
        boolean own = socket == null;

        if (own)
            connect();

        try
        {
            send("MAIL FROM:<" + message.sender + ">");
            expect(reply(), 250);

            for (String to : message.recipients)
            {
                send("RCPT TO:<" + to + ">");
                // Each recipient must get a 2xx reply; the first rejected recipient aborts the
                // whole send.
                expect(reply(), 250);
            }

            send("DATA");
            // DATA must be answered with a 3xx (354) before the message is streamed.
            expect(reply(), 354);
            transfer(message.data());
            expect(reply(), 250);
        }
        finally
        {
            // lost() already disconnected after an I/O error, so the socket test skips QUIT in
            // that case.
            if (own && socket != null)
            {
                try
                {
                    logout();
                }
                catch (SmtpException x) { }
            }
        }
    }

    private void compose(OutgoingMessage m)
    {
        m.sender = address(from == null ? "" : from);

        for (Recipient r : recipients)
            m.recipients.add(address(r.getAddress()));

        // Unless overridden, each message gets "<random UUID@localHost or localhost>". It is
        // stored so getMessageId returns it afterwards.
        messageId = messageIdOverride.length() > 0 ? messageIdOverride :
            "<" + UUID.randomUUID() + "@" + (localHost.length() > 0 ? localHost : "localhost") + ">";

        // The RFC 5322 date format uses US day and month names. An unknown zone id gives GMT, as
        // TimeZone.getTimeZone does.
        SimpleDateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);

        if (timeZone != null && timeZone.length() > 0)
            date.setTimeZone(TimeZone.getTimeZone(timeZone));

        m.header("Date", date.format(new Date()));
        m.header("From", encodeAddress(from));
        m.header("To", list(Recipient.TO, true));
        m.header("Cc", list(Recipient.CC, true));
        m.header("Reply-To", encodeAddress(replyTo));
        m.header("Subject", encodeHeader(subject));
        m.header("Message-ID", messageId);
        m.header("In-Reply-To", inReplyTo);
        m.header("References", references);
        m.header("Organization", encodeHeader(organization));
        // Code 1 gives the first name, so importance 2 is "high" and priority 3 is "non-urgent";
        // codes outside 1 to 3 give "".
        m.header("Importance", pick(importance, "normal", "high", "low"));
        m.header("Priority", pick(priority, "urgent", "normal", "non-urgent"));
        m.header("Sensitivity", pick(sensitivity, "Personal", "Private", "Company-Confidential"));
        m.header("X-Mailer", xMailer);

        if (headerName != null && headerName.length() > 0)
            m.header(headerName, messageKey);

        if (header != null)
            m.headerLines(header);

        m.header("MIME-Version", "1.0");

        // Content bytes take precedence over the body text, which is encoded in the charset.
        byte[] text = content != null ? content : (body == null ? "" : body).getBytes(Charset.forName(charset));
        String type = "text/plain; charset=" + charset;
        String transfer = encoding == ENCODING_BASE64 ? "base64" : "8bit";

        // Without attachments, the message is a single text part with its headers at the top
        // level.
        if (attachments.isEmpty())
        {
            m.header("Content-Type", type);
            m.header("Content-Transfer-Encoding", transfer);
            m.body(encode(text));
            return;
        }

        // A random boundary cannot appear in the text or in the Base64 parts.
        String boundary = "=_" + UUID.randomUUID();

        m.header("Content-Type", "multipart/mixed; boundary=\"" + boundary + "\"");
        m.body("This is a multi-part message in MIME format.\r\n");
        m.body("\r\n--" + boundary + "\r\nContent-Type: " + type + "\r\nContent-Transfer-Encoding: " + transfer + "\r\n\r\n");
        m.body(encode(text));

        for (Attachment a : attachments)
        {
            byte[] file;

            try
            {
                // Each attachment is read whole into memory when the message is composed.
                file = Files.readAllBytes(new File(a.getPath()).toPath());
            }
            catch (IOException x) { throw fail(702, "Unable to read the attachment " + a.getPath() + "."); }

            // Quotes are removed so the name fits inside the quoted name and filename parameters;
            // a non-ASCII name becomes an RFC 2047 word.
            String name = encodeHeader(a.getName()).replace("\"", "");

            m.body("\r\n--" + boundary + "\r\nContent-Type: application/octet-stream; name=\"" + name +
                "\"\r\nContent-Disposition: attachment; filename=\"" + name + "\"\r\nContent-Transfer-Encoding: base64\r\n\r\n");
            // The MIME encoder breaks the Base64 into 76-character lines.
            m.body(Base64.getMimeEncoder().encodeToString(file) + "\r\n");
        }

        // The boundary followed by "--" closes the multipart body.
        m.body("\r\n--" + boundary + "--\r\n");
    }

    private static String pick(int code, String... names)
    {
        // Maps a 1-based code to a name, so pick(2, "normal", "high", "low") gives "high" and 0
        // gives "".
        return code >= 1 && code <= names.length ? names[code - 1] : "";
    }

    /** The body part with its lines ended by CRLF, in the transfer encoding. */
    private byte[] encode(byte[] text)
    {
        ByteArrayOutputStream lines = new ByteArrayOutputStream();

        for (int i = 0; i < text.length; i++)
        {
            // A bare LF gets a CR in front, so "a\nb" becomes "a\r\nb\r\n" once the final CRLF
            // below is added.
            if (text[i] == '\n' && (i == 0 || text[i - 1] != '\r'))
                lines.write('\r');

            lines.write(text[i]);
        }

        // Ensures the part ends with a line break.
        if (text.length > 0 && text[text.length - 1] != '\n')
            lines.writeBytes(new byte[] { '\r', '\n' });

        // Base64 encodes the CRLF-normalized text, so line breaks survive decoding.
        if (encoding == ENCODING_BASE64)
            return (Base64.getMimeEncoder().encodeToString(lines.toByteArray()) + "\r\n").getBytes(StandardCharsets.US_ASCII);

        return lines.toByteArray();
    }

    /** Sends the message data, dot-stuffed and ended by ".", reporting progress. */
    private void transfer(byte[] data)
    {
        client.notifyEvent(EVENT_START_TRANSFER, "Sending the message data.");

        long begin = System.currentTimeMillis();
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        boolean lineStart = true;

        for (byte b : data)
        {
            // Dot-stuffing: a '.' that starts a line is doubled, so a line ".sig" is sent as
            // "..sig" and cannot end the data early.
            if (lineStart && b == '.')
                wire.write('.');

            wire.write(b);
            lineStart = b == '\n';
        }

        // The lone "." must start a line of its own.
        if (!lineStart)
            wire.writeBytes(new byte[] { '\r', '\n' });

        // The line with a single dot ends the DATA phase.
        wire.writeBytes(new byte[] { '.', '\r', '\n' });

        byte[] bytes = wire.toByteArray();

        try
        {
            // Writes in 8192-byte chunks and reports the percentage after each. A 20000-byte
            // message reports 40, 81 and 100.
            for (int off = 0; off < bytes.length; off += 8192)
            {
                int n = Math.min(8192, bytes.length - off);
                out.write(bytes, off, n);
                client.notifyProgress((int) ((off + n) * 100L / bytes.length));
            }

            out.flush();
        }
        catch (IOException x) { throw lost(x); }

        // At least one millisecond, so the rate below never divides by zero.
        long ms = Math.max(1, System.currentTimeMillis() - begin);

        // Reports the total bytes and the rate in bytes per second, capped at Integer.MAX_VALUE.
        client.notifyBytes(0, bytes.length, (int) Math.min(Integer.MAX_VALUE, bytes.length * 1000L / ms));
        client.notifyEvent(EVENT_END_TRANSFER, "The message data is sent.");
    }

    // ** Protocol lines

    private void send(String line)
    {
        send(line, line);
    }

    /** Sends one command; shown is what the trail reports (credentials masked). */
    private void send(String line, String shown)
    {
        // The client sees shown, which hides credentials, while the real line goes to the server.
        client.notifyMessage("client", 0, shown);

        try
        {
            // Each command is UTF-8 encoded, ended with CRLF and flushed at once.
            out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
        catch (IOException x) { throw lost(x); }
    }

    /** Reads one reply (all its lines) into the reply header and returns its code. */
    private int reply()
    {
        StringBuilder all = new StringBuilder();
        String line;

        // A '-' after the three-digit code marks a continuation line, as in "250-SIZE". Reading
        // stops at the first line without it, and every line is reported to the client.
        do
        {
            try
            {
                line = readLine(in);
            }
            catch (IOException x) { throw lost(x); }

            // End of stream in mid-reply is a lost connection, not an empty reply.
            if (line == null)
                throw lost(new IOException("The server closed the connection."));

            if (all.length() > 0)
                all.append("\r\n");

            all.append(line);
            client.notifyMessage("server", code(line), line);
        }
        while (line.length() > 3 && line.charAt(3) == '-');

        // All lines joined by CRLF become replyHeader, which offers() and CRAM-MD5 parse.
        replyHeader = all.toString();

        // The reply's code is taken from its last line.
        int code = code(line);
        client.notifyCode(code);
        return code;
    }

    private static int code(String line)
    {
        try
        {
            // A line that is too short or not numeric gives code 0, which then fails any expect().
            return Integer.parseInt(line.substring(0, 3));
        }
        catch (RuntimeException x) { return 0; }
    }

    /** Throws the server's reply as an SmtpException with its code unless the code is of the wanted class. */
    private void expect(int code, int wanted)
    {
        // Compares classes only, so 251 passes where 250 is expected. The error carries the
        // server's own code and full reply text.
        if (code / 100 != wanted / 100)
            throw fail(code, replyHeader);
    }

    private static String readLine(InputStream input) throws IOException
    {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;

        // Reads byte by byte up to LF, so nothing past the line is consumed from the stream.
        while ((b = input.read()) != -1 && b != '\n')
            line.write(b);

        // Null only at end of stream with nothing read; a final line without LF is still returned.
        if (b == -1 && line.size() == 0)
            return null;

        String text = new String(line.toByteArray(), StandardCharsets.UTF_8);
        // The trailing CR is dropped, so callers see lines without their ending.
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }

    private static String base64(String value)
    {
        return Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }

    private SmtpException lost(IOException x)
    {
        // Disconnects first, so later calls see the engine as not connected.
        disconnect();
        return fail(702, "Connection error: " + x.getMessage());
    }

    private void idle(String name)
    {
        if (socket != null)
            throw fail(702, name + " cannot be changed while connected.");
    }

    private SmtpException fail(int code, String text)
    {
        // The client is notified when the error is built; callers throw the returned exception.
        client.notifyError(text);
        return new SmtpException(code, text);
    }

    /** Proxy settings: type 0 NONE, 1 TUNNEL (HTTP CONNECT), 2 SOCKS4, 3 SOCKS5. */
    public static class ProxySettings
    {
        /**
         * Only types 0 and 1 get their own handling in openSocket; every other type is sent
         * through SOCKS.
         */
        private int type, port;

        private String host = "", user = "", password = "";

        public int getType()
        {
            return type;
        }

        public void setType(int value)
        {
            type = value;
        }

        public String getHost()
        {
            return host;
        }

        public void setHost(String value)
        {
            host = value;
        }

        public String getUser()
        {
            return user;
        }

        public void setUser(String value)
        {
            user = value;
        }

        public int getPort()
        {
            return port;
        }

        public void setPort(int value)
        {
            port = value;
        }

        public String getPassword()
        {
            return password;
        }

        public void setPassword(String value)
        {
            password = value;
        }
    }
}
