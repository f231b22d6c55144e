/*
 * Builds a quote image on screen and exports it: the quote text sits over a background image or
 * colour inside an image container, with an optional logo and a "Created by" line. onCreate wires
 * every control, restores the font size, font, logo corner and background URL from General's
 * stored values, and starts loadData, whose callbacks fill the category, author and user lists
 * that the quote picker receives. Each tool button opens a bottom-sheet menu or a colour picker,
 * or shows one panel after hideElements has hidden the others. Picker screens report back through
 * onActivityResult by request code, and posting first checks a storage or media permission, then
 * snapshots the container into a JPEG that goes either to the post screen or into the gallery.
 */
package calmerix.com.quotemaker;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.slider.Slider;
import com.savvyapps.togglebuttonlayout.ToggleButtonLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calmerix.com.quotemaker.bottomsheet.BottomSheetLayout;
import calmerix.com.quotemaker.bottomsheet.FontsListView;
import calmerix.com.quotemaker.classes.Author;
import calmerix.com.quotemaker.classes.Category;
import calmerix.com.quotemaker.classes.General;
import calmerix.com.quotemaker.classes.User;
import calmerix.com.quotemaker.classes.Webservice;
import calmerix.com.quotemaker.classes.WebserviceListener;
import calmerix.com.quotemaker.create_post.PostCreateActivity;
import calmerix.com.quotemaker.quotes.Quote;
import calmerix.com.quotemaker.quotes.QuoteTabActivity;

