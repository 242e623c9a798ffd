package com.pellelin.app100000914;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.apache.http.util.EntityUtils;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** NetUtil's calls against a server on 127.0.0.1 that answers from what it received. */
@RunWith(RobolectricTestRunner.class)
public class NetUtilTest {
	HttpServer server;
	String base;
	int hits;
	NetUtil net;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Counts every request on every path before the answer is written.
			hits++;
			String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
			String path = exchange.getRequestURI().getPath();
			String answer;
			int status = 200;
			if (path.equals("/soap")) {
				String echo = exchange.getRequestHeaders().getFirst("SOAPAction") + " " + body;
				// Escaping & and < keeps the echoed XML as plain text inside EchoResult, so the
				// client reads back exactly what it sent.
				answer = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
						+ "<EchoResponse><EchoResult>" + echo.replace("&", "&amp;").replace("<", "&lt;")
						+ "</EchoResult></EchoResponse></s:Body></s:Envelope>";
			} else if (path.equals("/fault")) {
				status = 500;
				answer = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><s:Fault>"
						+ "<faultcode>s:Server</faultcode><faultstring>no such user</faultstring></s:Fault></s:Body></s:Envelope>";
			} else {
				// Other paths answer with the request line, the Range header (null when absent)
				// and the body; /fail sends the same text with 503.
				status = path.equals("/fail") ? 503 : 200;
				answer = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " range="
						+ exchange.getRequestHeaders().getFirst("Range") + " body=" + body;
			}
			byte[] out = answer.getBytes(UTF_8);
			// The length is known in advance, so the answer carries a Content-Length instead of
			// chunked output.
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
		// Expected is the quoted SOAPAction, a space, then the request XML: the call element takes
		// a default xmlns, & is escaped, and the bytes 1, 2, 3 appear in base64 as AQID, which
		// needs MarshalBase64 registered.
		assertEquals("\"http://ws.example/Echo\" <?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<v:Envelope xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\"><v:Header/><v:Body>"
				+ "<Echo xmlns=\"http://ws.example/\"><name>Ann &amp; Bo</name><photo>AQID</photo></Echo>"
				+ "</v:Body></v:Envelope>",
				net.SendRequest("http://ws.example/Echo", req, base + "/soap"));
	}

	@Test
	public void sendRequestReturnsEmptyOnFaultOrNoServer() {
		SoapObject req = new SoapObject("http://ws.example/", "Echo");
		// A fault with status 500 and an unreachable server both give an empty string, not an
		// exception.
		assertEquals("", net.SendRequest("http://ws.example/Echo", req, base + "/fault"));
		assertEquals("", net.SendRequest("http://ws.example/Echo", req, "http://127.0.0.1:1/soap"));
	}

	/**
	 * Pairs an even-length list into keys and values; an odd length throws
	 * ArrayIndexOutOfBoundsException, and no arguments give an empty map.
	 */
	static HashMap<String, String> params(String... keysAndValues) {
		HashMap<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return params;
	}

	@Test
	public void executePostSendsFormAndRetriesFailures() {
		String answer = net.executePost(base + "/form", params("name", "李 四", "age", "7"));
		assertTrue(answer, answer.startsWith("POST /form range=null body="));
		// The form body is UTF-8 percent-encoded with + for the space; HashMap order is not fixed,
		// so each pair is only checked for presence.
		assertTrue(answer, answer.contains("name=%E6%9D%8E+%E5%9B%9B") && answer.contains("age=7"));
		// With no params the POST body is empty.
		assertEquals("POST /form range=null body=", net.executePost(base + "/form"));

		hits = 0;
		// A failing status yields null after three requests, with or without params, so each
		// failure is retried twice more.
		assertNull(net.executePost(base + "/fail", params("a", "1")));
		assertEquals(3, hits);
		hits = 0;
		assertNull(net.executePost(base + "/fail"));
		assertEquals(3, hits);
	}

	@Test
	public void executeGetSendsQuery() {
		String answer = net.executeGet(base + "/list", params("page", "2"));
		// Params become the query string; an empty map adds no ? at all.
		assertEquals("GET /list?page=2 range=null body=", answer);
		assertEquals("GET /list range=null body=", net.executeGet(base + "/list", params()));
	}

	@Test
	public void executeSendsRangeFromOffset() throws Exception {
		// An offset of 512 sends Range: bytes=512-, from byte 512 to the end; without an offset no
		// Range is sent, and a refused connection returns null instead of throwing.
		assertEquals("GET /file range=bytes=512- body=", EntityUtils.toString(net.execute(base + "/file", 512).getEntity()));
		assertEquals("GET /file range=null body=", EntityUtils.toString(net.execute(base + "/file").getEntity()));
		assertNull(net.execute("http://127.0.0.1:1/file"));
	}

	@Test
	public void downloadPostsParamAndReturnsBody() {
		// The value goes out as the form field param and the body comes back; a refused connection
		// gives an empty string rather than null.
		assertEquals("POST /dl range=null body=param=abc", net.download(base + "/dl", "abc"));
		assertEquals("", net.download("http://127.0.0.1:1/dl", "abc"));
	}
}
