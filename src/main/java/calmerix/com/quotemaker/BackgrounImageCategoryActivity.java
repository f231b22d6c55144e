/*
 * Loads the category list once, adds one tab per category in array order, and loads a category's
 * images each time its tab is selected. Both loads go through request, which sends a "method"
 * (plus "category_id" for images) and hands the response's "data" array to a callback. The tab
 * listener finds its category by tab position, so the order of the tabs must match the order of
 * the categories array. A tapped grid cell ends the screen with that image's URL as the result.
 */
package calmerix.com.quotemaker;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import calmerix.com.quotemaker.classes.Error;
import calmerix.com.quotemaker.classes.Webservice;
import calmerix.com.quotemaker.classes.WebserviceListener;

/**
 * The background catalog: categories as tabs, the chosen one's images in a grid. A tapped image's
 * "url" is returned with RESULT_OK.
 */
public class BackgrounImageCategoryActivity extends ToolbarActivity {
    /**
     * Starts empty so that the tab listener has an array to read before the categories arrive; it
     * is replaced, not appended to, when they load.
     */
    JSONArray categories = new JSONArray();
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithToolbar(R.layout.activity_background_image_category, "Backgrounds");
        recyclerView = findViewById(R.id.recyclerView);
        // Three images per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab position is the category's index in the array, because tabs are added in the
                // same order in which the array is read.
                loadImages(categories.optJSONObject(tab.getPosition()).optString("id"));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // A null category id makes request leave out "category_id".
        request("getBackgroundCategories", null, data -> {
            // Assigned before any tab is added, because adding the first tab to an empty TabLayout
            // selects it, which fires onTabSelected and reads this array at position 0.
            categories = data;
            for (int i = 0; i < data.length(); i++) {
                tabLayout.addTab(tabLayout.newTab().setText(data.getJSONObject(i).getString("name")));
            }
        });
    }

    void loadImages(String categoryId) {
        // Each selection builds a new adapter that replaces the whole grid, so images from the
        // previous category never mix in.
        request("getBackgroundImages", categoryId, images -> recyclerView.setAdapter(new ImageAdapter(images)));
    }

    /**
     * Lets the callbacks call throwing JSONArray getters; request catches the exception.
     */
    interface DataListener {
        void onData(JSONArray data) throws JSONException;
    }

    /**
     * Sends the request and passes the response's "data" array to the listener. A missing or
     * non-array "data", or a parse failure inside the listener, is only printed; a server error is
     * ignored, so the screen keeps whatever it showed before.
     */
    private void request(String method, String categoryId, DataListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("method", method);
        if (categoryId != null) {
            params.put("category_id", categoryId);
        }
        Webservice.getRequestWithParameter(this, params, new WebserviceListener() {
            @Override
            public void getResponse(JSONObject jsonObject) {
                try {
                    listener.onData(jsonObject.getJSONArray("data"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void errorResponse(Error error) {
            }
        });
    }

    class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final JSONArray images;

        ImageAdapter(JSONArray images) {
            this.images = images;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.background_image_row, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // A missing "url" gives an empty string, so Glide gets an empty address and that cell
            // shows no image.
            String url = images.optJSONObject(position).optString("url");
            // The cast relies on the row layout's root view being the ImageView itself.
            Glide.with(BackgrounImageCategoryActivity.this).load(url).into((ImageView) holder.itemView);
            holder.itemView.setOnClickListener(view -> {
                // The caller reads the chosen URL from the "url" extra of the result intent.
                setResult(RESULT_OK, new Intent().putExtra("url", url));
                finish();
            });
        }

        @Override
        public int getItemCount() {
            return images.length();
        }
    }
}
