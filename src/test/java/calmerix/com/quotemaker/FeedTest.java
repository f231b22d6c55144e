/*
 * Drives the main feed under Robolectric. It covers category tabs loading their posts page by
 * page, refresh restarting a tab, and a fast tab switch keeping only the last tab's posts. It also
 * covers each row's like, more and share buttons, and the signed-out redirects. openFeed launches
 * MainActivity and stores it and its post list in fields that row and the test bodies read, so
 * openFeed must run before either. Posts are seeded with create_post calls after signIn, and
 * results are checked on screen and by asking the server again.
 */
package calmerix.com.quotemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import calmerix.com.quotemaker.classes.General;

public class FeedTest extends AppHarness {
    MainActivity main;
    RecyclerView posts;

    /**
     * Each call launches a fresh MainActivity and replaces main and posts, so rows fetched earlier
     * belong to the old screen. The tab is selected only after four tabs and an adapter exist. The
     * wait ends when the adapter holds exactly rows items, a count that includes ad rows as well
     * as posts.
     */
    private void openFeed(int tab, int rows) {
        main = launch();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        posts = main.findViewById(R.id.quote_recyclerView);
        // The first tab loads by itself; another is chosen once that has arrived
        waitFor("first tab's posts", () -> tabs.getTabCount() == 4 && posts.getAdapter() != null);
        tabs.getTabAt(tab).select();
        waitFor(rows + " rows", () -> posts.getAdapter() != null && posts.getAdapter().getItemCount() == rows);
    }

    /**
     * Scrolls first because RecyclerView has a view holder only for laid-out positions; for an
     * off-screen position findViewHolderForAdapterPosition returns null.
     */
    private PostAdapter.ViewHolder row(int position) {
        posts.scrollToPosition(position);
        waitFor("row " + position, () -> posts.findViewHolderForAdapterPosition(position) != null);
        return (PostAdapter.ViewHolder) posts.findViewHolderForAdapterPosition(position);
    }

