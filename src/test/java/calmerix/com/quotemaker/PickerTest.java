/*
 * Walks the quote picker from the editor as a user would. CreateQuoteActivity starts
 * QuoteTabActivity, a tab row starts QuoteListActivity, and clicking a quote finishes both.
 * Because each activity is opened separately, the test hands their results back up with
 * receiveResult. Tests then check the editor's text and, by asking the server, that the picked
 * quote's use count rose to 1.
 */
package calmerix.com.quotemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

import calmerix.com.quotemaker.quotes.QuoteListActivity;
import calmerix.com.quotemaker.quotes.QuoteTabActivity;

public class PickerTest extends AppHarness {
    CreateQuoteActivity editor;
    Intent listIntent;

    /**
     * Reads one of the editor's private list fields by reflection; any failure, including a
     * missing field or a null list, becomes an AssertionError.
     */
    private int listSize(String name) {
        try {
            Field field = CreateQuoteActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            return ((List<?>) field.get(editor)).size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Does not scroll, so only rows already laid out can be found.
     */
    private static RecyclerView.ViewHolder rowOf(RecyclerView list, int position) {
        waitFor("row " + position, () -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Picks the first quote of the entry at namePosition of the picker's tab, as a person would.
     */
    private void pick(int tab, int namePosition) {
        editor = open(CreateQuoteActivity.class, new Intent(context, CreateQuoteActivity.class));
        // The picker is opened only once the editor has loaded 4 categories and 2 authors.
        waitFor("picker lists", () -> listSize("categories") == 4 && listSize("authors") == 2);
        editor.findViewById(R.id.selectquotebtn).performClick();
        // tabIntent is kept so the editor's result can be matched to the request that started the
        // tabs.
        Intent tabIntent = shadowOf(editor).getNextStartedActivity();
        QuoteTabActivity tabs = open(QuoteTabActivity.class, tabIntent);
        ((TabLayout) tabs.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        rowOf(tabs.findViewById(R.id.recyclerView), namePosition).itemView.performClick();
        listIntent = shadowOf(tabs).getNextStartedActivity();
        QuoteListActivity list = open(QuoteListActivity.class, listIntent);
        rowOf(list.findViewById(R.id.cardList), 0).itemView.performClick();
        assertTrue(list.isFinishing());
        // Results go up in order: the list's result reaches the tabs, which then finish, and only
        // after that is the tabs' result passed to the editor.
        shadowOf(tabs).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertTrue(tabs.isFinishing());
        shadowOf(editor).receiveResult(tabIntent, shadowOf(tabs).getResultCode(), shadowOf(tabs).getResultIntent());
    }

    /**
     * Polls the first page of quotes for a category or author. An index not yet present, or any
     * other failure, counts as not yet, and success needs use_count to be exactly 1.
     */
    private void waitForUseCount(String type, String id, int index) {
        waitFor("use count", () -> {
            try {
                return call(new JSONObject().put("method", "getQuotes").put("type", type).put("id", id).put("page", "1"))
                        .getJSONArray("data").getJSONObject(index).getInt("use_count") == 1;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void pickedCategoryQuoteGoesIntoEditorAndIsCounted() throws Exception {
        pick(0, 0);
        assertEquals("Love is the bridge between two hearts.", ((TextView) editor.findViewById(R.id.postText)).getText().toString());
        waitForUseCount("category", "2", 0);
    }

    @Test
    public void pickedQuoteIsMarkedUsedNextTime() {
        pick(0, 1);
        waitForUseCount("category", "3", 0);
        // Reopening the list with the same intent shows the picked quote at row 0 marked as used,
        // and row 1 unmarked.
        QuoteListActivity again = open(QuoteListActivity.class, listIntent);
        RecyclerView list = again.findViewById(R.id.cardList);
        View picked = rowOf(list, 0).itemView;
        View other = rowOf(list, 1).itemView;
        assertEquals(View.VISIBLE, picked.findViewById(R.id.userdLabel).getVisibility());
        assertEquals(context.getColor(R.color.used_quote_text_color), ((TextView) picked.findViewById(R.id.title)).getCurrentTextColor());
        assertEquals("1 People use", ((TextView) picked.findViewById(R.id.txtUseCount)).getText().toString());
        assertEquals(View.GONE, other.findViewById(R.id.userdLabel).getVisibility());
    }

    @Test
    public void authorQuoteIsAttributed() throws Exception {
        pick(1, 0);
        // Author quotes carry the author's name after a blank line and a dash.
        assertEquals("The pen is a bridge to tomorrow. \n\n- Ada Quill", ((TextView) editor.findViewById(R.id.postText)).getText().toString());
        waitForUseCount("author", "1", 0);
    }
}
