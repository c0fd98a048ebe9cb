/*
 * Runs the risk control save validator on one record of type taxRate and checks that its range
 * rule and its renumbering leave that record alone.
 */
package kd.imc.bdm.formplugin.riskcontrolconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.op.OperationRunner;
import kd.bos.stub.store.DataStore;

/** Job 28: the range check applies to antiReplay only; a free number is kept. */
class RiskControlConfigSaveValidatorTest {

    @Test
    void rangeIsCheckedOnlyForAntiReplay() {
        DataStore.clear();
        DynamicObject other = DataStore.toObject("bdm_risk_control_config",
                Map.of("number", "FK100", "type", "taxRate", "scopestartvalue", 9, "scopeendvalue", 3));
        assertTrue(OperationRunner.run("bdm_risk_control_config", "save", new DynamicObject[]{other}, List.of(),
                List.of(RiskControlConfigSaveValidator.class.getName()), null).isSuccess());
        // FK100 is unused in the cleared store, so the number is kept.
        assertEquals("FK100", DataStore.find("bdm_risk_control_config", null, null, 0).get(0).getString("number"));
    }
}
