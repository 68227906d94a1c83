package retrofit2.converter.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * Reads a response body as JSON with the given Gson type adapter.
 */
final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    /**
     * The Gson instance creates the reader; the adapter does the parsing.
     */
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        JsonReader jsonReader = gson.newJsonReader(value.charStream());
        // The finally block closes the body whether parsing returns or throws.
        try {
            return this.adapter.read(jsonReader);
        } finally {
            value.close();
        }
    }
}
