/*
 * Retrofit interface for looking up one transaction's status by the merchant's own reference;
 * Jackson maps the JSON body to TransactionData.
 */
package si.quasara.android.commons.ppecr;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

import si.quasara.android.commons.ppecr.dto.TransactionData;

public interface PPEcrApi {

    /**
     * With encoded = true the reference goes into the path verbatim, so callers must
     * percent-encode characters such as '/' or spaces themselves.
     */
    @GET("transaction/status/merchantReference/{merchantReference}")
    Call<TransactionData> getStatusByMerchantReference(@Path(value = "merchantReference", encoded = true) String merchantReference);
}
