/*
 * Stand-in for the desktop companion server ("Remote Control Server") that a Universal device runs.
 * Each request is one JSON line {"command","passcode"}; a wrong passcode gets no answer. "init"
 * is answered with a line, "filesystem gethomefolder|changefolder <path>" with the listing of a
 * real folder, "filesystem download <path>" with the bytes of a real file (then the stream ends),
 * "monitor getinfo" with this machine's state read from /proc; every other command (mouse, key,
 * media, shortcuts) is only logged and recorded. Over TLS (self-signed key made with the JDK's
 * keytool, 127.0.0.1 only) one connection carries one request; over Bluetooth the same handle()
 * serves a persistent stream pair (Robolectric's BluetoothSocket feeder and sink).
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public class CompanionStandIn {

    /** Every accepted command text, in the order handled. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    private final String passcode;
    private final File home;
    private SSLServerSocket server;
    private volatile boolean closed;
    private long[] lastCpu = readCpu();

    private static File keyStore;

    public CompanionStandIn(String passcode, File home) {
        this.passcode = passcode;
        this.home = home;
    }

    /** Listens on 127.0.0.1 (port 0 = any free one) and returns the port. */
    public int start(int port) throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(selfSignedKeyStore())) {
            ks.load(in, "companion".toCharArray());
        }
        kmf.init(ks, "companion".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (!closed) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serveConnection(socket)).start();
                } catch (IOException e) {
                    if (!closed) e.printStackTrace();
                }
            }
        }, "companion-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        return server.getLocalPort();
    }

    public void close() throws IOException {
        closed = true;
        if (server != null) server.close();
    }

    private static synchronized File selfSignedKeyStore() throws Exception {
        if (keyStore == null) {
            File file = File.createTempFile("companion", ".p12");
            file.delete();
            file.deleteOnExit();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", "companion", "-keypass", "companion",
                    "-alias", "companion", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                    "-dname", "CN=127.0.0.1", "-noprompt").inheritIO().start();
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            keyStore = file;
        }
        return keyStore;
    }

    private void serveConnection(Socket socket) {
        try (Socket s = socket) {
            String line = readLine(s.getInputStream());
            byte[] reply = line == null ? null : handle(line);
            if (reply != null) {
                s.getOutputStream().write(reply);
                s.getOutputStream().flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serves a persistent stream pair (Bluetooth RFCOMM): each request line gets handle()'s reply;
     * after a download the reply stream is closed, as end of stream is its only end mark.
     */
    public void serveStream(InputStream fromApp, OutputStream toApp) {
        Thread feeder = new Thread(() -> {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            while (!closed) {
                int b;
                try {
                    b = fromApp.read();
                } catch (IOException e) {
                    // A pipe whose last writer thread has ended reports that until the next write.
                    pause();
                    continue;
                }
                if (b < 0) return;
                if (b != '\n') {
                    line.write(b);
                    continue;
                }
                String request = new String(line.toByteArray(), StandardCharsets.UTF_8).trim();
                line.reset();
                byte[] reply = handle(request);
                for (int tries = 0; reply != null && tries < 250; tries++) {
                    try {
                        toApp.write(reply);
                        toApp.flush();
                        if (request.contains("filesystem download")) toApp.close();
                        break;
                    } catch (IOException e) {
                        // The reader is about to start reading; a pipe checks the last reader thread.
                        pause();
                    }
                }
            }
        }, "companion-bluetooth");
        feeder.setDaemon(true);
        feeder.start();
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0 && b != '\n') line.write(b);
        return b < 0 && line.size() == 0 ? null : new String(line.toByteArray(), StandardCharsets.UTF_8).trim();
    }

    /** One request line in, the bytes to answer with out (null: nothing is written). */
    public byte[] handle(String requestLine) {
        JsonObject request = JsonParser.parseString(requestLine).getAsJsonObject();
        JsonElement code = request.get("passcode");
        if (code == null || !code.getAsString().equals(passcode)) {
            System.out.println("companion: wrong passcode, request dropped");
            return null;
        }
        String command = request.get("command").getAsString();
        received.add(command);
        System.out.println("companion: " + command);
        try {
            if (command.equals("init")) return line("ok");
            if (command.equals("monitor getinfo")) return line(new Gson().toJson(systemInfo()));
            if (command.equals("filesystem gethomefolder")) return listing(home);
            if (command.startsWith("filesystem changefolder ")) return listing(new File(command.substring(24)));
            if (command.startsWith("filesystem download ")) {
                File file = new File(command.substring(20));
                return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static byte[] line(String text) {
        return (text + "\n").getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] listing(File folder) {
        File dir = Paths.get(folder.getAbsolutePath()).normalize().toFile();
        File[] children = dir.listFiles();
        if (children == null) return null;
        Arrays.sort(children);
        List<Map<String, Object>> files = new ArrayList<>();
        for (File child : children) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("name", child.getName());
            item.put("isDirectory", child.isDirectory());
            item.put("size", child.isDirectory() ? 0 : child.length());
            files.add(item);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("path", dir.getPath());
        reply.put("files", files);
        return line(new Gson().toJson(reply));
    }

    private Map<String, Object> systemInfo() throws IOException {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("osType", proc("sys/kernel/ostype") + " " + proc("sys/kernel/osrelease"));
        info.put("currentUser", System.getProperty("user.name"));
        info.put("computerName", proc("sys/kernel/hostname"));
        long[] cpu = readCpu();
        long total = cpu[0] - lastCpu[0], idle = cpu[1] - lastCpu[1];
        lastCpu = cpu;
        info.put("cpuUsage", total > 0 ? 100f * (total - idle) / total : 0f);
        Map<String, Long> mem = new LinkedHashMap<>();
        for (String row : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            String[] parts = row.split("\\s+");
            mem.put(parts[0].replace(":", ""), Long.parseLong(parts[1]) * 1024);
        }
        info.put("maxMemory", mem.get("MemTotal"));
        info.put("usedMemory", mem.get("MemTotal") - mem.get("MemAvailable"));
        info.put("maxSwap", mem.get("SwapTotal"));
        info.put("usedSwap", mem.get("SwapTotal") - mem.get("SwapFree"));
        File battery = new File("/sys/class/power_supply/BAT0/capacity");
        info.put("hasBattery", battery.exists());
        info.put("batteryLifeTimeSeconds", -1);
        if (battery.exists()) info.put("batteryLifeTimePercentage", new String(Files.readAllBytes(battery.toPath())).trim());
        Map<String, Object> disk = new LinkedHashMap<>();
        disk.put("name", "/");
        disk.put("totalSpace", new File("/").getTotalSpace());
        disk.put("freeSpace", new File("/").getFreeSpace());
        info.put("disks", Collections.singletonList(disk));
        for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(nic.getInetAddresses())) {
                if (!address.isLoopbackAddress() && address.getAddress().length == 4 && !info.containsKey("networkIp")) {
                    info.put("networkIp", address.getHostAddress());
                    info.put("networkExternalIp", "");
                    byte[] mac = nic.getHardwareAddress();
                    if (mac != null) {
                        StringBuilder text = new StringBuilder();
                        for (byte part : mac) text.append(text.length() > 0 ? ":" : "").append(String.format("%02x", part));
                        info.put("networkMac", text.toString());
                    }
                }
            }
        }
        return info;
    }

    private static String proc(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get("/proc", name)), StandardCharsets.UTF_8).trim();
    }

    /** Total and idle jiffies of all CPUs since boot (first line of /proc/stat). */
    private static long[] readCpu() {
        try {
            String[] parts = Files.readAllLines(Paths.get("/proc/stat")).get(0).trim().split("\\s+");
            long total = 0;
            for (int i = 1; i < parts.length; i++) total += Long.parseLong(parts[i]);
            return new long[]{total, Long.parseLong(parts[4]) + Long.parseLong(parts[5])};
        } catch (IOException e) {
            return new long[]{0, 0};
        }
    }

    /** Manual run: port, passcode and folder (default: the home folder) from the arguments. */
    public static void main(String[] args) throws Exception {
        File folder = new File(args.length > 2 ? args[2] : System.getProperty("user.home"));
        CompanionStandIn standIn = new CompanionStandIn(args.length > 1 ? args[1] : "1234", folder);
        int port = standIn.start(args.length > 0 ? Integer.parseInt(args[0]) : 5555);
        System.out.println("companion stand-in on 127.0.0.1:" + port + ", folder " + folder);
        Thread.currentThread().join();
    }
}