    /**
     * Sends count separate create_post requests into one category, with image tags p0.jpg, p1.jpg
     * and so on.
     */
    private void createPosts(String categoryId, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            call(new JSONObject().put("method", "create_post").put("category_id", categoryId).put("image_tag", "p" + i + ".jpg"));
        }
    }

    @Test
    public void tabShowsItsPostsThenNextPageOnScrollAndRefreshStartsAgain() throws Exception {
        signIn("writer@example.test");
        createPosts("2", 11);
        // Love: 10 posts and an ad row, then 2 more posts and an ad
        openFeed(1, 11);
        PostAdapter.ViewHolder first = row(0);
        assertEquals("writer", first.txtPerson.getText().toString());
        assertEquals("just now", first.txtDate.getText().toString());
        // Position 10 is the eleventh item, right after the first ten posts, and the adapter must
        // report view type 2 for it.
        assertEquals(2, posts.getAdapter().getItemViewType(10));
        // Scrolled to the bottom, and there again while the next page is on its way: it comes once
        posts.scrollBy(0, 100000);
        posts.scrollBy(0, -1);
        posts.scrollBy(0, 1);
        waitFor("the next page", () -> posts.getAdapter().getItemCount() == 14);
        settle();
        assertEquals(14, posts.getAdapter().getItemCount());
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(1, tabs.getSelectedTabPosition());

        SwipeRefreshLayout refresh = main.findViewById(R.id.swipeRefreshLayout);
        pullToRefresh(refresh);
        // The refresh drops the second page, so the count falls back from 14 to the first page's
        // 11.
        waitFor("the first page of Love again", () -> posts.getAdapter().getItemCount() == 11);

        // Life is left for Motivation before its posts arrive: only Motivation's post shows
        tabs.getTabAt(2).select();
        tabs.getTabAt(3).select();
        waitFor("Motivation's post", () -> posts.getAdapter().getItemCount() == 2);
        settle();
        assertEquals(2, posts.getAdapter().getItemCount());
        // The remaining post is from category "4", so Life's answer, had it come later, did not
        // replace it.
        assertEquals("4", ((PostAdapter) posts.getAdapter()).QuotePost.getJSONObject(0).getString("category_id"));

        // With the server's down flag set, only the spinner is checked: a failed load must still
        // stop the refresh.
        server.down = true;
        pullToRefresh(refresh);
        waitFor("the failed refresh to end", () -> !refresh.isRefreshing());
    }

    @Test
    public void likeSwitchesIconAndIsKeptByServer() throws Exception {
        signIn("fan@example.test");
        openFeed(0, 4);
        ImageButton like = row(0).btnLike;
        // The icon changes on the click itself, before any reload. The count is then read from a
        // freshly launched feed, so it reflects what the server kept.
        like.performClick();
        assertEquals(R.drawable.like_selected, shadowOf(like.getDrawable()).getCreatedFromResId());
        openFeed(0, 4);
        waitFor("like kept", () -> row(0).txtLikeCount.getText().toString().equals("1"));
        row(0).btnLike.performClick();
        assertEquals(R.drawable.like, shadowOf(row(0).btnLike.getDrawable()).getCreatedFromResId());
        openFeed(0, 4);
        waitFor("unlike kept", () -> row(0).txtLikeCount.getText().toString().equals("0"));
    }

    @Test
    public void ownerDeletesOwnPostAndReportsAnother() throws Exception {
        signIn("owner@example.test");
        createPosts("2", 1);
        openFeed(1, 3);
        // The other user's post id is read before the delete, because removing row 0 shifts that
        // post up to position 0.
        String reported = ((PostAdapter) posts.getAdapter()).QuotePost.getJSONObject(1).getString("id");
        row(0).btnMore.performClick();
        clickInDialog("Delete");
        clickInDialog("Yes");
        waitFor("own post deleted", () -> posts.getAdapter().getItemCount() == 2);

        row(0).btnMore.performClick();
        assertEquals(null, find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete"));
        clickInDialog("Report Abuse");
        clickInDialog("Yes");
        waitFor("reported post removed", () -> posts.getAdapter().getItemCount() == 1);
        assertTrue(server.reports.contains(reported));
    }

    @Test
    public void shareOffersTheImageToAChooser() throws Exception {
        openFeed(0, 4);
        row(0).btnShare.performClick();
        waitFor("chooser", () -> shadowOf(main).peekNextStartedActivity() != null);
        // getNextStartedActivity takes this chooser off the queue, so the later peek sees only the
        // video share.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertNotNull((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM));

        // A video post's post_url is a web address too: the video is fetched, then offered
        ((PostAdapter) posts.getAdapter()).QuotePost.getJSONObject(0).put("type", "video");
        // The item's JSON was changed in place without rebinding the row, so the test expects the
        // share to follow the item's data at click time.
        row(0).btnShare.performClick();
        waitFor("video chooser", () -> shadowOf(main).peekNextStartedActivity() != null);
        share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        assertNotNull((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void signedOutActionsOpenLogin() {
        openFeed(0, 4);
        PostAdapter.ViewHolder row = row(0);
        // Nobody is signed in here. Each button must start LoginActivity, and
        // getNextStartedActivity consumes each intent so every loop step checks its own button;
        // the more button also sends no report.
        for (ImageButton button : new ImageButton[]{row.btnLike, row.btnComment, row.btnMore}) {
            button.performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        }
        assertFalse(server.reports.size() > 0);
    }

    @Test
    public void timeAgoCountsMinutesHoursAndDays() {
        // Timestamps are formatted in UTC as "yyyy-MM-dd HH:mm:ss" before getTimeAgo reads them.
        // The elapsed times are 301,000 ms (5 minutes and a second), 3,660,000 ms (61 minutes) and
        // 259,201,000 ms (3 days and a second).
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        assertEquals("5 minutes ago", General.getTimeAgo(format.format(new Date(now - 5 * 60000 - 1000))));
        assertEquals("1 hour ago", General.getTimeAgo(format.format(new Date(now - 61 * 60000))));
        assertEquals("3 days ago", General.getTimeAgo(format.format(new Date(now - 3 * 24 * 3600000L - 1000))));
    }
}
