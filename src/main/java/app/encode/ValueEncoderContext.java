/*
 * One-shot writer that lets an encoder emit exactly one value for the current field, forwarding it
 * to the DataWriter with the stored descriptor and inline flag. reset sets both and clears the
 * written flag, so one context can be reused field after field. A second name or value call before
 * the next reset throws EncodingException.
 */
package app.encode;

import encoding.EncodingException;
import encoding.FieldDescriptor;
import encoding.StructuredWriter;

import java.io.IOException;

class ValueEncoderContext implements StructuredWriter {
    private final DataWriter dataWriter;
    private boolean valueWritten;
    private FieldDescriptor currentName;
    private boolean inline;

    ValueEncoderContext(DataWriter dataWriter) {
        this.valueWritten = false;
        this.inline = false;
        this.dataWriter = dataWriter;
    }

    private void ensureNotWritten() {
        // The flag is set before the DataWriter call, so a write that throws still leaves the
        // context marked as written until reset.
        if (valueWritten)
            throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
        else
            valueWritten = true;
    }

    void reset(FieldDescriptor name, boolean inline) {
        this.valueWritten = false;
        this.currentName = name;
        this.inline = inline;
    }

    @Override
    public StructuredWriter name(String data) throws IOException {
        ensureNotWritten();
        dataWriter.writeString(currentName, data, inline);
        return this;
    }

    @Override
    public StructuredWriter value(boolean data) throws IOException {
        ensureNotWritten();
        dataWriter.writeBoolean(currentName, data, inline);
        return this;
    }
}
