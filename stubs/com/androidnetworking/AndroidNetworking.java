// Stand-in for the Fast Android Networking library (not served by a registry): the request
// builders that the app calls, handing the requests on to OkHttp and answering on the main thread.
package com.androidnetworking;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AndroidNetworking {
    private static final OkHttpClient client = new OkHttpClient();

    public static GetRequestBuilder get(String url) {
        return new GetRequestBuilder(url);
    }

    public static PostRequestBuilder post(String url) {
        return new PostRequestBuilder(url);
    }

    public static class GetRequestBuilder {
        private final HttpUrl.Builder url;

        GetRequestBuilder(String url) {
            this.url = HttpUrl.get(url).newBuilder();
        }

        public GetRequestBuilder addQueryParameter(Map<String, String> parameters) {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                url.addQueryParameter(entry.getKey(), entry.getValue());
            }
            return this;
        }

        /**
         * The priority is ignored in this stub, while the real library queues and runs requests by
         * it.
         */
        public GetRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(new Request.Builder().url(url.build()).build());
        }
    }

    public static class PostRequestBuilder {
        private final String url;
        private final FormBody.Builder body = new FormBody.Builder();
        private boolean noCache;

        PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addBodyParameter(Map<String, String> parameters) {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                body.add(entry.getKey(), entry.getValue());
            }
            return this;
        }

        public PostRequestBuilder doNotCacheResponse() {
            noCache = true;
            return this;
        }

        public ANRequest build() {
            Request.Builder request = new Request.Builder().url(url).post(body.build());
            if (noCache) {
                request.header("Cache-Control", "no-cache");
            }
            return new ANRequest(request.build());
        }
    }

    public static class ANRequest {
        private final Request request;

        ANRequest(Request request) {
            this.request = request;
        }

        public void getAsString(StringRequestListener listener) {
            Handler main = new Handler(Looper.getMainLooper());
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    main.post(() -> listener.onError(new ANError(e)));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Every status code reaches onResponse here with its body, including 4xx and
                    // 5xx. The real library reports error statuses through onError as an ANError.
                    String body = response.body().string();
                    main.post(() -> listener.onResponse(body));
                }
            });
        }
    }
}
