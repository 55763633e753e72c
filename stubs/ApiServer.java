/*
 * Stand-in for the app's API server, which can't be had here. It serves /mobile/api/getVersion, keepSession,
 * getQuickLoginToken and quickLogin on 127.0.0.1:PORT for any Host, so it answers direct calls and calls that
 * reach it as the JVM's proxy. BuildConfig's HTTPS hosts reach it as https.proxyHost/https.proxyPort: a CONNECT
 * is tunnelled to its TLS server, whose key and certificate for those hosts keytool makes once into KEYSTORE,
 * the trust store that callers name. Sessions and tokens live in memory.
 * Start: java stubs/ApiServer.java PORT [DOMAIN...]   (the domain list getVersion hands out; by default its own address)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {
    public static final Path KEYSTORE = Path.of(System.getProperty("java.io.tmpdir"), "api-server-stand-in.p12");
    public static final String KEYSTORE_PASSWORD = "stand-in";
    private static final String SESSION_COOKIE = "JSESSIONID";

    private final ServerSocket front;// PORT: CONNECT goes to tlsServer, any other request to server
    private final HttpServer server;
    private final HttpsServer tlsServer;
    private final List<String> domains;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();// loginName -> the token issued last
    private final SecureRandom random = new SecureRandom();

    public ApiServer(int port, List<String> domains) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        front = new ServerSocket(port, 50, loopback);
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        tlsServer = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        try {
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore(), KEYSTORE_PASSWORD.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        this.domains = domains.isEmpty() ? List.of("http://127.0.0.1:" + getPort()) : domains;
        for (HttpServer httpServer : List.of(server, tlsServer)) {
            httpServer.createContext("/mobile/api/", this::handle);
            httpServer.start();
        }
        Thread accepter = new Thread(() -> {
            while (!front.isClosed()) {
                try {
                    Socket client = front.accept();
                    new Thread(() -> forward(client)).start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        accepter.setDaemon(true);
        accepter.start();
    }

    public int getPort() {
        return front.getLocalPort();
    }

    public void stop() throws IOException {
        front.close();
        server.stop(0);
        tlsServer.stop(0);
    }

    /** The key and certificate for BuildConfig's API hosts, made with keytool when KEYSTORE doesn't exist yet. */
    public static synchronized KeyStore keyStore() throws IOException {
        try {
            if (!Files.exists(KEYSTORE)) {
                Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                        "-genkeypair", "-alias", "api", "-keyalg", "EC", "-validity", "3650", "-dname", "CN=api-one.example",
                        "-ext", "san=dns:api-one.example,dns:api-two.example", "-storetype", "PKCS12",
                        "-keystore", KEYSTORE.toString(), "-storepass", KEYSTORE_PASSWORD).inheritIO().start();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed to make " + KEYSTORE);
                }
            }
            return KeyStore.getInstance(KEYSTORE.toFile(), KEYSTORE_PASSWORD.toCharArray());
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** One connection to PORT: a CONNECT is answered and tunnelled to the TLS server, anything else is passed to the plain one. */
    private void forward(Socket client) {
        try (client; Socket backend = new Socket()) {
            InputStream in = client.getInputStream();
            String requestLine = readLine(in);
            boolean tunnel = requestLine.startsWith("CONNECT ");
            backend.connect((tunnel ? tlsServer : server).getAddress());
            if (tunnel) {
                while (!readLine(in).isEmpty()) {
                    // the proxy request's headers
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            } else {
                backend.getOutputStream().write((requestLine + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            }
            Thread answers = new Thread(() -> copy(backend, client));
            answers.start();
            copy(client, backend);
            answers.join();
        } catch (IOException | InterruptedException e) {
            // the client went away
        }
    }

    private static void copy(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // one side closed
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new EOFException();
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String session = sessionCookie(exchange);
        String answer;
        switch (exchange.getRequestURI().getPath()) {
            case "/mobile/api/getVersion":
                answer = field(body, "brand").isEmpty() || field(body, "version").isEmpty()
                        ? error("400", "brand and version are required")
                        : "{\"status\":\"200\",\"android\":{\"version\":" + quote(field(body, "version"))
                        + "},\"domains\":[" + String.join(",", domains.stream().map(ApiServer::quote).toList()) + "]}";
                break;
            case "/mobile/api/keepSession":
                String result = sessions.contains(session) ? "kept" : "new";
                if (result.equals("new")) {
                    session = newSecret();
                    sessions.add(session);
                    exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/; HttpOnly");
                }
                answer = "{\"result\":" + quote(result) + "}";
                break;
            case "/mobile/api/getQuickLoginToken":
                String loginName = field(body, "loginName");
                if (loginName.isEmpty()) {
                    answer = error("400", "loginName is required");
                } else {
                    String token = newSecret();
                    tokens.put(loginName, token);
                    answer = "{\"status\":\"200\",\"token\":" + quote(token) + "}";
                }
                break;
            case "/mobile/api/quickLogin":
                String issued = tokens.get(field(body, "loginName"));
                answer = issued != null && field(body, "token").equals(sha1(issued + session))
                        ? "{\"status\":\"200\"}"
                        : error("1009", "Quick login failed: the token is not valid");
                break;
            default:
                answer = null;
        }
        byte[] bytes = (answer == null ? error("404", "no such API") : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The JSESSIONID of the request's cookie, "" when there is none. */
    private static String sessionCookie(HttpExchange exchange) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String pair : header.split(";")) {
                String[] cookie = pair.trim().split("=", 2);
                if (cookie.length == 2 && cookie[0].equals(SESSION_COOKIE)) {
                    return cookie[1];
                }
            }
        }
        return "";
    }

    /** A string field of the request's flat JSON body, "" when it is missing. */
    private static String field(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return matcher.find() ? matcher.group(1) : "";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String error(String status, String message) {
        return "{\"status\":" + quote(status) + ",\"error\":" + quote(message) + "}";
    }

    private String newSecret() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    private static String sha1(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        ApiServer apiServer = new ApiServer(Integer.parseInt(args[0]), Arrays.asList(args).subList(1, args.length));
        System.out.println("API server stand-in on 127.0.0.1:" + apiServer.getPort() + ", domains " + apiServer.domains
                + "; trust store " + KEYSTORE + ", password " + KEYSTORE_PASSWORD);
    }
}
