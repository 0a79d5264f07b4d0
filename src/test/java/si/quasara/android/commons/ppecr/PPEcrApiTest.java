package si.quasara.android.commons.ppecr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

import si.quasara.android.commons.adyen.TerminalFacadeApi;
import si.quasara.android.commons.adyen.TerminalFacadeApiAccessData;
import si.quasara.android.commons.adyen.TerminalFacadeApiAccessDataManager;
import si.quasara.android.commons.adyen.TerminalFacadeApiClientFactory;
import si.quasara.android.commons.adyen.dto.Payment;
import si.quasara.android.commons.adyen.dto.PaymentResult;
import si.quasara.android.commons.ppecr.dto.TransactionData;
import si.quasara.android.commons.ppecr.dto.TransactionStatus;
import standin.terminal.TerminalStandIn;

/**
 * I7: the PP-ECR transaction-status API. Its host names are fixed HTTPS addresses, so the run
 * reaches the terminal stand-in as the JVM's HTTPS proxy, which ends the tunnel to those hosts in
 * its own TLS server; the stand-in's trust store makes its certificate trusted.
 */
@RunWith(RobolectricTestRunner.class)
public class PPEcrApiTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private int port;

    @Before
    public void startTerminal() throws Exception {
        port = TerminalStandIn.start(0);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(TerminalStandIn.startHttpsProxy(0)));
        System.setProperty("javax.net.ssl.trustStore", "stubs/terminal/tls/standin-trust.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "standin-trust");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    @After
    public void stopTerminal() {
        for (String key : new String[]{"https.proxyHost", "https.proxyPort", "javax.net.ssl.trustStore",
                "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"}) {
            System.clearProperty(key);
        }
        TerminalStandIn.stop();
    }

    /** A card payment on the terminal under the given merchant reference. */
    private PaymentResult payOnTerminal(String reference, String amount) throws Exception {
        TerminalFacadeApiAccessData access = new TerminalFacadeApiAccessData();
        access.setUrl("http://127.0.0.1:" + port + "/");
        access.setUsername(TerminalStandIn.USERNAME);
        access.setPassword(TerminalStandIn.PASSWORD);
        TerminalFacadeApiAccessDataManager.getInstance(app).update(access, app);
        TerminalFacadeApi facade = TerminalFacadeApiClientFactory.get(app);
        String serviceId = facade.getNewServiceId().execute().body().getServiceId();
        return facade.processPayment("V400m-1", "BL1", "PosApplication", serviceId,
                new Payment(new BigDecimal(amount), "EUR", true, false, reference)).execute().body();
    }

    /** I7: a card payment's status, amount and tip are found by its merchant reference. */
    @Test
    public void paymentStatusIsFoundByMerchantReference() throws Exception {
        PaymentResult paid = payOnTerminal("PP1-BL1-7", "12.50");

        TransactionData data = PPEcrApiClientFactory.get(Environment.STAGING, "M-1")
                .getStatusByMerchantReference("PP1-BL1-7").execute().body();

        assertEquals(TransactionStatus.AUTHORISED, data.getStatus());
        assertEquals(new BigDecimal("12.50"), data.getAuthorisedAmount());
        assertEquals(0, BigDecimal.ZERO.compareTo(data.getTipAmount()));
        assertEquals(paid.getPoiTransactionId(), data.getPspReference());
        assertEquals("PP1-BL1-7", data.getDocumentNumber());
        assertEquals("visa", data.getCardType());
        assertNotNull(data.getTimestamp());
        assertTrue(TerminalStandIn.requests().contains("CONNECT payments-staging.example:443 HTTP/1.1"));
    }

    /** I7: a reference no payment was made with is not found. */
    @Test
    public void unknownReferenceIsNotFound() throws Exception {
        assertEquals(404, PPEcrApiClientFactory.get(Environment.PRODUCTION, "M-1")
                .getStatusByMerchantReference("PP1-BL1-99").execute().code());
    }
}
