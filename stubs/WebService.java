// Stand-in for the registration service's webservice.php, a host that is not here.
// Run: java stubs/WebService.java (listens on 127.0.0.1, port 80; keeps registrations in memory).
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class WebService {
    static final List<Map<String, String>> registrations = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/TotalExperience/webservice.php", exchange -> {
            // firstname, lastname, email, phonenumber, cell, church, groupchurch, address, invited, member
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            String msg;
            synchronized (registrations) {
                registrations.add(query);
                msg = "Thank you " + query.get("firstname") + " " + query.get("lastname") + ", you are number " + registrations.size();
            }
            byte[] body = ("{\"msg\":\"" + msg.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}\n").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }
}
