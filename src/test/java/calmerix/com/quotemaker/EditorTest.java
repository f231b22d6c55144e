/*
 * Robolectric tests of the quote editor, CreateQuoteActivity, driven through touches, sliders,
 * bottom-sheet rows and dialogs. Several tests open a second editor to check that a setting (font
 * size, font, logo corner, background URL) is applied again when the screen is created anew.
 * Others follow the editor to the background catalogue and the video picker, then feed their
 * results back. The row and touch helpers find sheet rows by their text and deliver single-pointer
 * events, idling the looper after each one.
 */
package calmerix.com.quotemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.slider.Slider;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import calmerix.com.quotemaker.bottomsheet.BottomSheetLayout;
import calmerix.com.quotemaker.classes.General;

public class EditorTest extends AppHarness {

    private CreateQuoteActivity editor() {
        return open(CreateQuoteActivity.class, new Intent(context, CreateQuoteActivity.class));
    }

    // The row of the sheet shown that has this text (the sheet's title row comes first)
    private static View row(BottomSheetLayout sheet, String text) {
        // The last child is taken as the sheet content now shown. Its child 0 is the title row, so
        // the search starts at 1 and casts every later child to TextView.
        ViewGroup shown = (ViewGroup) sheet.getChildAt(sheet.getChildCount() - 1);
        for (int i = 1; i < shown.getChildCount(); i++) {
            if (((TextView) shown.getChildAt(i)).getText().toString().equals(text)) {
                return shown.getChildAt(i);
            }
        }
        throw new AssertionError("No " + text + " in the sheet");
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now, and the final 0 is the meta state. The event goes
        // straight to the view, so x and y are in that view's own coordinates.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tapOpensTextDialogAndDragMovesText() {
        CreateQuoteActivity editor = editor();
        TextView postText = editor.findViewById(R.id.postText);
        assertEquals("Tap to write quote", postText.getText().toString());
        // A down and an up at the same point form a tap, which opens the text dialog.
        touch(postText, MotionEvent.ACTION_DOWN, 10, 10);
        touch(postText, MotionEvent.ACTION_UP, 10, 10);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = first(dialog.getWindow().getDecorView(), EditText.class);
        assertEquals("Write Your Quote", input.getHint().toString());
        input.setText("Be here now");
        clickInDialog("Save");
        assertEquals("Be here now", postText.getText().toString());

        // Kept so that the drags below can be checked as offsets from it.
        float x = postText.getX();
        touch(postText, MotionEvent.ACTION_DOWN, 10, 10);
        touch(postText, MotionEvent.ACTION_MOVE, 60, 70);
        touch(postText, MotionEvent.ACTION_UP, 60, 70);
        // Moving from (10,10) to (60,70) shifts x by 60 - 10 = 50; only x is checked.
        assertEquals(x + 50, postText.getX(), 0.5);
        // No other dialog may be showing, because a drag must not count as a tap.
        assertFalse(ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog() != dialog);

        // A slow drag, 3 px a step, is a drag too
        touch(postText, MotionEvent.ACTION_DOWN, 60, 70);
        // Ten moves of 3 px take the touch from 63 to 90, so the text ends at x + 50 + 30 = x +
        // 80.
        for (int step = 1; step <= 10; step++) {
            touch(postText, MotionEvent.ACTION_MOVE, 60 + 3 * step, 70);
        }
        touch(postText, MotionEvent.ACTION_UP, 90, 70);
        assertEquals(x + 80, postText.getX(), 0.5);
        assertFalse(ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog() != dialog);
    }

    @Test
    public void fontSizeIsKeptAcrossRestart() {
        CreateQuoteActivity editor = editor();
        ((Slider) editor.findViewById(R.id.fontSlider)).setValue(40);
        // A second editor stands for a restart; the stored value must come back on the slider and
        // be applied to postText.
        CreateQuoteActivity again = editor();
        assertEquals(40f, ((Slider) again.findViewById(R.id.fontSlider)).getValue(), 0.01);
        // Converts 40 sp to pixels with the display metrics, because getTextSize reports pixels;
        // at a scaled density of 2 this would be 80 px.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, context.getResources().getDisplayMetrics());
        assertEquals(px, ((TextView) again.findViewById(R.id.postText)).getTextSize(), 0.5);
    }

    @Test
    public void fontIsKeptAcrossRestart() {
        CreateQuoteActivity editor = editor();
        BottomSheetLayout fonts = editor.findViewById(R.id.fontsBottomsheet);
        // Two fonts in turn, so the check shows the last choice is kept, not only the first.
        for (String font : new String[]{"DejaVuSansMono", "DejaVuSans-ExtraLight"}) {
            editor.findViewById(R.id.btnFont).performClick();
            row(editor.findViewById(R.id.bottomsheet), "Fonts").performClick();
            row(fonts, font).performClick();
        }
        CreateQuoteActivity again = editor();
        // Compares identity, so it passes only if createFromAsset returns the very Typeface object
        // the editor applied for this asset path.
        assertSame(Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSans-ExtraLight.ttf"),
                ((TextView) again.findViewById(R.id.postText)).getTypeface());
    }

    @Test
    public void textShadowIsBlack() {
        CreateQuoteActivity editor = editor();
        TextView postText = editor.findViewById(R.id.postText);
        // Both the quote text and the txtCreated line start with a black shadow.
        assertEquals(Color.BLACK, postText.getShadowColor());
        assertEquals(Color.BLACK, ((TextView) editor.findViewById(R.id.txtCreated)).getShadowColor());
        ((Slider) editor.findViewById(R.id.fontShadowSlider)).setValue(20);
        assertEquals(20f, postText.getShadowRadius(), 0.01);
        assertEquals(Color.BLACK, postText.getShadowColor());
    }

