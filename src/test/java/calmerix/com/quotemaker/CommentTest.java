/*
 * Tests commenting on a feed post. After signing in as kim, the first post's comment button opens
 * CommentActivity. Sent comments must appear in order with their author and time. A blank one is
 * refused with a message and is not stored.
 */
package calmerix.com.quotemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CommentTest extends AppHarness {

    private CommentActivity openFromFeed() throws Exception {
        signIn("kim@example.test");
        MainActivity main = launch();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        RecyclerView posts = main.findViewById(R.id.quote_recyclerView);
        // Waits for four tabs and a bound first post, so the comment button exists before it is
        // clicked.
        waitFor("posts", () -> tabs.getTabCount() == 4 && posts.findViewHolderForAdapterPosition(0) != null);
        ((PostAdapter.ViewHolder) posts.findViewHolderForAdapterPosition(0)).btnComment.performClick();
        return next(main, CommentActivity.class);
    }

    private static void send(CommentActivity comments, String text) {
        ((EditText) comments.findViewById(R.id.txtNewComment)).setText(text);
        comments.findViewById(R.id.btnSend).performClick();
    }

    @Test
    public void addedCommentsAreListedInOrder() throws Exception {
        CommentActivity comments = openFromFeed();
        RecyclerView list = comments.findViewById(R.id.recyclerView);
        send(comments, "First!");
        waitFor("first comment", () -> list.getAdapter().getItemCount() == 1);
        send(comments, "Lovely words");
        waitFor("second comment", () -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        // The first row's visible texts in layout order: the author's name (the e-mail before
        // "@"), the comment, then its relative time.
        assertEquals(java.util.List.of("kim", "First!", "just now"), texts(list.findViewHolderForAdapterPosition(0).itemView));
        assertTrue(texts(list.findViewHolderForAdapterPosition(1).itemView).contains("Lovely words"));
    }

    @Test
    public void emptyCommentIsNotSent() throws Exception {
        CommentActivity comments = openFromFeed();
        // Text of only spaces counts as empty.
        send(comments, "   ");
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Please write a comment"));
        // A second screen on a copy of the same intent loads the post's comments again, and there
        // must be none.
        CommentActivity reopened = open(CommentActivity.class, new Intent(comments.getIntent()));
        RecyclerView list = reopened.findViewById(R.id.recyclerView);
        // Advances only the looper's virtual time by 500 ms, without waitFor's real-time sleeps.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
