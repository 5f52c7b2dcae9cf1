/*
 * Tests SocketConnection.consume, which reads a stream and reports each read, end of stream and
 * failure to a ResultSink under the connection's session id. The sink is a proxy that records each
 * call as its method name and deep-printed arguments, and frames joins byte arrays into one stream
 * to stand for arriving data. The tests cover socket data followed by close, dropping of the first
 * header frame when AbstractConnection.headerMode was on at construction, and a read failure
 * reported as error 700, along with clone being refused.
 */
package DalmeRa;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;

public class SocketConnectionTest
{
    private final List<String> calls = new ArrayList<String>();

    /**
     * deepToString prints the contents of byte arrays, so a data call appears as data[s1, [1, 2,
     * 3], true].
     */
    private final ResultSink sink = (ResultSink) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] { ResultSink.class }, (p, m, args) -> calls.add(m.getName() + Arrays.deepToString(args)));

    private static InputStream frames(byte[]... frames)
    {
        List<InputStream> parts = new ArrayList<InputStream>();
        for (byte[] frame : frames)
            parts.add(new ByteArrayInputStream(frame));
        return new SequenceInputStream(Collections.enumeration(parts));
    }

    @Test
    public void socketDataReachesSinkUnderSessionId() throws Exception
    {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
             Socket peer = server.accept())
        {
            OutputStream out = peer.getOutputStream();
            out.write(new byte[] { 1, 2, 3 });
            // Closing the peer after writing lets consume reach end of stream, which is what
            // produces the close call.
            peer.close();

            SocketConnection connection = new SocketConnection(sink, socket, "peer", "s1");
            connection.consume(socket.getInputStream());

            assertEquals("peer", connection.getLabel());
            assertEquals(Arrays.asList("data[s1, [1, 2, 3], true]", "close[s1]"), calls);
        }
    }

    @Test
    public void headerFrameIsDroppedOnceInHeaderMode()
    {
        byte[] header = { 0x14, 0, 0, 0x0c };
        // headerMode is static and takes effect when a connection is built, so it is reset in
        // finally to keep it from leaking into later connections and tests.
        AbstractConnection.headerMode = true;
        SocketConnection connection;
        try
        {
            connection = new SocketConnection(sink, null, "h", "s2");
        }
        finally
        {
            AbstractConnection.headerMode = false;
        }

        connection.consume(frames(header, new byte[] { 7, 7, 7, 7 }, header));
        // Only the first header frame is dropped, and the second, identical frame passes as data;
        // a connection built without header mode (s3) passes even the first one.
        assertEquals(Arrays.asList("data[s2, [7, 7, 7, 7], true]", "data[s2, [20, 0, 0, 12], true]", "close[s2]"), calls);

        calls.clear();
        new SocketConnection(sink, null, "h", "s3").consume(frames(header));
        assertEquals(Arrays.asList("data[s3, [20, 0, 0, 12], true]", "close[s3]"), calls);
    }

    @Test
    public void readErrorGoesToSinkAndCloneIsRefused()
    {
        SocketConnection connection = new SocketConnection(sink, null, "h", "s4");
        connection.consume(new InputStream()
        {
            public int read() throws IOException
            {
                throw new IOException("reset");
            }
        });
        // The IOException message becomes the error text with code 700, and no close call follows.
        assertEquals(Arrays.asList("error[s4, 700, reset]"), calls);

        try
        {
            // clone is refused with an SmtpException of code 702.
            connection.clone();
            fail();
        }
        catch (SmtpException x) { assertEquals(702, x.getErrorCode()); }
    }
}
