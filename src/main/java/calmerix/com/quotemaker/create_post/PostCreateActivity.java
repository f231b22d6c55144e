/*
 * Lets a user publish an image as a quote post. It shows the image passed in the "data" intent
 * extra, loads post categories for the device's country and lets the user pick one from a dialog.
 * On submit it uploads the image to S3 and then registers the post with the API. The steps must
 * follow in order: categories load and one is chosen before post proceeds, the upload's key is
 * handed to submitPost, and a successful API reply ends the activity with RESULT_OK. A progress
 * dialog covers both the upload and the API call and is dismissed in their callbacks.
 */
package calmerix.com.quotemaker.create_post;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calmerix.com.quotemaker.R;
import calmerix.com.quotemaker.bottomsheet.BottomSheetLayout;
import calmerix.com.quotemaker.classes.General;
import calmerix.com.quotemaker.classes.UploadClass;
import calmerix.com.quotemaker.classes.UploadClassListener;
import calmerix.com.quotemaker.classes.Webservice;
import calmerix.com.quotemaker.classes.WebserviceListener;

public class PostCreateActivity extends AppCompatActivity {
    protected BottomSheetLayout bottomSheetLayout;
    /**
     * Null until the first successful load; afterwards it holds the server's list with "User
     * Quotes" and "Latest" removed.
     */
    JSONArray categories;
    ProgressDialog progressDialog;
    /**
     * Parsed from the "data" extra; post builds a File from its path, so the extra must name a
     * local file.
     */
    Uri uri;
    /**
     * Set from the category dialog; post refuses to run while it is null.
     */
    JSONObject selectedCategory = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_create);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(5.0f);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The extra is required: it is logged, parsed and displayed without a null check.
        String data = getIntent().getStringExtra("data");
        Log.d("Tag", data);
        uri = Uri.parse(data);
        ImageView imgView = findViewById(R.id.imgView);
        imgView.setImageURI(uri);
        bottomSheetLayout = findViewById(R.id.bottomSheet);
        bottomSheetLayout.setPeekOnDismiss(true);
        findViewById(R.id.btnCategory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBottomSheet();
            }
        });
        // Started right away so the list is usually ready before the category button is tapped.
        loadCategories();

        findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                post();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    void post() {
        if (selectedCategory == null) {
            General.showMessage(this, "Error", "Select category of your post");
            return;
        }
        // Indeterminate and not cancelable, so the user waits until the upload or the API call
        // reports an outcome.
        progressDialog = ProgressDialog.show(this, "", "Publishing your quote...", true);
        // uri.getPath gives the file system path only for a file URI; other schemes yield a path
        // that is not on disk.
        File file = new File(uri.getPath());
        UploadClass.instance.uploadPhoto(this, file, new UploadClassListener() {
            @Override
            public void uploadSuccessfully(String key) {
                // The upload has finished, but the progress dialog stays up through the API call.
                submitPost(key);
            }

            @Override
            public void uploadProgress(float progress) {

            }

            @Override
            public void uploadError(calmerix.com.quotemaker.classes.Error error) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                General.showMessage(PostCreateActivity.this, "Error", error.getErrorMessage());
            }
        });
    }

    /**
     * tag is the uploaded file name key. The post is sent by GET with an empty title and type
     * "image"; if the category id cannot be read, the request still goes out without category_id.
     */
    void submitPost(String tag) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("method", "create_post");
        params.put("user_id", General.getUserId(PostCreateActivity.this));
        params.put("title", "");
        params.put("type", "image");
        params.put("image_tag", tag);
        try {
            params.put("category_id", selectedCategory.getString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Webservice.getRequestWithParameter(PostCreateActivity.this, params, new WebserviceListener() {
            @Override
            public void errorResponse(calmerix.com.quotemaker.classes.Error error) {
                Log.d("TAG", error.getErrorMessage());
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void getResponse(JSONObject response) {
                Log.d("TAG", response.toString());
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // RESULT_OK tells the starting activity that the post was created.
                PostCreateActivity.this.setResult(RESULT_OK);
                PostCreateActivity.this.finish();
            }
        });
    }

    void loadCategories() {
        // Uses the country code of the configuration locale (for example "US"), not its language.
        String locale = getResources().getConfiguration().locale.getCountry();
        HashMap<String, Object> params = new HashMap<>();
        params.put("method", "getCategoriesByLocaleAndName");
        // Categories are fetched by locale. A failed fetch leaves categories null and is shown;
        // the category button then asks again.
        params.put("locale", locale);
        Webservice.getRequestWithParameter(PostCreateActivity.this, params, new WebserviceListener() {
            @Override
            public void errorResponse(calmerix.com.quotemaker.classes.Error error) {
                General.showMessage(PostCreateActivity.this, "Error", error.getErrorMessage());
            }

            @Override
            public void getResponse(JSONObject response) {
                try {
                    categories = response.getJSONArray("data");
                    // Walk backwards so removing an entry does not skip the next one
                    for (int i = categories.length() - 1; i >= 0; i--) {
                        JSONObject obj = categories.getJSONObject(i);
                        // Both checks test the same obj, read before any removal, and one name
                        // cannot match both, so at most one entry goes per step.
                        if(obj.getString("name").equals("User Quotes")){
                             categories.remove(i);
                        }
                        if(obj.getString("name").equals("Latest")){
                            categories.remove(i);
                        }
                    }
                } catch (Exception e) {
                    // A failure in the loop leaves categories assigned but only partly filtered; a
                    // failure reading "data" leaves the earlier value.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks for the categories again while they are not loaded yet.
     */
    void showBottomSheet() {
        // The tap that starts the reload opens no dialog; the user must tap again once loading has
        // finished.
        if (categories == null) {
            loadCategories();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Category");
        // One label per category, so the index the dialog reports matches the same index in
        // categories.
        String items[] = new String[categories.length()];
        try {
            for (int i = 0; i < categories.length(); i++) {
                JSONObject obj = categories.getJSONObject(i);
                if(!obj.getString("name").equals("User Quotes") || !obj.getString("name").equals("Latest")){
                    items[i] =  obj.getString("name");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    // Depends on items and categories having the same order and length; a reload
                    // in between would shift the mapping.
                    selectedCategory = categories.getJSONObject(i);
                    Button btn = findViewById(R.id.btnCategory);
                    // The button then shows the chosen name, which is the only visible sign that a
                    // category is set.
                    btn.setText(selectedCategory.getString("name"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
