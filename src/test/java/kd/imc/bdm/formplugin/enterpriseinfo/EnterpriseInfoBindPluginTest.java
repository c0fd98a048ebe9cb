/*
 * Opens the enterprise binding form for stored organisation 2 with a view type parameter. It fills
 * the checked fields with valid values, then spoils one at a time. For each case it expects save
 * to show the matching message, keep the form open and store no enterprise. A separate case opens
 * the form with view type 15 and expects a read-only view.
 */
package kd.imc.bdm.formplugin.enterpriseinfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.stub.form.StubView;
import kd.bos.stub.store.DataStore;

/** Job 23: the save checks of the enterprise binding, and the read-only view of a non-accounting org. */
class EnterpriseInfoBindPluginTest {

    private static StubView open(String viewType) {
        DataStore.clear();
        DataStore.put("bdm_org", Map.of("id", 2, "number", "ORG2", "name", "组织二"));
        FormShowParameter p = new FormShowParameter();
        p.setCustomParam("orgId", 2);
        p.setCustomParam("viewtype", viewType);
        return StubView.open("bdm_enterprise_bind", false, List.of(new EnterpriseInfoBindPlugin()), null, p, null);
    }

    /**
     * Fills valid values for the checked fields, then overrides one, so each case fails on that
     * field alone.
     */
    private static StubView filled(String field, Object value) {
        StubView v = open("10");
        IDataModel m = v.getModel();
        m.setValue("enterprisename", "杭州测试有限公司");
        m.setValue("taxno", "91330106ma2h7tst01");
        m.setValue("addrtel", "杭州市文三路1号 0571-1");
        m.setValue("bankaccount", "工商银行 6222");
        m.setValue("epqualification", "0");
        m.setValue("issuechannel", "1");
        m.setValue(field, value);
        return v;
    }

    /**
     * True while no bdm_enterprise_baseinfo row exists, meaning save wrote nothing.
     */
    private static boolean noEnterprise() {
        return DataStore.find("bdm_enterprise_baseinfo", null, "id", -1).isEmpty();
    }

    @Test
    void nonAccountingOrgIsReadOnly() {
        StubView v = open("15");
        assertEquals(OperationStatus.VIEW, v.getStatus());
        assertEquals(List.of("非核算组织无法配置税号"), v.shown("tip"));
        assertEquals("组织二", v.getModel().getValue("orgname"));
    }

    @Test
    void eachCheckKeepsTheFormOpenAndSavesNothing() {
        // Length cases sit one past the limit: 51 characters for the name and the address, 19
        // digits for the tax number and 11 characters for the signing person.
        Object[][] cases = {
            {"enterprisename", "", "请填入企业名称"},
            {"enterprisename", "长".repeat(51), "企业名称长度过长"},
            {"taxno", "9133010670460000111", "税号长度有误，请重新输入"},
            {"addrtel", "地".repeat(51), "地址电话长度过长"},
            {"bankaccount", "", "开户行及账号不能为空"},
            {"publicperson", "签章法人名称超过十个字", "CA签章法人名称超长"},
            {"epqualification", "1", "请选择卷烟企业启用时间"},
            {"issuechannel", "2", "开票渠道为乐企时请选择企业角色"},
        };
        for (Object[] c : cases) {
            StubView v = filled((String) c[0], c[1]);
            v.click("btn_save", null);
            assertEquals(List.of(c[2]), v.shown("error"), (String) c[0]);
            assertFalse(v.isClosed());
            assertTrue(noEnterprise(), (String) c[0]);
        }
        // An empty used-name row is reported as a tip, not an error, and it also blocks the save.
        StubView v = filled("used_name", null);
        v.getStubModel().createNewEntryRow("usednameentry");
        v.click("btn_save", null);
        assertEquals(List.of("曾用名第1行名称不能为空"), v.shown("tip"));
        assertTrue(noEnterprise());
    }
}
