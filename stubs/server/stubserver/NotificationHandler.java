/*
 * Stand-in for the platform's notification server (the notifications hosts). Paths:
 *   POST /register    regId, appId -> keeps the registration id for that app
 *   POST /unregister  regId -> forgets it
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Unlike the real notification server, this one only keeps and forgets registration ids; nothing
 * is ever pushed to a device.
 */
public class NotificationHandler implements HttpHandler {
	private final Map<String, String> devices = new ConcurrentHashMap<String, String>();

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = OutsideServer.params(exchange);
		String regId = params.get("regId");
		if (regId == null || regId.isEmpty()) {
			OutsideServer.reply(exchange, 400, "text/plain", "missing regId");
		} else if (path.equals("/register")) {
			devices.put(regId, String.valueOf(params.get("appId")));
			OutsideServer.reply(exchange, 200, "application/json", "{\"registered\":true}");
		} else if (path.equals("/unregister")) {
			boolean known = devices.remove(regId) != null;
			OutsideServer.reply(exchange, 200, "application/json", "{\"unregistered\":" + known + "}");
		} else {
			OutsideServer.reply(exchange, 404, "text/plain", "unknown path " + path);
		}
	}

	/** The registration ids that reach a device now, with their apps. */
	public Map<String, String> getDevices() {
		return devices;
	}
}
