/*
 * Robolectric tests of accounts against the stub server, built on AppHarness. They drive the real
 * login form, the settings tab of MainActivity and the edit-profile screen, and check what General
 * then holds for the current user and token. Other checks cover the started intents and the text
 * of the latest dialog. Sign-in, refusal, logout, expiry of the token and the settings navigation
 * are each checked end to end.
 */
package calmerix.com.quotemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import calmerix.com.quotemaker.classes.General;
import calmerix.com.quotemaker.profile.EditProfileActivity;

public class AccountTest extends AppHarness {

    /**
     * Opens a fresh LoginActivity and submits the form; callers wait afterwards when the outcome
     * depends on the server's asynchronous answer.
     */
    private LoginActivity login(String name, String email, String password) {
        LoginActivity login = open(LoginActivity.class, new Intent(context, LoginActivity.class));
        ((EditText) login.findViewById(R.id.txtName)).setText(name);
        ((EditText) login.findViewById(R.id.txtEmail)).setText(email);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    private MainActivity settings() {
        MainActivity main = launch();
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.navSettings);
        // Runs the pending main-looper work, so the settings screen selected above is in place
        // before its cards are looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Joins the visible texts of the latest dialog into a list's toString, so contains checks
     * match a substring of any of them.
     */
    private static String dialogMessage() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
    }

    @Test
    public void signInMakesTheAccountThenKnowsItsPassword() throws Exception {
        LoginActivity first = login("Ann", "ann@example.test", "pw1");
        // Finishing the login screen marks success; this first login with a new e-mail gives the
        // account the name "Ann".
        waitFor("sign in", first::isFinishing);
        assertEquals("Ann", General.getCurrentUser(context).getString("name"));
        assertNotNull(General.getToken(context));

        General.logout(context, false);
        // The name is left empty because the account exists now; a different password must be
        // refused, and no user may be stored.
        LoginActivity wrong = login("", "ann@example.test", "other");
        waitFor("refusal", () -> ShadowDialog.getLatestDialog() != null && dialogMessage().contains("Wrong password"));
        assertNull(General.getCurrentUser(context));

        LoginActivity again = login("", "ann@example.test", "pw1");
        waitFor("sign in again", again::isFinishing);
        assertEquals("Ann", General.getCurrentUser(context).getString("name"));
    }

    @Test
    public void emptyEmailOrPasswordIsRefused() {
        LoginActivity login = login("Bo", "", "pw");
        // Checked without waiting, so the refusal must be shown during the click itself.
        assertTrue(dialogMessage().contains("Please give your e-mail and password"));
        assertTrue(!login.isFinishing());
    }

    @Test
    public void settingsLogoutAsksThenRestartsSignedOut() throws Exception {
        signIn("cy@example.test");
        MainActivity main = settings();
        main.findViewById(R.id.cardLogout).performClick();
        assertTrue(dialogMessage().contains("Confirm to logout?"));
        clickInDialog("Logout");
        assertNull(General.getCurrentUser(context));
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restart must carry FLAG_ACTIVITY_CLEAR_TASK so the signed-in screens do not stay on
        // the back stack.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void unauthorizedAnswerSignsOut() throws Exception {
        signIn("di@example.test");
        // Replaces the stored token so the next request, the profile submit, is sent with a token
        // the server does not know.
        General.saveData(context, "token", "expired");
        EditProfileActivity edit = open(EditProfileActivity.class, new Intent(context, EditProfileActivity.class));
        edit.findViewById(R.id.btnSubmit).performClick();
        waitFor("sign out", () -> General.getCurrentUser(context) == null);
        assertNull(General.getToken(context));
        assertEquals(MainActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsCardsOpenTheirScreens() throws Exception {
        signIn("ed@example.test");
        MainActivity main = settings();
        // cards and screens are parallel arrays: clicking cards[i] must start screens[i].
        int[] cards = {R.id.cardEditProfile, R.id.cardSubmitQuote, R.id.cardYourQuote, R.id.cardStore, R.id.cardProfile};
        Class<?>[] screens = {EditProfileActivity.class, AddQuoteActivity.class, YourQuoteActivity.class, StoreActivity.class, ProfileActivity.class};
        for (int i = 0; i < cards.length; i++) {
            main.findViewById(cards[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // Help opens no screen of the app; it must start a chooser intent.
        main.findViewById(R.id.cardHelp).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
    }
}
