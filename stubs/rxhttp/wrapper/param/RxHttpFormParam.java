// Replacement for RxHttp (not served): a POST whose fields are sent form-encoded.
package rxhttp.wrapper.param;

import okhttp3.FormBody;
import okhttp3.Request;

public class RxHttpFormParam extends RxHttp {
    private final FormBody.Builder form = new FormBody.Builder();

    RxHttpFormParam(String url) {
        super(url);
    }

    public RxHttpFormParam add(String key, Object value) {
        form.add(key, String.valueOf(value));
        return this;
    }

    @Override
    protected Request buildRequest(String fullUrl) {
        return new Request.Builder().url(fullUrl).post(form.build()).build();
    }
}
