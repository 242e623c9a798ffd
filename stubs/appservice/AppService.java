/*
 * Stand-in for the app service that MainActivity asks which page to show
 * (http://app-service.example/api/getAppUrl.php?id=<id>); no such server can be had here.
 * It listens on 127.0.0.1:80 and answers {"err_code":2,"url":"<url>"} for an id that the
 * data file (id=url lines) lists, HTTP 404 for any other.
 * Start: java stubs/appservice/AppService.java stubs/appservice/apps.properties
 */
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class AppService {
	public static void main(String[] args) throws Exception {
		Properties apps = new Properties();
		try (InputStream in = new FileInputStream(args[0])) {
			apps.load(in);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/api/getAppUrl.php", exchange -> {
			exchange.getRequestBody().readAllBytes();
			String query = exchange.getRequestURI().getRawQuery();
			String id = null;
			for (String pair : query == null ? new String[0] : query.split("&")) {
				if (pair.startsWith("id=")) {
					id = pair.substring(3);
				}
			}
			String url = id == null ? null : apps.getProperty(id);
			if (url == null) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			byte[] body = ("{\"err_code\":2,\"url\":\"" + url.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}")
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("app service stand-in listening on 127.0.0.1:80");
	}
}
