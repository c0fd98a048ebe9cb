/*
 * Opens the e-invoice account form over a stored account whose entry rows come from compact
 * strings. It then clicks save and compares the business error thrown against the expected message
 * for each set of rows.
 */
package kd.imc.bdm.formplugin.alleinvoice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.bos.stub.form.StubView;
import kd.bos.stub.runner.ScriptRun;
import kd.bos.stub.store.DataStore;

/** Job 22: the account-type and default rules of save (the script has the issuing one). */
class EInvoiceAccountPluginTest {

    @AfterEach
    void fresh() throws Exception {
        ScriptRun.fresh();
    }

    /** rows "account,accounttype,defaultbusiness,isdefault,isenable" */
    private static StubView open(String... rows) throws Exception {
        // Each call resets the store, so one case's rows never carry into the next.
        ScriptRun.fresh();
        List<Map<String, Object>> entries = new ArrayList<>();
        for (String row : rows) {
            String[] f = row.split(",");
            entries.add(Map.of("account", f[0], "accounttype", f[1], "defaultbusiness", f[2], "isdefault", f[3], "isenable", f[4]));
        }
        // A mutable copy is needed because the entry list is added with put after the fixed
        // fields.
        Map<String, Object> account = new HashMap<>(Map.of("id", 100, "companyouno", "OU0001"));
        account.put("entryentity", entries);
        DataStore.put("bdm_einvoice_account", account);
        return StubView.open("bdm_einvoice_account", false, List.of(new EInvoiceAccountPlugin()), 100, null, null);
    }

    private static String saveError(StubView v) {
        // Fails the test unless save throws KDBizException, and returns that exception's message.
        return assertThrows(KDBizException.class, () -> v.click("save", null)).getMessage();
    }

    @Test
    void saveChecksBusinessAgainstAccountTypeAndDefaults() throws Exception {
        // Each case is the expected message followed by one or more row strings; for example
        // A,3,3,1,0 is a default account that is not enabled.
        String[][] cases = {
            {"电子税局账号A在税局无收票权限，默认业务不能设置为收票管理。", "A,1,2,0,1"},
            {"电子税局账号A在税局无开票+收票权限，默认业务不能设置为开票管理+收票管理。", "A,2,3,0,1"},
            {"默认账号:A必须启用", "A,3,3,1,0"},
            {"默认业务包含开票管理的默认账号只能有1个", "A,1,1,1,1", "B,3,3,1,1"},
            {"默认业务包含收票管理的默认账号只能有1个", "A,2,2,1,1", "B,3,3,1,1"},
        };
        for (String[] c : cases) {
            StubView v = open(Arrays.copyOfRange(c, 1, c.length));
            assertEquals(c[0], saveError(v));
            // No operation notice is shown, so a rejected save never reports the operation.
            assertEquals(List.of(), v.shown("operation"));
        }
    }
}
