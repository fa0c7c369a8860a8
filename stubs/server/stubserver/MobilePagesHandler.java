/*
 * Stand-in for the social network's mobile web servers: the application pages and PK pages
 * (3gapp.meltavex.com), the log-in, log-out and sign-up pages (mt.meltavex.com) and the payment
 * site (ipay.payment.example, ipay.test.payment.example, ipay.social.example). Each answers a
 * plain page named after its path, with the query it was asked; the pages' scripts call the app's
 * bridges (androidUtils, clientUtil), which under Robolectric a run calls as a page would. The
 * payment page of a token (index/<token>) links to its paid and failed addresses.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public class MobilePagesHandler implements HttpHandler {
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = String.valueOf(exchange.getRequestURI().getRawQuery());
		String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
		StringBuilder page = new StringBuilder("<!DOCTYPE html>\n<html><head><title>").append(path).append("</title></head><body>\n<h1>")
				.append(host).append(path).append("</h1>\n<p>").append(query.replace("<", "&lt;")).append("</p>\n");
		// The Pay link goes straight to paySuccess for the token; unlike the real payment site, no
		// payment is taken.
		if (path.startsWith("/index/"))
			page.append("<a href=\"http://ipay.social.example/paySuccess?token=").append(path.substring(7))
					.append("\">Pay</a> <a href=\"http://ipay.social.example/payErr\">Cancel</a>\n");
		OutsideServer.reply(exchange, 200, "text/html", page.append("</body></html>\n").toString());
	}
}
