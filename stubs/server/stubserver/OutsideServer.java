/*
 * Stand-in for the outside world's servers. stubs/hosts maps every outside host name that the
 * code names to 127.0.0.1; this server listens there on port 80 and, with TLS, on port 443, and
 * hands each request by its Host header to that service's stand-in handler. Its certificate is
 * the keystore that the build makes (javax.net.ssl.trustStore), which the JVM also trusts.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class OutsideServer {
	private static final Map<String, HttpHandler> handlers = new ConcurrentHashMap<String, HttpHandler>();
	private static ChatStandIn chat;
	private static NotificationHandler notifications;
	private static AnalyticsHandler analytics;
	private static LauncherHandler launcher;
	private static FacebookHandler facebook;
	private static TwitterHandler twitter;
	private static WeiboHandler weibo;
	private static RenrenHandler renren;
	private static AdServerHandler ads;
	private static boolean started;

	private OutsideServer() {
	}

	/** Starts the servers once in this process, with the platform's and the chat's stand-ins. */
	public static synchronized void start() throws Exception {
		if (started)
			return;
		chat = new ChatStandIn("chat.gameplatform.example", "lobby", "guild");
		PlatformHandler platform = new PlatformHandler(chat);
		for (String host : new String[] { "dev2-portal.gameplatform.example", "st-portal.gameplatform.example",
				"connect.gameplatform.example", "dev.platform.example", "staging.platform.example", "connect.platform.example" })
			register(host, platform);
		notifications = new NotificationHandler();
		for (String host : new String[] { "st-notifications.gameplatform.example", "notifications.gameplatform.example",
				"staging-notifications.platform.example", "notifications.platform.example" })
			register(host, notifications);
		analytics = new AnalyticsHandler();
		register("analytics.gameplatform.example", analytics);
		launcher = new LauncherHandler();
		for (String host : new String[] { "promo.example", "stage-promo.example", "cdn.platform.example" })
			register(host, launcher);
		ads = new AdServerHandler();
		register("serve.adserver.example", ads);
		register("serve.adnetwork.example", ads);
		register("mediation.rentavik.example", new MediationHandler());
		register("a.medialytics.com", new PrisadexHandler());
		MobilePagesHandler pages = new MobilePagesHandler();
		for (String host : new String[] { "3gapp.meltavex.com", "mt.meltavex.com", "ipay.payment.example", "ipay.test.payment.example",
				"ipay.social.example" })
			register(host, pages);
		// The content host serves the launcher's pages and the ad client's assets.
		register("cdn.example", exchange -> (exchange.getRequestURI().getPath().startsWith("/assets/") ? ads : launcher).handle(exchange));
		facebook = new FacebookHandler();
		register("graph.facebook.com", facebook);
		register("m.facebook.com", facebook);
		twitter = new TwitterHandler();
		register("api.twitter.com", twitter);
		weibo = new WeiboHandler();
		register("api.weibo.com", weibo);
		renren = new RenrenHandler();
		register("graph.meltavex.com", renren);
		register("api.meltavex.com", renren);

		HttpHandler byHost = new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
				HttpHandler handler = handlers.get(host);
				try {
					if (handler == null)
						reply(exchange, 404, "text/plain", "no stand-in for " + host);
					else
						handler.handle(exchange);
				} catch (RuntimeException e) {
					reply(exchange, 500, "text/plain", e.toString());
				}
			}
		};
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		http.createContext("/", byHost);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();

		char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"));
		keys.load(in, password);
		in.close();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		// Sets up the JDK's TLS tables now, before Robolectric puts Conscrypt first among the
		// security providers.
		tls.createSSLEngine();
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/", byHost);
		https.setExecutor(Executors.newCachedThreadPool());
		https.start();
		started = true;
	}

	private static void register(String host, HttpHandler handler) {
		handlers.put(host, handler);
	}

	public static ChatStandIn chat() {
		return chat;
	}

	public static NotificationHandler notifications() {
		return notifications;
	}

	public static AnalyticsHandler analytics() {
		return analytics;
	}

	public static LauncherHandler launcher() {
		return launcher;
	}

	public static FacebookHandler facebook() {
		return facebook;
	}

	public static TwitterHandler twitter() {
		return twitter;
	}

	public static WeiboHandler weibo() {
		return weibo;
	}

	public static RenrenHandler renren() {
		return renren;
	}

	public static AdServerHandler ads() {
		return ads;
	}

	/** The request's form or query parameters. */
	public static Map<String, String> params(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String query = exchange.getRequestURI().getRawQuery();
		String all = query == null ? body : body.isEmpty() ? query : query + "&" + body;
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : all.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return params;
	}

	/** The named parts of a multipart/form-data body, by the boundary in its content type. */
	public static Map<String, byte[]> multipart(byte[] body, String contentType) {
		String boundary = contentType.replaceFirst(".*boundary=([^;]+).*", "$1");
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]+)\"").matcher(part);
			if (head > 0 && name.find() && name.start() < head)
				parts.put(name.group(1), part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
		}
		return parts;
	}

	public static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
