// Stub server, S3 part (stands in for Amazon S3, which can't be had here): HTTPS on this machine
// with a certificate made at start. It answers what the AWS SDK's uploads send (PUT object, also
// in aws-chunked form, and PUT ?acl) and serves the stored objects by GET. The SDK is pointed at it
// by a regions override file, and the JVM trusts its certificate through the trust store settings.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubS3 {
    public static final int PORT = 8443;
    public static final String URL = "https://localhost:" + PORT;
    private static final char[] PASSWORD = "stubpass".toCharArray();
    private final Map<String, byte[]> objects = new HashMap<>();
    private final Map<String, Boolean> publicRead = new HashMap<>();

    StubS3() throws Exception {
        File dir = Files.createTempDirectory("stub-s3").toFile();
        File keystore = new File(dir, "stub.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "stub",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost,dns:quoteuserprofile.localhost,ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed: " + new String(keytool.getInputStream().readAllBytes()));
        }
        File regions = new File(dir, "regions.xml");
        Files.write(regions.toPath(), ("<XmlRegionMetadata><Region><Name>ap-southeast-1</Name><Endpoint><ServiceName>s3</ServiceName>"
                + "<Http>false</Http><Https>true</Https><Hostname>localhost:" + PORT + "</Hostname></Endpoint></Region></XmlRegionMetadata>")
                .getBytes(StandardCharsets.UTF_8));
        System.setProperty("com.amazonaws.regions.RegionUtils.fileOverride", regions.getPath());
        System.setProperty("javax.net.ssl.trustStore", keystore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        try {
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", this::handle);
            server.start();
        } catch (BindException e) {
            // Already serving in this JVM
        }
    }

    synchronized void put(String path, byte[] data, boolean isPublic) {
        objects.put(path, data);
        publicRead.put(path, isPublic);
    }

    public synchronized byte[] get(String path) {
        return objects.get(path);
    }

    public synchronized boolean isPublic(String path) {
        return publicRead.getOrDefault(path, false);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // A DNS-style bucket comes in the host name (bucket.localhost), others in the path
        String host = exchange.getRequestHeaders().getFirst("Host").split(":")[0];
        String path = (host.endsWith(".localhost") ? "/" + host.substring(0, host.length() - ".localhost".length()) : "")
                + exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        byte[] body = exchange.getRequestBody().readAllBytes();
        if ("GET".equals(exchange.getRequestMethod())) {
            // Any stored object is served whatever its ACL and with no signature check. Its type
            // is guessed from a .png ending, while real S3 checks access and returns the
            // Content-Type given at upload.
            send(exchange, get(path), path.endsWith(".png") ? "image/png" : "image/jpeg");
        } else if ("PUT".equals(exchange.getRequestMethod()) && query != null && query.startsWith("acl")) {
            synchronized (this) {
                publicRead.put(path, "public-read".equals(exchange.getRequestHeaders().getFirst("x-amz-acl"))
                        || new String(body, StandardCharsets.UTF_8).contains("AllUsers"));
            }
            send(exchange, objects.containsKey(path) ? new byte[0] : null, "application/xml");
        } else if ("PUT".equals(exchange.getRequestMethod())) {
            String sha = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
            // Chunk signatures are dropped without checking. Real S3 rejects a body whose chunk
            // signatures do not match.
            byte[] data = sha != null && sha.startsWith("STREAMING-") ? unchunk(body) : body;
            // An x-amz-acl header sent with the object PUT itself is ignored, and the object
            // starts private. Real S3 applies that canned ACL at upload.
            put(path, data, false);
            try {
                StringBuilder etag = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                    etag.append(String.format("%02x", b));
                }
                exchange.getResponseHeaders().add("ETag", "\"" + etag + "\"");
            } catch (Exception e) {
                throw new IOException(e);
            }
            send(exchange, new byte[0], "application/xml");
        } else {
            // Other methods, such as DELETE or HEAD, get a bare 404 here. Real S3 supports them,
            // and its errors carry an XML body.
            send(exchange, null, "application/xml");
        }
    }

    // aws-chunked: "<hex size>;chunk-signature=...\r\n<data>\r\n" until a chunk of size 0
    private static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int at = 0;
        while (at < body.length) {
            int lineEnd = at;
            while (body[lineEnd] != '\r') {
                lineEnd++;
            }
            int size = Integer.parseInt(new String(body, at, lineEnd - at, StandardCharsets.US_ASCII).split(";")[0], 16);
            if (size == 0) {
                break;
            }
            out.write(body, lineEnd + 2, size);
            at = lineEnd + 2 + size + 2;
        }
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, byte[] data, String type) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        if (data == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }
        exchange.close();
    }
}
