/*
 * Runs the settings example scripts for original-invoice matching, risk control numbering, split
 * rules and merge fields, and checks fragments and patterns in each transcript.
 */
package kd.imc.bdm.formplugin;

import static kd.bos.stub.runner.ScriptRun.fresh;
import static kd.bos.stub.runner.ScriptRun.has;
import static kd.bos.stub.runner.ScriptRun.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;


/** Jobs 24, 25, 26, 28: the settings example scripts run through the host runner. */
class SettingsScriptsTest {

    @Test
    void matchOriInvSettingRoundsChecksAndSaves() throws Exception {
        String out = run("settings-matchoriinv.json");
        // Step 3 enters 12.345 and the form writes back 12.35, rounding to two decimals; the later
        // fragments cover a percentage over 100 and time ranges that are reversed or longer than
        // 36 months.
        has(out, "[step 3] {\"set\":{\"deviation\":12.345}}\n  set deviation = 12.35\n", "notification(error): 百分百不能大于100%",
                "  set starttime = 0\n  set endtime = 0\n", "operation save failed: 可匹配原蓝票开票时间范围:结束时间不能小于或等于开始时间",
                "operation save failed: 可匹配原蓝票开票时间范围:月份不能大于36个月");
        // After those failures a valid range of 1 to 12 is saved; [^\n]* keeps the match inside
        // that one saved line.
        assertTrue(out.matches("(?s).*  saved bdm_match_ori_inv_setting id=\\d+ \\{[^\\n]*\"starttime\":1,\"endtime\":12.*"), out);
    }

    @Test
    void riskControlSaveRenumbersTakenNumberAndChecksRange() throws Exception {
        String out = run("settings-riskcontrol.json");
        has(out, "operation save failed: 对比数据范围的起始值必须小于结束值",
                "saved bdm_risk_control_config id=1 {\"number\":\"FK001\"");
        // A save whose number is already taken gets a new one, FK plus 17 digits, while the first
        // record keeps FK001.
        assertTrue(out.matches("(?s).*saved bdm_risk_control_config id=\\d+ \\{\"number\":\"FK\\d{17}\",\"name\":\"近期查重\".*"), out);
    }

    @Test
    void splitRuleDefaultsTipsAndFieldDialogResult() throws Exception {
        String out = run("settings-splitrule.json");
        has(out, "set itemsplitkey = goodscode,goodsname", "enable true: number",
                "form: bdm_split_list_tips {\"type\":\"taxamttips\"} caption=税额尾差处理说明 Modal style=height=320",
                "set detailquantitysplitrule = 2",
                "callback=bdm_split_rule_config",
                "[bdm_split_rule_config] set itemsplitname = 商品名称_税率_单位",
                "\"itemsplitname\":\"商品名称_税率_单位\",\"itemsplitkey\":\"goodsname,taxrate,unit\"",
                "opened bdm_split_rule_config id=7\n  enable false: number");
    }

    @Test
    void mergeFieldsFromMetadataAndConfigWithTheirChecks() throws Exception {
        // The merge field script is wrapped in fresh calls so that its state is neither inherited
        // from earlier tests nor left behind for later ones.
        fresh();
        String out = run("settings-mergefield.json");
        has(out, "offers [billno, buyername, auditor,", "notification(tip): 最多只能选择20个合并字段",
                "\"selectKeys\":\"billno,billdate,buyername\",\"selectNames\":\"单据编号_单据日期_购方名称\"",
                "offers [specification, unit, num, price], selected [num, price]",
                "notification(tip): 请选择【数量】/【单价】", "\"selectKeys\":\"unit,num,price\"",
                "notification(tip): 至少选择一个合并字段");
        fresh();
    }
}
