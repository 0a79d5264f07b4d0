package si.quasara.android.commons;

/**
 * The server answered, but not with a 2xx status.
 */
public class HttpRequestException extends Exception {

    public HttpRequestException(String message) {
        super(message);
    }
}
