/*
 * Builds OkHttp requests for each HTTP shape the screens need and sends them through one shared
 * client. Every public method only prepares a Request.Builder, with a query string, form, JSON or
 * multipart body, and passes it to send. send adds the auth header when asked, may show a blocking
 * progress dialog, enqueues the call and posts the outcome to the main thread through deliver. The
 * getters read the logged-in user's stored ids so that callers can fill in request parameters.
 */
package com.oblaro.academiaanantu.FastNetworking;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.oblaro.academiaanantu.Manager.SharedPrefrenceManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The app's HTTP calls. Each request carries the stored "Authorization: <tokenType> <accessToken>"
 * header unless its name says WithoutHeader, and its Response is called on the main thread with
 * success (a 2xx reply), a message, and the reply body (the error body on failure, null when no
 * reply came).
 */
public class NetworkCalls {

    public interface Response {
        void requestResult(Boolean isSuccess, String message, String response);
    }

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * One client for all instances, built by the first constructor call, so every request shares
     * its connection pool and timeouts.
     */
    private static OkHttpClient client;
    private final SharedPrefrenceManager sharedPrefrenceManager;

    public NetworkCalls(Context context) {
        sharedPrefrenceManager = new SharedPrefrenceManager(context);
        // Later instances only create a new preference manager; connect, read and write all use
        // APIUtils.SESSION_TIME_OUT, read as milliseconds.
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(APIUtils.SESSION_TIME_OUT, TimeUnit.MILLISECONDS)
                    .readTimeout(APIUtils.SESSION_TIME_OUT, TimeUnit.MILLISECONDS)
                    .writeTimeout(APIUtils.SESSION_TIME_OUT, TimeUnit.MILLISECONDS)
                    .build();
        }
    }

    /**
     * Each getter reads the preference at call time, so it gives whatever was stored last rather
     * than the value when this object was built.
     */
    public int getStudentId() { return sharedPrefrenceManager.getUserIDFromKey(); }
    public int getAcademyLocationId() { return sharedPrefrenceManager.getAcademyLocationIDFromKey(); }
    public int getAdmissionId() { return sharedPrefrenceManager.getAdmissionIDFromKey(); }
    public String getAdmissionIds() { return sharedPrefrenceManager.getAdmissionIDsFromKey(); }
    public int getParentUserId() { return sharedPrefrenceManager.getParentUserIDFromKey(); }
    public int getProgramId() { return sharedPrefrenceManager.getProgramIDFromKey(); }
    public int getBatchId() { return sharedPrefrenceManager.getBatchIDFromKey(); }
    public int getPeriodId() { return sharedPrefrenceManager.getPeriodIDFromKey(); }
    public int getPortalId() { return sharedPrefrenceManager.getPortalIDFromKey(); }
    public int getPersonId() { return sharedPrefrenceManager.getPersonIDFromKey(); }
    public int getProgramBatchSeatTypeId() { return sharedPrefrenceManager.getProgramBatchSeatTypeIdFromKey(); }
    public long getFirebaseID() { return sharedPrefrenceManager.getFirebaseIDFromKey(); }

    /**
     * Params go into the query string; with a null map the url is sent unchanged.
     */
    public void getResponseWithGetMethod(Context context, String url, boolean showProgress, Map<String, String> params, Response response) {
        send(context, new Request.Builder().url(withQuery(url, params)), true, showProgress, response);
    }

    public void getResponseWithGetMethod2(Context context, String url, boolean showProgress, Map<String, String> params, Response response) {
        getResponseWithGetMethod(context, url, showProgress, params, response);
    }

    public void getResponseWithGetMethodWithoutHeader(Context context, String url, boolean showProgress, Map<String, String> params, Response response) {
        send(context, new Request.Builder().url(withQuery(url, params)), false, showProgress, response);
    }

    public void getResponseWithPostMethodWithoutHeader(Context context, String url, boolean showProgress, Map<String, String> params, Response response) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                form.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // A null params map sends an empty form.
        send(context, new Request.Builder().url(url).post(form.build()), false, showProgress, response);
    }

    public void getResponseWithPostJSONObjectMethod(Context context, String url, boolean showProgress, JSONObject body, Response response) {
        // The object is serialised with toString into compact JSON text; body must not be null.
        send(context, new Request.Builder().url(url).post(RequestBody.create(body.toString(), JSON)), true, showProgress, response);
    }

    public void getResponseWithPostJSONObjectMethod2(Context context, String url, boolean showProgress, JSONObject body, Response response) {
        getResponseWithPostJSONObjectMethod(context, url, showProgress, body, response);
    }

    public void getResponseWithPostJSONArrayMethod(Context context, String url, boolean showProgress, JSONArray body, Response response) {
        send(context, new Request.Builder().url(url).post(RequestBody.create(body.toString(), JSON)), true, showProgress, response);
    }

    public void getResponseWithPutMethod(Context context, String url, boolean showProgress, Map<String, String> params, Response response) {
        // OkHttp refuses a PUT with no body, so an empty body with no content type is sent, and
        // the params travel in the query string.
        send(context, new Request.Builder().url(withQuery(url, params)).put(RequestBody.create(new byte[0], null)), true, showProgress, response);
    }

    public void getResponseWithPutJSONObjectMethod(Context context, String url, boolean showProgress, JSONObject body, Response response) {
        send(context, new Request.Builder().url(url).put(RequestBody.create(body.toString(), JSON)), true, showProgress, response);
    }

    /** Strings become form fields and files become file parts. */
    public void getResponseWithMultiPartMethod(Context context, String url, boolean showProgress, Map<String, String> params, Map<String, ?> files, Response response) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                body.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        if (files != null) {
            for (Map.Entry<String, ?> entry : files.entrySet()) {
                // A File becomes a file part named after the file and sent as raw bytes; any other
                // non-null value is sent as its toString text, and a null value is skipped.
                if (entry.getValue() instanceof File) {
                    File file = (File) entry.getValue();
                    // OkHttp reads the file when it writes the request, not here, so the file must
                    // still exist when the call runs.
                    body.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(file, MediaType.parse("application/octet-stream")));
                } else if (entry.getValue() != null) {
                    body.addFormDataPart(entry.getKey(), entry.getValue().toString());
                }
            }
        }
        send(context, new Request.Builder().url(url).post(body.build()), true, showProgress, response);
    }

    /**
     * addQueryParameter percent-encodes keys and values; HttpUrl.get throws
     * IllegalArgumentException for a url that is not http or https.
     */
    private static HttpUrl withQuery(String url, Map<String, String> params) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }

    /**
     * Adds the header, opens the dialog and enqueues; every path posts exactly one deliver, so the
     * Response is called once, on the main thread, after the dialog is dismissed.
     */
    private void send(Context context, Request.Builder request, boolean withHeader, boolean showProgress, final Response response) {
        if (withHeader) {
            // The token type and access token are read when each call is sent and joined by one
            // space, e.g. type T and token X give "T X".
            request.header("Authorization", sharedPrefrenceManager.getTokenTypeFromKey() + " " + sharedPrefrenceManager.getAccessTokenFromKey());
        }
        // A dialog needs an activity window, so with any other context or a finishing activity no
        // dialog appears; the dialog is indeterminate and the user cannot cancel it.
        final ProgressDialog progress = showProgress && context instanceof Activity && !((Activity) context).isFinishing()
                ? ProgressDialog.show(context, null, null, true, false) : null;
        // OkHttp calls back on its own threads, so results are posted to the main looper before
        // they touch the dialog or the caller's views.
        final Handler main = new Handler(Looper.getMainLooper());
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure, timeout or cancellation gives false, the exception's message
                // (the text "null" when it has none) and a null body.
                main.post(() -> deliver(progress, response, false, String.valueOf(e.getMessage()), null));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response reply) throws IOException {
                final String body;
                try {
                    // string() reads the whole body into memory here, on the background thread; a
                    // break mid-body lands in the catch below.
                    body = reply.body() != null ? reply.body().string() : null;
                } catch (IOException e) {
                    // Closing releases the connection; the failure is then reported the same way
                    // as in onFailure.
                    reply.close();
                    main.post(() -> deliver(progress, response, false, String.valueOf(e.getMessage()), null));
                    return;
                }
                // isSuccessful is true only for codes 200 to 299; anything else, e.g. 401, is
                // delivered as false with its body.
                final boolean ok = reply.isSuccessful();
                final String message = reply.message();
                // Status and message are copied out first, because the reply is closed before the
                // posted task runs.
                reply.close();
                main.post(() -> deliver(progress, response, ok, message, body));
            }
        });
    }

    /**
     * Only a dialog that is still showing is dismissed, so one already closed with its activity is
     * left alone.
     */
    private static void deliver(ProgressDialog progress, Response response, boolean ok, String message, String body) {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        response.requestResult(ok, message, body);
    }
}
