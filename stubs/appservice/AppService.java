/*
 * Stand-in for the app service that MainActivity asks which page to show
 * (https://app-service.example/api/getAppUrl.php?id=<id>); no such server can be had here.
 * It listens on 127.0.0.1:443 with the key in the PKCS12 store that the build makes
 * (target/app-service.p12, password changeit; the tests trust it) and answers
 * {"err_code":2,"url":"<url>"} for an id that the data file (id=url lines) lists,
 * HTTP 404 for any other.
 * Start: java stubs/appservice/AppService.java stubs/appservice/apps.properties target/app-service.p12
 */
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AppService {
	public static void main(String[] args) throws Exception {
		Properties apps = new Properties();
		try (InputStream in = new FileInputStream(args[0])) {
			apps.load(in);
		}
		char[] password = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(args[1])) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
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
		System.out.println("app service stand-in listening on 127.0.0.1:443");
	}
}
