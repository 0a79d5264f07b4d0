/*
 * Tests CsvResponse's parsing of a back-office reply. The first line is a <csv> root tag whose
 * attributes carry an error message and error type. The lines after it are CSV rows, which end at
 * </csv>. parseAttributes takes only the tag line, while parseLines takes the whole payload.
 */
package si.quasara.androidpos.task.csv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CsvResponseTest {

    @Test
    public void parsesEscapedAttributesAndQuotedRowsUpToTheClosingTag() throws Exception {
        // In the error attribute, underscores become spaces, &amp; becomes & and %NEWLINE% becomes
        // a line break. The first row has a quoted comma and doubled quotes. The second row has an
        // empty middle field.
        String payload = "<csv error=\"Order_is_closed_&amp;_paid%NEWLINE%twice\" errorType=\"CONCURRENT_ORDER_MODIFICATION\">\n"
                + "12,\"Caffe, latte\",\"say \"\"hi\"\"\"\n"
                + "13,,x\n"
                + "</csv>\n";
        CsvResponse response = new CsvResponse();
        response.parseAttributes(payload.substring(0, payload.indexOf('\n')));
        // Only two rows result, so parseLines skips the tag line and stops at </csv>.
        response.parseLines(payload);

        assertTrue(response.hasError());
        assertEquals("Order is closed & paid\ntwice", response.getErrorMessage());
        assertEquals(CsvResponse.ExceptionType.CONCURRENT_ORDER_MODIFICATION, response.getErrorType());
        assertEquals(2, response.getCsvLines().size());
        assertEquals("Caffe, latte", response.getCsvLines().get(0).get(1));
        assertEquals("say \"hi\"", response.getCsvLines().get(0).get(2));
        assertEquals("", response.getCsvLines().get(1).get(1));
    }

    @Test
    public void bareRootElementHasNoAttributesAndNoError() {
        CsvResponse response = new CsvResponse();
        response.parseAttributes("<csv>");
        assertFalse(response.hasError());
        // Without an error attribute the message falls back to the fixed text "No error.".
        assertEquals("No error.", response.getErrorMessage());
    }

    @Test
    public void oneLinePayloadHasNoRows() throws Exception {
        CsvResponse response = new CsvResponse();
        // A payload that is only the tag line gives an empty row list, not an error.
        response.parseLines("<csv error=\"Busy\">");
        assertTrue(response.getCsvLines().isEmpty());
    }
}
