/*
 * Writer that escapes each written chunk by turning every & into &amp; and then passes the result
 * to the wrapped OutputStreamWriter.
 */
package si.quasara.androidpos;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class XmlEscapingWriter extends Writer {

    private final OutputStreamWriter stringWriter;

    public XmlEscapingWriter(OutputStreamWriter stringWriter) {
        this.stringWriter = stringWriter;
    }

    @Override
    public void write(char[] cbuf, int off, int len) throws IOException {
        String string = new String(cbuf, off, len);
        stringWriter.write(escape(string));
    }

    private String escape(String string) {
        // Escaping chunk by chunk gives the same result as escaping the whole text, since & is a
        // single char.
        return string.replaceAll("&", "&amp;");
    }

    @Override
    public void flush() throws IOException {

    }

    @Override
    public void close() throws IOException {

    }

}
