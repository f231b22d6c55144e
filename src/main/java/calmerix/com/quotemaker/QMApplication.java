/*
 * Application subclass that keeps a static reference to itself and, at startup, sets up the
 * Sprinkles database with one migration.
 */
package calmerix.com.quotemaker;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import se.emilsjolander.sprinkles.Migration;
import se.emilsjolander.sprinkles.Sprinkles;

public class QMApplication extends Application {

    private static QMApplication mInstance;

    /**
     * Returns null until onCreate has run and set mInstance.
     */
    public static synchronized QMApplication getInstance() {
        return mInstance;
    }

    @Override public void onCreate() {
        super.onCreate();
        mInstance = this;
        initialize();
    }

    public void initialize(){
        Sprinkles sprinkles = Sprinkles.init(getApplicationContext());
        sprinkles.addMigration(new Migration() {
            @Override
            protected void onPreMigrate() { }

            @Override
            protected void doMigration(SQLiteDatabase db) {
                // The migration creates the table QuoteRead with a single DOUBLE column, quote_id.
                db.execSQL("CREATE TABLE QuoteRead ("+
                        "quote_id DOUBLE"+
                        ")");
            }

            @Override
            protected void onPostMigrate() { }
        });
    }
}
