package calmerix.com.quotemaker.quotes;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

import se.emilsjolander.sprinkles.Sprinkles;

/**
 * A quote of the picker. categoryName is the name of its category, author or user. A picked quote
 * is kept in the QuoteRead table, so that the lists mark it as used.
 */
public class Quote implements Serializable {
    public double id;
    public String text;
    public String categoryName;
    public int use_count;

    public Quote(JSONObject row) throws JSONException {
        id = row.getDouble("id");
        text = row.getString("text");
        categoryName = row.optString("name");
        use_count = row.optInt("use_count");
    }

    public boolean exists() {
        try (Cursor cursor = Sprinkles.getDatabase().rawQuery("SELECT quote_id FROM QuoteRead WHERE quote_id = ?", new String[]{String.valueOf(id)})) {
            return cursor.moveToFirst();
        }
    }

    public void save() {
        if (!exists()) {
            ContentValues values = new ContentValues();
            values.put("quote_id", id);
            Sprinkles.getDatabase().insert("QuoteRead", null, values);
        }
    }
}
