/*
 * A thin wrapper around one Gson instance: it serializes an object of a given type into a
 * JsonWriter, and it makes writers that carry that Gson's settings.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Type;

/**
 * Writes and reads JSON through Gson.
 */
public class JsonCodec {
    public final Gson gson;

    /**
     * Passing the Type keeps generic element types that src.getClass() would lose.
     */
    public void toJson(final Object src, final Type type, final JsonWriter writer) {
        this.gson.toJson(src, type, writer);
    }

    public JsonWriter newJsonWriter(final Writer writer) throws IOException {
        return this.gson.newJsonWriter(writer);
    }

    public JsonCodec(final Gson gson) {
        this.gson = gson;
    }
}