    @Test
    public void logoCornerIsKeptAcrossRestart() {
        CreateQuoteActivity editor = editor();
        editor.findViewById(R.id.btnLogoMove).performClick();
        // The corner toggles are shown only after the move button is pressed.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.toggle_button_layout).getVisibility());
        editor.findViewById(R.id.toggle_left_top).performClick();
        // Corners are stored as strings: left-top is "0" and right-bottom is "3".
        assertEquals("0", General.getData(context, "logo_position"));
        editor.findViewById(R.id.toggle_right_bottom).performClick();
        assertEquals("3", General.getData(context, "logo_position"));
        CreateQuoteActivity again = editor();
        assertTrue(again.findViewById(R.id.toggle_right_bottom).isSelected());
        // The new editor must pin the logo to the parent's right and bottom and leave its top
        // unconstrained.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) again.findViewById(R.id.imgLogo).getLayoutParams();
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, params.rightToRight);
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, params.bottomToBottom);
        assertEquals(ConstraintLayout.LayoutParams.UNSET, params.topToTop);
    }

    @Test
    public void backgroundCatalogUrlIsShownAndKept() {
        CreateQuoteActivity editor = editor();
        editor.findViewById(R.id.btnBackgroundImage).performClick();
        Intent catalogIntent = shadowOf(editor).getNextStartedActivity();
        BackgrounImageCategoryActivity catalog = open(BackgrounImageCategoryActivity.class, catalogIntent);
        RecyclerView grid = catalog.findViewById(R.id.recyclerView);
        // Waits until cells 0 to 2 are bound, so that cell 1 can be clicked.
        waitFor("background images", () -> grid.getAdapter() != null && grid.findViewHolderForAdapterPosition(2) != null);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(catalog.isFinishing());
        Intent result = shadowOf(catalog).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(catalog).getResultCode());
        // The picked cell's image URL must come back in the "url" extra with RESULT_OK.
        assertEquals("http://localhost:8089/images/bg_1_2.png", result.getStringExtra("url"));
        // Hands the catalogue's result to the editor as if the catalogue had returned; the editor
        // must then store it under "url".
        shadowOf(editor).receiveResult(catalogIntent, Activity.RESULT_OK, result);
        assertEquals("http://localhost:8089/images/bg_1_2.png", General.getData(context, "url"));
        // A new editor must load the kept URL into imgView; waitFor covers the asynchronous image
        // load.
        ImageView background = editor().findViewById(R.id.imgView);
        waitFor("kept background", () -> background.getDrawable() != null);
    }

    @Test
    public void sheetMenusReachTheirTools() {
        CreateQuoteActivity editor = editor();
        BottomSheetLayout sheet = editor.findViewById(R.id.bottomsheet);
        editor.findViewById(R.id.btnFont).performClick();
        // The font button shows the shared sheet, and picking a row must close it again.
        assertTrue(sheet.isSheetShowing());
        row(sheet, "Size").performClick();
        assertFalse(sheet.isSheetShowing());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.fontSize).getVisibility());

        editor.findViewById(R.id.btnFont).performClick();
        row(sheet, "Fonts").performClick();
        BottomSheetLayout fonts = editor.findViewById(R.id.fontsBottomsheet);
        TextView postText = editor.findViewById(R.id.postText);
        Typeface before = postText.getTypeface();
        // Picking a font in the second sheet closes that sheet and gives postText a different
        // Typeface object.
        row(fonts, "DejaVuSerif").performClick();
        assertFalse(fonts.isSheetShowing());
        assertFalse(before == postText.getTypeface());

        editor.findViewById(R.id.btnFont).performClick();
        row(sheet, "Text colour").performClick();
        java.util.ArrayList<View> swatches = new java.util.ArrayList<>();
        // Swatches are found by their content description, here "#ff000000" for black.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(swatches, "#ff000000", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        swatches.get(0).performClick();
        assertEquals(Color.BLACK, postText.getCurrentTextColor());

        editor.findViewById(R.id.btnBackground).performClick();
        row(sheet, "Opacity").performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.opacityContainer).getVisibility());
        // Opening the opacity tool hides the font size tool opened earlier.
        assertEquals(View.GONE, editor.findViewById(R.id.fontSize).getVisibility());
        ((Slider) editor.findViewById(R.id.backgroundSlider)).setValue(50);
        // The slider's 50 becomes an alpha of 50 / 100 = 0.5 on imgView.
        assertEquals(0.5f, editor.findViewById(R.id.imgView).getAlpha(), 0.01);
    }

    @Test
    public void videoBackgroundPlaysThePickedVideo() {
        CreateQuoteActivity editor = editor();
        editor.findViewById(R.id.videobackgroundbtn).performClick();
        VideoBackgroundActivity video = open(VideoBackgroundActivity.class, shadowOf(editor).getNextStartedActivity());
        Intent pick = shadowOf(video).getNextStartedActivity();
        assertEquals("video/*", pick.getType());
        Uri picked = Uri.parse("content://media/external/video/media/7");
        // The picked URI comes back as the result's data and must be the URI set on the VideoView.
        shadowOf(video).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        VideoView view = video.findViewById(R.id.videoView);
        assertEquals(picked.toString(), shadowOf(view).getVideoURIString());
        // It loops: the end starts it again
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
    }
}
