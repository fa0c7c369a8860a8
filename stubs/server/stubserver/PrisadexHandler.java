/*
 * Stand-in for the Prisadex ad server (a.medialytics.com). Paths:
 *   GET ad?appID=..&AR=<width>x<height>&udid=..  -> the application's ads that fit the screen, as a
 *       TBinaryProtocol MMSlotZeroResponse (prisadex.thrift beside the generated classes); an empty
 *       body when the application has none
 *   GET creative/<adId>.png                      -> the ad's creative, a plain image of its size
 * Taps go to click?ad=..&udid=.. on this host.
 */
package stubserver;

import com.prisadex.thrift.MMAdDownload;
import com.prisadex.thrift.MMSlotZeroResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.thrift.TSerializer;
import org.apache.thrift.protocol.TBinaryProtocol;

public class PrisadexHandler implements HttpHandler {
	/** Application -> its ads: id, width, height, keywords. */
	private static final Map<String, String[][]> INVENTORY = Map.of("ms-prisadex-app", new String[][] {
			{ "ms-casino-320", "320", "50", "casino" }, { "ms-dragon-320", "320", "50", "dragon,rpg" }, { "ms-tablet-728", "728", "90", "dragon" } });

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = OutsideServer.params(exchange);
		byte[] body;
		String type;
		if (path.equals("/ad")) {
			int screenWidth = Integer.parseInt(params.getOrDefault("AR", "0x0").split("x")[0]);
			List<MMAdDownload> ads = new ArrayList<MMAdDownload>();
			for (String[] ad : INVENTORY.getOrDefault(params.get("appID"), new String[0][]))
				if (Integer.parseInt(ad[1]) <= screenWidth)
					ads.add(new MMAdDownload(ad[0], "http://a.medialytics.com/creative/" + ad[0] + ".png",
							"http://a.medialytics.com/click?ad=" + ad[0] + "&udid=" + params.get("udid"), Integer.parseInt(ad[1]),
							Integer.parseInt(ad[2]), List.of(ad[3].split(","))));
			try {
				body = ads.isEmpty() ? new byte[0] : new TSerializer(new TBinaryProtocol.Factory()).serialize(new MMSlotZeroResponse(ads));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			type = "application/x-thrift";
		} else if (path.startsWith("/creative/") && path.endsWith(".png")) {
			String id = path.substring(10, path.length() - 4);
			String[] size = { "1", "1" };
			for (String[][] ads : INVENTORY.values())
				for (String[] ad : ads)
					if (ad[0].equals(id))
						size = new String[] { ad[1], ad[2] };
			BufferedImage image = new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]), BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < image.getWidth(); x++)
				for (int y = 0; y < image.getHeight(); y++)
					image.setRGB(x, y, 0x2e7d32);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			body = png.toByteArray();
			type = "image/png";
		} else {
			OutsideServer.reply(exchange, 404, "text/plain", "nothing at " + path);
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			exchange.getResponseBody().write(body);
		exchange.close();
	}
}
