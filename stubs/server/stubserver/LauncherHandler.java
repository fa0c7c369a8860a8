/*
 * Stand-in for the platform's content hosts that the game launcher reads. Paths:
 *   GET android/GameLauncher.html  (cdn.example) -> the launcher page: it fetches the game list and
 *                                  hands it to the app's FenvimexJS.loadGameList
 *   GET android/GameList.xml       (cdn.example) -> the platform's games, each with its titles per
 *                                  language and its Android links, from the catalogue below
 *   GET promo_list.txt             (promo hosts) -> the promo that a run set: its URL, then
 *                                  "start=" and "end=" dates; 404 while none is set
 *   GET games.txt                  (cdn.platform.example) -> the promoted games: package -> its
 *                                  promo page, as a JSON object
 *   GET promo/<package>            (cdn.platform.example) -> that game's promo page
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LauncherHandler implements HttpHandler {
	private static final String PAGE = "<!DOCTYPE html>\n<html><head><title>Games</title></head>\n"
			+ "<body style=\"background:#20603a;color:#fff\">\n<h1>More games</h1>\n<ul id=\"games\"></ul>\n<script>\n"
			+ "function removeGameData(which) { document.getElementById('games').innerHTML = ''; }\n"
			+ "function addGameData(app, download, title, image, description, tag, installed) {\n"
			+ "  var li = document.createElement('li'); li.textContent = title;\n"
			+ "  li.onclick = function() { installed ? FenvimexJS.openGame(app) : FenvimexJS.installGame(download); };\n"
			+ "  document.getElementById('games').appendChild(li);\n}\n"
			+ "var x = new XMLHttpRequest(); x.open('GET', 'GameList.xml');\n"
			+ "x.onload = function() { FenvimexJS.loadGameList(x.responseText); }; x.send();\n"
			+ "</script>\n<button onclick=\"FenvimexJS.terminate()\">Close</button>\n</body></html>\n";

	/** The platform's games: package, then title per language as "lang=title" pairs. */
	private static final String[][] CATALOGUE = {
			{ "com.fenvimex.dragonrun", "en=Dragon Run", "ko=드래곤 런" },
			{ "com.fenvimex.monsterslayer", "en=Monster Slayer", "ko=몬스터 슬레이어" },
			{ "com.fenvimex.fishing", "en=Monster Fishing" } };

	private volatile String promo;

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/android/GameLauncher.html")) {
			OutsideServer.reply(exchange, 200, "text/html", PAGE);
		} else if (path.equals("/android/GameList.xml")) {
			OutsideServer.reply(exchange, 200, "text/xml", gameList());
		} else if (path.equals("/games.txt")) {
			StringBuilder games = new StringBuilder("{");
			for (String[] game : CATALOGUE)
				games.append(games.length() > 1 ? "," : "").append('"').append(game[0]).append("\":\"http://cdn.platform.example/promo/").append(game[0]).append('"');
			OutsideServer.reply(exchange, 200, "application/json", games.append("}").toString());
		} else if (path.startsWith("/promo/")) {
			String pkg = path.substring(7);
			OutsideServer.reply(exchange, 200, "text/html", "<a href=\"market://details?id=" + pkg + "\">Get " + pkg + "</a>");
		} else if (path.equals("/promo_list.txt") && promo != null) {
			OutsideServer.reply(exchange, 200, "text/plain", promo);
		} else {
			OutsideServer.reply(exchange, 404, "text/plain", "nothing at " + path);
		}
	}

	private static String gameList() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<GameList>\n");
		for (String[] game : CATALOGUE) {
			xml.append("<Game><GameDescription>");
			for (int i = 1; i < game.length; i++) {
				String[] lang = game[i].split("=", 2);
				xml.append("<Lang name=\"").append(lang[0]).append("\"><Title>").append(lang[1]).append("</Title><Image>")
						.append("https://cdn.example/android/").append(game[0]).append(".png</Image><Description>")
						.append(lang[1]).append(" (").append(lang[0]).append(")</Description><TitleTag>")
						.append(i == 1 ? "NEW" : "").append("</TitleTag></Lang>");
			}
			xml.append("</GameDescription><GameLinks><Device name=\"Android\"><Url>").append(game[0])
					.append("</Url><DownloadUrl>market://details?id=").append(game[0]).append("</DownloadUrl></Device></GameLinks></Game>\n");
		}
		return xml.append("</GameList>\n").toString();
	}

	/** Sets the promo that promo_list.txt offers, shown between the two dates; null takes it away. */
	public void setPromo(String url, Date start, Date end) {
		SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.US);
		promo = url == null ? null : url + "\nstart=" + format.format(start) + "\nend=" + format.format(end) + "\n";
	}
}
