package com.alnerix.ace;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends its params as the form body and hands the response, parsed as a JSONObject, to the
 * listener; a body that is not JSON goes to the error listener as a ParseError.
 */
public class CustomRequest extends Request<JSONObject> {

    /**
     * Volley form-encodes these as the body, e.g. device=Acme X1 becomes "device=Acme+X1&".
     */
    private final Map<String, String> params;
    private final Response.Listener<JSONObject> listener;

    public CustomRequest(int method, String url, Map<String, String> params,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response headers, so a response without them still
            // decodes.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            // Both a bad charset and a body that is not JSON end here, and the error listener gets
            // them.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // Runs only for a successful parse. A ParseError never reaches this listener.
        listener.onResponse(response);
    }
}
