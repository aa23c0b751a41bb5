/*
 * Stand-in for afinal's FinalDb (no registry serves afinal): the configuration the app sets and the
 * SQLite database it opens.
 */
package net.tsz.afinal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Unlike afinal's FinalDb, it offers none of the entity save, find, update or delete calls; it
 * only opens the database.
 */
public class FinalDb {
    public static class DaoConfig {
        private Context context;
        private String dbName = "afinal.db";
        private int dbVersion = 1;
        private String targetDirectory;

        public void setContext(Context context) {
            this.context = context;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }

        public void setTargetDirectory(String targetDirectory) {
            this.targetDirectory = targetDirectory;
        }
    }

    private final SQLiteDatabase db;

    private FinalDb(DaoConfig config) {
        if (config.targetDirectory != null) {
            new File(config.targetDirectory).mkdirs();
            db = SQLiteDatabase.openOrCreateDatabase(new File(config.targetDirectory, config.dbName), null);
        } else {
            db = config.context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
        }
        db.setVersion(config.dbVersion);
    }

    public static FinalDb create(DaoConfig config) {
        return new FinalDb(config);
    }
}
