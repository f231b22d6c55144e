// Stand-in for the Sprinkles database library: one schema change, run inside the upgrade.
package se.emilsjolander.sprinkles;

import android.database.sqlite.SQLiteDatabase;

public abstract class Migration {
    protected abstract void onPreMigrate();

    protected abstract void doMigration(SQLiteDatabase db);

    protected abstract void onPostMigrate();

    void execute(SQLiteDatabase db) {
        onPreMigrate();
        doMigration(db);
        onPostMigrate();
    }
}
