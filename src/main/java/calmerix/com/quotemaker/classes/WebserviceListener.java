/*
 * Callback for a web service call: either the JSON answer or an Error.
 */
package calmerix.com.quotemaker.classes;

import org.json.JSONObject;

public interface WebserviceListener {
    void getResponse(JSONObject jsonObject);

    void errorResponse(Error error);
}
