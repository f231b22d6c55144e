/*
 * Shows a paged list of quotes from the web service and returns the tapped one to the caller. The
 * page field holds the next page to request. loadData(0) reloads from scratch; onCreate and
 * swipe-to-refresh reset page to 1 before calling it. loadData(1), fired by the endless scroll
 * listener, appends. Each response with rows advances page, and one adapter over one shared list
 * is reused. Picking a quote finishes the activity with result code 10 and the Quote in the
 * "quote" extra.
 */
package calmerix.com.quotemaker.quotes;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import calmerix.com.quotemaker.EndlessRecyclerOnScrollListener;
import calmerix.com.quotemaker.R;
import calmerix.com.quotemaker.classes.General;
import calmerix.com.quotemaker.classes.Webservice;
import calmerix.com.quotemaker.classes.WebserviceListener;

public class QuoteListActivity extends AppCompatActivity {
    /**
     * One-based number of the next page to fetch, advanced only when a response returns at least
     * one row.
     */
    int page;
    public ArrayList<Quote> list;
    RecyclerView recyclerView;
    private QuoteAdapter mAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_list);
        setTitle("Select Quote");
        recyclerView = findViewById(R.id.cardList);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // The listener's current_page is ignored; the activity's own page counter decides
                // what is fetched.
                loadData(1);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset before reloading so the request asks for page 1 again.
                page = 1;
                loadData(0);

            }
        });
        page = 1;
        loadData(0);

    }
    // type 0 reloads the list from scratch, any other value appends the next page
    void loadData(final int type) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("method", "getQuotes");
        map.put("page", String.valueOf(page));
        // The type and id extras from the launching intent are forwarded unchanged.
        map.put("type", getIntent().getStringExtra("type"));
        map.put("id", getIntent().getStringExtra("id"));
        Webservice.getRequestWithParameter(this, map, new WebserviceListener() {
            @Override
            public void getResponse(JSONObject object) {
                try {
                    // Created on the first response and then kept, because the adapter holds this
                    // same list by reference.
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    if (type == 0) {
                        // Clearing before rows are added makes a refresh replace the content
                        // instead of duplicating it.
                        list.clear();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    JSONArray data = object.getJSONArray("data");
                    if (data.length() > 0) {
                        // If page 1 returns 20 rows, page becomes 2 and the next scroll asks for
                        // page 2; an empty response leaves page unchanged.
                        page++;
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject row = data.getJSONObject(i);
                            Log.d(String.valueOf(i), row.toString());
                            list.add(new Quote(row));
                        }

                    }

                    if (mAdapter == null) {
                        mAdapter = new QuoteAdapter(QuoteListActivity.this, list) {
                            @Override
                            public void onItemClick(Quote quote, int pos) {
                                Log.d("TAG","onClick " + pos);
                                Intent intent = new Intent();
                                intent.putExtra("quote", quote);
                                // The result code is 10, not RESULT_OK, so the caller must test
                                // for 10 to receive the quote.
                                setResult(10, intent);
                                finish();
                            }
                        };
                    }

                    if (type == 0) {
                        // Reloads reattach the same adapter, which rebinds every row; appends only
                        // notify it of the change.
                        recyclerView.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged();

                    }
                } catch (Exception e) {
                    // A parse failure is only printed. For a reload, the list may already be
                    // cleared and the spinner already stopped.
                    e.printStackTrace();
                }

            }

            @Override
            public void errorResponse(calmerix.com.quotemaker.classes.Error error) {
                // The failed page is not advanced, so the next scroll or refresh requests the same
                // page again.
                swipeRefreshLayout.setRefreshing(false);
                General.showMessage(QuoteListActivity.this, "Error", error.getErrorMessage());
            }
        });
    }
    @Override
    public void onDestroy() {
        // Removes the endless-scroll listener during teardown so scrolling no longer triggers
        // loadData.
        recyclerView.clearOnScrollListeners();
        super.onDestroy();
    }
}
