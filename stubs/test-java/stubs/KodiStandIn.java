/*
 * Stand-in for a Kodi media center's web server (Kodi's JSON-RPC API v6+ over HTTP). It listens on
 * 127.0.0.1, answers POST /jsonrpc behind Basic auth following JSON-RPC 2.0 (a request without
 * "id" is a notification and gets no result) for the methods the app calls, from a small player
 * state and movie library of its own, and serves the movies' cover and fanart under /image/<the
 * URL-encoded image:// path>, as small PNGs it draws itself. Every request is recorded for tests.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class KodiStandIn implements AutoCloseable {

    /** One JSON-RPC request as received: method, params (null when absent), id (null for a notification). */
    public static class Call {
        public final String method;
        public final JsonObject params;
        public final JsonElement id;

        Call(String method, JsonObject params, JsonElement id) {
            this.method = method;
            this.params = params;
            this.id = id;
        }
    }

    public static class Movie {
        public final int movieid;
        public final String title, plot, thumbnail, fanart;

        Movie(int movieid, String title, String plot) {
            this.movieid = movieid;
            this.title = title;
            this.plot = plot;
            this.thumbnail = "image://" + URLEncoder.encode("special://standin/poster" + movieid + ".png", StandardCharsets.UTF_8).toLowerCase() + "/";
            this.fanart = "image://" + URLEncoder.encode("special://standin/fanart" + movieid + ".png", StandardCharsets.UTF_8).toLowerCase() + "/";
        }
    }

    private static final int[] SPEEDS = {-32, -16, -8, -4, -2, -1, 0, 1, 2, 4, 8, 16, 32};
    private static final int VIDEO_PLAYER = 1;

    private final HttpServer server;
    private final String authorization;

    /** What the stand-in received, in order: the authorized JSON-RPC calls, and the decoded image paths asked for. */
    public final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
    public final List<String> imageRequests = Collections.synchronizedList(new ArrayList<String>());
    public volatile int unauthorizedRequests;

    /** The library, ordered by movieid. */
    public final List<Movie> movies = Arrays.asList(
            new Movie(1, "The Big Lebowski", "A slacker is mistaken for a millionaire."),
            new Movie(2, "Amelie", "A shy waitress quietly changes the lives of those around her."),
            new Movie(3, "Metropolis", "A city of the future is split between planners and workers."));

    /** Player state: the playing movie (0 = no active player), its speed, the mute flag, the volume and the last text sent. */
    public volatile int playingMovieId;
    public volatile int speed;
    public volatile boolean muted;
    public volatile int volume = 100;
    public volatile String inputText;
    /** InfoLabels answered by XBMC.GetInfoLabels; a label not held here is answered with "". */
    public final Map<String, String> infoLabels = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    public KodiStandIn(int port, String user, String password) throws IOException {
        authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        infoLabels.put("System.FriendlyName", "Kodi stand-in");
        infoLabels.put("System.BuildVersion", "17.6 Git:20171114-a9a7a20");
        infoLabels.put("System.KernelVersion", System.getProperty("os.name") + " " + System.getProperty("os.version"));
        infoLabels.put("System.CpuUsage", "CPU0: 3% CPU1: 5%");
        infoLabels.put("System.Memory(total)", "2048MB");
        infoLabels.put("System.Memory(used)", "512MB");
        infoLabels.put("Network.IPAddress", "127.0.0.1");
        infoLabels.put("System.FPS", "60.00");
        infoLabels.put("System.ScreenWidth", "1920");
        infoLabels.put("System.ScreenHeight", "1080");

        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/jsonrpc", this::handleJsonRpc);
        server.createContext("/image/", this::handleImage);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The calls received so far with the given method. */
    public List<Call> calls(String method) {
        List<Call> found = new ArrayList<>();
        synchronized (calls) {
            for (Call call : calls) if (call.method.equals(method)) found.add(call);
        }
        return found;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handleJsonRpc(HttpExchange exchange) throws IOException {
        if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            unauthorizedRequests++;
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"XBMC\"");
            reply(exchange, 401, "");
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "");
            return;
        }
        JsonObject response = new JsonObject();
        response.addProperty("jsonrpc", "2.0");
        JsonElement request;
        try {
            request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            response.add("error", error(-32700, "Parse error."));
            response.add("id", JsonNull.INSTANCE);
            reply(exchange, 200, response.toString());
            return;
        }
        JsonObject req = request.isJsonObject() ? request.getAsJsonObject() : null;
        JsonElement id = req != null && req.has("id") ? req.get("id") : null;
        response.add("id", id == null ? JsonNull.INSTANCE : id);
        if (req == null || !"2.0".equals(string(req, "jsonrpc")) || string(req, "method") == null
                || (req.has("params") && !req.get("params").isJsonObject())) {
            response.add("error", error(-32600, "Invalid request."));
            reply(exchange, 200, response.toString());
            return;
        }
        JsonObject params = req.has("params") ? req.getAsJsonObject("params") : null;
        calls.add(new Call(string(req, "method"), params, id));
        JsonElement result = null;
        try {
            result = execute(string(req, "method"), params == null ? new JsonObject() : params);
        } catch (RpcError e) {
            response.add("error", error(e.code, e.getMessage()));
        }
        if (id == null) {
            // A notification: it is carried out, but nothing is answered.
            reply(exchange, 204, null);
            return;
        }
        if (result != null) response.add("result", result);
        reply(exchange, 200, response.toString());
    }

    private static class RpcError extends Exception {
        final int code;

        RpcError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static RpcError invalidParams() {
        return new RpcError(-32602, "Invalid params.");
    }

    private synchronized JsonElement execute(String method, JsonObject params) throws RpcError {
        JsonPrimitive ok = new JsonPrimitive("OK");
        switch (method) {
            // These calls change no state here and only answer "OK". On the real server, Input
            // calls move the on-screen focus and the System calls actually reboot, suspend or shut
            // down the machine.
            case "Input.Left": case "Input.Right": case "Input.Up": case "Input.Down": case "Input.Select":
            case "Input.Back": case "Input.Home": case "Input.Info":
            case "System.Reboot": case "System.Suspend": case "System.Shutdown":
                return ok;
            // The real Input.SendText also takes a "done" flag. This stub ignores that flag and
            // only stores the text.
            case "Input.SendText":
                if (string(params, "text") == null) throw invalidParams();
                inputText = string(params, "text");
                return ok;
            case "Application.SetMute": {
                JsonElement mute = params.get("mute");
                if (mute == null || !mute.isJsonPrimitive()) throw invalidParams();
                if ("toggle".equals(mute.getAsString())) muted = !muted;
                else if (mute.getAsJsonPrimitive().isBoolean()) muted = mute.getAsBoolean();
                else throw invalidParams();
                return new JsonPrimitive(muted);
            }
            case "Application.SetVolume": {
                JsonElement level = params.get("volume");
                if (level == null || !level.isJsonPrimitive() || !level.getAsJsonPrimitive().isNumber()
                        || level.getAsInt() < 0 || level.getAsInt() > 100) throw invalidParams();
                volume = level.getAsInt();
                return new JsonPrimitive(volume);
            }
            case "Player.GetActivePlayers": {
                JsonArray players = new JsonArray();
                if (playingMovieId != 0) {
                    JsonObject player = new JsonObject();
                    player.addProperty("playerid", VIDEO_PLAYER);
                    player.addProperty("type", "video");
                    players.add(player);
                }
                return players;
            }
            // Only item.movieid from the stub's own three-movie library is accepted. The real
            // Player.Open can also open files, playlists and other item kinds, and all of those
            // get Invalid params here.
            case "Player.Open": {
                JsonElement item = params.get("item");
                JsonElement movieid = item != null && item.isJsonObject() ? item.getAsJsonObject().get("movieid") : null;
                if (movieid == null || movie(movieid.getAsInt()) == null) throw invalidParams();
                playingMovieId = movieid.getAsInt();
                speed = 1;
                return ok;
            }
            case "Player.PlayPause": case "Player.Stop": case "Player.GoTo": case "Player.SetSpeed":
                return player(method, params);
            case "XBMC.GetInfoLabels": {
                JsonElement labels = params.get("labels");
                if (labels == null || !labels.isJsonArray()) throw invalidParams();
                JsonObject values = new JsonObject();
                for (JsonElement label : labels.getAsJsonArray()) {
                    String value = infoLabels.get(label.getAsString());
                    values.addProperty(label.getAsString(), value == null ? "" : value);
                }
                return values;
            }
            case "VideoLibrary.GetMovies":
                return getMovies(params);
            default:
                throw new RpcError(-32601, "Method not found.");
        }
    }

    /** Player.* calls: the playerid must be that of the active video player. */
    private JsonElement player(String method, JsonObject params) throws RpcError {
        if (!params.has("playerid") || !params.get("playerid").isJsonPrimitive()) throw invalidParams();
        if (playingMovieId == 0 || params.get("playerid").getAsInt() != VIDEO_PLAYER)
            throw new RpcError(-32100, "Failed to execute method.");
        JsonObject speedResult = new JsonObject();
        switch (method) {
            case "Player.PlayPause":
                speed = speed == 0 ? 1 : 0;
                speedResult.addProperty("speed", speed);
                return speedResult;
            case "Player.Stop":
                playingMovieId = 0;
                speed = 0;
                return new JsonPrimitive("OK");
            // The real Player.GoTo moves within the player's playlist and also accepts a numeric
            // position. Here it steps through the library list instead, stays put at either end,
            // and rejects anything but "next" or "previous".
            case "Player.GoTo": {
                String to = string(params, "to");
                int index = movies.indexOf(movie(playingMovieId));
                if ("next".equals(to)) index = Math.min(index + 1, movies.size() - 1);
                else if ("previous".equals(to)) index = Math.max(index - 1, 0);
                else throw invalidParams();
                playingMovieId = movies.get(index).movieid;
                return new JsonPrimitive("OK");
            }
            // The real Player.SetSpeed also accepts an integer speed. Here only "increment" and
            // "decrement" are taken, each moving one step along SPEEDS, and a number gets Invalid
            // params.
            default: { // Player.SetSpeed
                String step = string(params, "speed");
                int index = Arrays.binarySearch(SPEEDS, speed);
                if ("increment".equals(step)) index = Math.min(index + 1, SPEEDS.length - 1);
                else if ("decrement".equals(step)) index = Math.max(index - 1, 0);
                else throw invalidParams();
                speed = SPEEDS[index];
                speedResult.addProperty("speed", speed);
                return speedResult;
            }
        }
    }

    private JsonElement getMovies(JsonObject params) {
        List<String> properties = new ArrayList<>();
        if (params.has("properties")) {
            for (JsonElement property : params.getAsJsonArray("properties")) properties.add(property.getAsString());
        }
        List<Movie> sorted = new ArrayList<>(movies);
        // The real sort object picks a method and an order. This stub ignores both and always
        // sorts ascending by title, case-insensitively, dropping a leading "The " only when
        // ignorearticle is true.
        if (params.has("sort")) {
            JsonObject sort = params.getAsJsonObject("sort");
            final boolean ignoreArticle = sort.has("ignorearticle") && sort.get("ignorearticle").getAsBoolean();
            sorted.sort((a, b) -> sortTitle(a.title, ignoreArticle).compareToIgnoreCase(sortTitle(b.title, ignoreArticle)));
        }
        int start = 0, end = sorted.size();
        if (params.has("limits")) {
            JsonObject limits = params.getAsJsonObject("limits");
            if (limits.has("start")) start = Math.min(limits.get("start").getAsInt(), end);
            if (limits.has("end") && limits.get("end").getAsInt() >= 0) end = Math.min(limits.get("end").getAsInt(), end);
        }
        JsonArray list = new JsonArray();
        for (Movie movie : sorted.subList(start, Math.max(start, end))) {
            JsonObject item = new JsonObject();
            item.addProperty("movieid", movie.movieid);
            item.addProperty("label", movie.title);
            if (properties.contains("title")) item.addProperty("title", movie.title);
            if (properties.contains("plot")) item.addProperty("plot", movie.plot);
            if (properties.contains("thumbnail")) item.addProperty("thumbnail", movie.thumbnail);
            if (properties.contains("fanart")) item.addProperty("fanart", movie.fanart);
            list.add(item);
        }
        JsonObject limits = new JsonObject();
        limits.addProperty("start", start);
        limits.addProperty("end", start + list.size());
        limits.addProperty("total", movies.size());
        JsonObject result = new JsonObject();
        result.add("limits", limits);
        result.add("movies", list);
        return result;
    }

    private static String sortTitle(String title, boolean ignoreArticle) {
        return ignoreArticle && title.startsWith("The ") ? title.substring(4) : title;
    }

    private Movie movie(int movieid) {
        for (Movie movie : movies) if (movie.movieid == movieid) return movie;
        return null;
    }

    /** GET /image/<URL-encoded image:// path>: the poster (2:3) or fanart (16:9) of a library movie, else 404. */
    private void handleImage(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring("/image/".length()), "UTF-8");
        imageRequests.add(path);
        for (Movie movie : movies) {
            boolean poster = path.equals(movie.thumbnail);
            if (poster || path.equals(movie.fanart)) {
                // The real server answers with the cached artwork file. This stub instead draws a
                // plain single-color PNG whose hue comes from the movie id: 20x30 for a poster,
                // 32x18 for fanart.
                BufferedImage image = new BufferedImage(poster ? 20 : 32, poster ? 30 : 18, BufferedImage.TYPE_INT_RGB);
                Color color = Color.getHSBColor(movie.movieid / 5f, poster ? 0.8f : 0.4f, 0.9f);
                for (int x = 0; x < image.getWidth(); x++)
                    for (int y = 0; y < image.getHeight(); y++) image.setRGB(x, y, color.getRGB());
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, png.size());
                try (OutputStream body = exchange.getResponseBody()) {
                    png.writeTo(body);
                }
                return;
            }
        }
        reply(exchange, 404, "");
    }

    private static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        return error;
    }

    private static String string(JsonObject object, String member) {
        JsonElement value = object.get(member);
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isString() ? value.getAsString() : null;
    }

    /** A null body sends the status alone (e.g. 204). */
    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > 0) exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Manual run: stubs.KodiStandIn [port [user [password]]] (defaults 8080, kodi, kodi); Enter stops it. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String user = args.length > 1 ? args[1] : "kodi";
        String password = args.length > 2 ? args[2] : "kodi";
        try (KodiStandIn kodi = new KodiStandIn(port, user, password)) {
            System.out.println("Kodi stand-in on http://127.0.0.1:" + kodi.getPort() + "/jsonrpc (user " + user
                    + ", password " + password + "); press Enter to stop");
            System.in.read();
        }
    }
}
