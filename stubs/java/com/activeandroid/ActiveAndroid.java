// Stand-in for ActiveAndroid's entry point: opens the configured SQLite database file, one table per Model class.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class ActiveAndroid {
    private static Configuration sConfiguration;
    private static SQLiteDatabase sDatabase;

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Configuration configuration) {
        if (sDatabase != null)
            sDatabase.close();
        sDatabase = null;
        sConfiguration = configuration;
    }

    /**
     * Opened on first use. Opened afresh, with empty tables, once the file is gone (the app
     * deletes it at logout and goes on in the same process), so no old rows are served.
     */
    static synchronized SQLiteDatabase getDatabase() {
        Context context = sConfiguration.context;
        String name = sConfiguration.databaseName;
        if (sDatabase == null || !context.getDatabasePath(name).exists()) {
            if (sDatabase != null)
                sDatabase.close();
            sDatabase = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
            for (Class<?> type : sConfiguration.modelClasses)
                sDatabase.execSQL(Model.createTableSql(type));
        }
        return sDatabase;
    }
}
