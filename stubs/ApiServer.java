/*
 * Stand-in for the app's API server, which can't be had here. It serves /mobile/api/getVersion, keepSession,
 * getQuickLoginToken and quickLogin on 127.0.0.1:PORT for any Host, so it answers direct calls and calls that
 * reach it as the JVM's HTTP proxy (http.proxyHost/http.proxyPort). Sessions and tokens live in memory.
 * Start: java stubs/ApiServer.java PORT [DOMAIN...]   (the domain list getVersion hands out; by default its own address)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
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

public class ApiServer {
    private static final String SESSION_COOKIE = "JSESSIONID";

    private final HttpServer server;
    private final List<String> domains;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();// loginName -> the token issued last
    private final SecureRandom random = new SecureRandom();

    public ApiServer(int port, List<String> domains) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.domains = domains.isEmpty() ? List.of("http://127.0.0.1:" + getPort()) : domains;
        server.createContext("/mobile/api/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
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
        System.out.println("API server stand-in on 127.0.0.1:" + apiServer.getPort() + ", domains " + apiServer.domains);
    }
}
