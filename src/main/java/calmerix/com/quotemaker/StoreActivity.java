/*
 * Sells two one-off features, removelogo and add_your_name, through a billing wrapper, and reports
 * each unlock to the web service. onCreate wires the buy buttons, creates the BillingProcessor
 * with the licence key from resources, and starts it. onBillingInitialized sets readyToPurchase,
 * which buy checks before starting a purchase. Completed and restored purchases end in updateIAP
 * plus a local save keyed by the product id, and the web service's success reply closes the
 * screen. onDestroy releases the processor.
 */
package calmerix.com.quotemaker;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import calmerix.com.quotemaker.classes.Error;
import calmerix.com.quotemaker.classes.General;
import calmerix.com.quotemaker.classes.Webservice;
import calmerix.com.quotemaker.classes.WebserviceListener;

public class StoreActivity extends AppCompatActivity {
    private BillingProcessor bp;
    /**
     * False until billing finishes initializing; buy refuses to start a purchase before then.
     */
    boolean readyToPurchase = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(5);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        makeStatusBarTransparent();

        Button btnRemoveLogo = findViewById(R.id.btnRemoveLogo);
        btnRemoveLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buy("removelogo");
            }
        });

        Button btnAddName = findViewById(R.id.btnBuyAddName);
        btnAddName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buy("add_your_name");
            }
        });


        // The billing library calls these handler methods back as the connection comes up, a
        // purchase completes, or purchase history is restored.
        bp = new BillingProcessor(this, getResources().getString(R.string.licence_key), new BillingProcessor.IBillingHandler() {

            @Override
            public void onProductPurchased(@NonNull String product_id, @Nullable PurchaseInfo details) {
                bp.consumePurchaseAsync(product_id, new BillingProcessor.IPurchasesResponseListener() {
                    @Override
                    public void onPurchasesSuccess() {
                        bp.consumePurchaseAsync(product_id, new BillingProcessor.IPurchasesResponseListener() {
                            @Override
                            public void onPurchasesSuccess() {
                                // Once consumption succeeds, the unlock is sent to the server and
                                // saved locally with the product id as both key and value.
                                updateIAP(product_id);
                                General.saveData(StoreActivity.this,product_id,product_id);

                            }

                            @Override
                            public void onPurchasesError() {

                            }
                        });
                    }

                    @Override
                    public void onPurchasesError() {

                    }
                });
            }

            @Override
            public void onBillingError(int i, Throwable throwable) {

            }

            @Override
            public void onBillingInitialized() {
                // Purchases are allowed from here on. Owned purchases are then reloaded from
                // Google.
                readyToPurchase = true;
                bp.loadOwnedPurchasesFromGoogleAsync(new BillingProcessor.IPurchasesResponseListener() {
                    @Override
                    public void onPurchasesSuccess() {

                    }

                    @Override
                    public void onPurchasesError() {

                    }
                });

            }

            @Override
            public void onPurchaseHistoryRestored() {
                // For each owned product whose consumption succeeds, both known product ids are
                // checked. Each one reported as purchased is sent to the server and saved locally.
                List<String> productList = bp.listOwnedProducts();
                for (String product : productList) {
                    bp.consumePurchaseAsync(product, new BillingProcessor.IPurchasesResponseListener() {
                        @Override
                        public void onPurchasesSuccess() {

                            if (bp.isPurchased("removelogo")) {
                                updateIAP("removelogo");
                                General.saveData(StoreActivity.this,"removelogo","removelogo");
                            }
                            if (bp.isPurchased("add_your_name")) {
                                updateIAP("add_your_name");
                                General.saveData(StoreActivity.this,"add_your_name","add_your_name");
                            }

                        }

                        @Override
                        public void onPurchasesError() {

                        }
                    });

                }
            }
        });
        // Starts connecting to the billing service; onBillingInitialized follows asynchronously.
        bp.initialize();


    }

    /**
     * Starts the purchase flow for productID. A tap before billing is ready, for example right
     * after the screen opens, only shows a toast.
     */
    void buy(String productID) {
        if (readyToPurchase == true) {

            bp.purchase(this, productID);

        } else {
            Toast.makeText(this, "Unable to initiate purchase", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reports an unlocked feature under the given type. A successful reply shows a toast and
     * finishes the activity; a failure is only logged and the screen stays open.
     */
    void updateIAP(String type) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("method", "update_iap_Status");
        params.put("type", type);


        Webservice.getRequestWithParameter(this, params, new WebserviceListener() {
            @Override
            public void getResponse(JSONObject jsonObject) {

                Log.d("TAG", jsonObject.toString());
                Toast.makeText(StoreActivity.this, "Congratulations! feature is unlocked.", Toast.LENGTH_LONG).show();
                finish();


            }

            @Override
            public void errorResponse(Error error) {
                Log.d("TAG", error.getErrorMessage());

            }
        });
    }

    @Override
    public void onDestroy() {
        // Releases the billing connection before the activity goes away, and only when the
        // processor was created.
        if (bp != null) {
            bp.release();
        }
        super.onDestroy();
    }

    /**
     * Same status bar setup as in ProfileActivity: the window draws the system bar background,
     * colored with colorPrimary.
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




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);


    }

}
