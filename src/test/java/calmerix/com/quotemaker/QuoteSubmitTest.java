/*
 * Submits quotes through AddQuoteActivity and checks that they appear, in order, in
 * YourQuoteActivity. It also checks that the signed-in user leads the server's getUsers list and
 * that an empty quote is refused with a dialog.
 */
package calmerix.com.quotemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class QuoteSubmitTest extends AppHarness {

    /**
     * Opens a fresh form, types the quote and presses submit, returning without waiting; callers
     * wait for isFinishing themselves.
     */
    private AddQuoteActivity submit(String quote) {
        AddQuoteActivity add = open(AddQuoteActivity.class, new Intent(context, AddQuoteActivity.class));
        ((EditText) add.findViewById(R.id.txtQuote)).setText(quote);
        add.findViewById(R.id.btnSubmit).performClick();
        return add;
    }

    @Test
    public void submittedQuotesAreListedAsYours() throws Exception {
        JSONObject user = signIn("lee@example.test");
        AddQuoteActivity first = submit("Keep going.");
        // Each quote must finish before the next form opens, so "Keep going." is row 0 and "Stay
        // kind." row 1.
        waitFor("first quote", first::isFinishing);
        AddQuoteActivity second = submit("Stay kind.");
        waitFor("second quote", second::isFinishing);
        YourQuoteActivity yours = open(YourQuoteActivity.class, new Intent(context, YourQuoteActivity.class));
        RecyclerView list = yours.findViewById(R.id.cardList);
        // Waiting for row 1 to be bound means both submitted quotes have loaded.
        waitFor("your quotes", () -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(1) != null);
        assertTrue(texts(list.findViewHolderForAdapterPosition(0).itemView).contains("Keep going."));
        assertTrue(texts(list.findViewHolderForAdapterPosition(1).itemView).contains("Stay kind."));
        JSONObject users = call(new JSONObject().put("method", "getUsers"));
        // The signed-in user must be the first entry that getUsers returns.
        assertEquals(user.getString("id"), users.getJSONArray("data").getJSONObject(0).getString("id"));
    }

    @Test
    public void emptyQuoteIsRefused() throws Exception {
        signIn("max@example.test");
        AddQuoteActivity add = submit("");
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Please write your quote"));
        assertFalse(add.isFinishing());
    }
}
