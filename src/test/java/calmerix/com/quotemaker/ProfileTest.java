/*
 * Checks the profile screen and profile editing. It covers a user's header and paged posts, the
 * author badge, and a name change reaching the server and the editor. It also covers a picked
 * picture uploaded to storage and shown, and the show-name checkbox that appears only once the
 * add_your_name flag is saved through General. Each test opens activities directly and confirms
 * server state through call.
 */
package calmerix.com.quotemaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import calmerix.com.quotemaker.classes.General;
import calmerix.com.quotemaker.profile.EditProfileActivity;
import stubserver.StubS3;

public class ProfileTest extends AppHarness {

    @Test
    public void profileShowsUserAndPostsPaged() throws Exception {
        JSONObject user = signIn("fay@example.test");
        // Eleven posts in category "3" give 11 items on the first page and 13 once the second page
        // arrives.
        for (int i = 0; i < 11; i++) {
            call(new JSONObject().put("method", "create_post").put("category_id", "3").put("image_tag", "f" + i + ".jpg"));
        }
        ProfileActivity profile = open(ProfileActivity.class, new Intent(context, ProfileActivity.class).putExtra("user_id", user.getString("id")));
        RecyclerView posts = profile.findViewById(R.id.quote_recyclerView);
        waitFor("first page", () -> posts.getAdapter() != null && posts.getAdapter().getItemCount() == 11);
        assertEquals("fay", ((TextView) profile.findViewById(R.id.txtName)).getText().toString());
        assertEquals(View.GONE, profile.findViewById(R.id.txtBadge).getVisibility());
        // Scrolled to the bottom, and there again while the second page is on its way: it comes once
        posts.scrollBy(0, 100000);
        posts.scrollBy(0, -1);
        posts.scrollBy(0, 1);
        waitFor("second page", () -> posts.getAdapter().getItemCount() == 13);
        settle();
        assertEquals(13, posts.getAdapter().getItemCount());
    }

    @Test
    public void authorBadgeShows() {
        // Opened with user id "1" and no sign-in, the badge must turn visible once the profile has
        // loaded.
        ProfileActivity profile = open(ProfileActivity.class, new Intent(context, ProfileActivity.class).putExtra("user_id", "1"));
        waitFor("badge", () -> profile.findViewById(R.id.txtBadge).getVisibility() == View.VISIBLE);
    }

    @Test
    public void nameIsUpdatedEverywhereAndEmptyNameRefused() throws Exception {
        JSONObject user = signIn("gus@example.test");
        EditProfileActivity edit = open(EditProfileActivity.class, new Intent(context, EditProfileActivity.class));
        EditText name = edit.findViewById(R.id.txtName);
        assertEquals("gus", name.getText().toString());
        // An empty name shows a dialog and keeps the screen open; the valid name then ends the
        // activity.
        name.setText("");
        edit.findViewById(R.id.btnSubmit).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Please give your name"));
        name.setText("Gus Grey");
        edit.findViewById(R.id.btnSubmit).performClick();
        waitFor("update", edit::isFinishing);
        // The new name is read back from the server, then from a reopened form, then in the
        // editor's credit line, which appears only with add_your_name saved.
        JSONObject answer = call(new JSONObject().put("method", "get_user_post").put("user_id", user.getString("id")).put("page", "0"));
        assertEquals("Gus Grey", answer.getJSONObject("data").getJSONObject("user").getString("name"));
        EditProfileActivity reopened = open(EditProfileActivity.class, new Intent(context, EditProfileActivity.class));
        assertEquals("Gus Grey", ((EditText) reopened.findViewById(R.id.txtName)).getText().toString());
        General.saveData(context, "add_your_name", "add_your_name");
        CreateQuoteActivity editor = open(CreateQuoteActivity.class, new Intent(context, CreateQuoteActivity.class));
        assertEquals("Created by Gus Grey", ((TextView) editor.findViewById(R.id.txtCreated)).getText().toString());
    }

    @Test
    public void pickedPictureIsUploadedToStorage() throws Exception {
        JSONObject user = signIn("hal@example.test");
        EditProfileActivity edit = open(EditProfileActivity.class, new Intent(context, EditProfileActivity.class));
        edit.findViewById(R.id.cardView).performClick();
        Intent pickerIntent = shadowOf(edit).getNextStartedActivity();
        // The picker belongs to the image picker library. Its own next started activity is
        // answered with the file, after which it finishes with a result for the form.
        Activity picker = open(com.github.dhaval2404.imagepicker.ImagePickerActivity.class, pickerIntent);
        File picked = new File(context.getCacheDir(), "picked.png");
        // The picked file's bytes are copied from an object already held in storage.
        Files.write(picked.toPath(), server.s3.get("/quotepost/1/seed_1.png"));
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        shadowOf(edit).receiveResult(pickerIntent, Activity.RESULT_OK, result);

        // The key is built from the user's id; for example, id 7 gives
        // /quoteuserprofile/user_7.jpg.
        String key = "/quoteuserprofile/user_" + user.getString("id") + ".jpg";
        waitFor("upload made public", () -> server.s3.isPublic(key));
        // Bytes are compared with the file the picker returned, not with picked.png.
        assertArrayEquals(Files.readAllBytes(new File(result.getData().getPath()).toPath()), server.s3.get(key));
        JSONObject answer = call(new JSONObject().put("method", "get_user_post").put("user_id", user.getString("id")).put("page", "0"));
        // The stored profile_url is StubS3.URL followed by the key.
        assertEquals(StubS3.URL + key, answer.getJSONObject("data").getJSONObject("user").getString("profile_url"));
        ProfileActivity profile = open(ProfileActivity.class, new Intent(context, ProfileActivity.class).putExtra("user_id", user.getString("id")));
        ImageView picture = profile.findViewById(R.id.imgView);
        waitFor("the profile picture", () -> picture.getDrawable() != null);
    }

    @Test
    public void showNameCheckboxFollowsPurchaseAndKeepsChoice() throws Exception {
        signIn("ivy@example.test");
        EditProfileActivity edit = open(EditProfileActivity.class, new Intent(context, EditProfileActivity.class));
        // Without add_your_name saved the checkbox is hidden. After saving it, a newly opened form
        // shows the box checked, and one click stores "yes" under show_name.
        assertEquals(View.GONE, edit.findViewById(R.id.checkbox).getVisibility());
        General.saveData(context, "add_your_name", "add_your_name");
        edit = open(EditProfileActivity.class, new Intent(context, EditProfileActivity.class));
        CheckBox checkBox = edit.findViewById(R.id.checkbox);
        assertEquals(View.VISIBLE, checkBox.getVisibility());
        assertTrue(checkBox.isChecked());
        checkBox.performClick();
        assertEquals("yes", General.getData(context, "show_name"));
    }
}
