/*
 * Shows one user's profile header and a paged list of that user's posts, fetched from the web
 * service for the user_id passed in the launching intent. onCreate sets up the list,
 * pull-to-refresh and an end-of-list scroll listener, then loads page 0, and every load goes
 * through loadPost. Each response fills the header, then replaces or extends the shared array and
 * advances page. Refresh, scroll and response code all share page and array, so resetting both
 * before calling loadPost starts the list over.
 */
package calmerix.com.quotemaker;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import calmerix.com.quotemaker.classes.Constant;
import calmerix.com.quotemaker.classes.Error;
import calmerix.com.quotemaker.classes.General;
import calmerix.com.quotemaker.classes.Webservice;
import calmerix.com.quotemaker.classes.WebserviceListener;

public class ProfileActivity extends AppCompatActivity {

    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView quoteRecyclerView;
    /**
     * Backing list handed to the adapter: the user's posts, with an ads marker object after each
     * loaded page.
     */
    JSONArray array = new JSONArray();
    int page = 0;
    String user_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(5);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        makeStatusBarTransparent();

        // Id of the profile to show; SettingFragment passes the signed-in user's id under this
        // key.
        user_id = getIntent().getStringExtra("user_id");
        Log.d("TAg", user_id);
        quoteRecyclerView = findViewById(R.id.quote_recyclerView);
        if (General.isTablet(this)) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            quoteRecyclerView.setLayoutManager(gridLayoutManager);
        } else {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            quoteRecyclerView.setLayoutManager(linearLayoutManager);
        }
        quoteRecyclerView.setHasFixedSize(true);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh starts over. page and array are reset before loadPost, so the response
        // takes the page-0 path and a new adapter replaces the old list.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            try {
                page = 0;
                array = new JSONArray();
                loadPost();
            } catch (Exception e) {
                e.printStackTrace();
            }


        });

        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsingToolbarLayout);
        AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = true;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                Log.d("TAG", String.valueOf(verticalOffset));

                // Fade the header out as the app bar collapses
                double division = appBarLayout.getY() / appBarLayout.getTotalScrollRange();
                // Worked example: with a total scroll range of 400 and the bar at y = -100,
                // division is -0.25, newalfa is 0.25 and the header alpha is 0.75. At y = 0 the
                // alpha is 1, and at y = -400 it is 0.
                double newalfa = division * -1;
                double finalValue = 1 - newalfa;
                LinearLayout topContainer = findViewById(R.id.topContainer);
                topContainer.setAlpha((float) finalValue);
            }
        });
        quoteRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(1) is false once the list cannot move further down, so
                // reaching the end asks for the next page. This can fire many times in a row, and
                // the page check in loadPost's response drops the repeats.
                if (!recyclerView.canScrollVertically(1)) {
                    loadPost();
                }
            }
        });
        page = 0;
        array = new JSONArray();
        loadPost();
    }

    /**
     * Adds the flag that lets the window draw the system bar background, which setStatusBarColor
     * needs to take effect, then colors the status bar with colorPrimary.
     */
    private void makeStatusBarTransparent() {
        Window window = getWindow();

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    void loadPost() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("method", "get_user_post");
        params.put("user_id", user_id);
        params.put("os", "android");
        params.put("page", String.valueOf(page));
        final int requestedPage = page;
        Webservice.getRequestWithParameter(this, params, new WebserviceListener() {
            @Override
            public void getResponse(JSONObject jsonObject) {
                // A page that was already added is not used again
                if (requestedPage != page) {
                    // requestedPage holds the page number captured at send time. Example: at page
                    // 2, three scroll events send three requests for page 2. The first response
                    // appends its posts and sets page to 3, and the other two see 2 != 3 and stop
                    // here. A refresh that resets page to 0 drops an in-flight page-3 response the
                    // same way.
                    return;
                }
                try {
                    Log.d("TAG", jsonObject.toString());
                    JSONObject userJSON = jsonObject.getJSONObject("data").getJSONObject("user");
                    TextView view = findViewById(R.id.txtBadge);

                    // The author badge shows only when is_author is the string "1". A missing
                    // field throws; the catch absorbs it, and finally still stops the spinner.
                    if (userJSON.getString("is_author").equals("1")) {
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.GONE);
                    }

                    String userID = userJSON.getString("id");

                    ImageView imageView = findViewById(R.id.imgView);
                    // The picture URL is built from the id: for id 42 it is PROFILE_URL followed
                    // by user_42.jpg.
                    Glide.with(ProfileActivity.this)
                            .load(Constant.PROFILE_URL + "user_" + userID + ".jpg")
                            .into(imageView);

                    TextView txtName = findViewById(R.id.txtName);
                    txtName.setText(jsonObject.getJSONObject("data").getJSONObject("user").getString("name"));


                    // Page 0 replaces array with the response's post list and builds a new
                    // adapter. Later pages append into the same array and hand it to the existing
                    // adapter.
                    if (page == 0) {
                        array = jsonObject.getJSONObject("data").getJSONArray("post");
                        JSONObject adsJSON = new JSONObject();

                        // An object whose type is ads closes each loaded page.
                        adsJSON.put("type", "ads");
                        array.put(adsJSON);
                        UserPostAdapter postAdapter = new UserPostAdapter(ProfileActivity.this, array);


                        quoteRecyclerView.setAdapter(postAdapter);

                    } else {
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("post");
                        // An empty page adds nothing, not even an ads marker, yet page still
                        // advances below.
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                array.put(jsonArray.getJSONObject(i));
                            }
                            JSONObject adsJSON = new JSONObject();

                            adsJSON.put("type", "ads");
                            array.put(adsJSON);
                            ((UserPostAdapter) quoteRecyclerView.getAdapter()).updateData(array);

                        }
                    }

                    // Reached only when the response was handled without an exception, so a failed
                    // page is requested again on the next scroll.
                    page = page + 1;

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Stops the spinner whether parsing succeeded or threw. Responses dropped by
                    // the page check return before the try and leave the spinner as it is.
                    swipeRefreshLayout.setRefreshing(false);
                }

            }

            @Override
            public void errorResponse(Error error) {
                Log.d("TAG", error.getErrorMessage());
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }
}
