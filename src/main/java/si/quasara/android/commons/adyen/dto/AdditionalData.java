/*
 * Holds selected payment metadata fields as text. It is filled either by Jackson from JSON (fields
 * by name, unknown properties ignored) or from a flat string map through getFromKeyValueMap. Only
 * getters are public, so callers cannot change an instance once it is built.
 */
package si.quasara.android.commons.adyen.dto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

@JsonAutoDetect(
        fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class AdditionalData {

    /**
     * The JSON key is the upper-case "AID", while the field is lower-case.
     */
    @JsonProperty("AID") private String aid;
    @JsonProperty("mid") private String mid;
    @JsonProperty("tid") private String tid;
    @JsonProperty("merchantReference") private String merchantReference;
    @JsonProperty("paymentMethod") private String paymentMethod;
    @JsonProperty("posAuthAmountCurrency") private String posAuthAmountCurrency;
    /**
     * The authorized amount is kept as a string here, unlike the BigDecimal amounts used in
     * Payment and PaymentResult.
     */
    @JsonProperty("posAuthAmountValue") private String posAuthAmountValue;

    public String getAid() {
        return aid;
    }

    public String getMid() {
        return mid;
    }

    public String getTid() {
        return tid;
    }

    public String getMerchantReference() {
        return merchantReference;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getPosAuthAmountCurrency() {
        return posAuthAmountCurrency;
    }

    public String getPosAuthAmountValue() {
        return posAuthAmountValue;
    }

    /**
     * Copies the known keys out of the map. Absent keys become null, extra keys are ignored, and a
     * null map throws NullPointerException.
     */
    public static AdditionalData getFromKeyValueMap(Map<String, String> additionalData) {
        AdditionalData data = new AdditionalData();
        data.aid = additionalData.get("AID");
        
        // Falls back to "authorisationMid" only when the "mid" key is absent. For example,
        // {"authorisationMid":"M1"} gives mid "M1", and {"mid":"M2","authorisationMid":"M1"} gives
        // "M2".
        if (additionalData.containsKey("mid"))
            data.mid = additionalData.get("mid");
        else
            data.mid=additionalData.get("authorisationMid");


        data.tid = additionalData.get("tid");
        data.merchantReference = additionalData.get("merchantReference");
        data.paymentMethod = additionalData.get("paymentMethod");
        data.posAuthAmountCurrency = additionalData.get("posAuthAmountCurrency");
        data.posAuthAmountValue = additionalData.get("posAuthAmountValue");

        return data;
    }
}
