/*
 * Names and sizes shared by the update-config database helper and its content provider: file name,
 * schema version, table, column names, provider authority, and initial StringBuilder capacities
 * for the DROP and CREATE statements.
 */
package app.update;

public class DbConstants {
    // db name
    public static final String databaseName = "update.db";
    // db version
    public static final int databaseVersion = 1;
    // table name
    public static final String tableName = "updateConfigTable";

    // ColumnName
    public static final String idColumn = "id";
    public static final String autoUpdateFlagColumn = "autoUpdateFlag";
    public static final String supportForceUpgradeColumn = "supportForceUpgrade";
    public static final String forceUpgradeColumn = "forceUpgrade";
    public static final String packageTypeColumn = "packageType";

    // auth of provider
    public static final String authority = "com.hihonor.ouc.provider";

    public static final int dropSqlCapacity = 38;
    public static final int createSqlCapacity = 106;

    /**
     * The private constructor keeps the class from being instantiated; only its static constants
     * are used.
     */
    private DbConstants() {
    }
}
