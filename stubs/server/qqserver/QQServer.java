// Stand-in for QQ's login, captcha and farm servers (check.ptlogin2.qq.com, ptlogin2.qq.com,
// captcha.qq.com, nc.qzone.qq.com, farm.qzone.qq.com), which can't be had here. The app reaches it
// as its HTTP proxy on 127.0.0.1. It answers from a script, one answer a line: "KEY BODY", where
// KEY is the last segment of the URL's path, with "." and the URL's act parameter where it has
// one. Lines with the same KEY are answered in turn, the last one again and again; a KEY with no
// line gets 404. It keeps no farm and knows no game rules: the answers are the script's.
// Alone: java stubs/server/qqserver/QQServer.java stubs/server/farm.script PORT (0: a free one)
package qqserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

public final class QQServer implements HttpHandler {
    private final Map<String, List<String>> answers = new HashMap<>();
    private final Map<String, Integer> turns = new HashMap<>();
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    public QQServer(List<String> script, int port) throws IOException {
        for (String line : script) {
            int space = line.indexOf(' ');
            if (space > 0) {
                answers.computeIfAbsent(line.substring(0, space), k -> new ArrayList<>()).add(line.substring(space + 1));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        QQServer server = new QQServer(Files.readAllLines(Paths.get(args[0])), Integer.parseInt(args[1]));
        System.out.println("QQServer on 127.0.0.1:" + server.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Each request received, as printed: method, KEY, query parameters, form parameters. */
    public List<String> getReceived() {
        return received;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        Map<String, String> query = parse(uri.getRawQuery());
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String key = uri.getPath().substring(uri.getPath().lastIndexOf('/') + 1);
        if (query.containsKey("act")) {
            key += "." + query.get("act");
        }
        String request = exchange.getRequestMethod() + " " + key + " " + query + " " + form;
        System.out.println("QQServer: " + request);
        received.add(request);
        List<String> lines = answers.get(key);
        byte[] body;
        if (lines != null) {
            int turn = turns.merge(key, 1, Integer::sum) - 1;
            body = lines.get(Math.min(turn, lines.size() - 1)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
            if (key.equals("login")) {
                exchange.getResponseHeaders().add("Set-Cookie", "skey=@k8Jq2ZsW1x; Domain=qq.com; Path=/");
            }
        } else if (key.equals("getimage")) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(130, 53, BufferedImage.TYPE_INT_RGB), "png", png);
            body = png.toByteArray();
            exchange.getResponseHeaders().add("Content-Type", "image/png");
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String pairs) {
        Map<String, String> params = new TreeMap<>();
        if (pairs != null) {
            for (String pair : pairs.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    String name = eq < 0 ? pair : pair.substring(0, eq);
                    params.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }
}
