/*
 * Stand-in for the ad mediation server (mediation.rentavik.example): for a publisher and zone,
 * the networks to try, in order, each with its parameters as strings.
 *   GET v1/networks?pub=..&zone=.. -> {"networks":[{"name":"ivdopia","params":{...}}, ...]}
 * Unknown publishers and zones have no networks.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

public class MediationHandler implements HttpHandler {
	private static final String VDO_BANNER = "{\"name\":\"ivdopia\",\"params\":{\"appKey\":\"vdo-demo-key\",\"adType\":\"banner\",\"bannerSize\":\"%s\",\"bannerLocation\":\"%s\"}}";
	private static final String PRISADEX = "{\"name\":\"prisadex\",\"params\":{\"appId\":\"%s\",\"slotName\":\"game-top\",\"width\":\"320\","
			+ "\"heigth\":\"50\",\"blockedKeywords\":\"casino\",\"slotKeywords\":\"rpg\"}}";
	/** Publisher/zone -> its networks. */
	private static final Map<String, String> ZONES = Map.of(
			"monsterslayer-pub/banner", String.format(VDO_BANNER, "300X250", "bottom") + "," + String.format(VDO_BANNER, "320X48", "top"),
			"monsterslayer-pub/prisadex", String.format(PRISADEX, "ms-prisadex-app") + "," + String.format(VDO_BANNER, "320X48", "top"),
			"monsterslayer-pub/prisadex-empty", String.format(PRISADEX, "ms-unsold-app") + "," + String.format(VDO_BANNER, "320X48", "top"),
			"monsterslayer-pub/interstitial", "{\"name\":\"ivdopia\",\"params\":{\"appKey\":\"vdo-demo-key\",\"adType\":\"inApp\",\"allowClientTargeting\":\"true\"}}");

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = OutsideServer.params(exchange);
		if (!exchange.getRequestURI().getPath().equals("/v1/networks")) {
			OutsideServer.reply(exchange, 404, "text/plain", "unknown path");
			return;
		}
		String networks = ZONES.getOrDefault(params.get("pub") + "/" + params.get("zone"), "");
		OutsideServer.reply(exchange, 200, "application/json", "{\"networks\":[" + networks + "]}");
	}
}
