/*
 * Sends one JSON-RPC 2.0 call as an HTTP POST with Basic authentication on a background thread and
 * reports the result to a ResponseInterface on the UI thread. execute must get the URL first and
 * the method name second. The optional params object is placed under "params". A 200 response with
 * a body goes to onSuccess as a string. Every other outcome goes to onError with a code that stays
 * unknown unless the exception text shows an unreachable host or a refused connection.
 */
package com.zendavik.linuxcontrolcenterbase.asynctasks;

import android.os.AsyncTask;
import android.util.Base64;

import com.zendavik.linuxcontrolcenterbase.interfaces.ResponseInterface;

import java.net.MalformedURLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpPostRequestAsyncTask extends AsyncTask<String, String, String> {

    JSONObject params;
    ResponseInterface callback;
    String user;
    String password;
    /**
     * Shared by all instances; each constructor increments it, so tasks created one after another
     * get ids 1, 2, 3 and so on within the process.
     */
    static int requestId = 0;
    /**
     * This task's own id, taken from requestId at construction.
     */
    int id;
    /**
     * Changed only in the general exception handler, so a non-200 status or a missing body is
     * reported as unknown.
     */
    int error = ResponseInterface.ERROR_UNKNOWN;

    public HttpPostRequestAsyncTask(String user, String password, JSONObject params, ResponseInterface callback) {
        super();
        this.user = user;
        this.password = password;
        this.callback = callback;
        this.params = params;

        requestId++;
        id = requestId;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            // With fewer than two arguments the index exception lands in the general catch and is
            // reported as an unknown error.
            String url = urls[0];
            String method = urls[1];

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpost = new HttpPost(url);

            JSONObject holder = new JSONObject();
            try {
                holder.put("method", method);
                holder.put("jsonrpc", "2.0");
                // The JSON-RPC id is this task's own id, so each request in a session carries a
                // distinct value.
                holder.put("id", id);
                if (params != null) {
                    holder.put("params", params);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            StringEntity se = new StringEntity(holder.toString(), "UTF-8");
            httpost.setEntity(se);
            httpost.setHeader("Accept", "application/json");
            httpost.setHeader("Content-type", "application/json");
            // The header value is "Basic " followed by the Base64 of user:password; NO_WRAP keeps
            // the encoded text on a single line, as a header value requires.
            String credentials = user + ":" + password;
            String base64EncodedCredentials = "Basic "
                    + Base64.encodeToString(credentials.getBytes(),
                    Base64.NO_WRAP);
            httpost.setHeader("Authorization", base64EncodedCredentials);

            HttpResponse response = httpclient.execute(httpost);

            // Any other status, or a 200 without an entity, falls through to return null and thus
            // to onError.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                if (entity != null) return EntityUtils.toString(entity);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            String message = e.getMessage();
            // Picks a specific code by looking for the errno name in the exception text; any other
            // message keeps ERROR_UNKNOWN.
            if(message != null && message.contains("EHOSTUNREACH")){
                error = ResponseInterface.ERROR_NOT_REACHABLE;
            }
            else if(message != null && message.contains("ECONNREFUSED")){
                error = ResponseInterface.ERROR_PORT_NOT_OPEN;
            }

            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        // null stands for every kind of failure, and error says which one was detected.
        if (response == null) {
            callback.onError(error);
        } else {
            callback.onSuccess(response);
        }
    }
}
