// Stand-in internals: the in-memory H2 database behind DB.execute, with the tables the program's raw SQL needs.
package kd.bos.stub.store;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public final class HostDb {
    private static final String URL = "jdbc:h2:mem:host;MODE=MySQL;DB_CLOSE_DELAY=-1";
    private static boolean ready;

    private HostDb() {
    }

    public static synchronized Connection connection() throws SQLException {
        Connection c = DriverManager.getConnection(URL, "sa", "");
        if (!ready) {
            try (Statement st = c.createStatement()) {
                // users authorised for an open API (written by InvsmXkFpyConfigPlugin)
                st.execute("create table if not exists t_open_apiusers(fid bigint, fbasedataid bigint, fpkid bigint primary key)");
            }
            ready = true;
        }
        return c;
    }

    /** Runs an insert/update/delete/DDL with parameters; returns the update count. */
    public static int update(String sql, Object... params) throws SQLException {
        try (Connection c = connection(); PreparedStatement ps = c.prepareStatement(sql)) {
            bind(ps, params);
            return ps.executeUpdate();
        }
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        for (int i = 0; params != null && i < params.length; i++) {
            ps.setObject(i + 1, Values.plain(params[i]));
        }
    }
}
