/*
 * Encodes an object either to a returned String or into a Writer.
 */
package encoding;

import java.io.IOException;
import java.io.Writer;

public interface ObjectEncoder {

    String encode(Object obj);

    void encodeTo(Object obj, Writer out) throws IOException;
}
