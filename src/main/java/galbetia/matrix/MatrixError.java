package galbetia.matrix;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

/**
 * 错误码与错误信息。
 * <p>
 * The cloud sends an error as a JSON body {"errorCode": 3515, "error": "message"}. Gson reads it
 * through the adapter below, so {@code new Gson().fromJson(body, MatrixError.class)} works without
 * reflection on Throwable's fields. A missing code reads as {@link #CODE_LOCAL}, a missing message
 * as "Unknown error"; a body that is a bare JSON string or number becomes the message.
 */
@JsonAdapter(MatrixError.Deserializer.class)
public class MatrixError extends Exception {
    public static final String KEY_CODE = "errorCode";
    public static final String KEY_MESSAGE = "error";

    /**
     * Local failures: bad format, I/O and security errors.
     */
    public static final int CODE_LOCAL = 1999;

    private final int errorCode;

    public MatrixError(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public MatrixError(Throwable cause) {
        super(String.valueOf(cause), cause);
        this.errorCode = CODE_LOCAL;
    }

    public int getErrorCode() {
        return errorCode;
    }

    static class Deserializer implements JsonDeserializer<MatrixError> {
        @Override
        public MatrixError deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            if (!json.isJsonObject()) {
                return new MatrixError(CODE_LOCAL, json.isJsonPrimitive() ? json.getAsString() : "Unknown error");
            }
            JsonObject object = json.getAsJsonObject();
            JsonElement code = object.get(KEY_CODE);
            JsonElement message = object.get(KEY_MESSAGE);
            return new MatrixError(code != null && !code.isJsonNull() ? code.getAsInt() : CODE_LOCAL,
                    message != null && !message.isJsonNull() ? message.getAsString() : "Unknown error");
        }
    }
}
