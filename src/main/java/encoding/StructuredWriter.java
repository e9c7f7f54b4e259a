/*
 * Writes a field name, then a boolean value, each call chainable.
 */
package encoding;

import java.io.IOException;

public interface StructuredWriter {

    StructuredWriter name(String str) throws IOException;

    StructuredWriter value(boolean z) throws IOException;
}
