/*
 * Tests the store against BillingProcessor. Without a recorded purchase, the remove-logo and
 * add-name buttons unlock nothing, locally or on the server. Purchases recorded with
 * recordPurchaseForTest finish the store, set the user's flags on the server, and change the
 * editor's logo and credit line.
 */
package calmerix.com.quotemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;

import org.json.JSONObject;
import org.junit.Test;

import calmerix.com.quotemaker.classes.General;

public class StoreTest extends AppHarness {

    /**
     * Each call opens a new StoreActivity and presses one button on it.
     */
    private StoreActivity buy(int button) {
        StoreActivity store = open(StoreActivity.class, new Intent(context, StoreActivity.class));
        store.findViewById(button).performClick();
        return store;
    }

    /**
     * Reads the user object from page 0 of get_user_post, where the purchase flags are returned.
     */
    private JSONObject serverUser(JSONObject user) throws Exception {
        return call(new JSONObject().put("method", "get_user_post").put("user_id", user.getString("id")).put("page", "0"))
                .getJSONObject("data").getJSONObject("user");
    }

    @Test
    public void buyingWithoutPaymentUnlocksNothing() throws Exception {
        JSONObject user = signIn("ned@example.test");
        StoreActivity store = buy(R.id.btnRemoveLogo);
        buy(R.id.btnBuyAddName);
        // Runs main-looper tasks due within 500 ms, so any pending purchase handling has happened
        // before the test asserts that nothing changed.
        shadowIdle();
        assertFalse(store.isFinishing());
        assertNull(General.getData(context, "removelogo"));
        assertNull(General.getData(context, "add_your_name"));
        assertEquals(0, serverUser(user).getInt("remove_logo"));
        CreateQuoteActivity editor = open(CreateQuoteActivity.class, new Intent(context, CreateQuoteActivity.class));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.imgLogo).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.txtCreated).getVisibility());
    }

    @Test
    public void recordedPurchasesUnlockTheirFeatures() throws Exception {
        JSONObject user = signIn("ola@example.test");
        // The purchase is recorded before its button is pressed, and the store must then finish by
        // itself.
        BillingProcessor.recordPurchaseForTest("removelogo");
        StoreActivity store = buy(R.id.btnRemoveLogo);
        waitFor("remove logo unlocked", store::isFinishing);
        BillingProcessor.recordPurchaseForTest("add_your_name");
        StoreActivity again = buy(R.id.btnBuyAddName);
        waitFor("add your name unlocked", again::isFinishing);
        assertEquals(1, serverUser(user).getInt("remove_logo"));
        assertEquals(1, serverUser(user).getInt("add_your_name"));

        CreateQuoteActivity editor = open(CreateQuoteActivity.class, new Intent(context, CreateQuoteActivity.class));
        assertEquals(View.GONE, editor.findViewById(R.id.imgLogo).getVisibility());
        TextView created = editor.findViewById(R.id.txtCreated);
        assertEquals(View.VISIBLE, created.getVisibility());
        // The credit line uses the signed-in user's name.
        assertEquals("Created by ola", created.getText().toString());
    }

    private static void shadowIdle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }
}
