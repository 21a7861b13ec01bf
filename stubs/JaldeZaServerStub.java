// Stand-in for the JaldeZa app server (BuildConfig.JALDEZA_SERVER_URL = https://app-server.example, and
// JALDEZA_UPDATE_URL): tablet activation against the code given at start, heartbeat, /healthz, PDF upload with
// the checks named by pdfUploadRejectionMessage and a receipt carrying the SHA-256 of the stored file, the app
// update manifest. Play trial/review access is always refused. It listens on 127.0.0.1 as an HTTPS proxy (CONNECT
// tunnelled to its own HTTPS server), so the app keeps its URL and is pointed here by the settings
// https.proxyHost=127.0.0.1, https.proxyPort=<port> and the trust store <dir>/truststore.p12 (password "changeit")
// holding the self-signed certificate that keytool makes at first start (kept in <dir> with the data).
// With --theme <id> [--theme-locked], heartbeat answers carry the organisation's theme ("theme": {"id", "locked"}).
//
//   java stubs/JaldeZaServerStub.java --code 12345678 [--port 0] [--dir target/stubs/jaldeza-server] [--theme <id> [--theme-locked]]
//   (port 0 = any free port; prints "READY <port> ...")
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.HexFormat;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class JaldeZaServerStub {
    static final int MAX_PDF = 25 * 1024 * 1024;
    static String code;
    static String theme;
    static boolean themeLocked;
    static Path dir;
    static final Properties tablets = new Properties();

    public static void main(String[] args) throws Exception {
        int port = 0;
        dir = Path.of("target/stubs/jaldeza-server");
        for (int i = 0; i < args.length; i += 2) {
            switch (args[i]) {
                case "--code" -> code = args[i + 1];
                case "--port" -> port = Integer.parseInt(args[i + 1]);
                case "--dir" -> dir = Path.of(args[i + 1]);
                case "--theme" -> theme = args[i + 1];
                case "--theme-locked" -> { themeLocked = true; i--; }
                default -> throw new IllegalArgumentException(args[i]);
            }
        }
        if (code == null || !code.matches("\\d{8}")) throw new IllegalArgumentException("--code: 8 chiffres");
        Files.createDirectories(dir.resolve("documents"));
        Path tabletsFile = dir.resolve("tablets.properties");
        if (Files.exists(tabletsFile)) try (InputStream in = Files.newInputStream(tabletsFile)) { tablets.load(in); }
        Path keyStore = dir.resolve("server.p12");
        if (!Files.exists(keyStore)) makeCertificate(keyStore);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) { ks.load(in, "changeit".toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/healthz", ex -> reply(ex, 200, "{\"status\":\"ok\"}"));
        server.createContext("/api/tablets/activate", JaldeZaServerStub::activate);
        server.createContext("/api/tablets/heartbeat", JaldeZaServerStub::heartbeat);
        server.createContext("/api/play/", ex -> reply(ex, 403, "{\"error\":\"PLAY_ACCESS_REFUSED\"}"));
        server.createContext("/api/documents", JaldeZaServerStub::upload);
        server.createContext("/api/app-update", JaldeZaServerStub::updateManifest);
        server.createContext("/updates/", JaldeZaServerStub::updateFile);
        server.start();
        ServerSocket proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("READY " + proxy.getLocalPort() + " trust store " + dir.resolve("truststore.p12").toAbsolutePath());
        System.out.flush();
        while (true) {
            Socket client = proxy.accept();
            new Thread(() -> tunnel(client, server.getAddress().getPort())).start();
        }
    }

    /** Answers the client's CONNECT and joins its connection to the HTTPS server, whatever host it names. */
    static void tunnel(Socket client, int httpsPort) {
        try (client; Socket upstream = new Socket(InetAddress.getLoopbackAddress(), httpsPort)) {
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            while (!head.toString().endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) return;
                head.append((char) b);
            }
            OutputStream out = client.getOutputStream();
            if (!head.toString().startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            Thread back = new Thread(() -> { try { upstream.getInputStream().transferTo(out); client.shutdownOutput(); } catch (java.io.IOException ignored) { } });
            back.start();
            in.transferTo(upstream.getOutputStream());
            upstream.shutdownOutput();
            back.join();
        } catch (Exception ignored) {
        }
    }

    static void makeCertificate(Path keyStore) throws Exception {
        String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        Path cert = dir.resolve("server.cer");
        run(keytool, "-genkeypair", "-alias", "server", "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "3650",
            "-dname", "CN=app-server.example", "-ext", "SAN=dns:app-server.example,ip:127.0.0.1",
            "-storetype", "PKCS12", "-keystore", keyStore.toString(), "-storepass", "changeit");
        run(keytool, "-exportcert", "-alias", "server", "-keystore", keyStore.toString(), "-storepass", "changeit",
            "-file", cert.toString());
        Files.deleteIfExists(dir.resolve("truststore.p12"));
        run(keytool, "-importcert", "-noprompt", "-alias", "jaldeza-server", "-file", cert.toString(), "-storetype", "PKCS12",
            "-keystore", dir.resolve("truststore.p12").toString(), "-storepass", "changeit");
    }

    static void run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IllegalStateException(out);
    }

    static void activate(HttpExchange ex) throws java.io.IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("\"code\"\\s*:\\s*\"(\\d*)\"").matcher(body);
        if (!"POST".equals(ex.getRequestMethod()) || !m.find() || !m.group(1).equals(code)) {
            reply(ex, 403, "{\"error\":\"ACTIVATION_CODE\"}");
            return;
        }
        byte[] secret = new byte[32];
        new SecureRandom().nextBytes(secret);
        String deviceId = "tab-" + UUID.randomUUID();
        String token = HexFormat.of().formatHex(secret);
        synchronized (tablets) {
            tablets.setProperty(deviceId, token);
            try (OutputStream out = Files.newOutputStream(dir.resolve("tablets.properties"))) { tablets.store(out, "activated tablets"); }
        }
        reply(ex, 200, "{\"deviceId\":\"" + deviceId + "\",\"token\":\"" + token + "\"}");
    }

    static boolean authorized(HttpExchange ex) {
        String deviceId = ex.getRequestHeaders().getFirst("X-Device-Id");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        synchronized (tablets) {
            String token = deviceId == null ? null : tablets.getProperty(deviceId);
            return token != null && ("Bearer " + token).equals(auth);
        }
    }

    static void heartbeat(HttpExchange ex) throws java.io.IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        if (!authorized(ex)) { reply(ex, 401, "{\"error\":\"AUTH\"}"); return; }
        String line = Instant.now() + " " + ex.getRequestHeaders().getFirst("X-Device-Id") + " " + new String(body, StandardCharsets.UTF_8) + "\n";
        Files.writeString(dir.resolve("heartbeats.log"), line, StandardCharsets.UTF_8,
            java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
        reply(ex, 200, "{\"ok\":true" + (theme == null ? "" : ",\"theme\":{\"id\":\"" + theme + "\",\"locked\":" + themeLocked + "}") + "}");
    }

    static void upload(HttpExchange ex) throws java.io.IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] chunk = new byte[64 * 1024];
            for (int n; (n = in.read(chunk)) >= 0 && buffer.size() <= MAX_PDF; ) buffer.write(chunk, 0, n);
        }
        byte[] pdf = buffer.toByteArray();
        if (!authorized(ex)) { refuse(ex, 401, "AUTH"); return; }
        if (!"application/pdf".equals(ex.getRequestHeaders().getFirst("Content-Type"))) { refuse(ex, 415, "PDF_TYPE"); return; }
        if (pdf.length > MAX_PDF) { refuse(ex, 413, "PDF_TOO_LARGE"); return; }
        if (pdf.length == 0) { refuse(ex, 400, "PDF_EMPTY"); return; }
        String text = new String(pdf, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) { refuse(ex, 415, "PDF_TYPE"); return; }
        if (!text.matches("(?s)%PDF-(1\\.[0-7]|2\\.0).*")) { refuse(ex, 400, "PDF_HEADER"); return; }
        if (!text.substring(Math.max(0, text.length() - 1024)).contains("%%EOF")) { refuse(ex, 400, "PDF_EOF"); return; }
        if (text.contains("/Encrypt")) { refuse(ex, 400, "PDF_ENCRYPTED"); return; }
        String sha256;
        try { sha256 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(pdf)); }
        catch (java.security.NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
        String announced = ex.getRequestHeaders().getFirst("X-Content-Sha256");
        if (announced != null && !announced.equalsIgnoreCase(sha256)) { refuse(ex, 400, "PDF_INVALID"); return; }
        String id = UUID.randomUUID().toString();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("X-Document-Type"));
        String hospital = ex.getRequestHeaders().getFirst("X-Hospital-Id");
        Files.write(dir.resolve("documents").resolve(id + ".pdf"), pdf);
        String receipt = "{\"ok\":true,\"id\":\"" + id + "\",\"type\":\"" + type.replaceAll("[^a-z_]", "") + "\",\"sha256\":\"" + sha256
            + "\",\"receivedAt\":\"" + Instant.now() + "\",\"hospitalId\":" + (hospital == null ? "null" : "\"" + hospital.replaceAll("[^A-Za-z0-9_-]", "") + "\"") + "}";
        Files.writeString(dir.resolve("documents").resolve(id + ".json"), receipt);
        reply(ex, 201, receipt);
    }

    static void refuse(HttpExchange ex, int status, String reason) throws java.io.IOException {
        String requestId = UUID.randomUUID().toString();
        ex.getResponseHeaders().set("X-Request-Id", requestId);
        reply(ex, status, "{\"reason\":\"" + reason + "\",\"requestId\":\"" + requestId + "\"}");
    }

    static Path latestUpdate() throws java.io.IOException {
        Path updates = dir.resolve("updates");
        if (!Files.isDirectory(updates)) return null;
        try (var files = Files.list(updates)) {
            return files.filter(p -> p.getFileName().toString().matches("jaldeza-\\d+\\.apk"))
                .max(java.util.Comparator.comparingLong(JaldeZaServerStub::versionCode)).orElse(null);
        }
    }

    static long versionCode(Path apk) {
        return Long.parseLong(apk.getFileName().toString().replaceAll("\\D", ""));
    }

    static void updateManifest(HttpExchange ex) throws java.io.IOException {
        Path apk = latestUpdate();
        if (apk == null) { reply(ex, 204, ""); return; }
        String sha256;
        try { sha256 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(apk))); }
        catch (java.security.NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
        String host = ex.getRequestHeaders().getFirst("Host");
        reply(ex, 200, "{\"versionCode\":" + versionCode(apk) + ",\"versionName\":\"" + versionCode(apk) + "\",\"apkUrl\":\"https://"
            + host + "/updates/" + apk.getFileName() + "\",\"sha256\":\"" + sha256 + "\",\"notes\":\"\",\"mandatory\":false}");
    }

    static void updateFile(HttpExchange ex) throws java.io.IOException {
        Path apk = latestUpdate();
        if (apk == null || !ex.getRequestURI().getPath().equals("/updates/" + apk.getFileName())) { reply(ex, 404, ""); return; }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        byte[] bytes = Files.readAllBytes(apk);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    static void reply(HttpExchange ex, int status, String json) throws java.io.IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }
}
