package com.fenvimex.platform.data;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * The one HTTP client that the platform's requests share, so the platform server's cookies are
 * kept for every request.
 */
public final class HTTPManager {
	/**
	 * Made on first use and kept for the process, so cookies persist across requests but are held
	 * in memory only.
	 */
	private static DefaultHttpClient s_cClient;

	private HTTPManager() {
	}

	private static synchronized DefaultHttpClient GetClient() {
		if (s_cClient == null)
			s_cClient = new DefaultHttpClient();
		return s_cClient;
	}

	public static CookieStore GetCookieStore() {
		return GetClient().getCookieStore();
	}

	/**
	 * Posts the parameters as a form and returns the answer's body.
	 * @throws IOException when the server cannot be reached or does not answer 200.
	 */
	public static String Post(String szUrl, Map<String, String> pParams) throws IOException {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> param : pParams.entrySet())
			pairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
		HttpPost post = new HttpPost(szUrl);
		// Encoded as UTF-8 so that non-ASCII values reach the server intact.
		post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		DefaultHttpClient client = GetClient();
		// One request at a time: a DefaultHttpClient built this way has a single-connection
		// manager.
		synchronized (client) {
			HttpResponse response = client.execute(post);
			// The body is read before the status is tested, so the error message can carry it and
			// the connection is released either way.
			String szBody = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (response.getStatusLine().getStatusCode() != 200)
				throw new IOException(szUrl + " answered " + response.getStatusLine() + ": " + szBody);
			return szBody;
		}
	}
}
