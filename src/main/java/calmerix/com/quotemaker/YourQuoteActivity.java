/*
 * Requests "get_user_quotes" once on creation, turns each entry of the response's "data" array
 * into a Quote, and shows them through QuoteAdapter. No user id is sent with the request. Until
 * the response arrives, the list has no adapter and shows nothing.
 */
package calmerix.com.quotemaker;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import calmerix.com.quotemaker.classes.Error;
import calmerix.com.quotemaker.classes.Webservice;
import calmerix.com.quotemaker.classes.WebserviceListener;
import calmerix.com.quotemaker.quotes.Quote;
import calmerix.com.quotemaker.quotes.QuoteAdapter;

/**
 * Lists the quotes that the signed-in user submitted.
 */
public class YourQuoteActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithToolbar(R.layout.activity_your_quote, "Your Quotes");
        RecyclerView recyclerView = findViewById(R.id.cardList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        HashMap<String, Object> params = new HashMap<>();
        // Only the method name is sent.
        params.put("method", "get_user_quotes");
        Webservice.getRequestWithParameter(this, params, new WebserviceListener() {
            @Override
            public void getResponse(JSONObject jsonObject) {
                try {
                    JSONArray data = jsonObject.getJSONArray("data");
                    ArrayList<Quote> list = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        list.add(new Quote(data.getJSONObject(i)));
                    }
                    // The adapter is set only after every entry has parsed, so one bad entry
                    // leaves the list empty.
                    recyclerView.setAdapter(new QuoteAdapter(YourQuoteActivity.this, list));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void errorResponse(Error error) {
            }
        });
    }
}
