/*
 * Runs one signed, encrypted CSV request on a background thread and delivers the parsed response
 * on the UI thread. onPreExecute can show a blocking progress dialog. doInBackground calls
 * sendRequest, which serializes, signs, encrypts and posts the request, then decrypts and parses
 * the reply; failures become a stored exception rather than being thrown. onPostExecute dismisses
 * the dialog, shows any warning as a toast, and routes the result to the callback's success or
 * failure method, sometimes after an error dialog. Subclasses supply the dialog text and may
 * override header setting or the encryption check.
 */
package si.quasara.androidpos.task.csv;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLConnection;
import java.security.SignatureException;

import si.quasara.android.commons.RandomString;
import si.quasara.android.commons.gui.OkDialog;
import si.quasara.android.commons.gui.utils.GuiUtils;
import si.quasara.android.commons.utils.StringUtils;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.advantikservice.AndroidPosCryptUtils;
import si.quasara.androidpos.advantikservice.SignedData;
import si.quasara.androidpos.advantikservice.SigningHelper;
import si.quasara.androidpos.task.ServiceRequestIdManager;

public abstract class CsvTask extends AsyncTask<Void, CsvResponse, CsvResponse> {

    /**
     * The timeouts are in milliseconds: 5 s to connect and 45 s to read.
     */
    public static final int CONNECTION_TIMEOUT = 5 * 1000;
    public static final int READ_TIMEOUT = 45 * 1000;
    public static final String CHARSET_NAME = "UTF-8";
    /**
     * Counting the first attempt, a ConnectException can lead to at most four attempts.
     */
    private static final int MAX_CONNECT_TIMEOUT_RETRIES = 3;
    private ProgressDialog progressDialog;
    private Context context;
    private boolean showProgressDialog;
    private CsvTaskCallback callback;
    protected CsvRequest request;

    public CsvTask(Context context, CsvRequest request, CsvTaskCallback callback) {
        this(context, request, true, callback);
    }

