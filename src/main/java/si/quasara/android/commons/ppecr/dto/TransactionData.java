/*
 * One transaction as returned by the status endpoint. Jackson fills the private fields directly,
 * and callers can only read them through the getters.
 */
package si.quasara.android.commons.ppecr.dto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Field visibility ANY with getters and setters NONE makes Jackson bind JSON straight to fields,
 * so no setters are needed. ignoreUnknown drops extra JSON properties, but an unrecognised status
 * string still fails deserialisation under Jackson's default enum handling.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TransactionData {

    @JsonProperty("status")
    private TransactionStatus status;
    /**
     * BigDecimal keeps the amount's decimal digits exact; for example, 12.30 keeps its scale
     * instead of becoming a binary floating-point approximation.
     */
    @JsonProperty("authorisedAmount")
    private BigDecimal authorisedAmount;
    @JsonProperty("tipAmount")
    private BigDecimal tipAmount;
    @JsonProperty("pspReference")
    private String pspReference;
    @JsonProperty("tenderReference")
    private String tenderReference;
    @JsonProperty("documentNumber")
    private String documentNumber;
    @JsonProperty("cardType")
    private String cardType;
    @JsonProperty("timestamp")
    private Date timestamp;

    public TransactionStatus getStatus() {
        return status;
    }

    public BigDecimal getAuthorisedAmount() {
        return authorisedAmount;
    }

    public BigDecimal getTipAmount() {
        return tipAmount;
    }

    public String getPspReference() {
        return pspReference;
    }

    public String getTenderReference() {
        return tenderReference;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getCardType() {
        return cardType;
    }
}
