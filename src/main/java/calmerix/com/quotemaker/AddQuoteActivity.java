/*
 * Collects one quote from a text field and sends it as an "add_quote" request through Webservice.
 * Text that is empty after trimming is refused with a dialog before any request is made. On
 * success the screen simply closes; on failure the server's message is shown and the screen stays
 * open, so the same text can be sent again.
 */
package calmerix.com.quotemaker;

import android.os.Bundle;
import android.widget.EditText;

import org.json.JSONObject;

import java.util.HashMap;

import calmerix.com.quotemaker.classes.Error;
import calmerix.com.quotemaker.classes.General;
import calmerix.com.quotemaker.classes.Webservice;
import calmerix.com.quotemaker.classes.WebserviceListener;

/**
 * Submits a quote of the signed-in user's own.
 */
public class AddQuoteActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithToolbar(R.layout.activity_add_quote, "Submit Quote");
        EditText txtQuote = findViewById(R.id.txtQuote);
        findViewById(R.id.btnSubmit).setOnClickListener(view -> submit(txtQuote.getText().toString().trim()));
    }

    void submit(String quote) {
        if (quote.isEmpty()) {
            General.showMessage(this, "Require", "Please write your quote");
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("method", "add_quote");
        params.put("quote", quote);
        Webservice.getRequestWithParameter(this, params, new WebserviceListener() {
            @Override
            public void getResponse(JSONObject jsonObject) {
                // Nothing in the response is read; closing the screen is the only sign that the
                // quote was accepted.
                finish();
            }

            @Override
            public void errorResponse(Error error) {
                General.showMessage(AddQuoteActivity.this, "Error", error.getErrorMessage());
            }
        });
    }
}
