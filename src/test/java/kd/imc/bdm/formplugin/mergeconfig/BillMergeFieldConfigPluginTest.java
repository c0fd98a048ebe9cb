package kd.imc.bdm.formplugin.mergeconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.control.TransferContainer;
import kd.bos.stub.form.StubView;
import kd.bos.stub.store.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.imc.bdm.common.util.ImcConfigUtil;

/** Job 25: extra detail fields come from the cached parameter configuration; no selection closes silently. */
class BillMergeFieldConfigPluginTest {

    private static StubView open() {
        FormShowParameter p = new FormShowParameter();
        p.setCustomParam("isBill", false);
        p.setCustomParam("selectFields", "num");
        return StubView.open("bdm_merge_field_config", false, List.of(new BillMergeFieldConfigPlugin()), null, p, null, null);
    }

    private static String offers(StubView v) {
        return v.shown("control").get(0);
    }

    @Test
    void configuredDetailFieldsAreCachedUntilRemoved() {
        DataStore.clear();
        ImcConfigUtil.removeCache("bdm_merge_config");
        DynamicObject cfg = DataStore.put("invsm_param_configuration",
                Map.of("config_type", "bdm_merge_config", "config_key", "bill_detail_field", "config_value", "goodsname"));
        assertTrue(offers(open()).contains("offers [goodsname, goodscode,"), offers(open()));
        cfg.set("config_value", "taxrate");
        SaveServiceHelper.update(new DynamicObject[]{cfg});
        assertTrue(offers(open()).contains("offers [goodsname, goodscode,"));
        ImcConfigUtil.removeCache("bdm_merge_config");
        StubView v = open();
        assertTrue(offers(v).contains("offers [goodscode, specification, unit, num, amount, taxrate,"), offers(v));
        assertTrue(offers(v).endsWith("price], selected [num]"), offers(v));
        ImcConfigUtil.removeCache("bdm_merge_config");

        ((TransferContainer) v.getControl("transfercontainerap")).select(null);
        v.click("btnok", null);
        assertTrue(v.isClosed());
        assertNull(v.getReturnedData());
        assertEquals(List.of(), v.shown("returnData"));
    }
}
