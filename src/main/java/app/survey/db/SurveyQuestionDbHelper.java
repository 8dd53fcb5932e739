/*
 * Opens the survey question database and creates its single serveyquestion_tab table when the file
 * is first made. openDatabase returns a writable connection from a fresh helper on each call.
 */
package app.survey.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hihonor.android.tallavex.util.log.OucLog;

import util.DatabaseConfig;

public class SurveyQuestionDbHelper extends SQLiteOpenHelper {

    public static final String ID_COLUMN = "_id";

    private static final String DB_NAME = "serveyquestion.db";

    private static final int DB_VERSION = 1;

    private static final String CREATE_TABLE_SQL =
            "create table serveyquestion_tab(_id INTEGER not null,type text not null,subTitle"
                    + " text not null,question text not null,options"
                    + " text not null);";

    /**
     * construction
     *
     * @param context context
     */
    public SurveyQuestionDbHelper(Context context) {
        super(context, DB_NAME, DB_VERSION, DatabaseConfig.createOpenParams());
    }

    /**
     * @param context context
     * @return SQLiteDatabase
     */
    public static SQLiteDatabase openDatabase(Context context) {
        SurveyQuestionDbHelper me = new SurveyQuestionDbHelper(context);
        return me.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // Runs only when the database file is new, so the plain create table, with no IF NOT
            // EXISTS, never meets an existing table; a failure is only logged.
            db.execSQL(CREATE_TABLE_SQL);
        } catch (SQLException e) {
            OucLog.error("TallaVex", "onCreate error");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs, so raising DB_VERSION alone leaves the schema unchanged.
        OucLog.info("SURV_OUC", "DataBase onUpgrade oldVersion=" + oldVersion + "newVersion=" + newVersion);
    }
}
