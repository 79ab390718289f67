package com.velvalor.qlmap;

import com.velvalor.qlmap.utils.ClassLoaderUtil;
import com.velvalor.qlmap.utils.XmlContainer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Test helper: the built web app (target/qlmap) in an embedded Jetty on a free loopback port, and
 * for the rule tests a request of given parameters and a swap of the parsed map config.
 */
public class WebApp {
	/**
	 * One server for the whole JVM. It is started on the first request and never stopped.
	 */
	private static Server server;

	public int status;
	public String location;
	public String cookie;
	public byte[] body;

	public String text() {
		// trim drops trailing newlines, so tests can compare the text directly.
		return new String(body, StandardCharsets.UTF_8).trim();
	}

	/** GET of a path of the web app, redirects not followed; cookie may be null. */
	public static WebApp get(String path, String cookie) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(start() + path).openConnection();
		// Redirects are not followed, so tests can read the status and the Location header
		// themselves.
		conn.setInstanceFollowRedirects(false);
		if (cookie != null) {
			conn.setRequestProperty("Cookie", cookie);
		}
		WebApp answer = new WebApp();
		answer.status = conn.getResponseCode();
		answer.location = conn.getHeaderField("Location");
		answer.cookie = conn.getHeaderField("Set-Cookie");
		// For 4xx and 5xx responses getInputStream throws, so the error stream is read instead.
		// That stream can be null when there is no body.
		InputStream in = answer.status < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; in != null && (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		answer.body = out.toByteArray();
		return answer;
	}

	public static WebApp get(String path) throws Exception {
		return get(path, null);
	}

	/**
	 * synchronized, so that tests running in parallel start only one server.
	 */
	private static synchronized String start() throws Exception {
		if (server == null) {
			// Port 0 picks a free port. The actual port is read back below.
			server = new Server(new InetSocketAddress("127.0.0.1", 0));
			// the web app root is two folders above the classes root, where mapConfig.xml is read
			WebAppContext context = new WebAppContext(new File(ClassLoaderUtil.getExtendResource("../../").toURI()).getPath(), "/");
			// The web app loads classes from the test's class path first, so it shares their
			// static state, such as XmlContainer's cacheDoc.
			context.setParentLoaderPriority(true);
			server.setHandler(context);
			server.start();
		}
		return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	/** Makes the named test resource the parsed map config; returns the one it replaces. */
	public static Document useConfig(String resource) throws Exception {
		Document doc = new SAXReader().read(WebApp.class.getResource(resource));
		return useConfig(doc);
	}

	public static Document useConfig(Document doc) throws Exception {
		new XmlContainer();
		Field field = XmlContainer.class.getDeclaredField("cacheDoc");
		field.setAccessible(true);
		// get(null) works only because cacheDoc is static. The previous value is returned so the
		// caller can restore it.
		Document old = (Document) field.get(null);
		field.set(null, doc);
		return old;
	}

	/** A request with these parameters, name then value, for calling a map class directly. */
	public static HttpServletRequest request(String... nameValues) {
		final Map<String, String[]> params = new HashMap<String, String[]>();
		for (int i = 0; i < nameValues.length; i += 2) {
			// An odd number of arguments throws ArrayIndexOutOfBoundsException. If a name is
			// repeated, its last value wins.
			params.put(nameValues[i], new String[] { nameValues[i + 1] });
		}
		return (HttpServletRequest) Proxy.newProxyInstance(WebApp.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
					if (method.getName().equals("getParameterMap")) {
						return params;
					}
					// Every other method is answered as if it were getParameter, with args[0] as
					// the name. A method with no arguments fails here.
					String[] values = params.get(args[0]);
					return values == null ? null : values[0];
				});
	}
}
