package si.quasara.android.commons.adyen.dto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The terminal's extra answer: its message, the refusal reason of a declined transaction and the
 * card and merchant data. Any of them may be null.
 */
@JsonAutoDetect(
        fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class AdditionalResponse {

    @JsonProperty("message") private String message;
    @JsonProperty("refusalReason") private String refusalReason;
    @JsonProperty("additionalData") private AdditionalData additionalData;

    public String getMessage() {
        return message;
    }

    public String getRefusalReason() {
        return refusalReason;
    }

    public AdditionalData getAdditionalData() {
        return additionalData;
    }
}
