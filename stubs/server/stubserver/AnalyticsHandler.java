/*
 * Stand-in for the analytics upload server: POST of a JSON array of events, with the app's key in
 * the x-app-key header. It keeps every event it receives, in order, and answers how many it took.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AnalyticsHandler implements HttpHandler {
	private final List<String> events = new CopyOnWriteArrayList<String>();

	public void handle(HttpExchange exchange) throws IOException {
		String key = exchange.getRequestHeaders().getFirst("x-app-key");
		if (!"POST".equals(exchange.getRequestMethod()) || key == null) {
			OutsideServer.reply(exchange, 400, "text/plain", "POST events with x-app-key");
			return;
		}
		JSONArray batch;
		try {
			batch = new JSONArray(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			for (int i = 0; i < batch.length(); i++)
				events.add(batch.get(i).toString());
		} catch (JSONException e) {
			OutsideServer.reply(exchange, 400, "text/plain", e.getMessage());
			return;
		}
		OutsideServer.reply(exchange, 200, "application/json", "{\"received\":" + batch.length() + "}");
	}

	/** Every event received so far, as JSON text. */
	public List<String> getEvents() {
		return events;
	}
}
