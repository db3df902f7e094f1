// Stand-in for Fast Android Networking (com.androidnetworking): a GET request and a multipart upload,
// sent with OkHttp enqueue; the listener is called on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ANRequest {

    private final Request request;

    private ANRequest(Request request) {
        this.request = request;
    }

    /** 2xx: onResponse with the body; other status: onError with that status; no connection: onError with 0. */
    public void getAsString(final StringRequestListener listener) {
        send(new Result() {
            public void ok(String body) { listener.onResponse(body); }
            public void error(ANError error) { listener.onError(error); }
        });
    }

    /** As getAsString, with the body read as a JSON object (a body that is not one: onError with 0). */
    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        send(new Result() {
            public void ok(String body) {
                try {
                    listener.onResponse(new JSONObject(body));
                } catch (JSONException e) {
                    listener.onError(new ANError(0, e.getMessage(), e));
                }
            }
            public void error(ANError error) { listener.onError(error); }
        });
    }

    private interface Result {
        void ok(String body);
        void error(ANError error);
    }

    private void send(final Result result) {
        final Handler main = new Handler(Looper.getMainLooper());
        AndroidNetworking.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final ANError error = new ANError(0, e.getMessage(), e);
                main.post(() -> result.error(error));
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int code = response.code();
                final String body;
                try (Response reply = response) {
                    body = reply.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                if (response.isSuccessful()) {
                    main.post(() -> result.ok(body));
                } else {
                    // The body read above is dropped; the library's error keeps it as the error
                    // body.
                    final ANError error = new ANError(code, "HTTP " + code + " " + response.message(), null);
                    main.post(() -> result.error(error));
                }
            }
        });
    }

    public static class GetRequestBuilder {
        private final String url;

        public GetRequestBuilder(String url) {
            this.url = url;
        }

        /**
         * Ignored here; the library queues requests by this priority.
         */
        public GetRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(new Request.Builder().url(url).get().build());
        }
    }

    /** A multipart POST: string parts, file parts and headers. */
    public static class MultiPartBuilder {
        private final Request.Builder request;
        private final MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);

        public MultiPartBuilder(String url) {
            request = new Request.Builder().url(url);
        }

        public MultiPartBuilder addHeaders(String key, String value) {
            request.header(key, value);
            return this;
        }

        public MultiPartBuilder addMultipartParameter(String key, String value) {
            body.addFormDataPart(key, String.valueOf(value));
            return this;
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            // Always sent as application/octet-stream; the library guesses the type from the file
            // name.
            body.addFormDataPart(key, file.getName(), RequestBody.create(file, MediaType.parse("application/octet-stream")));
            return this;
        }

        /**
         * Ignored, as in the GET builder.
         */
        public MultiPartBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(request.post(body.build()).build());
        }
    }
}
