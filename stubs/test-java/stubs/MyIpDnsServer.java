// Stand-in for the public resolver that the Linux monitor's external-IP command asks
// (dig +short myip.opendns.com @resolver1.opendns.com): a DNS server on UDP 127.0.0.1 that answers
// an A query for myip.opendns.com with the address the query came from, as OpenDNS does; any other
// question gets "no such name".
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class MyIpDnsServer implements Closeable {

    private final DatagramSocket socket;

    /** Port 0 takes a free one (see getPort). */
    public MyIpDnsServer(int port) throws IOException {
        socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "MyIpDnsServer");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    private void serve() {
        byte[] buffer = new byte[512];
        while (!socket.isClosed()) {
            try {
                DatagramPacket query = new DatagramPacket(buffer, buffer.length);
                socket.receive(query);
                byte[] reply = answer(Arrays.copyOf(buffer, query.getLength()), query.getAddress());
                socket.send(new DatagramPacket(reply, reply.length, query.getSocketAddress()));
            } catch (IOException e) {
                // closed, or a malformed query: the next one is served
            }
        }
    }

    /** The query's id and (first) question, with one A record holding the asker's address. */
    private static byte[] answer(byte[] query, InetAddress asker) {
        StringBuilder name = new StringBuilder();
        int end = 12;
        while (query[end] != 0) {
            name.append(new String(query, end + 1, query[end], StandardCharsets.US_ASCII)).append('.');
            end += query[end] + 1;
        }
        boolean known = name.toString().equalsIgnoreCase("myip.opendns.com.") && query[end + 2] == 1;
        end += 5;

        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        reply.write(query, 0, 2);
        // a response to a standard query, recursion desired and available; rcode 0 or 3 (no such name)
        reply.write(new byte[]{(byte) 0x81, (byte) (known ? 0x80 : 0x83), 0, 1, 0, (byte) (known ? 1 : 0), 0, 0, 0, 0}, 0, 10);
        reply.write(query, 12, end - 12);
        if (known) {
            // name = pointer to the question, type A, class IN, TTL 0, 4 bytes of address
            reply.write(new byte[]{(byte) 0xc0, 12, 0, 1, 0, 1, 0, 0, 0, 0, 0, 4}, 0, 12);
            reply.write(asker.getAddress(), 0, 4);
        }
        return reply.toByteArray();
    }

    @Override
    public void close() {
        socket.close();
    }

    /** Manual run: the port is the first argument; stops with Ctrl-C. */
    public static void main(String[] args) throws Exception {
        MyIpDnsServer server = new MyIpDnsServer(Integer.parseInt(args[0]));
        System.out.println("myip.opendns.com resolver on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }
}
