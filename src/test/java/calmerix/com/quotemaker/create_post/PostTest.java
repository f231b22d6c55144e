/*
 * Covers posting from the quote editor. Placeholder text is refused, and a post passes through
 * PostCreateActivity with a chosen category, is uploaded to storage and leads the feeds. A submit
 * without a category is refused, and saving puts one Quote.jpg in MediaStore. postMenu sets the
 * editor field that menuItem works on, so it runs first.
 */
package calmerix.com.quotemaker.create_post;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import calmerix.com.quotemaker.AppHarness;
import calmerix.com.quotemaker.CreateQuoteActivity;
import calmerix.com.quotemaker.R;
import calmerix.com.quotemaker.bottomsheet.BottomSheetLayout;
import stubserver.StubS3;

public class PostTest extends AppHarness {
    CreateQuoteActivity editor;

    /**
     * Opens the editor's post menu for this text, granting the media permission that it asks for.
     */
    private void postMenu(String text) {
        editor = open(CreateQuoteActivity.class, new Intent(context, CreateQuoteActivity.class));
        ((TextView) editor.findViewById(R.id.postText)).setText(text);
        editor.findViewById(R.id.btnPost).performClick();
        String[] asked = shadowOf(editor).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, asked[0]);
        // grantPermissions only changes the permission state, so the result is then passed to the
        // activity by hand with code 200.
        shadowOf((Application) context).grantPermissions(asked);
        editor.onRequestPermissionsResult(200, asked, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    private void menuItem(String text) {
        // The search is kept to the sheet's last child, the menu shown in it.
        BottomSheetLayout sheet = editor.findViewById(R.id.bottomsheet);
        // The menu's title, "Select Option", is unlike its items
        find(sheet.getChildAt(sheet.getChildCount() - 1), text).performClick();
    }

    @Test
    public void placeholderTextIsNotPosted() {
        postMenu("Tap to write quote");
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Write or select quote"));
        // The refusal dialog appears instead of the menu.
        assertFalse(((BottomSheetLayout) editor.findViewById(R.id.bottomsheet)).isSheetShowing());
    }

    @Test
    public void postedQuoteIsUploadedAndInTheFeed() throws Exception {
        signIn("pia@example.test");
        postMenu("Shine on");
        menuItem("Post");
        Intent postIntent = shadowOf(editor).getNextStartedActivity();
        PostCreateActivity post = open(PostCreateActivity.class, postIntent);
        // The category button is pressed only once the activity has its categories.
        waitFor("categories", () -> post.categories != null);
        post.findViewById(R.id.btnCategory).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Love", dialog.getListView().getAdapter().getItem(0));
        // The dialog lists three entries with Love first; item 0 is chosen and its name goes on
        // the button.
        assertEquals(3, dialog.getListView().getAdapter().getCount());
        dialog.getListView().performItemClick(null, 0, 0);
        assertEquals("Love", ((Button) post.findViewById(R.id.btnCategory)).getText().toString());
        post.findViewById(R.id.btnSubmit).performClick();
        waitFor("post published", post::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
        // The editor receives RESULT_OK with no data and must finish.
        shadowOf(editor).receiveResult(postIntent, Activity.RESULT_OK, null);
        assertTrue(editor.isFinishing());

        // The data extra is the path of the image the editor wrote, so its bytes can be compared
        // with storage.
        byte[] image = Files.readAllBytes(new File(postIntent.getStringExtra("data")).toPath());
        // The new post must be first in category "2" and in category "1". Its post_url minus the
        // StubS3.URL prefix is the storage key, which must hold the same bytes.
        for (String category : new String[]{"2", "1"}) {
            JSONArray feed = call(new JSONObject().put("method", "get_all_post").put("category_id", category).put("page", "0")).getJSONArray("data");
            assertEquals("pia", feed.getJSONObject(0).getString("name"));
            String url = feed.getJSONObject(0).getString("post_url");
            assertArrayEquals(image, server.s3.get(url.substring(StubS3.URL.length())));
        }
    }

    @Test
    public void submitWithoutCategoryIsRefused() throws Exception {
        signIn("quin@example.test");
        // The activity is opened directly with an image path as data; submit without a category
        // must show a dialog and leave it open.
        File image = new File(context.getCacheDir(), "quote.jpg");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        PostCreateActivity post = open(PostCreateActivity.class, new Intent(context, PostCreateActivity.class).putExtra("data", image.getPath()));
        post.findViewById(R.id.btnSubmit).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Select category of your post"));
        assertFalse(post.isFinishing());
    }

    @Test
    public void quoteImageIsSavedToGallery() {
        postMenu("Keep it");
        menuItem("Save to gallery");
        assertEquals("Image saved in galley", ShadowToast.getTextOfLatestToast());
        // Exactly one image named Quote.jpg must be in MediaStore; try-with-resources closes the
        // cursor.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.MediaColumns.DISPLAY_NAME + " = ?", new String[]{"Quote.jpg"}, null)) {
            assertEquals(1, cursor.getCount());
        }
    }
}
