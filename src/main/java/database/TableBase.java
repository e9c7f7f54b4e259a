package database;

/**
 * Base of the temporary SQLite table definitions: the column types and the column default clauses
 * the table enums build their CREATE TABLE statements from.
 */
public abstract class TableBase {

    /**
     * SQLite column types. The constant name is written into the CREATE TABLE statement.
     */
    public enum ColumnType {
        /**
         * name() is written into CREATE TABLE, so renaming a constant changes the SQL.
         */
        INTEGER,
        TEXT
    }

    /**
     * Column default clauses. NONE adds nothing; DEFAULT_ZERO gives "DEFAULT 0".
     */
    public enum ColumnInit {
        NONE(""),
        DEFAULT_ZERO("DEFAULT 0");

        private final String clause;

        ColumnInit(String clause) {
            this.clause = clause;
        }

        /**
         * This text follows the column type. With DEFAULT_ZERO, a row inserted without that column
         * gets 0.
         */
        public String init() {
            return clause;
        }
    }
}
