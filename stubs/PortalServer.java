/*
 * Stand-in for the captive portal and the update server, which cannot be had here: a small HTTP server
 * on localhost. GET /check redirects a caller that has not logged in to the portal's /login and answers
 * it plainly once it has; POST /login checks username and password against an accounts file
 * (stubs/accounts.properties) and replies with the outcome for that account; GET /update/NAME serves the
 * file NAME of the update folder (stubs/update). Start from the project root: java stubs/PortalServer.java [port]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PortalServer {

    private final HttpServer server;
    private final Properties accounts = new Properties();
    private final Set<String> online = ConcurrentHashMap.newKeySet();

    public PortalServer(int port, Path accountsFile, Path updateDir) throws IOException {
        try (Reader reader = Files.newBufferedReader(accountsFile)) {
            accounts.load(reader);
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/check", exchange -> {
            if (online.contains(caller(exchange))) {
                reply(exchange, 200, "online");
            } else {
                String host = exchange.getRequestHeaders().getFirst("Host");
                exchange.getResponseHeaders().set("Location", "http://" + host + "/login");
                reply(exchange, 302, "");
            }
        });
        server.createContext("/login", exchange -> {
            Map<String, String> form = new HashMap<>();
            try (InputStream in = exchange.getRequestBody()) {
                for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                    String[] kv = pair.split("=", 2);
                    form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                            kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
            String user = form.get("username");
            String password = accounts.getProperty(String.valueOf(user));
            if (password == null) {
                reply(exchange, 200, "帐号 " + user + " 不存在");
            } else if (!password.equals(form.get("password"))) {
                reply(exchange, 200, "帐号 " + user + " 密码错误");
            } else {
                online.add(caller(exchange));
                reply(exchange, 200, "帐号 " + user + " 登录成功");
            }
        });
        server.createContext("/update/", exchange -> {
            Path file = updateDir.resolve(exchange.getRequestURI().getPath().substring("/update/".length()));
            if (Files.isRegularFile(file)) {
                reply(exchange, 200, Files.readAllBytes(file));
            } else {
                reply(exchange, 404, "not found");
            }
        });
    }

    private static String caller(HttpExchange exchange) {
        return exchange.getRemoteAddress().getAddress().getHostAddress();
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        reply(exchange, status, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        new PortalServer(port, Paths.get("stubs/accounts.properties"), Paths.get("stubs/update")).start();
        System.out.println("PortalServer on http://localhost:" + port + "/");
    }
}
