/*
 * Independent Robolectric tests on a bare Application, each checking one utility against fixed
 * values. They cover a User surviving a round trip through GsonFactory's Gson, CryptUtils
 * restoring what it encrypted, the Slovenian tax number check digit, and Timestamp and DateUtils
 * arithmetic. No state is shared between tests.
 */
package si.quasara.android.commons.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;

import si.quasara.android.commons.data.Discount;
import si.quasara.android.commons.datetime.DateUtils;
import si.quasara.android.commons.datetime.Timestamp;
import si.quasara.android.commons.json.GsonFactory;
import si.quasara.android.commons.validation.SloTaxNumberValidator;
import si.quasara.androidpos.data.User;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommonsUtilsTest {

    /** P2, A1: PosApplication keeps the signed-in user as JSON of GsonFactory.create(). */
    @Test
    public void signedInUserSurvivesTheJsonRoundTrip() {
        // The arguments are positional; only id, username, maximum discount and the trailing
        // timeout of 30 are checked after the round trip.
        User user = new User(7L, "ana", "Ana", true, false, false, new Discount("15"), true, true,
                false, false, true, true, false, true, false, false, true, 30);
        Gson gson = GsonFactory.create();

        // The same Gson writes and reads, so any adapters GsonFactory registers are used in both
        // directions.
        User restored = gson.fromJson(gson.toJson(user), User.class);

        assertEquals(Long.valueOf(7), restored.getId());
        assertEquals("ana", restored.getUsername());
        assertEquals("15%", restored.getMaxDiscount().getPercentage().toString());
        assertEquals(30, restored.getOrderLinesAlteringTimeoutMinutes());
    }

    @Test
    public void cryptUtilsDecryptsWhatItEncrypted() throws Exception {
        CryptUtils cryptUtils = new CryptUtils("0123456789abcdef");
        String encrypted = cryptUtils.encrypt("terminal-pässword");

        assertNotEquals("terminal-pässword", encrypted);
        // decrypt takes the UTF-8 bytes of the encrypted string; the non-ASCII "ä" checks that the
        // text round-trips through its encoding.
        assertEquals("terminal-pässword", cryptUtils.decrypt(encrypted.getBytes("UTF-8")));
        assertEquals("", cryptUtils.decrypt("".getBytes("UTF-8")));
    }

    /** P1: a Slovenian tax number needs its check digit; the country prefix is optional. */
    @Test
    public void slovenianTaxNumberNeedsItsCheckDigit() {
        SloTaxNumberValidator validator = new SloTaxNumberValidator();
        assertTrue(validator.isValid("SI12345679"));
        assertTrue(validator.isValid("12345679"));
        // Only the last digit differs from the valid number above, so the check digit alone
        // decides; seven digits fail on length.
        assertFalse(validator.isValid("SI12345678"));
        assertFalse(validator.isValid("1234567"));
    }

    @Test
    public void timestampsPrintShortAndDiffsCountWholeUnits() throws Exception {
        Timestamp timestamp = Timestamp.parse("2026-03-05 07:09:30.000");
        // The short form drops seconds and leading zeros in day and month, but keeps them in hours
        // and minutes.
        assertEquals("5.3.2026 07:09", timestamp.toShortString());
        assertEquals(timestamp, Timestamp.parse(timestamp.toString()));

        Date start = new Date(0);
        assertEquals(90, DateUtils.getSecondsDiff(start, DateUtils.addSeconds(start, 90)));
        // Differences count whole units, truncated: 119 s is 1 minute, and going back 5 minutes
        // gives -5.
        assertEquals(1, DateUtils.getMinutesDiff(start, DateUtils.addSeconds(start, 119)));
        assertEquals(-5, DateUtils.getMinutesDiff(DateUtils.addMinutes(start, 5), start));
    }
}
