/*
 * Builds a new TerminalFacadeApi client on every call from the access data cached at that moment:
 * an OkHttp client with a Basic-auth interceptor and timeouts, wrapped by Retrofit with Jackson
 * JSON conversion. A client built earlier keeps the old URL and credentials after the access data
 * changes.
 */
package si.quasara.android.commons.adyen;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

import si.quasara.android.commons.BasicAuthInterceptor;

public class TerminalFacadeApiClientFactory {

    public static TerminalFacadeApi get(Context applicationContext){
        // If the access data was cleared with update(null), data is null and the calls below throw
        // NullPointerException.
        final TerminalFacadeApiAccessData data = TerminalFacadeApiAccessDataManager.getInstance(applicationContext).getData();
        // callTimeout bounds the whole call: 30 s to connect plus 180 s to read adds up to the 210
        // s overall limit.
        final OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(
                        new BasicAuthInterceptor(data.getUsername(), data.getPassword())
                )
                .callTimeout(210, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .build();
        // The endpoint paths start with "/", so Retrofit resolves them against the host and drops
        // any path that is part of the base URL.
        return new Retrofit.Builder()
                .baseUrl(data.getUrl())
                .client(httpClient)
                .addConverterFactory(
                        JacksonConverterFactory.create()
                )
                .build()
                .create(TerminalFacadeApi.class);
    }
}
