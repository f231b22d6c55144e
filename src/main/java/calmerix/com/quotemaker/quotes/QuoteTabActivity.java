/*
 * First step of the quote picker: three tabs for category, author and user, each listing the
 * Category objects that the starting intent carries under the matching extra. TYPES, EXTRAS and
 * TITLES are parallel arrays indexed by tab position, so a new tab needs an entry in all three, in
 * the same order. A tapped row stores the type and opens QuoteListActivity for a result. A quote
 * that comes back is recorded as read through Quote.save and passed on unchanged as this screen's
 * result.
 */
package calmerix.com.quotemaker.quotes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import calmerix.com.quotemaker.CategoryAdapter;
import calmerix.com.quotemaker.R;
import calmerix.com.quotemaker.ToolbarActivity;
import calmerix.com.quotemaker.classes.Category;
import calmerix.com.quotemaker.classes.General;

/**
 * The quote picker's first step: categories, authors and users as tabs. A tapped name opens its
 * quotes; the quote picked there is kept as used and returned to the editor.
 */
public class QuoteTabActivity extends ToolbarActivity implements CategoryAdapter.onItemClickListner {
    private static final String[] TYPES = {"category", "author", "user"};
    private static final String[] EXTRAS = {"categories", "authors", "users"};
    private static final String[] TITLES = {"Categories", "Authors", "Users"};
    private static final int QUOTE_LIST = 10;
    RecyclerView recyclerView;
    /**
     * Set by show, so that onClick knows which type the tapped id belongs to; starts at the first
     * tab.
     */
    int selectedTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithToolbar(R.layout.activity_quote_tab, "Select Quote");
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                show(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The listener is registered first because adding the first tab to an empty TabLayout
        // selects it, which fires onTabSelected and fills the list.
        for (String title : TITLES) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
    }

    @SuppressWarnings("unchecked")
    void show(int tab) {
        selectedTab = tab;
        List<Category> list = (List<Category>) getIntent().getSerializableExtra(EXTRAS[tab]);
        // A missing extra gives an empty list instead of handing null to the adapter.
        recyclerView.setAdapter(new CategoryAdapter(this, list == null ? new ArrayList<>() : list, this));
    }

    @Override
    public void onClick(String id, View view, int position) {
        General.saveData(this, "quote_type", TYPES[selectedTab]);
        Intent intent = new Intent(this, QuoteListActivity.class);
        intent.putExtra("type", TYPES[selectedTab]);
        intent.putExtra("id", id);
        startActivityForResult(intent, QUOTE_LIST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without a quote, such as backing out of the list, leaves this screen open so
        // another name can be picked.
        if (requestCode == QUOTE_LIST && data != null && data.getSerializableExtra("quote") != null) {
            ((Quote) data.getSerializableExtra("quote")).save();
            // Forwards QuoteListActivity's result code and intent as they are to whoever started
            // the picker.
            setResult(resultCode, data);
            finish();
        }
    }
}
