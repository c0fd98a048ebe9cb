/*
 * Resets the store and the platform state before every test, then seeds them again. The seed
 * writes the base URL and one other bdm_lqpt setting into invsm_param_configuration, plus three
 * enterprises: A with id 1 holds the secret, and B and C name A as their access unit. The server
 * starts once per class on a port the OS picks, so the base URL is always read back from it. Tests
 * overwrite the base URL or an enterprise through the same static helpers.
 */
package kd.imc.bdm.lqpt;

import static kd.bos.stub.runner.ScriptRun.map;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.remote.LqptPlatform;
import kd.bos.stub.remote.RemoteServer;
import kd.bos.stub.runner.ScriptRun;
import kd.bos.stub.store.DataStore;
import kd.imc.bdm.common.util.CacheHelper;

/** Shared set-up: the tax platform stand-in on a loopback port, its settings and three enterprises (A access unit, B and C using units). */
abstract class LqptTestSupport {
    static final String A = "913301067046000011";
    static final String B = "913301067046000022";
    static final String C = "913301067046000033";
    /**
     * X is never seeded, so it serves as the unknown-taxpayer case.
     */
    static final String X = "913301067046000099";
    static final String SECRET_A = "3f2f8390781b5511d448989406bcb30c";
    /**
     * The current year as two digits, computed once when the class loads.
     */
    static final String YY = new SimpleDateFormat("yy").format(new Date());

    @BeforeAll
    static void startPlatform() throws IOException {
        // Port 0 lets the OS choose a free port.
        RemoteServer.start(0);
    }

    @BeforeEach
    void seed() throws Exception {
        // The store and platform are cleared before any setting or enterprise is written, so no
        // row from an earlier test remains.
        ScriptRun.fresh();
        LqptPlatform.reset();
        baseUrl(RemoteServer.baseUrl() + "/lqpt");
        config("yfm", "100");
        enterprise(1, A, "LQ330100000001", SECRET_A);
        enterprise(2, B, "LQ330100000002", null);
        enterprise(3, C, "LQ330100000003", null);
    }

    static void baseUrl(String url) {
        // Deleting the old baseurl row leaves a single value. Removing the bdm_lqpt cache entry
        // makes the next read see the new URL and not a cached one.
        DataStore.delete("invsm_param_configuration", new QFilter[]{new QFilter("config_key", "=", "baseurl")});
        config("baseurl", url);
        CacheHelper.remove("bdm_lqpt");
    }

    static void config(String key, String value) {
        DataStore.put("invsm_param_configuration", map("config_type", "bdm_lqpt", "config_key", key, "config_value", value));
    }

    static void enterprise(long id, String taxNo, String leqiid, String secret) {
        // Writes three linked rows: base info, enterprise info with id 10+id, and org with id
        // 100+id. The last two point to the base info through $ref. Only id 1 gets role "1" and no
        // access unit; every other id gets role "2" with accessepinfo 1, which is A.
        Map<String, Object> ref = map("$ref", "bdm_enterprise_baseinfo", "id", id);
        DataStore.put("bdm_enterprise_baseinfo", map("id", id, "number", taxNo, "issuechannel", "2", "enterpriserole", id == 1 ? "1" : "2",
                "leqiid", leqiid, "leqisecret", secret, "accessepinfo", id == 1 ? null : 1L));
        DataStore.put("bdm_enterprise_info", map("id", 10 + id, "epinfo", ref));
        DataStore.put("bdm_org", map("id", 100 + id, "enterprisemainorg", "1", "epinfo", ref));
    }

    static DynamicObject one(String entity, String field, Object value) {
        // Returns the first row where the field equals the value, or null when none matches.
        return DataStore.find(entity, new QFilter[]{new QFilter(field, "=", value)}, "id", -1).stream().findFirst().orElse(null);
    }
}
