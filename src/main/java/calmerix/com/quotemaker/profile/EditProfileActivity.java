/*
 * Lets the signed-in user change their name and profile picture. onCreate fills the form from the
 * stored current user and wires the buttons. submit sends update_user to the web service, stores
 * the returned user and closes the screen. onActivityResult receives the image chosen through
 * ImagePicker, shows it and passes the file to UploadClass for upload. A checkbox, shown only when
 * an add_your_name entry is stored, controls the show_name preference, whose absence means
 * checked.
 */
package calmerix.com.quotemaker.profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.dhaval2404.imagepicker.ImagePicker;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import calmerix.com.quotemaker.R;
import calmerix.com.quotemaker.classes.Constant;
import calmerix.com.quotemaker.classes.General;
import calmerix.com.quotemaker.classes.UploadClass;
import calmerix.com.quotemaker.classes.Webservice;
import calmerix.com.quotemaker.classes.WebserviceListener;

public class EditProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        makeStatusBarTransparent();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was just installed as the
        // action bar.
        getSupportActionBar().setElevation(5);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        try {
            JSONObject user = General.getCurrentUser(this);
            final ImageView imgView = findViewById(R.id.imgView);
            final TextView txtName = findViewById(R.id.txtName);
            if (user != null) {

                // The image URL is built from the user id: id 42 gives PROFILE_URL +
                // "user_42.jpg". Disk caching is off, so Glide fetches the picture from the server
                // instead of reusing a disk-cached copy under the same URL.
                Uri imageUri = Uri.parse(Constant.PROFILE_URL + "user_" + user.getString("id") + ".jpg");
                Glide.with(EditProfileActivity.this)
                        .load(imageUri)
                        .onlyRetrieveFromCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(imgView);
                txtName.setText(user.getString("name"));
            }

            AppCompatButton btnSubmit = findViewById(R.id.btnSubmit);
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only an empty name is rejected; a name of spaces passes.
                    if (txtName.getText().toString().length() > 0) {
                        submit(txtName.getText().toString());
                    } else {
                        General.showMessage(EditProfileActivity.this, "Require", "Please give your name");
                    }

                }
            });
            CardView cardView = findViewById(R.id.cardView);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picked, cropped image comes back through onActivityResult.
                    ImagePicker.Companion.with(EditProfileActivity.this)
                            .cropSquare()
                            .compress(1024).maxResultSize(1080, 1080)	        //Final image size will be less than 1 MB, resolution less than 1080 x 1080
                            .start();
                }
            });
            // If reading the stored user throws, control jumps to the catch below and this
            // checkbox and its listener are never set up.
            final CheckBox checkBox = findViewById(R.id.checkbox);
            if(General.getData(this,"add_your_name") != null)
                checkBox.setVisibility(View.VISIBLE);
            else
                checkBox.setVisibility(View.GONE);

            // The stored flag is inverted: the box is checked when show_name is absent, and
            // unchecking stores "yes".
            if(General.getData(this,"show_name") == null)
                checkBox.setChecked(true);
            else
                checkBox.setChecked(false);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked)
                        General.removeData(EditProfileActivity.this,"show_name");
                    else
                        General.saveData(EditProfileActivity.this,"show_name","yes");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only the method and the new name. The response's data object replaces the stored
     * "user" entry, and finish runs even if that parse fails. On error the response is only logged
     * and the screen stays open.
     */
    void submit(String name) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("method", "update_user");
        map.put("name", name);
        Webservice.getRequestWithParameter(EditProfileActivity.this, map, new WebserviceListener() {
            @Override
            public void getResponse(JSONObject object) {
                Log.d("TAG", object.toString());
                try {
                    General.saveData(EditProfileActivity.this, "user", object.getJSONObject("data").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                finish();
            }

            @Override
            public void errorResponse(calmerix.com.quotemaker.classes.Error error) {
                Log.d("TAG", "errorResponse: " + error);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result is treated as the picked image, whatever the requestCode, and data must
        // carry a URI.
        if (resultCode == Activity.RESULT_OK) {
            Uri fileUri = data.getData();
            ImageView imgView = findViewById(R.id.imgView);
            imgView.setImageURI(fileUri);
            // The URI's path is used directly as a filesystem path for the upload.
            File file = new File(fileUri.getPath());
            UploadClass.instance.uploadProfile(this, this, file);
        }

    }
    private void makeStatusBarTransparent() {
        Window window = getWindow();
        // setStatusBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set. The bar
        // gets colorPrimary rather than becoming see-through.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like Back.
        onBackPressed();
        return true;
    }
}
