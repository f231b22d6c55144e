// Stand-in for the Sprinkles database library (not served by a registry): one SQLite database
// whose version is the number of migrations added; opening it runs the ones not yet run, in order.
package se.emilsjolander.sprinkles;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class Sprinkles {
    private static Sprinkles instance;
    private final Context context;
    private final List<Migration> migrations = new ArrayList<>();
    private SQLiteOpenHelper helper;

    private Sprinkles(Context context) {
        this.context = context;
    }

    public static synchronized Sprinkles init(Context context) {
        if (instance != null && instance.helper != null) {
            instance.helper.close();
        }
        instance = new Sprinkles(context);
        return instance;
    }

    public void addMigration(Migration migration) {
        migrations.add(migration);
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (instance.helper == null) {
            instance.helper = new SQLiteOpenHelper(instance.context, "sprinkles.db", null, instance.migrations.size()) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    onUpgrade(db, 0, instance.migrations.size());
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    for (int i = oldVersion; i < newVersion; i++) {
                        instance.migrations.get(i).execute(db);
                    }
                }
            };
        }
        return instance.helper.getWritableDatabase();
    }
}