    public CsvTask(Context context, CsvRequest request, boolean showProgressDialog, CsvTaskCallback callback) {
        super();
        this.context = context;
        this.request = request;
        this.showProgressDialog = showProgressDialog;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showProgressDialog) {
            // The dialog is indeterminate and not cancelable, so the user cannot dismiss it while
            // the request runs.
            progressDialog = ProgressDialog.show(context,
                    PosApplication.getInstance().getResources().getString(R.string.pleaseWait),
                    getDialogMessage(), true,
                    false);
        }
    }

    @Override
    protected CsvResponse doInBackground(Void... params) {
        return sendRequest(0);
    }

    /**
     * Retries recurse with the count raised by one: at counts 0 to 2 a ConnectException triggers
     * another call, and at 3 it is stored. Each attempt opens a fresh connection and builds a
     * fresh response.
     */
    private CsvResponse sendRequest(int connectTimeoutRetriesDone) {
        CsvResponse result = new CsvResponse();

        try {
            URLConnection urlConnection = new URL(request.getUrl()).openConnection();
            urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
            urlConnection.setReadTimeout(READ_TIMEOUT);
            setHeader(urlConnection);

            // For a request with content, the body is the encrypted serialized packet wrapped in
            // `<data>`. For an empty request no body is sent, but a signature over zero bytes is
            // still attached.
            if (!request.isEmpty()) {
                urlConnection.setRequestProperty("Content-type", "text/xml");
                urlConnection.setDoOutput(true);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                OutputStreamWriter writer = new OutputStreamWriter(out);

                request.writeRequestContent(writer);

                writer.flush();
                // The writer must be closed before toByteArray so that all of its buffered
                // characters have reached the byte stream.
                writer.close();

                byte[] payload = out.toByteArray();
                // The signature covers the plaintext bytes, not the encrypted text sent on the
                // wire.
                setSignature(urlConnection, payload);

                String xmlPayload = "<data>"
                        + AndroidPosCryptUtils.getInstance().encrypt(payload) + "</data>";

                OutputStream os = urlConnection.getOutputStream();
                try {
                    os.write(xmlPayload.getBytes(CHARSET_NAME));
                } finally {
                    os.close();
                }

            } else {
                setSignature(urlConnection, new byte[0]);
            }

            // getInputStream completes the exchange and blocks for up to READ_TIMEOUT while
            // waiting for the reply.
            String responseString = getResponsePayload(urlConnection.getInputStream());

            // Here isEncrypted always returns true. The `<data>` tags and any XML declaration are
            // stripped so that only the encrypted body is decrypted.
            if (isEncrypted(responseString)) {
                String cleanResponseString = responseString.replace("</data>", "").replace("<data>", "")
                        .replaceFirst("<\\?xml.*\\?>", "");

                responseString = AndroidPosCryptUtils.getInstance().decrypt(cleanResponseString.getBytes(CHARSET_NAME));
            }

            // An empty or null reply becomes an exception carrying the upgrade message, so
            // hasError reports true.
            if (StringUtils.isEmptyOrNull(responseString)) {
                result.setException(new RuntimeException(PosApplication.getInstance().getResources()
                        .getString(R.string.upgradeAdvantikMessage)));
            } else {
                // Attributes come from the first line only, and the records come from the lines
                // after it.
                result.parseAttributes(getRootElement(responseString));
                result.parseLines(responseString);
            }
        } catch (ConnectException e) {
            // Only ConnectException is retried; any other IOException or SignatureException is
            // stored straight away.
            if (connectTimeoutRetriesDone < MAX_CONNECT_TIMEOUT_RETRIES) {
                return sendRequest(connectTimeoutRetriesDone + 1);
            } else {
                result.setException(e);
            }
        } catch (IOException e) {
            result.setException(e);
        } catch (SignatureException e) {
            result.setException(e);
        }

        return result;
    }

    private void setSignature(URLConnection urlConnection, byte[] payload)
            throws SignatureException, IOException {
        // The signed data pairs the payload with this device's UUID.
        SignedData signedData = new SignedData(payload, PosApplication.getInstance().getDeviceUuid());
        // NO_PADDING and NO_WRAP keep the Base64 text free of "=" padding and line breaks, so it
        // fits in a single header value.
        String encodedSignature = Base64.encodeToString(
                SigningHelper.getInstance().getSignature(signedData), Base64.NO_PADDING | Base64.NO_WRAP);
        // The signature is wrapped in two random characters on each side
        urlConnection.addRequestProperty("Payload-signature",
                new RandomString(2).getValue() + encodedSignature + new RandomString(2).getValue());
    }

    protected void setHeader(URLConnection urlConnection) {

        // The service instance id is read through ServiceRequestIdManager from the default shared
        // preferences.
        urlConnection.addRequestProperty("Service-instance-id",
                ServiceRequestIdManager.getInstance(
                        PreferenceManager.getDefaultSharedPreferences(context)).getServiceInstanceId());
        try {
            String appVersion = getAppVersion(context);
            urlConnection.addRequestProperty("Client-version", appVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    private String getAppVersion(Context context) throws PackageManager.NameNotFoundException {
        PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        return pInfo.versionName;
    }

    protected boolean isEncrypted(String response) {
        return true;
    }

    /**
     * Returns the first line with any XML declaration removed. A payload with no newline is all
     * first line.
     */
    private String getRootElement(String payload) throws IOException {
        // Returning "" makes hasAttributes fail, so no attributes are parsed.
        if (StringUtils.isEmptyOrNull(payload)) {
            return "";
        }

        int end = payload.indexOf("\n");
        // For example, `<?xml version="1.0"?><csv error="x">` followed by a newline and records
        // yields `<csv error="x">`.
        return payload.substring(0, end == -1 ? payload.length() : end)
                .replaceFirst("<\\?xml.*\\?>", "");
    }

    private String getResponsePayload(InputStream in) throws IOException {

        StringBuilder responseString = new StringBuilder();
        // The stream is decoded as UTF-8 and read one character at a time until end of stream.
        Reader reader = new BufferedReader(new InputStreamReader(in, CHARSET_NAME));

        try {
            int c;
            while ((c = reader.read()) != -1) {
                responseString.append((char) c);
            }
        } finally {
            reader.close();
        }

        return responseString.toString();
    }

    @Override
    protected void onPostExecute(CsvResponse result) {
        super.onPostExecute(result);
        if (showProgressDialog) {
            GuiUtils.dismissAlertDialogIfSafe(progressDialog);
        }

        // The warning toast appears even when the response also has an error.
        if (result.hasWarning()) {
            Toast.makeText(context, result.getWarningMessage(), Toast.LENGTH_LONG)
                    .show();
        }

        if (result.hasError()) {
            // For INVALID_SERVICE_INSTANCE_ID only a dialog is shown and the callback is never
            // called. For INSUFFICIENT_STOCK, onTaskFailed runs when the dialog button is pressed.
            // Every other error calls onTaskFailed directly.
            if (result.isErrorTypeSet()
                    && result.getErrorType() == CsvResponse.ExceptionType.INVALID_SERVICE_INSTANCE_ID) {
                new OkDialog(context.getString(R.string.error), result.getErrorMessage())
                        .show(context);
            } else if (result.isErrorTypeSet()
                    && result.getErrorType() == CsvResponse.ExceptionType.INSUFFICIENT_STOCK) {
                new OkDialog(context.getString(R.string.error), result.getErrorMessage(),
                        (dialog, which) -> {
                            if (callback != null) {
                                callback.onTaskFailed(result);
                            }
                        }).show(context);
            } else {
                if (callback != null) {
                    callback.onTaskFailed(result);
                }
            }
        } else {
            if (callback != null) {
                callback.onTaskComplete(result);
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (showProgressDialog) {
            GuiUtils.dismissAlertDialogIfSafe(progressDialog);
        }
    }

    /**
     * This is called in onPreExecute only when the progress dialog is shown.
     */
    public abstract String getDialogMessage();

}
