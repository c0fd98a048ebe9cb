/*
 * Drives the original-invoice matching form through user edits and a save, covering the deviation
 * and day-range branches the script leaves out.
 */
package kd.imc.bdm.formplugin.matchoriinvsetting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.stub.form.StubModel;
import kd.bos.stub.form.StubView;
import kd.bos.stub.store.DataStore;

/** Job 24 (its script is in SettingsScriptsTest): the branches the script does not take. */
class MatchOriInvSettingTest {

    @Test
    void deviationKeptWithoutTypeClearedWithTypeAndDaysNotCapped() {
        DataStore.clear();
        StubView v = StubView.open("bdm_match_ori_inv_setting", false, List.of(new MatchOriInvSettingFormPlugin()), null, null, null);
        // Registers the save operation plugin by class name so that invokeOperation runs its
        // checks.
        v.getOps().computeIfAbsent("save", k -> new StubView.OpConfig()).plugins.add("kd.imc.bdm.formplugin.matchoriinvsetting.op.MatchOriInvSettingOp");
        StubModel m = v.getStubModel();
        // Without a deviation type the entered 100.004 is kept as typed, not rounded; choosing a
        // type then clears it.
        m.setValueAsUser(null, "deviation", "100.004", -1);
        assertEquals("100.004", String.valueOf(m.getValue("deviation")));
        m.setValueAsUser(null, "deviationtype", "percent", -1);
        assertNull(m.getValue("deviation"));
        m.setValueAsUser(null, "timerange", "day", -1);
        // With a day range, 40 to 90 passes, although a month range longer than 36 is refused.
        m.setValueAsUser(null, "starttime", 40, -1);
        m.setValueAsUser(null, "endtime", 90, -1);
        assertTrue(v.invokeOperation("save").isSuccess());
        assertEquals(1, DataStore.find("bdm_match_ori_inv_setting", null, null, -1).size());
    }
}
