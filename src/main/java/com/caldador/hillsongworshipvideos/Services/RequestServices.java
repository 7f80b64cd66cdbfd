/*
 * Builds a GET url from a base url and optional key-value pairs, sends it as a Volley string
 * request and hands the body or an error text to a RequestCallBack. The parameters and url are
 * fixed at construction, and each sendGetRequest call builds and queues a fresh request. The
 * callback runs only when Volley delivers an answer or an error.
 */
package com.caldador.hillsongworshipvideos.Services;

import android.net.Uri;
import android.util.Pair;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.caldador.hillsongworshipvideos.MySingleton;

import java.util.ArrayList;

/**
 * Sends one GET request through MySingleton's queue; MySingleton.getInstance(Context) must have
 * run before (MainActivity does it).
 */
public class RequestServices {
    private ArrayList<Pair<String, String>> params;
    private String url;

    public RequestServices(ArrayList<Pair<String, String>> params, String url) {
        this.params = params;
        this.url = url;
    }

    /**
     * The params, if any, are added to the url as encoded query parameters.
     */
    public void sendGetRequest(final RequestCallBack callBack) {
        // Without params the base url is sent as given. With params, appendQueryParameter encodes
        // each key and value, and a repeated key is appended again rather than replaced.
        String requestUrl = url;
        if (params != null && !params.isEmpty()) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Pair<String, String> param : params) {
                builder.appendQueryParameter(param.first, param.second);
            }
            requestUrl = builder.build().toString();
        }
        StringRequest request = new StringRequest(Request.Method.GET, requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callBack.successCallback(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // VolleyError's message can be null, so its toString is the fallback and
                // failedCallback always gets some text.
                callBack.failedCallback(error.getMessage() != null ? error.getMessage() : error.toString());
            }
        });
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
