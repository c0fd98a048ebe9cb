/*
 * Checks that ModelUtil copies into a form plugin's model only the record fields the open form
 * declares, and that a runner script hands the open form's plugin to a helper.
 */
package kd.imc.bdm.common.util;

import static kd.bos.stub.runner.ScriptRun.has;
import static kd.bos.stub.runner.ScriptRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.stub.form.StubView;
import kd.bos.stub.store.DataStore;

class ModelUtilTest {

    @Test
    void recordFieldsTheFormDeclaresAreCopiedIntoTheModel() {
        DataStore.clear();
        AbstractFormPlugin plugin = new AbstractFormPlugin() { };
        // The plugin has to be opened with a view first, so that getModel returns that view's
        // model for the copy to fill.
        StubView.open("invsm_app_acc_config_new", false, List.of(plugin), null, null, null);
        ModelUtil.setModelValueFromDynamicObject(DataStore.toObject("invsm_app_access_config",
                Map.of("code", "ERP_B", "name", "ERP B", "notonform", "x")), plugin);
        assertEquals("ERP_B", plugin.getModel().getValue("code"));
        assertEquals("ERP B", plugin.getModel().getValue("name"));
        // notonform is not declared on the form, so its value must not reach the data entity.
        assertNull(plugin.getModel().getDataEntity().get("notonform"));
    }

    @Test
    void scriptCallsAHelperWithTheOpenFormsPlugin() throws Exception {
        has(run("callback-apilog-aes.json"), "\"$plugin\"]}\n  set name = ERP B 二期\n");
    }
}
