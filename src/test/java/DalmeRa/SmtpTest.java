/*
 * Tests SmtpClient against a GreenMail SMTP server on a dynamic port, and once against a
 * hand-scripted socket peer. start runs a fresh server with one account before each test and stop
 * shuts it down afterwards; client aims a new SmtpClient at that server with a fixed sender. The
 * tests check delivered messages, headers and attachments, login success and failure, the order of
 * listener events, connection and enum-name errors, and header encoding. talk lets a test script
 * the server's replies line by line and collects exactly what each AUTH mechanism sends.
 */
package DalmeRa;

import static org.junit.Assert.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SmtpTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private GreenMail mail;

    @Before
    public void start()
    {
        // dynamicPort lets GreenMail pick the port, which client reads back through
        // getSmtp().getPort().
        mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        mail.start();
        // The only account on the server, needed by the tests that log in with user joe and
        // password secret.
        mail.setUser("joe@example.com", "joe", "secret");
    }

    @After
    public void stop()
    {
        mail.stop();
    }

    /**
     * listener may be null when a test does not watch events.
     */
    private SmtpClient client(MailEventListener listener)
    {
        SmtpClient client = new SmtpClient(listener);
        client.setHost("127.0.0.1");
        client.setPort(mail.getSmtp().getPort());
        client.setFrom("Ann <ann@example.com>");
        return client;
    }

    @Test
    public void sendsToCcBccWithAttachments() throws Exception
    {
        File a = tmp.newFile("a.txt");
        File b = tmp.newFile("b.bin");
        Files.write(a.toPath(), "alpha".getBytes());
        // The binary file holds a zero byte and 255, checking that attachments carry bytes through
        // unchanged.
        Files.write(b.toPath(), new byte[] { 0, 1, (byte) 255 });

        SmtpClient client = client(null);
        client.addRecipientAddress("to@example.com");
        // The CC display name is given unquoted; the received header shows it quoted, while getCc
        // returns it exactly as it was set.
        client.addRecipientWithType("Carl <cc@example.com>", Recipient.CC);
        client.addRecipientWithType("bcc@example.com", Recipient.BCC);
        client.setSubject("Grüße");
        // The body has a line that starts with a dot and uses bare \n endings; it arrives with
        // \r\n endings and the dot line intact.
        client.setBody("Hello\n.dot line\n");
        client.setImportance(SmtpClient.IMPORTANCE_URGENT);
        client.setHeader("X-Extra: 1");
        client.addAttachment(a.getPath());
        client.addAttachment(b.getPath());
        client.send();

        MimeMessage[] got = mail.getReceivedMessages();
        // GreenMail stores one copy per recipient, so the To, CC and BCC addresses give three
        // messages, and no Bcc header appears in any of them.
        assertEquals(3, got.length);
        MimeMessage m = got[0];
        assertEquals("Grüße", m.getSubject());
        assertEquals("\"Ann\" <ann@example.com>", m.getHeader("From", null));
        assertEquals("to@example.com", m.getHeader("To", null));
        assertEquals("\"Carl\" <cc@example.com>", m.getHeader("Cc", null));
        assertNull(m.getHeader("Bcc"));
        // IMPORTANCE_URGENT is written out as the header value high.
        assertEquals("high", m.getHeader("Importance", null));
        assertEquals("1", m.getHeader("X-Extra", null));
        assertEquals(client.getMessageId(), m.getMessageID());
        assertEquals("Carl <cc@example.com>", client.getCc());

        MimeMultipart parts = (MimeMultipart) m.getContent();
        // The body and the two attachments give three parts, in the order they were added.
        assertEquals(3, parts.getCount());
        assertEquals("Hello\r\n.dot line\r\n", parts.getBodyPart(0).getContent());
        assertEquals("a.txt", parts.getBodyPart(1).getFileName());
        assertEquals("alpha", new String(parts.getBodyPart(1).getInputStream().readAllBytes()));
        assertEquals("b.bin", parts.getBodyPart(2).getFileName());
        assertArrayEquals(new byte[] { 0, 1, (byte) 255 }, parts.getBodyPart(2).getInputStream().readAllBytes());
    }

    @Test
    public void authenticatesAndSendsBase64Body() throws Exception
    {
        SmtpClient client = client(null);
        client.setAuthRequired(true);
        client.setUserName("joe");
        client.setPassword("secret");
        // A non-ASCII body sent with base64 transfer encoding decodes back to the same text with a
        // \r\n ending.
        client.setEncoding(SmtpEngine.ENCODING_BASE64);
        client.setBody("Grüße\n");
        client.addRecipientAddress("to@example.com");
        client.send();

        assertEquals("Grüße\r\n", mail.getReceivedMessages()[0].getContent());

        // The same client is reused; the wrong password makes the server reply 535, which send
        // raises as a MailRuntimeException carrying that code.
        client.setPassword("wrong");
        try
        {
            client.send();
            fail();
        }
        catch (MailRuntimeException x) { assertEquals(535, x.getErrorCode()); }
    }

    @Test
    public void connectLoginLogoutDisconnectReportEvents()
    {
        List<String> events = new ArrayList<String>();
        // The proxy records each listener call as its method name followed by its argument list,
        // so events holds strings such as "b[220]" in the order the calls were made.
        MailEventListener listener = (MailEventListener) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] { MailEventListener.class }, (p, m, args) -> events.add(m.getName() + Arrays.toString(args)));
        SmtpClient client = client(listener);
        client.setUserName("joe");
        client.setPassword("secret");

        // The calls run as connect, login, send, logout, disconnect; login authenticates here
        // without setAuthRequired, and its reply starts with 235.
        client.connect();
        client.login();
        assertTrue(client.getReplyHeader().startsWith("235"));
        client.addRecipientAddress("to@example.com");
        client.send();
        client.logout();
        client.disconnect();

        int port = client.getPort();
        // The first four events are checked by position (the connect notice with the port, the
        // greeting, code 220, then the EHLO); the middle ones are checked only for presence, and
        // the AUTH line shows the password masked as ****.
        assertEquals("a[1, Connected to 127.0.0.1:" + port + ".]", events.get(0));
        assertTrue(events.get(1).startsWith("a[server, 220, "));
        assertEquals("b[220]", events.get(2));
        assertEquals("a[client, 0, EHLO localhost]", events.get(3));
        assertTrue(events.contains("a[client, 0, AUTH PLAIN ****]"));
        assertTrue(events.contains("b[1, Sending the message data.]"));
        assertTrue(events.contains("a[100]"));
        assertTrue(events.contains("b[2, The message data is sent.]"));
        assertTrue(events.contains("b[221]"));
        assertEquals("a[0, Disconnected from 127.0.0.1.]", events.get(events.size() - 1));
        assertEquals(1, mail.getReceivedMessages().length);
    }

    @Test
    public void reportsConnectionAndAuthErrors() throws Exception
    {
        try
        {
            // A client with no host fails with "No host specified." without any network contact.
            new SmtpClient().send();
            fail();
        }
        catch (MailRuntimeException x) { assertEquals("No host specified.", x.getMessage()); }

        int closed;
        // Binds a free port and closes it at once, so nothing is listening there when connect
        // tries it.
        try (ServerSocket s = new ServerSocket(0))
        {
            closed = s.getLocalPort();
        }
        SmtpClient client = client(null);
        client.setPort(closed);
        try
        {
            client.connect();
            fail();
        }
        catch (MailRuntimeException x) { assertTrue(x.getMessage().startsWith("Unable to connect to 127.0.0.1:" + closed)); }

        client.setPort(mail.getSmtp().getPort());
        // NTLM login fails with a message that asks for a Windows domain.
        client.setAuthType(SmtpClient.AUTH_NTLM);
        try
        {
            client.login();
            fail();
        }
        catch (MailRuntimeException x) { assertTrue(x.getMessage().contains("Windows domain")); }
        try
        {
            // After that failed login, setHost is refused with code 702, and disconnect runs at
            // the end.
            client.setHost("other");
            fail();
        }
        catch (MailRuntimeException x) { assertEquals(702, x.getErrorCode()); }
        client.disconnect();
    }

    @Test
    public void namePropertiesRoundTripAndRejectUnknownNames()
    {
        SmtpClient client = new SmtpClient();
        // The defaults are port 25 and USER_PASSWORD authentication.
        assertEquals(25, client.getPort());
        assertEquals("USER_PASSWORD", client.getAuthTypeName());

        // The name setters accept any letter case, and the getters return the upper-case form,
        // e.g. crammd5 becomes CRAMMD5 and Company_Confidential becomes COMPANY_CONFIDENTIAL.
        client.setAuthTypeName("crammd5");
        client.setPriorityName("low");
        client.setImportanceName("NON_URGENT");
        client.setSensitivityName("Company_Confidential");
        client.setProxyTypeName("socks5");
        assertEquals(SmtpClient.AUTH_CRAMMD5, client.getAuthType());
        assertEquals("CRAMMD5", client.getAuthTypeName());
        assertEquals("LOW", client.getPriorityName());
        assertEquals("NON_URGENT", client.getImportanceName());
        assertEquals("COMPANY_CONFIDENTIAL", client.getSensitivityName());
        assertEquals("SOCKS5", client.getProxyTypeName());

        try
        {
            // An unknown name throws and leaves the earlier value, LOW, in place.
            client.setPriorityName("bogus");
            fail();
        }
        catch (MailRuntimeException x) { assertEquals("The Enum string value 'bogus' is invalid.", x.getMessage()); }
        assertEquals("LOW", client.getPriorityName());

        // setAuthType accepts 3 without complaint; only getAuthTypeName rejects it when asked for
        // a name.
        client.setAuthType(3);
        try
        {
            client.getAuthTypeName();
            fail();
        }
        catch (MailRuntimeException x) { assertEquals("The Enum value '3' is invalid.", x.getMessage()); }
    }

    @Test
    public void encodesNonAsciiHeadersAndAddresses()
    {
        SmtpClient client = new SmtpClient();
        // ASCII text passes through unchanged, and non-ASCII text becomes an RFC 2047 base64
        // encoded word in UTF-8, or in ISO-8859-1 after setCharsetName; encodeAddress encodes only
        // the display name, drops its quotes and keeps the address part plain.
        assertEquals("Plain", client.encodeHeader("Plain"));
        assertEquals("=?UTF-8?B?R3LDvMOfZQ==?=", client.encodeHeader("Grüße"));
        assertEquals("=?UTF-8?B?SsO2cmc=?= <j@example.com>", client.encodeAddress("\"Jörg\" <j@example.com>"));
        client.setCharsetName("ISO-8859-1");
        assertEquals("=?ISO-8859-1?B?/A==?=", client.encodeHeader("ü"));
    }

    /** Logs in and out against a scripted server; returns the lines it received, then the error code if any. */
    private static List<String> talk(SmtpClient client, String... replies) throws Exception
    {
        List<String> lines = new ArrayList<String>();
        // Listens on loopback with a backlog of 1; the peer thread accepts one connection and is
        // joined before the server socket closes.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            Thread peer = new Thread(() -> {
                try (Socket s = server.accept())
                {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    OutputStream out = s.getOutputStream();
                    for (int i = 0; i < replies.length; i++)
                    {
                        if (i > 0)
                            lines.add(in.readLine());
                        out.write((replies[i] + "\r\n").getBytes());
                    }
                }
                catch (Exception x) { }
            });
            peer.start();
            client.setHost("127.0.0.1");
            client.setPort(server.getLocalPort());
            client.setUserName("tim");
            client.setPassword("tanstaaftanstaaf");
            try
            {
                client.login();
                client.logout();
            }
            catch (MailRuntimeException x) { client.disconnect(); peer.join(5000); lines.add("error " + x.getErrorCode()); }
            // Waits at most five seconds for the peer to finish.
            peer.join(5000);
        }
        return lines;
    }

    @Test
    public void authMechanismsSpeakTheirExchanges() throws Exception
    {
        SmtpClient client = new SmtpClient();
        client.setAuthType(SmtpClient.AUTH_CRAMMD5);
        // CRAM-MD5 answers the single 334 challenge with one line, and LOGIN answers each of its
        // two 334 prompts with one line.
        assertEquals(Arrays.asList("EHLO localhost", "AUTH CRAM-MD5", "dGltIGI5MTNhNjAyYzdlZGE3YTQ5NWI0ZTZlNzMzNGQzODkw", "QUIT"),
            talk(client, "220 hi", "250-x\r\n250 AUTH CRAM-MD5", "334 PDE4OTYuNjk3MTcwOTUyQHBvc3RvZmZpY2UucmVzdG9uLm1jaS5uZXQ+", "235 ok", "221 bye"));

        client = new SmtpClient();
        assertEquals(Arrays.asList("EHLO localhost", "AUTH LOGIN", "dGlt", "dGFuc3RhYWZ0YW5zdGFhZg==", "QUIT"),
            talk(client, "220 hi", "250-x\r\n250 AUTH=LOGIN", "334 VXNlcm5hbWU6", "334 UGFzc3dvcmQ6", "235 ok", "221 bye"));

        client = new SmtpClient();
        client.setAuthType(SmtpClient.AUTH_XOAUTH2);
        // The server rejects EHLO with 502, so the client falls back to HELO; XOAUTH2 sends its
        // initial response on the AUTH line, answers the 334 reply with an empty line, and the
        // final 535 ends the talk as error 535.
        assertEquals(Arrays.asList("EHLO localhost", "HELO localhost",
            "AUTH XOAUTH2 dXNlcj10aW0BYXV0aD1CZWFyZXIgdGFuc3RhYWZ0YW5zdGFhZgEB", "", "error 535"),
            talk(client, "220 hi", "502 no", "250 hi", "334 eyJzdGF0dXMiOiI0MDAifQ==", "535 bad"));
    }
}
