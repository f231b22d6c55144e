package calmerix.com.quotemaker.classes;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A named entry of the quote picker, built from the server's JSON.
 */
public class Category implements Serializable {
    public String id;
    public String name;

    public Category(JSONObject object) throws JSONException {
        id = object.getString("id");
        name = object.getString("name");
    }
}
