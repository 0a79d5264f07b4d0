/*
 * Holds the payment outcome decoded from capture and status responses. It extends AbstractResult
 * with the service id, the authorized and tip amounts, the card company name, the masked card
 * number and the authorization code. Jackson fills the inherited fields and its own fields by JSON
 * name and ignores unknown properties. The public setters also allow code to build or adjust a
 * result outside deserialization.
 */
package si.quasara.android.commons.adyen.dto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

@JsonAutoDetect(
        fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE
)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentResult extends AbstractResult {

    @JsonProperty("serviceId") private String serviceId;
    /**
     * Amounts are read into BigDecimal without rounding. Absent values stay null, so arithmetic
     * such as authorizedAmount.add(tipAmount) needs a null check first.
     */
    @JsonProperty("authorizedAmount") private BigDecimal authorizedAmount;
    @JsonProperty("tipAmount") private BigDecimal tipAmount;
    @JsonProperty("cardCompanyName") private String cardCompanyName;
    /**
     * Stored exactly as received; no masking happens in this class.
     */
    @JsonProperty("maskedCardNumber") private String maskedCardNumber;
    @JsonProperty("authorizationCode") private String authorizationCode;

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public BigDecimal getAuthorizedAmount() {
        return authorizedAmount;
    }

    public void setAuthorizedAmount(BigDecimal authorizedAmount) {
        this.authorizedAmount = authorizedAmount;
    }

    public BigDecimal getTipAmount() {
        return tipAmount;
    }

    public void setTipAmount(BigDecimal tipAmount) {
        this.tipAmount = tipAmount;
    }

    public String getCardCompanyName() {
        return cardCompanyName;
    }

    public void setCardCompanyName(String cardCompanyName) {
        this.cardCompanyName = cardCompanyName;
    }

    public String getMaskedCardNumber() {
        return maskedCardNumber;
    }

    public void setMaskedCardNumber(String maskedCardNumber) {
        this.maskedCardNumber = maskedCardNumber;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

}
