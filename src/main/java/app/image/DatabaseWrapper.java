/*
 * Keeps one SQLite database, opened or created in private mode by the constructor, and offers
 * insert, update, query, raw command and version helpers on it. Each helper except verifyVersion
 * checks the handle for null first. Failures are logged and turned into -1, null or no effect. The
 * public database field lets callers bypass these helpers.
 */
package app.image;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.log.ErrorLogger;

public final class DatabaseWrapper {
    private Context context;
    private String databaseName;
    public SQLiteDatabase database = null;

    // Constructor
    public DatabaseWrapper(Context mContext, String dbName) {
        ErrorLogger.logDebug("+++ MLG_BD +++");
        try {
            this.context = mContext;
            this.databaseName = dbName;
            // A failure here leaves database null, which the other methods check.
            this.database = this.context.openOrCreateDatabase(this.databaseName, Context.MODE_PRIVATE, null);
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_MyLibG_MLG_BD:MLG_BD", Log.getStackTraceString(e));
        }
    }

    // Methods
    public final int isOpen() {
        ErrorLogger.logDebug("+++ VerfBDOk +++");
        try {
            if (this.database != null) {
                return 1;
            }
            return -1;
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_MyLibG_MLG_BD:VerfBDOk", Log.getStackTraceString(e));
        }
        return -1;
    }

    public final long insertRow(String table, ContentValues contentValues) {
        ErrorLogger.logDebug("+++ InsertBD +++");
        try {
            if (this.database != null) {
                // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, so -1
                // here covers both a missing handle and a failed insert.
                return this.database.insert(table, null, contentValues);
            }
            return -1;
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_MyLibG_MLG_BD:InsertBD", Log.getStackTraceString(e));
        }
        return -1;
    }

    /**
     * Because no where arguments are passed, values must be written inline into whereClause. A
     * null clause updates every row. The result is the number of rows changed.
     */
    public final long updateRows(String table, ContentValues contentValues, String whereClause) {
        ErrorLogger.logDebug("+++ UpdateBD +++");
        try {
            if (this.database != null) {
                return this.database.update(table, contentValues, whereClause, null);
            }
            return -1;
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_MyLibG_MLG_BD:UpdateBD", Log.getStackTraceString(e));
        }
        return -1;
    }

    public final void setDbVersion(int version) {
        ErrorLogger.logDebug("+++ CambVersionAct +++");
        try {
            if (this.database != null) {
                this.database.setVersion(version);
            }
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_MyLibG_MLG_BD:CambVersionAct", Log.getStackTraceString(e));
        }
    }

    /**
     * execSQL runs one statement that returns no rows. Errors are only logged, so the caller
     * cannot tell that the command failed.
     */
    public final void execCommand(String sql) {
        ErrorLogger.logDebug("+++ ComandBD +++");
        try {
            if (this.database != null) {
                this.database.execSQL(sql);
            }
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_MyLibG_MLG_BD:ComandBD", Log.getStackTraceString(e));
        }
    }

    /**
     * Returns 0 when the stored version was never set, 1 when it equals version, 2 when it is
     * older (stored 3, version 5 gives 2), and -1 when it is newer or on error. A null handle
     * throws inside the try and is logged, giving -1.
     */
    public final int verifyVersion(int version) {
        ErrorLogger.logDebug("+++ VerifVersion +++");
        try {
            if (this.database.getVersion() == 0) {
                return 0;
            }
            if (this.database.getVersion() == version) {
                return 1;
            }
            if (this.database.getVersion() < version) {
                return 2;
            }
            if (this.database.getVersion() > version) {
                return -1;
            }
            return -1;
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_MyLibG_MLG_BD:VerifVersion", Log.getStackTraceString(e));
        }
        return -1;
    }

    /**
     * Selects all columns of all rows. The caller owns the returned Cursor and must close it.
     */
    public final Cursor queryRows(String table) {
        ErrorLogger.logDebug("+++ QueryBD +++");
        try {
            if (this.database != null) {
                return this.database.query(table, null, null, null, null, null, null);
            }
            return null;
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_MyLibG_MLG_BD:QueryBD", Log.getStackTraceString(e));
        }
        return null;
    }
}
