/*
 * Turns a RequestBase into a signed form POST, and its JSON answer back into the request's typed
 * response, through one shared instance. request copies the request's parameters into a sorted
 * map, adds the fixed and per-call fields, signs the sorted pairs with the secret from
 * RMConnectCenter, posts them to API_BASE and hands the parsed JSON to the request's parse.
 * Failures from the network, the JSON or a server error answer leave as an RRException.
 */
package com.meltavex.mobile.rmsdk.oauthimpl.beanrequest;

import android.content.Context;

import com.meltavex.mobile.rmsdk.core.RMConnectCenter;
import com.meltavex.mobile.rmsdk.core.base.RequestBase;
import com.meltavex.mobile.rmsdk.core.base.UserInfo;
import com.meltavex.mobile.rmsdk.core.exception.RRException;
import com.meltavex.mobile.rmsdk.core.interfaces.BeanRequestInterface;
import com.meltavex.mobile.rmsdk.core.utils.EnvironmentUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Sends a request to the API base: its parameters with the method, the user's token, the
 * application's key, the client's info and a signature (MD5 of the sorted parameters and the
 * application's secret). An answer with {error_code, error_msg} is an RRException.
 */
public class BeanRequestImpl implements BeanRequestInterface {
    /** The API base: a setting whose default host the SDK's server answers on. */
    public static String API_BASE = "https://api.meltavex.com/restserver.do";

    private static BeanRequestImpl instance;
    private final Context context;

    private BeanRequestImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BeanRequestImpl getInstance(Context context) {
        if (instance == null) {
            instance = new BeanRequestImpl(context);
        }
        return instance;
    }

    public <T> T request(RequestBase<T> request) throws RRException {
        RMConnectCenter center = RMConnectCenter.getInstance(context);
        // A TreeMap keeps keys sorted, which both the signature and the body rely on; the fields
        // put below replace any request parameter of the same name.
        TreeMap<String, String> params = new TreeMap<String, String>(request.getParams());
        params.put("method", request.getMethod());
        params.put("v", "1.0");
        params.put("format", "JSON");
        params.put("call_id", String.valueOf(System.nanoTime()));
        params.put("api_key", String.valueOf(center.getApiKey()));
        params.put("client_info", EnvironmentUtil.getInstance(context).getClientInfo());
        UserInfo user = center.getUserInfo();
        // Without a sign-in the call goes out with no access_token.
        if (center.hasLogin()) {
            params.put("access_token", user.getAccessToken());
        }
        try {
            StringBuilder signed = new StringBuilder(), body = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                // The signed text joins key=value pairs with no separator, e.g. a=1 and b=x y give
                // a=1b=x y, before the secret is appended.
                signed.append(param.getKey()).append('=').append(param.getValue());
                // Each form-encoded pair ends with &, so sig, appended last, needs no separator of
                // its own: b=x y becomes b=x+y&.
                body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8")).append('&');
            }
            byte[] digest = MessageDigest.getInstance("MD5").digest((signed + String.valueOf(center.getSecret())).getBytes("UTF-8"));
            // BigInteger(1, digest) reads the 16 bytes as a positive number, and %032x pads it to
            // 32 hex digits, keeping leading zeros that a digest starting with 0x0a would
            // otherwise lose.
            body.append("sig=").append(String.format("%032x", new BigInteger(1, digest)));
            HttpURLConnection connection = (HttpURLConnection) new URL(API_BASE).openConnection();
            // setDoOutput(true) makes HttpURLConnection send a POST.
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Codes of 400 and above carry their body on the error stream, so an error answer can
            // still be read as JSON.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                answer.write(buffer, 0, n);
            }
            in.close();
            JSONObject json = new JSONObject(answer.toString("UTF-8"));
            if (json.has("error_code")) {
                throw new RRException(json.getInt("error_code"), json.optString("error_msg"));
            }
            return request.parse(json);
        } catch (RRException e) {
            throw e;
        } catch (Exception e) {
            throw new RRException(e.toString());
        }
    }
}
