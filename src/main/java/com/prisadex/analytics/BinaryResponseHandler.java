package com.prisadex.analytics;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

/**
 * Gives a successful answer's body as bytes (none for an empty body); an error status is an
 * HttpResponseException.
 */
public class BinaryResponseHandler implements ResponseHandler<byte[]> {
    public byte[] handleResponse(HttpResponse response) throws IOException {
        StatusLine status = response.getStatusLine();
        HttpEntity entity = response.getEntity();
        // Every status from 300 up, redirects included, is an error.
        if (status.getStatusCode() >= 300) {
            // The body is consumed before throwing so the connection can be reused.
            EntityUtils.consume(entity);
            throw new HttpResponseException(status.getStatusCode(), status.getReasonPhrase());
        }
        return entity == null ? null : EntityUtils.toByteArray(entity);
    }
}
