/*
 * Declares the Retrofit HTTP endpoints of a terminal facade service: payment capture, status
 * lookup, cancellation, refunds, card acquisition, receipt printing and fetching a service id.
 * Retrofit builds the implementation (see TerminalFacadeApiClientFactory), so each method returns
 * a Call that sends nothing until it is executed or enqueued. All endpoints except getNewServiceId
 * identify the caller with terminal-id, cash-register-id and app-name headers. Capture, status and
 * cancel share the serviceId path variable, so one value ties those three calls to the same
 * payment.
 */
package si.quasara.android.commons.adyen;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;

import si.quasara.android.commons.adyen.dto.CardAcquisitionResult;
import si.quasara.android.commons.adyen.dto.Payment;
import si.quasara.android.commons.adyen.dto.PaymentResult;
import si.quasara.android.commons.adyen.dto.Refund;
import si.quasara.android.commons.adyen.dto.RefundResult;
import si.quasara.android.commons.adyen.dto.ServiceId;

public interface TerminalFacadeApi {

    /**
     * Sends the same three caller headers as the capture call, and fills the {serviceId} path
     * segment from the serviceId argument.
     */
    @GET("/rest/terminal/payment/status/{serviceId}")
    Call<PaymentResult> checkPaymentStatus(
            @Header("terminal-id") String terminalId,
            @Header("cash-register-id") String cashRegisterId,
            @Header("app-name") String appName,
            @Path("serviceId") String serviceId
    );

    @GET("/rest/terminal/card/acquisition")
    Call<CardAcquisitionResult> cardAcquisition(
            @Header("terminal-id") String terminalId,
            @Header("cash-register-id") String cashRegisterId,
            @Header("app-name") String appName
    );

    /**
     * Takes no headers or parameters, unlike every other call in this interface.
     */
    @GET("/rest/terminal/serviceId")
    Call<ServiceId> getNewServiceId();

    @POST("/rest/terminal/payment/capture/{serviceId}")
    Call<PaymentResult> processPayment(
            @Header("terminal-id") String terminalId,
            @Header("cash-register-id") String cashRegisterId,
            @Header("app-name") String appName,
            @Path("serviceId") String serviceId,
            @Body Payment paymentRequest
    );

    /**
     * Uses PATCH and declares Call<Void>, so there is no body to read, and success can only be
     * judged from the HTTP status of the Response.
     */
    @PATCH("/rest/terminal/payment/cancel/{serviceId}")
    Call<Void> cancelInProgressPayment(
            @Header("terminal-id") String terminalId,
            @Header("cash-register-id") String cashRegisterId,
            @Header("app-name") String appName,
            @Path("serviceId") String serviceId
    );

    /**
     * Has no service id in the path; the Refund body names the original transaction by its
     * terminal transaction id and date.
     */
    @POST("/rest/terminal/payment/refund")
    Call<RefundResult> processRefund(
            @Header("terminal-id") String terminalId,
            @Header("cash-register-id") String cashRegisterId,
            @Header("app-name") String appName,
            @Body Refund refundRequest
    );


    /**
     * Sends the byte array as the request body and expects no response body back.
     */
    @POST("/rest/terminal/print")
    Call<Void> printOnTerminalPrinter(
            @Header("terminal-id") String terminalId,
            @Header("cash-register-id") String cashRegisterId,
            @Header("app-name") String appName,
            @Body byte[] requestBody
    );

}
