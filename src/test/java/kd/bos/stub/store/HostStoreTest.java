package kd.bos.stub.store;

import static kd.bos.stub.runner.ScriptRun.map;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** The host stand-in's store and filters, which every job's run relies on. */
class HostStoreTest {
    private DynamicObject org;

    @BeforeEach
    void seed() {
        DataStore.clear();
        DataStore.put("h1_ep", map("id", 2, "number", "9133"));
        org = DataStore.put("h1_org", map("id", 1L, "name", "Org", "amount", new BigDecimal("5.0"), "status", "1",
                "epinfo", map("$ref", "h1_ep", "id", 2)));
    }

    @Test
    void filterOperators() {
        assertTrue(new QFilter("id", "=", "1").test(org));
        assertTrue(new QFilter("amount", ">=", 5).and("amount", "<", 6L).test(org));
        assertTrue(new QFilter("name", "like", "O%").test(org));
        assertTrue(new QFilter("status", "in", Arrays.asList("0", "1")).test(org));
        assertFalse(new QFilter("status", "not in", new String[]{"1"}).test(org));
        assertTrue(new QFilter("epinfo.number", "=", "9133").test(org));
        assertTrue(new QFilter("epinfo", "=", 2L).test(org));
        assertTrue(new QFilter("name", "=", "x").or("missing", "=", "").test(org));
        assertFalse(new QFilter("name", "=", "x").or("missing", "!=", "").test(org));
        assertTrue(new QFilter("1", "=", 1).test(org));
    }

    @Test
    void saveLoadUpdateDelete() {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject("h1_org");
        o.set("name", "New");
        o.getDynamicObjectCollection("items").addNew().set("k", "v");
        SaveServiceHelper.save(new DynamicObject[]{o});
        o.set("name", "unsaved");
        DynamicObject loaded = BusinessDataServiceHelper.loadSingle(o.getPkValue(), "h1_org");
        assertEquals("New", loaded.getString("name"));
        assertEquals("v", loaded.getDynamicObjectCollection("items").get(0).getString("k"));

        DynamicObject part = BusinessDataServiceHelper.newDynamicObject("h1_org");
        part.set("id", 1L);
        part.set("status", "2");
        SaveServiceHelper.update(part);
        DynamicObject row = QueryServiceHelper.queryOne("h1_org", "name, epinfo.number as ep, status", new QFilter("id", "=", 1).toArray());
        assertEquals("Org", row.getString("name"));
        assertEquals("9133", row.getString("ep"));
        assertEquals("2", row.getString("status"));

        DeleteServiceHelper.delete("h1_org", new QFilter("name", "=", "New").toArray());
        assertEquals(1, BusinessDataServiceHelper.load("h1_org", "id", null).length);
        DeleteServiceHelper.delete("h1_org", null);
        assertFalse(QueryServiceHelper.exists("h1_org", null));
        assertTrue(String.join("\n", DataStore.journal()).contains("deleted h1_org id=1"));
    }
}
