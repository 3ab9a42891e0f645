// Stand-in for the host platform: names a database route; every route leads to the one stand-in database.
package kd.bos.db;

public class DBRoute {

    public DBRoute(String routeKey) {
    }
}
