/*
 * Runs the TerminalFacadeApi client against a local server that TerminalStandIn starts before each
 * test and stops after it. Each test first builds its client through api(), which saves the
 * server's URL and the credentials and only then obtains the client. Every call runs synchronously
 * with execute(), and the test checks either the decoded body or the HTTP status code. The
 * payment, status and cancel calls share one service id, fetched with getNewServiceId before any
 * of them.
 */
package si.quasara.android.commons.adyen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

import retrofit2.Response;
import si.quasara.android.commons.adyen.dto.CardAcquisitionResult;
import si.quasara.android.commons.adyen.dto.ErrorCondition;
import si.quasara.android.commons.adyen.dto.Payment;
import si.quasara.android.commons.adyen.dto.PaymentResult;
import si.quasara.android.commons.adyen.dto.Refund;
import si.quasara.android.commons.adyen.dto.RefundResult;
import si.quasara.android.commons.adyen.dto.Status;
import standin.terminal.TerminalStandIn;

/**
 * I6: the card terminal's facade REST API as a caller uses it, against the terminal stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TerminalFacadeApiTest {

    /**
     * The terminal, cash register and application ids go first in every payment, status, cancel,
     * refund and card call; only the mismatch test passes another terminal id.
     */
    private static final String TERMINAL = "V400m-1";
    private static final String CASH_REGISTER = "BL1";
    private static final String APP = "PosApplication";

    private final Application app = RuntimeEnvironment.getApplication();
    private int port;

    @Before
    public void startTerminal() throws Exception {
        // The server's port comes from the return value and is not fixed, and api() builds the URL
        // from it.
        port = TerminalStandIn.start(0);
    }

    @After
    public void stopTerminal() {
        // @After runs after every test, failed ones included, so the server is always stopped.
        TerminalStandIn.stop();
    }

    /**
     * The username is always TerminalStandIn.USERNAME, so any password but
     * TerminalStandIn.PASSWORD gives wrong credentials, as wrongPasswordIsRefused needs. The
     * access data is saved before the factory is asked, so the new URL is in place when the client
     * is obtained.
     */
    private TerminalFacadeApi api(String password) {
        TerminalFacadeApiAccessData access = new TerminalFacadeApiAccessData();
        access.setUrl("http://127.0.0.1:" + port + "/");
        access.setUsername(TerminalStandIn.USERNAME);
        access.setPassword(password);
        TerminalFacadeApiAccessDataManager.getInstance(app).update(access, app);
        return TerminalFacadeApiClientFactory.get(app);
    }

    /** I6: a payment under a new service id is authorised, looked up, past cancelling, and refunded once. */
    @Test
    public void paymentIsCapturedLookedUpAndRefunded() throws Exception {
        TerminalFacadeApi api = api(TerminalStandIn.PASSWORD);

        // Retrofit's body() is null on a non-2xx response, so a refused call here fails with a
        // NullPointerException and not with an assertion.
        String serviceId = api.getNewServiceId().execute().body().getServiceId();
        PaymentResult paid = api.processPayment(TERMINAL, CASH_REGISTER, APP, serviceId,
                new Payment(new BigDecimal("12.50"), "EUR", false, false, "PP1-BL1-7")).execute().body();

        assertEquals(Status.OK, paid.getStatus());
        assertEquals(serviceId, paid.getServiceId());
        assertEquals(new BigDecimal("12.50"), paid.getAuthorizedAmount());
        assertEquals("PP1-BL1-7", paid.getAdditionalData().getMerchantReference());
        assertEquals(TERMINAL, paid.getAdditionalData().getTid());

        PaymentResult status = api.checkPaymentStatus(TERMINAL, CASH_REGISTER, APP, serviceId).execute().body();
        // Looking up the same service id gives the same POI transaction id, so the status call
        // finds this payment.
        assertEquals(paid.getPoiTransactionId(), status.getPoiTransactionId());

        // The payment has finished, so cancelling it is answered with 409 and no result body,
        // which is why code() is checked.
        assertEquals(409, api.cancelInProgressPayment(TERMINAL, CASH_REGISTER, APP, serviceId).execute().code());

        // The refund names the payment only by the POI transaction id and date taken from the
        // payment's result.
        Refund refund = new Refund(paid.getPoiTransactionId(), paid.getPoiTransactionDate());
        RefundResult refunded = api.processRefund(TERMINAL, CASH_REGISTER, APP, refund).execute().body();
        assertEquals(Status.OK, refunded.getStatus());
        // Sending the same Refund a second time is refused, so a transaction can be refunded only
        // once.
        RefundResult again = api.processRefund(TERMINAL, CASH_REGISTER, APP, refund).execute().body();
        assertEquals(Status.FAILURE, again.getStatus());
        assertEquals(ErrorCondition.REFUSAL, again.getErrorCondition());
    }

    /** I6: a payment whose service id was cancelled first is not charged. */
    @Test
    public void cancelledPaymentIsNotCharged() throws Exception {
        TerminalFacadeApi api = api(TerminalStandIn.PASSWORD);
        String serviceId = api.getNewServiceId().execute().body().getServiceId();

        // The cancel comes before any payment on this id and still succeeds, so the later payment
        // under that id is the one refused.
        assertTrue(api.cancelInProgressPayment(TERMINAL, CASH_REGISTER, APP, serviceId).execute().isSuccessful());
        PaymentResult result = api.processPayment(TERMINAL, CASH_REGISTER, APP, serviceId,
                new Payment(new BigDecimal("3.50"), "EUR", false, false, "PP1-BL1-8")).execute().body();

        assertEquals(Status.FAILURE, result.getStatus());
        assertEquals(ErrorCondition.CANCEL, result.getErrorCondition());
    }

    /** I6: the card is read without a charge. */
    @Test
    public void cardIsAcquired() throws Exception {
        // Card acquisition needs no service id and no amount.
        CardAcquisitionResult card = api(TerminalStandIn.PASSWORD)
                .cardAcquisition(TERMINAL, CASH_REGISTER, APP).execute().body();

        assertEquals(Status.OK, card.getStatus());
        assertEquals("visa", card.getAdditionalData().getPaymentMethod());
    }

    /** I6: a call without the terminal's id is refused as a terminal mismatch. */
    @Test
    public void callWithoutTerminalIdIsATerminalMismatch() throws Exception {
        TerminalFacadeApi api = api(TerminalStandIn.PASSWORD);
        String serviceId = api.getNewServiceId().execute().body().getServiceId();

        // The terminal id is empty, and the result reports the mismatch through its flag, not
        // through an HTTP error.
        PaymentResult result = api.processPayment("", CASH_REGISTER, APP, serviceId,
                new Payment(new BigDecimal("3.50"), "EUR", false, false, "PP1-BL1-9")).execute().body();

        assertTrue(result.isTerminalIdMissMatch());
    }

    /** I6: wrong credentials are refused. */
    @Test
    public void wrongPasswordIsRefused() throws Exception {
        // Only the status code matters here, so the response type is left as a wildcard.
        Response<?> response = api("wrong").getNewServiceId().execute();

        assertEquals(401, response.code());
    }
}
