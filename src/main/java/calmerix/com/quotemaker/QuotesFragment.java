/*
 * Shows quotes for one category at a time, with a tab per category, a banner ad, pull-to-refresh,
 * and page-by-page loading as the list reaches its end. onCreate requests the categories for the
 * device's country. The response builds the tabs, and adding the first tab selects it, which fires
 * onTabSelected and loads page 0 of that category. Tab selection, refresh and the scroll listener
 * all set the shared fields selectedCategory, page and array, then call loadPost, whose response
 * replaces or extends array and advances page.
 */
package calmerix.com.quotemaker;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import calmerix.com.quotemaker.classes.Error;
import calmerix.com.quotemaker.classes.General;
import calmerix.com.quotemaker.classes.Webservice;
import calmerix.com.quotemaker.classes.WebserviceListener;

public class QuotesFragment extends Fragment implements CategoryAdapter.onItemClickListner {
    /**
     * Id of the category being shown, sent as category_id. It stays "0" until a tab is selected or
     * a refresh sets it.
     */
    String selectedCategory = "0";
    RecyclerView quoteRecyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    TabLayout tabLayout;
    int page = 0;
    /**
     * array backs the post adapter. categories holds the server's category list and stays null
     * until loadCategories gets a response.
     */
    JSONArray array = new JSONArray(), categories;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs asynchronously. The response adds tabs to tabLayout, which onCreateView assigns, so
        // the view must exist by the time the response arrives.
        loadCategories();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quotes, container, false);
        AdView adView = view.findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        // A fresh ad request is built and loaded each time the view is created.
        adView.loadAd(adRequest);
        quoteRecyclerView = view.findViewById(R.id.quote_recyclerView);
        if (General.isTablet(getContext())) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
            quoteRecyclerView.setHasFixedSize(true);
            quoteRecyclerView.setLayoutManager(gridLayoutManager);
        } else {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
            quoteRecyclerView.setHasFixedSize(true);
            quoteRecyclerView.setLayoutManager(linearLayoutManager);
        }

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            try {
                page = 0;
                array = new JSONArray();
                // Refresh reloads the selected tab's category from page 0, looking it up in
                // categories by tab position.
                selectedCategory = categories.getJSONObject(tabLayout.getSelectedTabPosition()).getString("id");
                loadPost();
            } catch (Exception e) {
                e.printStackTrace();
            }


        });
        tabLayout = view.findViewById(R.id.tabLayout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    int position = tab.getPosition();
                    page = 0;
                    array = new JSONArray();
                    // Switching tabs resets paging and the list, so the response takes the page-0
                    // path and installs a new adapter.
                    selectedCategory = categories.getJSONObject(position).getString("id");
                    loadPost();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        quoteRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fires whenever the list cannot scroll further down. Repeated calls for the same
                // page are dropped by loadPost's response check.
                if (!recyclerView.canScrollVertically(1)) {
                    loadPost();
                }
            }
        });

        return view;
    }

    void loadCategories() {

        // Country code of the device locale, for example US for en_US.
        String country = getResources().getConfiguration().locale.getCountry();
        HashMap<String, Object> params = new HashMap<>();
        params.put("method", "getCategoriesByLocale");
        params.put("locale", country);
        Webservice.getRequestWithParameter(getContext(), params, new WebserviceListener() {
            @Override
            public void getResponse(JSONObject jsonObject) {
                try {
                    categories = jsonObject.getJSONArray("data");
                    String[] colors = getResources().getStringArray(R.array.list_colors);

                    // Entries named User Quotes are taken out of categories so they get no tab.
                    // Tab selection and refresh then find a category by its tab position in this
                    // array.
                    for (int i = 0; i < categories.length(); i++) {
                        if (categories.getJSONObject(i).getString("name").equals("User Quotes")) {
                            categories.remove(i);
                        }
                    }


                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject item = categories.getJSONObject(i);
                        if (item.getString("name").equals("User Quotes")) {
                            continue;
                        }
                        // Each tab uses the category_layout view. Its card is colored from
                        // list_colors at the same index, and it is labeled with the category name.
                        TabLayout.Tab tab = tabLayout.newTab();
                        tab.setCustomView(R.layout.category_layout);

                        CardView cardView = tab.getCustomView().findViewById(R.id.categoryCardView);
                        cardView.setCardBackgroundColor(Color.parseColor(colors[i]));

                        TextView txtView = tab.getCustomView().findViewById(R.id.txtCategoryName);
                        txtView.setText(item.getString("name"));

                        // Adding a tab to an empty TabLayout selects it. So the first addTab
                        // triggers onTabSelected and the first post load.
                        tabLayout.addTab(tab);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void errorResponse(Error error) {

            }
        });
    }

    void loadPost() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("method", "get_all_post");
        params.put("category_id", selectedCategory);
        params.put("os", "android");
        params.put("page", String.valueOf(page));
        // Category and page are captured at send time, to be compared with the fields when the
        // response arrives.
        final String requestedCategory = selectedCategory;
        final int requestedPage = page;
        Webservice.getRequestWithParameter(getContext(), params, new WebserviceListener() {
            @Override
            public void getResponse(JSONObject jsonObject) {
                // A page that was already added, or one of a category left since, is not used
                if (requestedPage != page || !requestedCategory.equals(selectedCategory)) {
                    // Example: page 0 of category 3 is in flight when the user picks category 5.
                    // page is 0 again, but the categories differ, so the late response is dropped.
                    // Repeated end-of-list requests for one page are dropped once the first
                    // response raises page.
                    return;
                }
                try {
                    if (page == 0) {
                        array = jsonObject.getJSONArray("data");
                        JSONObject adsJSON = new JSONObject();

                        // An object whose type is ads is appended after each loaded page.
                        adsJSON.put("type", "ads");
                        array.put(adsJSON);
                        // The adapter's callback writes the item it reports back into array at
                        // that position, replacing the entry there.
                        PostAdapter postAdapter = new PostAdapter(getContext(), array, (item, position) -> {
                            Log.d("TAG", item.toString());
                            try{
                                array.put(position,item);
                            } catch (Exception e){
                                e.printStackTrace();
                            }

                        });

                        quoteRecyclerView.setAdapter(postAdapter);
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // An empty page adds nothing, but page still advances below.
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                array.put(jsonArray.getJSONObject(i));
                            }
                            JSONObject adsJSON = new JSONObject();
                            adsJSON.put("type", "ads");
                            array.put(adsJSON);
                            ((PostAdapter) quoteRecyclerView.getAdapter()).updateData(array);

                        }
                    }

                    // Reached only when the response was handled without an exception.
                    page = page + 1;

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Stops the spinner after success or a parse failure. Dropped responses return
                    // before the try and never reach it.
                    swipeRefreshLayout.setRefreshing(false);
                }

            }

            @Override
            public void errorResponse(Error error) {
                // Failures log the message and stop the spinner, leaving page and array unchanged.
                Log.d("TAG", error.getErrorMessage());
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onClick(String id, View view, int position) {

    }



}
