package si.quasara.android.commons;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One POST of the body that a subclass builds, usually a multipart form, to a fixed URL.
 */
public abstract class HttpMultipartPostRequest {

    private final String url;

    public HttpMultipartPostRequest(String url) {
        this.url = url;
    }

    protected abstract RequestBody getRequestBody();

    /**
     * Throws IOException when the server cannot be reached and HttpRequestException when it
     * answers with a status other than 2xx.
     */
    public void send() throws IOException, HttpRequestException {
        Request request = new Request.Builder()
                .url(url)
                .post(getRequestBody())
                .build();
        Response response = new OkHttpClient().newCall(request).execute();
        try {
            if (!response.isSuccessful()) {
                throw new HttpRequestException("POST " + url + " answered " + response.code() + " " + response.message());
            }
        } finally {
            response.close();
        }
    }
}
