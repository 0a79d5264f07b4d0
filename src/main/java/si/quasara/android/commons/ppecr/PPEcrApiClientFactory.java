/*
 * Builds a PPEcrApi for one environment and merchant. An OkHttp client adds Basic authentication
 * and a merchant-id header to every request. Retrofit binds that client to the environment's base
 * URL and converts JSON with Jackson. Each get call builds a new client and Retrofit instance, so
 * callers that make repeated requests should keep the returned PPEcrApi rather than call get
 * again.
 */
package si.quasara.android.commons.ppecr;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

import si.quasara.android.commons.BasicAuthInterceptor;

public class PPEcrApiClientFactory {

    private static final String BASIC_USER = "ecr";
    private static final String BASIC_PASS = "BASIC_AUTH_PASSWORD_PLACEHOLDER";

    /**
     * An environment that HostnameProvider cannot map surfaces here as its RuntimeException,
     * before any client is used.
     */
    public static PPEcrApi get(final Environment environment, final String merchantId) {
        final OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(new BasicAuthInterceptor(BASIC_USER, BASIC_PASS))
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        okhttp3.Request original = chain.request();

                        // Request customization: add request headers
                        okhttp3.Request.Builder requestBuilder = original.newBuilder()
                                .header("merchant-id", merchantId);

                        okhttp3.Request request = requestBuilder.build();
                        return chain.proceed(request);
                    }
                })
                .build();

        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(HostnameProvider.getHostname(environment))
                .client(httpClient)
                .addConverterFactory(JacksonConverterFactory.create())
                .build();

        return retrofit.create(PPEcrApi.class);
    }
}
