/*
 * Sends a JSONObject serialized with toString and decodes the response into a JSONObject. The
 * response bytes are read with the charset from the response headers, or UTF-8 when the headers
 * name none. Cache metadata is also taken from the headers. An unsupported charset or malformed
 * JSON is returned as a ParseError instead of being thrown.
 */
package com.eltetix.x.common.net.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * volley版JSONObject Request
 */
public final class JsonObjectBodyRequest extends JsonBodyRequest<JSONObject> {

    public JsonObjectBodyRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A null jsonRequest gives a null body, so nothing is sent.
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener, errorListener);
    }

    public JsonObjectBodyRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, null, listener, errorListener);
    }

    /**
     * The byte argument is never read; this overload behaves exactly like the GET constructor
     * above.
     */
    public JsonObjectBodyRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, byte ignored) {
        this(url, listener, errorListener);
    }

    @Override
    protected final Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // For example, "Content-Type: text/plain; charset=ISO-8859-1" decodes with ISO-8859-1,
            // while a header with no charset decodes with utf-8.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
}
