// Stand-in for the app's API server (http://api.example/: ad settings and WeChat pay orders), which is not
// available here. Reached through the JVM's proxy settings (http.proxyHost/http.proxyPort), so the app's URLs
// stay as written. It makes orders only; nothing is ever paid through it.
package example.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

public class ApiServer {

    public static final String HOST = "api.example";
    public static final Path SETTINGS = Path.of("stubs/example/api/advantageDesign.properties");

    private static final String WX_APP_ID = "wx0000000000000000";
    private static final String PARTNER_ID = "1900000000";
    private static final String PAY_KEY = "standInPayKey";

    public final Properties adSettings = new Properties();
    public final List<URI> requests = Collections.synchronizedList(new ArrayList<>());

    private final HttpServer server;
    private final AtomicInteger orders = new AtomicInteger();
    private final SecureRandom random = new SecureRandom();

    public ApiServer(Path settings) throws IOException {
        try (InputStream in = Files.newInputStream(settings)) {
            adSettings.load(in);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    // Points the JVM's HTTP proxy at this server, so that requests to api.example reach it.
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = exchange.getRequestHeaders().getFirst("Host");
        requests.add(uri);
        System.out.println("API " + exchange.getRequestMethod() + " " + uri);
        Map<String, String> query = query(uri.getRawQuery());
        String body = null;
        if (host != null && host.startsWith(HOST)) {
            if (uri.getPath().equals("/advantageDesign.php"))
                body = adSettings.getProperty(String.valueOf(query.get("type")), "0");
            else if (uri.getPath().equals("/wechatAppPay.php"))
                body = order(query);
        }
        byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String order(Map<String, String> query) {
        String userId = query.get("userId");
        String token = query.get("token");
        if (userId == null || userId.isEmpty() || token == null || token.isEmpty())
            return "{\"code\":0,\"msg\":\"userId and token are needed\"}";
        String prepayId = "wx" + System.currentTimeMillis() + orders.incrementAndGet();
        String nonce = new BigInteger(128, random).toString(16);
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String signed = "appid=" + WX_APP_ID + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + PARTNER_ID
                + "&prepayid=" + prepayId + "&timestamp=" + timestamp;
        return "{\"code\":1,\"goodsId\":\"" + query.get("goodsId") + "\",\"data\":{\"appid\":\"" + WX_APP_ID
                + "\",\"partnerid\":\"" + PARTNER_ID + "\",\"package\":\"Sign=WXPay\",\"prepayid\":\"" + prepayId
                + "\",\"noncestr\":\"" + nonce + "\",\"timestamp\":\"" + timestamp + "\",\"sign\":\""
                + md5(signed + "&key=" + PAY_KEY) + "\"}}";
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null)
            return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }
}
