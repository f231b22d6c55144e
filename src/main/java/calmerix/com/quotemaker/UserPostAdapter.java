package calmerix.com.quotemaker;

import android.content.Context;

import org.json.JSONArray;

/**
 * A user's posts on the profile screen: the feed's post and ad rows.
 */
public class UserPostAdapter extends PostAdapter {
    public UserPostAdapter(Context context, JSONArray QuotePost) {
        super(context, QuotePost, null);
    }
}
