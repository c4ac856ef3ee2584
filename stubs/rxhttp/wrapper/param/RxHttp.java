// Replacement for RxHttp (not served): a form POST over OkHttp whose JSON answer is parsed with Gson.
package rxhttp.wrapper.param;

import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class RxHttp {
    private static String baseUrl = "";
    private static OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();
    private static final Gson GSON = new Gson();

    protected final String url;

    protected RxHttp(String url) {
        this.url = url;
    }

    /** Relative URLs given to the request methods are resolved against this address. */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static RxHttpFormParam postForm(String url) {
        return new RxHttpFormParam(url);
    }

    protected abstract Request buildRequest(String fullUrl);

    /** A cold Observable: each subscription sends the request on the IO scheduler. */
    public <T> Observable<T> asClass(Class<T> type) {
        return Observable.fromCallable(() -> {
            String full = url.startsWith("http") ? url : baseUrl + url;
            try (Response response = client.newCall(buildRequest(full)).execute()) {
                if (!response.isSuccessful()) {
                    throw new java.io.IOException("HTTP " + response.code() + " for " + full);
                }
                T value = GSON.fromJson(response.body().string(), type);
                if (value == null) throw new java.io.IOException("empty answer from " + full);
                return value;
            }
        }).subscribeOn(Schedulers.io());
    }
}
