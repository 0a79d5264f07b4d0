/*
 * Defines the immutable request body for processPayment, which Jackson writes from its final
 * fields by their JSON names. The five-argument constructor leaves language null. isLanguageSet
 * treats null the same as an empty string, which lets callers tell whether a language was chosen.
 */
package si.quasara.android.commons.adyen.dto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

@JsonAutoDetect(
        fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Payment {

    @JsonProperty("currency") private final String currency;
    /**
     * BigDecimal keeps the amount exact instead of a binary floating-point approximation.
     */
    @JsonProperty("amount") private final BigDecimal amount;
    @JsonProperty("reference") private final String reference;
    @JsonProperty("slipPrintedByEcr") private final boolean slipPrintedByEcr;
    @JsonProperty("enableTipping") private final boolean enableTipping;
    @JsonProperty("language") private final String language;

    /**
     * The parameter order (amount before currency) differs from the field order, so check
     * positions when calling.
     */
    public Payment(BigDecimal amount, String currency, boolean enableTipping, boolean slipPrintedByEcr, String reference){
        this(amount, currency, enableTipping, slipPrintedByEcr, reference, null);
    }

    public Payment(BigDecimal amount, String currency, boolean enableTipping, boolean slipPrintedByEcr, String reference, String language){
        this.amount = amount;
        this.currency = currency;
        this.enableTipping = enableTipping;
        this.slipPrintedByEcr = slipPrintedByEcr;
        this.reference = reference;
        this.language = language;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public boolean isEnableTipping() {
        return enableTipping;
    }

    public boolean isSlipPrintedByEcr() {
        return slipPrintedByEcr;
    }

    public String getReference() {
        return reference;
    }

    /**
     * Returns false for both null and "", so check it before relying on getLanguage.
     */
    public boolean isLanguageSet(){
        return language != null && !language.isEmpty();
    }

    public String getLanguage(){
        return language;
    }

}
