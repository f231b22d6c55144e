package calmerix.com.quotemaker.classes;

import org.json.JSONObject;

/**
 * A failed request: the server's message and code, with the whole answer when there was one.
 */
public class Error {
    private final String errorMessage;
    private final int code;
    private final JSONObject response;

    public Error(String errorMessage, int code, JSONObject response) {
        this.errorMessage = errorMessage;
        this.code = code;
        this.response = response;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getCode() {
        return code;
    }

    public JSONObject getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return code + ": " + errorMessage;
    }
}
