/*
 * Signs in by posting "login" with name, e-mail and password as a JSON body. Only the e-mail and
 * password are required; the name is sent even when empty. On success the returned user object and
 * token are stored through General, where getCurrentUser and getToken read them, and the screen
 * closes. Server errors are shown in a dialog and the screen stays open.
 */
package calmerix.com.quotemaker;

import android.os.Bundle;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import calmerix.com.quotemaker.classes.Error;
import calmerix.com.quotemaker.classes.General;
import calmerix.com.quotemaker.classes.Webservice;
import calmerix.com.quotemaker.classes.WebserviceListener;

/**
 * Signs in with e-mail and password (the account is made on first use) and closes back to where
 * it was opened.
 */
public class LoginActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithToolbar(R.layout.activity_login, "Sign in");
        findViewById(R.id.btnLogin).setOnClickListener(view -> login(text(R.id.txtName), text(R.id.txtEmail), text(R.id.txtPassword)));
    }

    /**
     * Reads a field by id and trims it, so surrounding spaces are never sent.
     */
    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    void login(String name, String email, String password) {
        if (email.isEmpty() || password.isEmpty()) {
            General.showMessage(this, "Require", "Please give your e-mail and password");
            return;
        }
        // A JSON object is used because this request is a POST, unlike the map parameters that the
        // GET requests take.
        JSONObject params = new JSONObject();
        try {
            params.put("method", "login");
            params.put("name", name);
            params.put("email", email);
            params.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Webservice.postRequestWithParameter(this, params, new WebserviceListener() {
            @Override
            public void getResponse(JSONObject jsonObject) {
                try {
                    JSONObject data = jsonObject.getJSONObject("data");
                    // The user is stored as a JSON string, which General.getCurrentUser parses
                    // back.
                    General.saveData(LoginActivity.this, "user", data.getJSONObject("user").toString());
                    General.saveData(LoginActivity.this, "token", data.getString("token"));
                    // Reached only after both values are saved; a response without "data", "user"
                    // or "token" prints the exception and leaves the screen open with no message.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void errorResponse(Error error) {
                General.showMessage(LoginActivity.this, "Error", error.getErrorMessage());
            }
        });
    }
}
