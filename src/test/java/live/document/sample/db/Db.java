/*
 * Sample database calls whose string arguments the SQL settings read as SQL.
 */
package live.document.sample.db;

public class Db {
    public static void execute(String sql) {
    }

    public static void call(String procedure) {
    }
}
