// Stand-in for the host platform's database route (all routes share one in-memory H2 database).
package kd.bos.db;

public class DBRoute {
    public static final DBRoute basedata = new DBRoute();
}
