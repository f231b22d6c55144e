/*
 * An author entry, parsed exactly as a Category from its "id" and "name".
 */
package calmerix.com.quotemaker.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class Author extends Category {
    public Author(JSONObject object) throws JSONException {
        super(object);
    }
}
