/*
 * A standalone main that sends a fixed authentication request without signing or encryption, then
 * parses the reply and prints the first value of the first returned line. It reuses CsvRequest for
 * serialization and CsvResponse for parsing, with local copies of the root-line and
 * payload-reading helpers.
 */
package si.quasara.androidpos.task.csv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;

public class RequestTester {

	public static final int SOCKET_TIMEOUT = 8 * 1000;
	public static final int CONNECTION_TIMEOUT = 5 * 1000;
	
	public static void main(String[] args) {
		
		CsvRequest request = new CsvRequest("http://10.198.19.174:7777/android/00000000-0000-0000-0000-000000000000/authenticate");
		request.getAttributes().put("username", "test");
		request.getAttributes().put("password", "PASSWORD");
		
		CsvResponse result = new CsvResponse();
		
		try {			
			URLConnection urlConnection = new URL(request.getUrl()).openConnection();
			urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
			urlConnection.setRequestProperty("Content-type", "text/xml");
			urlConnection.setDoOutput(true);
			// The envelope is written straight to the connection's output stream, with no `<data>`
			// wrapper and no signature header.
			OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
			
			request.writeRequestContent(writer);
			
			writer.flush();
			writer.close();
			
			// No read timeout is set here, so reading the reply can block with no limit.
			String responseString = getResponsePayload(urlConnection.getInputStream());			
			result.parseAttributes(getRootElement(responseString));
			result.parseLines(responseString);

			// If the reply has no records, get(0) throws IndexOutOfBoundsException.
			System.out.println(result.getCsvLines().get(0).get(0));
			
			
		} catch (IOException e) {
			// Any IOException, including a failed connect, is rethrown unchecked and ends the
			// program.
			throw new RuntimeException(e);
		}
		
	}
	
	private static String getRootElement(String payload) throws IOException {
		// An empty payload gives -1 here, so the result is "" and parseAttributes adds nothing.
		int end = payload.indexOf("\n");
		return payload.substring(0, end == -1 ? payload.length() : end).replaceFirst("<\\?xml.*\\?>", "");
	}
	
	private static String getResponsePayload(InputStream in) throws IOException {		
		
		StringBuilder responseString = new StringBuilder();
		Reader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		
		try {
			int c = 0;
			while ((c = reader.read()) != -1) {
				responseString.append((char) c);
			}
		} finally {
			reader.close();
		}
		
		return responseString.toString();
	}
	
}