public class CreateQuoteActivity extends AppCompatActivity {
    /**
     * Shared by the font, post and background menus. Each of them shows its sheet only when none
     * is already showing, so a second tap while a sheet is open does nothing. The font list uses
     * its own layout, fontsBottomSheetLayout, so it can open while the font menu sheet is being
     * dismissed.
     */
    protected BottomSheetLayout bottomSheetLayout;
    protected BottomSheetLayout fontsBottomSheetLayout;
    TextView postText;
    /**
     * Filled only by the loadData callbacks, with Category, Author and User objects.
     * selectquotebtn passes all three lists to QuoteTabActivity as intent extras.
     */
    private ArrayList categories = new ArrayList<>();
    private ArrayList authors = new ArrayList<>();
    private ArrayList users = new ArrayList<>();
    /**
     * The image picker result for this code is loaded into the background view in onActivityResult
     * but is not stored under "url".
     */
    public static final int PICKER_REQUEST_CODE = 102;
    /**
     * The two background colour swatches. The selected one gets a 20 px orange stroke and the
     * other gets none; black starts selected.
     */
    View btnWhite, btnBlack;
    /**
     * Offset from the finger's raw screen position to the view's position, taken at ACTION_DOWN.
     * Adding it to later raw coordinates keeps the point that was grabbed under the finger.
     */
    float xCoOrdinate, yCoOrdinate;
    /**
     * The text view's position at ACTION_DOWN, which the drag distance is measured from.
     */
    float xStart, yStart;
    ImageButton selectquotebtn, videobackgroundbtn;
    /**
     * Reset on every ACTION_DOWN, set by ACTION_MOVE once the finger passes the 5 px threshold,
     * and read on ACTION_UP to tell a tap from a drag.
     */
    boolean isDragged;
    /**
     * Holds the interstitial once it loads; it is set back to null when loading fails.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * showPostMenuSheet requests its permission under this code. onRequestPermissionsResult acts
     * only on this code, so the separate request with code 111 in saveBitmap never reopens the
     * menu.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_quote);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(5);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The completion callback is empty, and the banner and interstitial requests below are
        // issued straight away without waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The interstitial is shown in onAdLoaded itself, so it appears over the editor whenever
        // the load completes.
        InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        Log.i("TAG", "onAdLoaded");
                        mInterstitialAd.show(CreateQuoteActivity.this);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i("TAG", loadAdError.getMessage());
                        mInterstitialAd = null;
                    }
                });
        ToggleButtonLayout toggleButtonLayout = findViewById(R.id.toggle_button_layout);

        // The stored corner is a string "0" to "3", in the order left-top, right-top, left-bottom,
        // right-bottom, as logoPosition writes it. Text that is not a number throws inside the try
        // and is only printed. Any other number leaves both the toggle and the layout untouched.
        if (General.getData(this, "logo_position") != null) {
            try {
                int position = Integer.parseInt(General.getData(this, "logo_position"));
                if (position == 0) {
                    toggleButtonLayout.setToggled(R.id.toggle_left_top, true);
                    logoPosition(R.id.toggle_left_top);
                } else if (position == 1) {
                    toggleButtonLayout.setToggled(R.id.toggle_right_top, true);
                    logoPosition(R.id.toggle_right_top);
                } else if (position == 2) {
                    toggleButtonLayout.setToggled(R.id.toggle_left_bottom, true);
                    logoPosition(R.id.toggle_left_bottom);
                } else if (position == 3) {
                    toggleButtonLayout.setToggled(R.id.toggle_right_bottom, true);
                    logoPosition(R.id.toggle_right_bottom);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        ImageButton btnLogoMove = findViewById(R.id.btnLogoMove);
        // The callback runs for each toggle change and moves the logo to the toggle's corner
        // whatever isChecked is. The listener's return type is a reference type, so the lambda
        // returns null.
        toggleButtonLayout.setOnToggledListener((toggleButtonLayout1, toggle, isChecked) -> {
            logoPosition(toggle.getId());
            return null;
        });


        try {

            // When no user is stored, or the "remove_logo" key is missing, the exception is caught
            // below and the logo and its move button are shown. onResume runs after this and sets
            // the same two visibilities from the stored "removelogo" value, so its choice is the
            // one that stays.
            JSONObject user = General.getCurrentUser(CreateQuoteActivity.this);
            ImageView imgLogo = findViewById(R.id.imgLogo);
            // The logo comes from an app drawable and is centre-cropped with 25 px rounded
            // corners.
            Glide.with(this)
                    .load(R.drawable.logo)

                    .transform(new CenterCrop(), new RoundedCorners(25))
                    .into(imgLogo);
            if (user.getString("remove_logo").equals("1")) {
                imgLogo.setVisibility(View.GONE);
                btnLogoMove.setVisibility(View.GONE);
            } else {
                imgLogo.setVisibility(View.VISIBLE);
                btnLogoMove.setVisibility(View.VISIBLE);
            }


        } catch (Exception e) {

            ImageView imgLogo = findViewById(R.id.imgLogo);
            imgLogo.setVisibility(View.VISIBLE);
            btnLogoMove.setVisibility(View.VISIBLE);
            e.printStackTrace();

        }
        bottomSheetLayout = findViewById(R.id.bottomsheet);
        bottomSheetLayout.setPeekOnDismiss(true);
        fontsBottomSheetLayout = findViewById(R.id.fontsBottomsheet);
        fontsBottomSheetLayout.setPeekOnDismiss(true);
        postText = findViewById(R.id.postText);

        selectquotebtn = findViewById(R.id.selectquotebtn);

        // Quote text shadow: radius 10, offset 10,10, black. The "Created by" line uses half of
        // each value.
        postText.setShadowLayer(10, 10, 10, getResources().getColor(R.color.black));
        TextView txtCreated = findViewById(R.id.txtCreated);
        txtCreated.setShadowLayer(5, 5, 5, getResources().getColor(R.color.black));
        Slider shadowSize = findViewById(R.id.fontShadowSlider);
        // The slider changes only the shadow radius; the offset stays at 10,10, and the value is
        // not saved.
        shadowSize.addOnChangeListener((slider, value, fromUser) -> {
            postText.setShadowLayer(value, 10, 10, getResources().getColor(R.color.black));

        });

        Slider slider = findViewById(R.id.fontSlider);
        // The stored value is the slider's last value written as a string. It is applied to both
        // the text and the slider, so the two start in step.
        String font_size = General.getData(this, "font_size");
        if (font_size != null) {
            postText.setTextSize(Float.parseFloat(font_size));
            slider.setValue(Float.parseFloat(font_size));
        }
        // setTextSize without a unit takes scaled pixels (sp). Each change is saved so the next
        // onCreate restores it.
        slider.addOnChangeListener((slider1, value, fromUser) -> {
            postText.setTextSize(value);
            General.saveData(this, "font_size", String.valueOf(value));
        });
        Slider backgroundOpacity = findViewById(R.id.backgroundSlider);
        // The slider value is divided by 100 to get an alpha between 0 and 1; for example, 40
        // gives 0.4 on the background image view. The value is not saved.
        backgroundOpacity.addOnChangeListener((slider1, value, fromUser) -> {

            ((ImageView) findViewById(R.id.imgView)).setAlpha(value / 100);

        });
        btnWhite = findViewById(R.id.btnWhite);
        // The lambda reads the btnBlack field when it is clicked. It is assigned a few lines
        // below, which is before any click can happen.
        btnWhite.setOnClickListener(view -> {
            ConstraintLayout layout = findViewById(R.id.imageContainer);
            layout.setBackgroundColor(getResources().getColor(R.color.white));
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(getResources().getColor(R.color.white));
            gd.setStroke(20, getResources().getColor(R.color.orange));
            btnWhite.setBackground(gd);
            GradientDrawable gd1 = new GradientDrawable();
            gd1.setColor(getResources().getColor(R.color.black));
            gd1.setStroke(0, getResources().getColor(R.color.transparent));
            btnBlack.setBackground(gd1);
        });
        btnBlack = findViewById(R.id.btnBlack);
        // Black is highlighted as the starting selection. This only restyles the swatch; it does
        // not set the container colour.
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(getResources().getColor(R.color.black));
        gd.setStroke(20, getResources().getColor(R.color.orange));
        btnBlack.setBackground(gd);
        btnBlack.setOnClickListener(view -> {
            ConstraintLayout layout = findViewById(R.id.imageContainer);
            layout.setBackgroundColor(getResources().getColor(R.color.black));
            GradientDrawable gd1 = new GradientDrawable();
            gd1.setColor(getResources().getColor(R.color.black));
            gd1.setStroke(20, getResources().getColor(R.color.orange));
            btnBlack.setBackground(gd1);
            GradientDrawable gd2 = new GradientDrawable();
            gd2.setColor(getResources().getColor(R.color.white));
            gd2.setStroke(0, getResources().getColor(R.color.transparent));
            btnWhite.setBackground(gd2);

        });


        // Shows the corner toggles in place of whatever panel was open.
        btnLogoMove.setOnClickListener(view -> {
            hideElements();
            toggleButtonLayout.setVisibility(View.VISIBLE);
        });
        if (General.getData(this, "font") != null) {
            // The stored font is a file name looked up under fonts/ in the app assets.
            Typeface face = Typeface.createFromAsset(getApplication().getAssets(), "fonts/" + General.getData(this, "font"));
            postText.setTypeface(face);
        }
        // Background image URL saved by onActivityResult (request code 11), reloaded on each
        // create.
        String url = General.getData(this, "url");
        if (url != null) {
            ImageView imgView = findViewById(R.id.imgView);
            Glide.with(this)
                    .load(url)
                    .into(imgView);
        }

        ImageButton btnFont = findViewById(R.id.btnFont);
        btnFont.setOnClickListener(view -> {
            showMenuSheet(MenuSheetView.MenuType.LIST);
        });
        // The three responses only fill the lists; nothing on screen changes when they arrive.
        loadData();
        ImageButton btnBackgroundImage = findViewById(R.id.btnBackgroundImage);
        btnBackgroundImage.setOnClickListener(view -> {
            Intent intent = new Intent(CreateQuoteActivity.this, BackgrounImageCategoryActivity.class);
            // The result comes back under request code 11 with the image address in the "url"
            // extra.
            startActivityForResult(intent, 11);
        });
        ImageButton btnTexAlignment = findViewById(R.id.btnTexAlignment);
        btnTexAlignment.setOnClickListener(view -> {
            hideElements();
            LinearLayout alignmentContainer = findViewById(R.id.alignmentContainer);
            alignmentContainer.setVisibility(View.VISIBLE);
        });
        ImageButton btnPost = findViewById(R.id.btnPost);
        btnPost.setOnClickListener(view -> {
            showPostMenuSheet(MenuSheetView.MenuType.LIST);
        });
        selectquotebtn.setOnClickListener(view -> {
            Intent intent = new Intent(CreateQuoteActivity.this, QuoteTabActivity.class);
            // The lists go out holding whatever the loadData callbacks have added by the time of
            // the tap. The chosen quote comes back under request code 10.
            intent.putExtra("categories", categories);
            intent.putExtra("authors", authors);
            intent.putExtra("users", users);
            startActivityForResult(intent, 10);
        });
        videobackgroundbtn = findViewById(R.id.videobackgroundbtn);
        videobackgroundbtn.setOnClickListener(view -> {
            Intent intent = new Intent(CreateQuoteActivity.this, VideoBackgroundActivity.class);
            // Started without a request code, so nothing from that screen reaches
            // onActivityResult.
            startActivity(intent);
        });
        ImageButton btnLeftAlign = findViewById(R.id.btnLeftAlign);
        btnLeftAlign.setOnClickListener(view -> {
            // Each alignment button sets both textAlignment and gravity so the two settings agree.
            postText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            postText.setGravity(Gravity.START);

        });
        ImageButton btnCenterAlign = findViewById(R.id.btnCenterAlign);
        btnCenterAlign.setOnClickListener(view -> {
            postText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            postText.setGravity(Gravity.CENTER);

        });
        ImageButton btnRightAlign = findViewById(R.id.btnRightAlign);
        btnRightAlign.setOnClickListener(view -> {
            postText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
            postText.setGravity(Gravity.END);

        });
        ImageButton btnBackground = findViewById(R.id.btnBackground);
        btnBackground.setOnClickListener(view -> {
            showBackgroundMenuSheet(MenuSheetView.MenuType.LIST);
        });
        // Drags the quote text; a tap without movement opens the edit dialog
        postText.setOnTouchListener((view, motionEvent) -> {

            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    isDragged=false;
                    xStart = view.getX();
                    yStart = view.getY();
                    // Offset from the finger to the view's top-left; ACTION_MOVE adds it back to
                    // the raw position.
                    xCoOrdinate = view.getX() - motionEvent.getRawX();
                    yCoOrdinate = view.getY() - motionEvent.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move counts as a drag once the finger strays more than 5 px from its start
                    // on either axis. The view follows the finger, so the offset is taken from its
                    // start position. Example: start x=100 and down at raw x=300 give an offset of
                    // -200. A move to 303 gives -203, which is within -208..-198, so it is still a
                    // tap. A move to 310 gives -210, and -200 falls outside -215..-205, so it is a
                    // drag.
                    if(xCoOrdinate>=(xStart-motionEvent.getRawX()-5)&&xCoOrdinate<=(xStart-motionEvent.getRawX()+5)) {
                        if(yCoOrdinate>=(yStart-motionEvent.getRawY()-5)&&yCoOrdinate<=(yStart-motionEvent.getRawY()+5)) {

                        }else{
                            isDragged=true;
                        }
                    }else{
                        isDragged=true;
                    }
                    // A duration of 0 moves the view at once on each move event. x and y are set
                    // absolutely, in the parent's coordinates.
                    view.animate().x(motionEvent.getRawX() + xCoOrdinate).y(motionEvent.getRawY() + yCoOrdinate).setDuration(0).start();
                    break;

                case MotionEvent.ACTION_UP:
                    if(!isDragged) {
                        // A tap opens the edit dialog with the current text.
                        showDialog(postText.getText().toString());
                    }
                    break;
                default:
                    // Returning false leaves other actions, such as cancel or extra pointers,
                    // unhandled. Down, move and up return true so the rest of the gesture keeps
                    // arriving.
                    return false;
            }
            return true;
        });

    }


    /**
     * Replaces the logo's layout params with a fresh 24sdp square, so the ConstraintSet cloned
     * next starts without the old corner's constraints and only the two new connections apply,
     * each with a 16 px margin. The corner index (0 left-top, 1 right-top, 2 left-bottom, 3
     * right-bottom) is saved under "logo_position", which onCreate reads back. An id that matches
     * none of the four toggles still stores 0.
     */
    void logoPosition(int id) {


        ImageView imgLogo = findViewById(R.id.imgLogo);
        imgLogo.setLayoutParams(new ConstraintLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen._24sdp), getResources().getDimensionPixelOffset(R.dimen._24sdp)));

        // Left-top keeps this initial 0 and is the only branch that does not assign it.
        int logoPosition = 0;
        if (id == R.id.toggle_left_top) {
            ConstraintLayout constraintLayout = findViewById(R.id.container);
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(constraintLayout);
            constraintSet.connect(R.id.imgLogo, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 16);
            constraintSet.connect(R.id.imgLogo, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 16);
            constraintSet.applyTo(constraintLayout);
        } else if (id == R.id.toggle_right_top) {
            ConstraintLayout constraintLayout = findViewById(R.id.container);
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(constraintLayout);
            constraintSet.connect(R.id.imgLogo, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 16);
            constraintSet.connect(R.id.imgLogo, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 16);
            constraintSet.applyTo(constraintLayout);
            logoPosition = 1;

        } else if (id == R.id.toggle_left_bottom) {
            ConstraintLayout constraintLayout = findViewById(R.id.container);
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(constraintLayout);
            constraintSet.connect(R.id.imgLogo, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 16);
            constraintSet.connect(R.id.imgLogo, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 16);
            constraintSet.applyTo(constraintLayout);
            logoPosition = 2;
        } else if (id == R.id.toggle_right_bottom) {
            ConstraintLayout constraintLayout = findViewById(R.id.container);
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(constraintLayout);
            constraintSet.connect(R.id.imgLogo, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 16);
            constraintSet.connect(R.id.imgLogo, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 16);
            constraintSet.applyTo(constraintLayout);
            logoPosition = 3;
        }
        General.saveData(this, "logo_position", String.valueOf(logoPosition));
    }


    /**
     * Hides all six tool panels. Every button that reveals a panel calls this first, so only one
     * panel is visible at a time.
     */
    private void hideElements() {

        LinearLayout alignmentContainer = findViewById(R.id.alignmentContainer);
        alignmentContainer.setVisibility(View.GONE);

        LinearLayout fontSizeContainer = findViewById(R.id.fontSize);
        fontSizeContainer.setVisibility(View.GONE);
        LinearLayout backgroundOpacity = findViewById(R.id.backgroundOpacity);
        backgroundOpacity.setVisibility(View.GONE);
        LinearLayout opacityContainer = findViewById(R.id.opacityContainer);
        opacityContainer.setVisibility(View.GONE);
        LinearLayout fontShadow = findViewById(R.id.fontShadow);
        fontShadow.setVisibility(View.GONE);
        ToggleButtonLayout toggleButtonLayout = findViewById(R.id.toggle_button_layout);
        toggleButtonLayout.setVisibility(View.GONE);
    }

    /**
     * The menu position picks the action: 0 opens the font list, 1 the text colour picker, 2 the
     * shadow slider and 3 the size slider. The order follows the item order in menu_font. The
     * sheet is dismissed after any pick.
     */
    private void showMenuSheet(final MenuSheetView.MenuType menuType) {
        MenuSheetView menuSheetView =
                new MenuSheetView(CreateQuoteActivity.this, menuType, "Fonts", new MenuSheetView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item, int position) {

                        if (position == 0) {
                            // The font list opens in its own sheet before this sheet is dismissed
                            // below.
                            showFontsMenuSheet(MenuSheetView.MenuType.LIST);

                        } else if (position == 1) {
                            showColorPicker();

                        } else if (position == 2) {

                            hideElements();
                            LinearLayout fontShadow = findViewById(R.id.fontShadow);
                            fontShadow.setVisibility(View.VISIBLE);

                        } else if (position == 3) {
                            hideElements();
                            LinearLayout fontSize = findViewById(R.id.fontSize);
                            fontSize.setVisibility(View.VISIBLE);

                        }

                        if (bottomSheetLayout.isSheetShowing()) {
                            bottomSheetLayout.dismissSheet();
                        }
                        return true;
                    }
                });
        menuSheetView.inflateMenu(R.menu.menu_font);
        if (!bottomSheetLayout.isSheetShowing()) {
            bottomSheetLayout.showWithSheetView(menuSheetView);
        }
    }

    /**
     * Copies the drawing cache into a new bitmap before the cache is turned off. The copy holds
     * what the view shows, including its children.
     */
    public static Bitmap TakeShotOfView(View v) {
        v.setDrawingCacheEnabled(true);
        v.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * Snapshots the whole image container, with text, logo and name line, as a JPEG at quality 90
     * named Quote.jpg in a folder named after the app. The name is fixed, so each save replaces
     * the previous file.
     */
    File saveImage() {
        ConstraintLayout layout = findViewById(R.id.imageContainer);
        Bitmap myBitmap = TakeShotOfView(layout);
        return saveBitmap(myBitmap, getResources().getString(R.string.app_name), "Quote", this, ".jpg", Bitmap.CompressFormat.JPEG, 90);
    }

    /**
     * Writes the bitmap into a folder chosen by API level: on 29 and up the app's own external
     * files directory, below that the root of shared external storage. The path is folder/fileName
     * plus the extension, for example .../AppName/Quote.jpg. The permission request uses code 111,
     * which onRequestPermissionsResult does not act on. On a write failure the exception is
     * printed and the File is still returned.
     */
    public File saveBitmap(Bitmap bitmap, String folderName, String fileName, Activity activity, String lowerCaseExt, Bitmap.CompressFormat extFormat, int quality) {

        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
        // This branch only logs; it does not read the grant.
        if (Build.VERSION.SDK_INT >= 23) {
            Log.v("TAG", "Permission is granted");
        }
        String folderLocation;
        if (Build.VERSION.SDK_INT >= 29) {
            folderLocation = getExternalFilesDir(null).getPath();
        } else {
            folderLocation = Environment.getExternalStorageDirectory().getPath();
        }
        File folderFile = new File(folderLocation + "/" + folderName);
        // The boolean result of mkdirs is not checked; the stream below fails if the folder is
        // missing.
        folderFile.mkdirs();
        File savedFile = new File(folderFile, fileName + lowerCaseExt);
        if (savedFile.exists()) {
            savedFile.delete();
        }
        // try-with-resources closes the stream after the flush, including when compress throws.
        try (FileOutputStream out = new FileOutputStream(savedFile)) {
            bitmap.compress(extFormat, quality, out);
            out.flush();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return savedFile;
    }

    @Override
    protected void onResume() {
        super.onResume();


        // This runs after onCreate and on every return to the screen, so the stored "removelogo"
        // value decides the logo's final visibility.
        ImageView imgLogo = findViewById(R.id.imgLogo);
        ImageButton btnLogoMove = findViewById(R.id.btnLogoMove);
        if (General.getData(this, "removelogo") != null) {
            imgLogo.setVisibility(View.GONE);
            btnLogoMove.setVisibility(View.GONE);
        } else {
            imgLogo.setVisibility(View.VISIBLE);
            btnLogoMove.setVisibility(View.VISIBLE);
        }
        TextView txtCreated = findViewById(R.id.txtCreated);
        // The "Created by" line is shown only when "add_your_name" is stored and "show_name" is
        // not. A user without a "name" key gets empty text.
        if (General.getData(this, "add_your_name") != null) {
            if (General.getData(this, "show_name") == null) {
                txtCreated.setVisibility(View.VISIBLE);
            } else {
                txtCreated.setVisibility(View.GONE);
            }
            try {
                if (General.getCurrentUser(this) != null) {
                    txtCreated.setText("Created by " + General.getCurrentUser(this).getString("name"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                txtCreated.setText("");
            }


        } else {
            txtCreated.setVisibility(View.GONE);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked. A grant for code 200 reopens the post menu, continuing
        // the tap that asked for it; a denial does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
           if (requestCode == PERMISSION_REQUEST_CODE) {
                showPostMenuSheet(MenuSheetView.MenuType.LIST);
            }
        }
    }
    /**
     * On API 33 and up it needs READ_MEDIA_IMAGES, below that WRITE_EXTERNAL_STORAGE. When the
     * permission is missing it asks for it and returns, and onRequestPermissionsResult calls this
     * again on a grant. The menu then offers position 0 to post the image and position 1 to save
     * it to the gallery.
     */
    private void showPostMenuSheet(final MenuSheetView.MenuType menuType) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, PERMISSION_REQUEST_CODE);
                return;
            }
        }else{
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                return;
            }
        }
        // The text must be non-empty and differ from the literal "Tap to write quote", the same
        // placeholder that showDialog treats as no text.
        if (postText.getText().length() != 0 && !postText.getText().toString().equals("Tap to write quote")) {
            MenuSheetView menuSheetView =
                    new MenuSheetView(CreateQuoteActivity.this, menuType, "Select Option", new MenuSheetView.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item, int position) {
                            if (position == 0) {
                                // The image is saved before the login check, so it is written even
                                // when the user is sent to log in. Uri.fromFile followed by
                                // getPath gives the plain file path back. A RESULT_OK from request
                                // code 103 finishes this screen.
                                File file = saveImage();
                                Uri uri = Uri.fromFile(file);
                                if (General.getCurrentUser(CreateQuoteActivity.this) == null) {
                                    Intent loginIntent = new Intent(CreateQuoteActivity.this, LoginActivity.class);
                                    startActivity(loginIntent);
                                } else {
                                    Intent intent = new Intent(CreateQuoteActivity.this, PostCreateActivity.class);
                                    intent.putExtra("data", uri.getPath());
                                    startActivityForResult(intent, 103);
                                }
                            } else if (position == 1) {
                                File file = saveImage();
                                String filePath = file.getPath();

                                // On API 29 and up the saved file is in the app's own external
                                // files directory, so it is decoded and a copy is written into the
                                // MediaStore. The copy is re-encoded at quality 95 from the
                                // quality-90 JPEG. Below 29 the file itself is announced to the
                                // media scanner.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                                    try {
                                        saveToGallery(CreateQuoteActivity.this, bitmap, Bitmap.CompressFormat.JPEG, "image/jpeg", file.getName());
                                        Toast.makeText(CreateQuoteActivity.this, "Image saved in galley", Toast.LENGTH_LONG).show();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        General.showMessage(CreateQuoteActivity.this, "Error", e.getMessage());
                                    }

                                } else {

                                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    scanIntent.setData(Uri.fromFile(file));
                                    sendBroadcast(scanIntent);
                                    Toast.makeText(CreateQuoteActivity.this, "Image saved in galley", Toast.LENGTH_LONG).show();
                                }


                            }

                            if (bottomSheetLayout.isSheetShowing()) {
                                bottomSheetLayout.dismissSheet();
                            }
                            return true;
                        }
                    });
            menuSheetView.inflateMenu(R.menu.menu_post);
            if (!bottomSheetLayout.isSheetShowing()) {
                bottomSheetLayout.showWithSheetView(menuSheetView);
            }
        } else {
            General.showMessage(this, "Require", "Write or select quote");
        }
    }

    /**
     * Inserts an image row with the given display name and MIME type under the DCIM relative path,
     * then compresses the bitmap at quality 95 into the row's output stream and returns its
     * content URI. RELATIVE_PATH is an API 29 column, and the only caller checks for Q first. A
     * missing row, a missing stream or a false result from compress each raise IOException.
     */
    public Uri saveToGallery(
            Context context,
            Bitmap bitmap,
            Bitmap.CompressFormat format,
            String mimeType,
            String displayName
    ) throws IOException {

        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);

        final ContentResolver resolver = context.getContentResolver();
        Uri uri = null;

        try {
            final Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            uri = resolver.insert(contentUri, values);

            if (uri == null) {
                throw new IOException("Failed to create new MediaStore record.");
            }

            try (OutputStream stream = resolver.openOutputStream(uri)) {

                if (stream == null) {
                    throw new IOException("Failed to open output stream.");
                }

                if (!bitmap.compress(format, 95, stream)) {
                    throw new IOException("Failed to save bitmap.");
                }
            }

            return uri;
        } catch (IOException e) {
            if (uri != null) {
                // Don't leave an orphan entry in the MediaStore
                resolver.delete(uri, null, null);
            }

            // The original exception is rethrown after cleanup, so the caller can show its
            // message.
            throw e;
        }
    }


    /**
     * Position 0 opens the background colour picker and 1 shows the opacity slider. Position 2
     * opens a gallery-only picker with a square crop, a 1024 KB size limit and a 1080x1080
     * maximum, whose result arrives under PICKER_REQUEST_CODE.
     */
    private void showBackgroundMenuSheet(final MenuSheetView.MenuType menuType) {
        MenuSheetView menuSheetView =
                new MenuSheetView(CreateQuoteActivity.this, menuType, "Select Option", new MenuSheetView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item, int position) {
                        if (position == 0) {
                            showBackgroundColorPicker();
                        } else if (position == 1) {
                            hideElements();
                            LinearLayout backgroundOpacity = findViewById(R.id.backgroundOpacity);
                            backgroundOpacity.setVisibility(View.VISIBLE);
                            LinearLayout opacityContainer = findViewById(R.id.opacityContainer);
                            opacityContainer.setVisibility(View.VISIBLE);
                        } else if (position == 2) {
                            ImagePicker.Companion.with(CreateQuoteActivity.this).galleryOnly().cropSquare().compress(1024).maxResultSize(1080, 1080).start(PICKER_REQUEST_CODE);
                        }
                        if (bottomSheetLayout.isSheetShowing()) {
                            bottomSheetLayout.dismissSheet();
                        }
                        return true;
                    }
                });
        menuSheetView.inflateMenu(R.menu.menu_background);
        if (!bottomSheetLayout.isSheetShowing()) {
            bottomSheetLayout.showWithSheetView(menuSheetView);
        }
    }

    /**
     * Each colour selected in the wheel is applied right away. The image is cleared so the colour
     * shows behind it, and OK and cancel add nothing more, so cancel keeps the last colour tried.
     * The stored "url" is left as it was, so the next onCreate loads that image again.
     */
    private void showBackgroundColorPicker() {
        ColorPickerDialogBuilder
                .with(this)
                .setTitle("Choose background color")
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(20)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {
                        Log.d("TAG", "onColorSelected: 0x" + Integer.toHexString(selectedColor));

                        ImageView imgView = findViewById(R.id.imgView);
                        imgView.setImageDrawable(null);
                        imgView.setBackgroundColor(selectedColor);
                    }
                })
                .setPositiveButton("ok", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .build()
                .show();
    }

    /**
     * Text colour is applied live on each selection and is not saved, so cancel keeps the last
     * colour tried.
     */
    private void showColorPicker() {
        ColorPickerDialogBuilder
                .with(this)
                .setTitle("Choose color")
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(20)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {
                        Log.d("TAG", "onColorSelected: 0x" + Integer.toHexString(selectedColor));
                        postText.setTextColor(selectedColor);
                    }
                })
                .setPositiveButton("ok", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {

                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .build()
                .show();
    }

    /**
     * Only the typeface is applied here; the sheet closes after a pick.
     */
    private void showFontsMenuSheet(final MenuSheetView.MenuType menuType) {
        FontsListView menuSheetView =
                new FontsListView(CreateQuoteActivity.this, "Fonts", new FontsListView.OnFontItemClickListener() {
                    @Override
                    public void onFontSelected(Typeface typeface) {
                        // FontsListView has stored the font's file name under "font",
                        // so onCreate() restores this font next time.
                        postText.setTypeface(typeface);
                        if (fontsBottomSheetLayout.isSheetShowing()) {
                            fontsBottomSheetLayout.dismissSheet();
                        }
                    }
                });
        if (!fontsBottomSheetLayout.isSheetShowing()) {
            fontsBottomSheetLayout.showWithSheetView(menuSheetView);
        }
    }

    /**
     * The placeholder is not copied into the field, so the hint shows instead. Save replaces the
     * quote text with the input, even when it is empty, and showPostMenuSheet then refuses to
     * post. Cancel leaves the text unchanged.
     */
    void showDialog(String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Edit Quotes");

        final EditText input = new EditText(this);
        input.setSingleLine(false);
        input.setHint("Write Your Quote");
        if (!text.equals("Tap to write quote")) {
            input.setText(text);
        }
        input.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        builder.setView(input);
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                postText.setText(input.getText().toString());
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Asks for the keyboard right after the dialog is shown, for the new input field.
        imm.showSoftInput(input, 0);

    }

    /**
     * Sends three requests: categories and authors for the device locale's country code, and users
     * with no locale. Each response's "data" array is parsed one entry at a time and appended to
     * its list. A malformed response is caught and printed, and entries added before the failure
     * stay.
     */
    void loadData() {
        String country = getResources().getConfiguration().locale.getCountry();
        HashMap<String, Object> categoryParams = new HashMap<>();
        categoryParams.put("method", "getCategoriesByLocale");
        categoryParams.put("locale", country);
        Webservice.getRequestWithParameter(this, categoryParams, new WebserviceListener() {
            @Override
            public void getResponse(JSONObject object) {
                try {
                    JSONArray data = object.getJSONArray("data");
                    if (data.length() > 0) {
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            // The category named "Latest" is left out of the list passed to the
                            // quote picker.
                            if (!obj.getString("name").equals("Latest")) {
                                Category category = new Category(obj);
                                categories.add(category);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void errorResponse(calmerix.com.quotemaker.classes.Error error) {
                Log.d("TAG", error.getErrorMessage());
            }
        });
        HashMap<String, Object> authorParams = new HashMap<>();
        authorParams.put("method", "getAuthors");
        authorParams.put("locale", country);
        Webservice.getRequestWithParameter(this, authorParams, new WebserviceListener() {
            @Override
            public void getResponse(JSONObject object) {
                try {
                    JSONArray data = object.getJSONArray("data");
                    if (data.length() > 0) {
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            Author author = new Author(obj);
                            authors.add(author);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void errorResponse(calmerix.com.quotemaker.classes.Error error) {
                Log.d("TAG", error.getErrorMessage());
            }
        });
        HashMap<String, Object> userParams = new HashMap<>();
        userParams.put("method", "getUsers");
        Webservice.getRequestWithParameter(this, userParams, new WebserviceListener() {
            @Override
            public void getResponse(JSONObject object) {
                try {
                    JSONArray data = object.getJSONArray("data");
                    if (data.length() > 0) {
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            User user = new User(obj);
                            users.add(user);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void errorResponse(calmerix.com.quotemaker.classes.Error error) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 10 is accepted whenever data is non-null, whatever the result code.
        if (requestCode == 10 && data != null) {
            Quote quote = (Quote) data.getSerializableExtra("quote");
            String type = "";
            // The use-count type follows General's mode checks: author first, then user, otherwise
            // category. If id is a floating value such as 12.0, the int cast sends "12" rather
            // than "12.0".
            if (General.isAuthor(CreateQuoteActivity.this)) {
                type = "author";
            } else if (General.isUser(CreateQuoteActivity.this)) {
                type = "user";
            } else {
                type = "category";
            }
            updateUseCount(String.valueOf((int) quote.id), type);

            String text = "";
            if (!General.isAuthor(CreateQuoteActivity.this)) {
                text = quote.text;
                postText.setText(text);
            } else {
                // In author mode the category name is appended after a blank line, for example "Be
                // kind \n\n- Name".
                text = quote.text + " \n\n- " + quote.categoryName;
                postText.setText(text);
            }

        } else if (requestCode == 11 && resultCode == RESULT_OK && data != null) {

            try {
                String imgUrl= data.getStringExtra("url");

                ImageView imgView = findViewById(R.id.imgView);

                Glide.with(this)
                        .load(imgUrl)
                        .into(imgView);
                // Saving the URL lets the next onCreate load this background again.
                General.saveData(this, "url", imgUrl);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == PICKER_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            // The picked image is shown but not saved, so a later onCreate restores the last URL
            // background instead.
            Uri uri = data.getData();
            ImageView imgView = findViewById(R.id.imgView);
            Glide.with(this)
                    .load(uri)
                    .into(imgView);

        } else if (requestCode == 103 && resultCode == RESULT_OK) {
            // Posting succeeded on the post screen, so this editor closes.
            CreateQuoteActivity.this.finish();
        }
    }

    /**
     * Reports the chosen quote's id and type to the server; the response and any error are only
     * logged.
     */
    void updateUseCount(String id, String type) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("method", "update_quote_use_count");
        params.put("quote_id", id);
        params.put("type", type);

        Webservice.getRequestWithParameter(this, params, new WebserviceListener() {
            @Override
            public void getResponse(JSONObject object) {
                Log.d("TAG", object.toString());
            }

            @Override
            public void errorResponse(calmerix.com.quotemaker.classes.Error error) {
                Log.d("TAG", error.getErrorMessage());
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like back.
        onBackPressed();
        return true;
    }
}
