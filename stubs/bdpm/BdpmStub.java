// Stand-in for the public medicines database (https://base-donnees-publique.medicaments.gouv.fr), whose pages
// /medicament/<CIS>/extrait the app reads for the "4.1. Indications thérapeutiques" section of the RCP and its
// "Mis à jour le : dd/mm/yyyy" date (indicationHtml / indicationUpdated). It knows the specialities of pages.tsv
// (CIS, update date, indication text) and answers 404 for any other. It listens on 127.0.0.1 as an HTTPS proxy: the app
// keeps its URL and is pointed here by the settings https.proxyHost=127.0.0.1, https.proxyPort=<port> and a trust
// store holding base-donnees-publique.p12 (password "jaldeza"), whose certificate this stand-in presents.
// Run: java stubs/bdpm/BdpmStub.java [port]   (port 0 = any free port; prints "PORT <n>")
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import javax.net.ssl.*;

public class BdpmStub {
    static final Path HERE = Path.of(System.getProperty("stub.dir", "stubs/bdpm"));
    static final Map<String, String[]> pages = new HashMap<>();

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(HERE.resolve("pages.tsv"), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (f.length == 4) pages.put(f[0], f);
        }
        char[] password = "jaldeza".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(HERE.resolve("base-donnees-publique.p12"))) { keys.load(in, password); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        ServerSocket server = new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 0, 50, InetAddress.getLoopbackAddress());
        System.out.println("PORT " + server.getLocalPort());
        System.out.flush();
        while (true) {
            Socket client = server.accept();
            new Thread(() -> serve(client, tls)).start();
        }
    }

    static void serve(Socket client, SSLContext tls) {
        try (Socket plain = client) {
            InputStream in = plain.getInputStream();
            String request = readHead(in);
            if (!request.startsWith("CONNECT ")) return;
            plain.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            plain.getOutputStream().flush();
            SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(plain, in, true);
            secure.setUseClientMode(false);
            String inner = readHead(secure.getInputStream());
            if (!inner.isEmpty()) answer(inner.split(" ")[1], secure.getOutputStream());
            secure.close();
        } catch (IOException ignored) {
        }
    }

    // First line of the request; the other header lines are read and dropped.
    static String readHead(InputStream in) throws IOException {
        String first = null;
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0) {
            if (c != '\n') { line.append((char) c); continue; }
            String text = line.toString().replace("\r", "");
            if (text.isEmpty()) break;
            if (first == null) first = text;
            line.setLength(0);
        }
        return first == null ? "" : first;
    }

    static void answer(String path, OutputStream out) throws IOException {
        String[] page = path.matches("/medicament/[0-9]{8}/extrait") ? pages.get(path.split("/")[2]) : null;
        String body = page == null ? "<html><body><p>Page introuvable</p></body></html>" :
            "<html><head><meta charset=\"utf-8\"><title>" + page[1] + "</title></head><body>\n" +
            "<h1 class=\"textedeno\">" + page[1] + "</h1>\n<p class=\"DateNotif\">Mis à jour le : " + page[2] + "</p>\n" +
            "<p class=\"AmmAnnexeTitre1\">4. DONNEES CLINIQUES</p>\n" +
            "<p class=\"AmmAnnexeTitre2\"><a name=\"RcpIndicTherap\">4.1. Indications thérapeutiques</a></p>\n" +
            "<p class=\"AmmCorpsTexte\">" + page[3] + "</p>\n" +
            "<p class=\"AmmAnnexeTitre2\"><a name=\"RcpPosoAdmin\">4.2. Posologie et mode d'administration</a></p>\n" +
            "<p class=\"AmmCorpsTexte\">Voir la notice.</p>\n</body></html>";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + (page == null ? "404 Not Found" : "200 OK") + "\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: "
            + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }
}
