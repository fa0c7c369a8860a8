/*
 * Stand-in for the VDO ad server (serve.adserver.example, serve.adnetwork.example) and its close
 * button image (cdn.example/assets/). Its publishers (API keys) are below; any other key gets
 * no ads. Paths:
 *   GET adserver/appResolver.php, adserver/iphone.php  ak, di, ... -> the playlist, a plist:
 *       chsettings (time outs, skip delay, title, ...) and the pre-app, in-app and banner
 *       tracker dicts (apl, cui, ato: tracker URLs with [vdo_du], [vdo_ts] and [vdo_sign])
 *   GET adserver/html5/adFetch/  ak, at (preapp, inapp, banner), size (banners: 320x48, 320x75;
 *       no rectangles), loc -> one ad as a JSON object: "AdData" (its HTML), "vdoTitle", "skipas",
 *       "vdoTransparentView"; {} when the key, type or size has none
 *   GET adserver/track.php     -> kept (getTrackers), answered with a redirect to track.php?ok=1
 *   GET assets/closeButton.png -> a plain square image
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.json.JSONObject;

public class AdServerHandler implements HttpHandler {
	/** API key -> seconds its ads take to be served (the slow publisher's exceed a pre-app's time out). */
	private static final Map<String, Integer> PUBLISHERS = Map.of("vdo-demo-key", 1, "vdo-slow-key", 8);
	private static final List<String> SIZES = List.of("320x48", "320x75");

	private final List<String> trackers = new CopyOnWriteArrayList<String>();

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = OutsideServer.params(exchange);
		if (path.equals("/assets/closeButton.png")) {
			BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 32; x++)
				for (int y = 0; y < 32; y++)
					image.setRGB(x, y, Color.DARK_GRAY.getRGB());
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		} else if (path.equals("/adserver/appResolver.php") || path.equals("/adserver/iphone.php")) {
			OutsideServer.reply(exchange, 200, "text/xml", playlist(String.valueOf(params.get("ak")), String.valueOf(params.get("di"))));
		} else if (path.startsWith("/adserver/html5/adFetch")) {
			Integer delay = PUBLISHERS.get(params.get("ak"));
			String type = String.valueOf(params.get("at"));
			JSONObject ad = new JSONObject();
			try {
				if (delay != null && type.matches("preapp|inapp|banner") && (!type.equals("banner") || SIZES.contains(params.get("size")))) {
					Thread.sleep(delay * 1000L);
					String size = type.equals("banner") ? params.get("size") : "fullscreen";
					ad.put("AdData", "<html><body style=\"margin:0;background:#c8102e;color:#fff\"><a href=\"http://serve.adserver.example/adserver/click.php?ak="
							+ params.get("ak") + "&at=" + type + "\">Monster Slayer II - " + type + " " + size + "</a></body></html>")
							.put("vdoTitle", "Sponsored").put("skipas", type.equals("banner") ? "0" : "1").put("vdoTransparentView", "false");
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			OutsideServer.reply(exchange, 200, "application/json", ad.toString());
		} else if (path.equals("/adserver/track.php")) {
			if (!"1".equals(params.get("ok"))) {
				trackers.add(exchange.getRequestURI().getRawQuery());
				exchange.getResponseHeaders().set("Location", "/adserver/track.php?ok=1");
				exchange.sendResponseHeaders(302, -1);
				exchange.close();
			} else {
				OutsideServer.reply(exchange, 200, "text/plain", "ok");
			}
		} else {
			OutsideServer.reply(exchange, 404, "text/plain", "nothing at " + path);
		}
	}

	/** The publisher's playlist: its channel settings and the trackers of each ad type. */
	private static String playlist(String key, String deviceId) {
		StringBuilder plist = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict>\n<key>chsettings</key><dict>"
				+ "<key>channelid</key><string>" + Math.abs(key.hashCode() % 10000) + "</string><key>preapptimeout</key><string>5</string>"
				+ "<key>vdoAdTO</key><string>3</string><key>skipas</key><integer>2</integer><key>vdoTitle</key><string>Advertisement</string>"
				+ "<key>vdoskLoc</key><string>0</string><key>vdoBarLoc</key><string>0</string><key>vdoAnim</key><string>0</string>"
				+ "<key>alpha</key><string>0.65</string><key>transTO</key><string>true</string>"
				+ "<key>cache_include_host_substring</key><array><string>serve.adserver.example</string></array>"
				+ "<key>cache_exclude_host_substring</key><array><string>cdn.example</string></array></dict>\n");
		for (String type : new String[] { "preapp", "inapp", "banner" }) {
			plist.append("<key>").append(type).append("tracker</key><dict>");
			for (String measure : new String[] { "apl", "cui", "ato" })
				plist.append("<key>").append(measure).append("</key><string>http://serve.adserver.example/adserver/track.php?ak=").append(key)
						.append("&amp;di=").append(deviceId).append("&amp;at=").append(type).append("&amp;me=").append(measure)
						.append("&amp;du=[vdo_du]&amp;ts=[vdo_ts]&amp;t=[vdo_sign]</string>");
			plist.append("</dict>\n");
		}
		return plist.append("</dict></plist>\n").toString();
	}

	/** The trackers fired so far: their queries. */
	public List<String> getTrackers() {
		return trackers;
	}
}
