package com.pellelin.app100000914;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 8: NetUtil's calls against a server on 127.0.0.1 that answers from what it received. */
@RunWith(RobolectricTestRunner.class)
public class NetUtilTest {
	HttpServer server;
	String base;
	int hits;
	NetUtil net;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			hits++;
			String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
			String path = exchange.getRequestURI().getPath();
			String answer;
			int status = 200;
			if (path.equals("/soap")) {
				String echo = exchange.getRequestHeaders().getFirst("SOAPAction") + " " + body;
				answer = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
						+ "<EchoResponse><EchoResult>" + echo.replace("&", "&amp;").replace("<", "&lt;")
						+ "</EchoResult></EchoResponse></s:Body></s:Envelope>";
			} else if (path.equals("/fault")) {
				status = 500;
				answer = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><s:Fault>"
						+ "<faultcode>s:Server</faultcode><faultstring>no such user</faultstring></s:Fault></s:Body></s:Envelope>";
			} else {
				status = path.equals("/fail") ? 503 : 200;
				answer = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " range="
						+ exchange.getRequestHeaders().getFirst("Range") + " body=" + body;
			}
			byte[] out = answer.getBytes(UTF_8);
			exchange.sendResponseHeaders(status, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		net = new NetUtil(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void sendRequestMakesSoapRoundTrip() {
		SoapObject req = new SoapObject("http://ws.example/", "Echo");
		req.addProperty("name", "Ann & Bo");
		req.addProperty("photo", new byte[] {1, 2, 3});
		assertEquals("\"http://ws.example/Echo\" <?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<v:Envelope xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\"><v:Header/><v:Body>"
				+ "<Echo xmlns=\"http://ws.example/\"><name>Ann &amp; Bo</name><photo>AQID</photo></Echo>"
				+ "</v:Body></v:Envelope>",
				net.SendRequest("http://ws.example/Echo", req, base + "/soap"));
	}

	@Test
	public void sendRequestReturnsEmptyOnFaultOrNoServer() {
		SoapObject req = new SoapObject("http://ws.example/", "Echo");
		assertEquals("", net.SendRequest("http://ws.example/Echo", req, base + "/fault"));
		assertEquals("", net.SendRequest("http://ws.example/Echo", req, "http://127.0.0.1:1/soap"));
	}
}
