/*
 * Serves as the common base for results decoded from facade responses. Jackson fills the private
 * fields directly by their JSON names, ignores getters and setters, and drops unknown properties.
 * Beyond the plain fields, it offers checks that classify a FAILURE by matching text in the
 * additional response: busy terminal, terminal offline and terminal id mismatch. Only the mismatch
 * check guards against a missing additional response; getAdditionalData, isTerminalBusy and
 * isTerminalOffline dereference it directly and throw NullPointerException when it is absent.
 */
package si.quasara.android.commons.adyen.dto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

@JsonAutoDetect(
        fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE
)
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class AbstractResult {

    @JsonProperty("poiTransactionId") private String poiTransactionId;
    @JsonProperty("poiTransactionDate") private Date poiTransactionDate;
    @JsonProperty("status") private Status status;
    @JsonProperty("additionalResponse") private AdditionalResponse additionalResponse;
    @JsonProperty("errorCondition") private ErrorCondition errorCondition;

    public String getPoiTransactionId() {
        return poiTransactionId;
    }

    public void setPoiTransactionId(String poiTransactionId) {
        this.poiTransactionId = poiTransactionId;
    }

    public Date getPoiTransactionDate() {
        return poiTransactionDate;
    }

    public void setPoiTransactionDate(Date poiTransactionDate) {
        this.poiTransactionDate = poiTransactionDate;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public ErrorCondition getErrorCondition(){
        return errorCondition;
    }

    public void setErrorCondition(ErrorCondition errorCondition){
        this.errorCondition = errorCondition;
    }

    public AdditionalData getAdditionalData(){
        return additionalResponse.getAdditionalData();
    }

    /**
     * Matches by substring. For example, a message of "Error: PaymentRequest is in Progress" with
     * status FAILURE gives true, while the same message with status OK gives false.
     */
    public boolean isTerminalBusy(){
        final String message = additionalResponse.getMessage();
        return this.status == Status.FAILURE && message != null && message.contains("PaymentRequest is in Progress");
    }

    /**
     * Both values must match exactly: message "DECLINED" together with refusal reason "120 Failed
     * to go online". Any other reason text gives false.
     */
    public boolean isTerminalOffline(){
        final String message = additionalResponse.getMessage();
        final String refusalReason = additionalResponse.getRefusalReason();
        return this.status == Status.FAILURE && message != null && message.equals("DECLINED") && refusalReason != null && refusalReason.equals("120 Failed to go online");
    }


    /**
     * Any exception, including a missing additional response, yields false instead of propagating.
     */
    public boolean isTerminalIdMissMatch(){
        boolean answer = false;
        try {
            final String message = additionalResponse.getMessage();
            answer = this.status == Status.FAILURE && message != null && message.contains("MessageHeader.POIID: NotAllowed");
        } catch (Exception ex){}
        return answer;
    }

}
