// Stand-in for the host platform's raw SQL access: runs for real on the in-memory H2 database (kd.bos.stub.store.HostDb).
package kd.bos.db;

import java.sql.SQLException;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.stub.store.DataStore;
import kd.bos.stub.store.HostDb;

public class DB {
    private DB() {
    }

    /** Runs one statement with parameters; the write is journaled. */
    public static boolean execute(DBRoute route, String sql, Object[] params) {
        try {
            int n = HostDb.update(sql, params);
            java.util.List<Object> shown = new java.util.ArrayList<>();
            for (Object p : params == null ? new Object[0] : params) {
                shown.add(kd.bos.stub.store.Values.plain(p));
            }
            DataStore.note("sql " + sql + " " + shown + " -> " + n + " row(s)");
            return true;
        } catch (SQLException e) {
            throw new KDException(e, new ErrorCode("db.sql", "SQL failed: " + e.getMessage()));
        }
    }

    /** A new unique long id (the table name does not matter here). */
    public static long genLongId(String tableName) {
        return DataStore.nextId();
    }
}
