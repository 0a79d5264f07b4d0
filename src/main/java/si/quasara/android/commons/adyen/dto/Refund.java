/*
 * Defines the request body for processRefund, which names the original terminal transaction by its
 * id and date; both are set once in the constructor and serialized by field name.
 */
package si.quasara.android.commons.adyen.dto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

@JsonAutoDetect(
        fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Refund {

    /**
     * These fields match poiTransactionId and poiTransactionDate in AbstractResult, so a refund
     * can be built from the getters of an earlier result.
     */
    @JsonProperty("poiTransactionId") private String poiTransactionId;
    /**
     * With the default ObjectMapper from JacksonConverterFactory.create(), a Date is written as
     * epoch milliseconds.
     */
    @JsonProperty("poiTransactionDate") private Date poiTransactionDate;

    public Refund(String poiTransactionId, Date poiTransactionDate) {
        this.poiTransactionId = poiTransactionId;
        this.poiTransactionDate = poiTransactionDate;
    }

    public String getPoiTransactionId() {
        return poiTransactionId;
    }

    public Date getPoiTransactionDate() {
        return poiTransactionDate;
    }


}
