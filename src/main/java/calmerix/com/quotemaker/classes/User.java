/*
 * Builds a user from JSON exactly as Category does, adding nothing of its own.
 */
package calmerix.com.quotemaker.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class User extends Category {
    public User(JSONObject object) throws JSONException {
        super(object);
    }
}
