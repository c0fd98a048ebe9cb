package kd.imc.bdm.formplugin.matchoriinvsetting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.stub.form.StubModel;
import kd.bos.stub.form.StubView;
import kd.bos.stub.store.DataStore;

/** Job 24: the setting form's field rules and the save checks of MatchOriInvSettingOp. */
class MatchOriInvSettingTest {

    private static StubView open() {
        DataStore.clear();
        StubView v = StubView.open("bdm_match_ori_inv_setting", false, List.of(new MatchOriInvSettingFormPlugin()), null, null, null, null);
        v.getOps().computeIfAbsent("save", k -> new StubView.OpConfig()).plugins.add("kd.imc.bdm.formplugin.matchoriinvsetting.op.MatchOriInvSettingOp");
        return v;
    }

    @Test
    void deviationIsRoundedOnlyForPercentAndClearedWithItsType() {
        StubView v = open();
        StubModel m = v.getStubModel();
        m.setValueAsUser(null, "deviation", "100.004", -1);
        assertEquals("100.004", String.valueOf(m.getValue("deviation")));
        m.setValueAsUser(null, "deviationtype", "percent", -1);
        assertNull(m.getValue("deviation"));
        m.setValueAsUser(null, "deviation", "100.004", -1);
        assertEquals("100.00", String.valueOf(m.getValue("deviation")));
        assertTrue(v.shown("error").isEmpty());
        m.setValueAsUser(null, "deviation", "100.005", -1);
        assertEquals(List.of("百分百不能大于100%"), v.shown("error"));
    }

    @Test
    void saveGivesBothErrorsAndCapsOnlyMonths() {
        StubView v = open();
        StubModel m = v.getStubModel();
        m.setValueAsUser(null, "timerange", "month", -1);
        m.setValueAsUser(null, "starttime", 40, -1);
        m.setValueAsUser(null, "endtime", 38, -1);
        OperationResult r = v.invokeOperation("save");
        assertEquals("可匹配原蓝票开票时间范围:结束时间不能小于或等于开始时间\n可匹配原蓝票开票时间范围:月份不能大于36个月", r.getMessage());
        m.setValueAsUser(null, "timerange", "day", -1);
        m.setValueAsUser(null, "starttime", 40, -1);
        m.setValueAsUser(null, "endtime", 90, -1);
        assertTrue(v.invokeOperation("save").isSuccess());
        assertEquals(1, DataStore.find("bdm_match_ori_inv_setting", null, null, -1).size());
    }
}
