// Stand-in for the IP-to-country web service the phone's network info screen asks for its external
// address (http://ip2country.sourceforge.net/ip2c.php?format=JSON): an HTTP server on 127.0.0.1
// that answers every GET with the JSON object the app parses (ip, hostname, country_code,
// country_name) for the address the request came from. The caller is on this machine, so its
// country is this machine's (its default locale).
package stubs;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class IpCountryStandIn implements AutoCloseable {

    private final HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();

    /** Port 0 takes a free one (see getUrl). */
    public IpCountryStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** The URL to put into the app's ip_info_url setting. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/ip2c.php?format=JSON";
    }

    /** How many requests were answered. */
    public int requests() {
        return requests.get();
    }

    private void answer(HttpExchange exchange) throws IOException {
        String caller = exchange.getRemoteAddress().getAddress().getHostAddress();
        JsonObject json = new JsonObject();
        json.addProperty("ip", caller);
        json.addProperty("hostname", caller);
        json.addProperty("country_code", Locale.getDefault().getCountry());
        json.addProperty("country_name", Locale.getDefault().getDisplayCountry(Locale.ENGLISH));
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        requests.incrementAndGet();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Manual run: the port is the first argument (default 8081); stops with Enter. */
    public static void main(String[] args) throws IOException {
        try (IpCountryStandIn standIn = new IpCountryStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8081)) {
            System.out.println("IP-to-country stand-in: " + standIn.getUrl() + "; press Enter to stop");
            System.in.read();
        }
    }
}
