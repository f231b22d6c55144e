/*
 * Base class for the Robolectric tests. Before each test it starts and resets the stub server,
 * takes the application context and registers Picasso's content provider. Tests then drive real
 * activities: launch and open build them through Robolectric, next follows the intent an activity
 * started, and signIn and call reach the server through the app's own Webservice. Because answers
 * arrive asynchronously, waitFor pumps the main looper and sleeps until a condition holds. find,
 * first and texts search view trees depth-first for assertions.
 */
package calmerix.com.quotemaker;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;



import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import calmerix.com.quotemaker.classes.General;
import calmerix.com.quotemaker.classes.Webservice;
import calmerix.com.quotemaker.classes.WebserviceListener;
import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the stub server, reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected StubServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        server.reset();
        context = RuntimeEnvironment.getApplication();
        // Android installs the providers of the libraries' manifests; Robolectric leaves that to the test
        Robolectric.setupContentProvider(PicassoProvider.class, context.getPackageName() + ".com.squareup.picasso");
    }

    /**
     * Runs the main looper until the condition holds, failing after ten seconds.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is wall-clock time. Each round advances the looper's virtual clock by 20 ms
        // and sleeps 20 ms of real time, so at most about 500 rounds fit in the ten seconds.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Advancing the clock lets the libraries' delayed messages run too
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The real sleep gives work on other threads time to post its results to the main
                // looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and goes on polling until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("Timed out waiting for " + what);
    }

    /**
     * Lets the answers still on their way arrive.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 500;
        // Uses waitFor purely as a delay that keeps the looper pumped. The condition stays false
        // until 500 ms of wall time pass, well inside the ten-second limit, so it never times out.
        waitFor("answers in flight", () -> System.currentTimeMillis() > end);
    }

    /**
     * Starts the app as the launcher does, with onboarding already seen.
     */
    protected MainActivity launch() {
        // Same key and value that OnboardingActivity stores when its start button is pressed.
        General.saveData(context, "onboarding_done", "yes");
        // Takes the launcher intent for the package, so the activity gets the action and
        // categories the launcher sends. The cast needs that intent to resolve to MainActivity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return (MainActivity) Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // setup drives the activity through create, start, post-create, resume and becoming
        // visible before it is returned.
        return controller.setup().get();
    }

    /**
     * Opens the activity that the given one last started, with that intent.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails with the actual intent when nothing was started (null) or a different class was;
        // getComponent is only read for a non-null intent.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("Expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return open(type, intent);
    }

    /**
     * Signs in through the server as the app does, storing the user and token.
     */
    protected JSONObject signIn(String email) throws Exception {
        return signIn(email, "secret");
    }

    protected JSONObject signIn(String email, String password) throws Exception {
        JSONObject params = new JSONObject().put("method", "login").put("email", email).put("password", password).put("name", email.split("@")[0]);
        JSONObject answer = call(params);
        // Expects the answer shaped as data holding user and token.
        JSONObject user = answer.getJSONObject("data").getJSONObject("user");
        General.saveData(context, "user", user.toString());
        General.saveData(context, "token", answer.getJSONObject("data").getString("token"));
        return user;
    }

    /**
     * Calls the API through the app's Webservice and returns its answer (or fails on an error).
     */
    protected JSONObject call(JSONObject params) {
        // One-element arrays let the anonymous listener hand back its result, since the captured
        // locals must be effectively final.
        JSONObject[] answer = new JSONObject[1];
        String[] error = new String[1];
        Webservice.postRequestWithParameter(context, params, new WebserviceListener() {
            @Override
            public void getResponse(JSONObject jsonObject) {
                answer[0] = jsonObject;
            }

            @Override
            public void errorResponse(calmerix.com.quotemaker.classes.Error e) {
                error[0] = e.getErrorMessage();
            }
        });
        // Stops as soon as either callback has run; an error then fails the test with its message,
        // and otherwise the answer is returned.
        waitFor("answer to " + params.optString("method"), () -> answer[0] != null || error[0] != null);
        if (error[0] != null) {
            fail(error[0]);
        }
        return answer[0];
    }

    /**
     * Taps the view showing this text in the dialog shown last.
     */
    protected static void clickInDialog(String text) {
        // Searches the whole decor view; the text must match the TextView's text exactly.
        View view = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (view == null) {
            fail("No " + text + " in the dialog");
        }
        view.performClick();
        // Runs the work the click posted before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends View> T first(View view, Class<T> type) {
        // Returns the first view of that type in depth-first order, the root included, or null,
        // which the cast lets through.
        return type.cast(find(view, type::isInstance));
    }

    protected static View find(View view, String text) {
        return find(view, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
    }

    /**
     * Pre-order search: the view itself is tested before its children, and the first match in
     * child order wins.
     */
    private static View find(View view, Predicate<View> wanted) {
        if (wanted.test(view)) {
            return view;
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // SwipeRefreshLayout offers no public way to fire its listener, so the private mListener
        // field is read by reflection. If the library renames that field, this throws
        // NoSuchFieldException. setRefreshing(true) first shows the spinner, as a real pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only TextViews that are shown count, and isShown also checks the ancestors. Buttons and
        // EditTexts are TextViews too, so they are collected; the children of a TextView are not
        // searched.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
