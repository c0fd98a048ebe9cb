/*
 * Shared steps for binding an org to an enterprise. updateOrgNameAndNumber copies an org's code,
 * name and parent name onto the form model. checkAllEleIssueChannel validates the Leqi fields on
 * the form when the enterprise's issue channel is 2 and copies them onto the enterprise object.
 * initLqptInfo runs a connection test and then TaxpayerService.init for a tax number saved with
 * that channel. Failures surface as KDBizException with localized text.
 */
package kd.imc.bdm.formplugin.org.control;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.lqpt.service.TaxpayerService;

/**
 * 组织绑定企业时的公共处理：组织编码名称、开票渠道校验、乐企(开票渠道 2)初始化
 */
public class OrgEditControl {

    /** 开票渠道：乐企直连 */
    private static final String ISSUE_CHANNEL_LQPT = "2";

    private OrgEditControl() {
    }

    /**
     * 按组织ID取组织当前的编码、名称和上级组织名称填到界面
     */
    public static void updateOrgNameAndNumber(AbstractFormPlugin plugin, Object orgId) {
        // A null or blank id returns at once; otherwise the id is parsed as a long from its string
        // form, so a non-numeric id throws NumberFormatException.
        if (StringUtils.isBlank(orgId)) {
            return;
        }
        DynamicObject org = BusinessDataServiceHelper.loadSingle("bdm_org", "number,name,parent",
                new QFilter("id", "=", Long.valueOf(String.valueOf(orgId))).toArray());
        // An unknown org leaves the form unchanged.
        if (org == null) {
            return;
        }
        IDataModel model = plugin.getModel();
        model.setValue("orgcode", org.getString("number"));
        model.setValue("orgname", org.getString("name"));
        DynamicObject parent = org.getDynamicObject("parent");
        // A top-level org has no parent, so parentorg keeps its previous value.
        if (parent != null) {
            model.setValue("parentorg", parent.getString("name"));
        }
    }

    /**
     * 开票渠道为乐企(2)时校验并带出企业角色和乐企接入信息：角色 1 用自己的应用(乐企编号+密钥)，
     * 其他角色用接入方企业的应用(乐企编号+接入方企业)
     */
    public static void checkAllEleIssueChannel(AbstractFormPlugin plugin, DynamicObject epInfo) {
        // Any other channel returns without checking or copying anything.
        if (!ISSUE_CHANNEL_LQPT.equals(epInfo.getString("issuechannel"))) {
            return;
        }
        IDataModel model = plugin.getModel();
        // Checks run in order: role, leqiid, then the secret or the access enterprise. If the
        // third check fails, role and leqiid are already set on epInfo.
        String role = (String) model.getValue("enterpriserole");
        if (StringUtils.isBlank(role)) {
            throw new KDBizException(ResManager.loadKDString("开票渠道为乐企时请选择企业角色", "OrgEditControl_0", "imc-bdm-formplugin"));
        }
        String leqiid = (String) model.getValue("leqiid");
        if (StringUtils.isBlank(leqiid)) {
            throw new KDBizException(ResManager.loadKDString("开票渠道为乐企时请填写乐企编号", "OrgEditControl_1", "imc-bdm-formplugin"));
        }
        epInfo.set("enterpriserole", role);
        epInfo.set("leqiid", leqiid);
        // Role "1" needs its own secret; any other role, such as "2", needs an access enterprise
        // or throws OrgEditControl_3.
        if ("1".equals(role)) {
            String leqisecret = (String) model.getValue("leqisecret");
            if (StringUtils.isBlank(leqisecret)) {
                throw new KDBizException(ResManager.loadKDString("开票渠道为乐企时请填写乐企密钥", "OrgEditControl_2", "imc-bdm-formplugin"));
            }
            epInfo.set("leqisecret", leqisecret);
        } else {
            Object accessEp = model.getValue("accessepinfo");
            if (accessEp == null) {
                throw new KDBizException(ResManager.loadKDString("开票渠道为乐企时请选择接入方企业", "OrgEditControl_3", "imc-bdm-formplugin"));
            }
            epInfo.set("accessepinfo", accessEp);
        }
    }

    /**
     * 乐企初始化：先用企业的乐企接入信息做连接测试，平台拒绝时抛出其原因；通过后下载纳税人信息、授信额度和税率
     */
    public static void initLqptInfo(String taxNo, String enterpriseRole) {
        DynamicObject ep = QueryServiceHelper.queryOne("bdm_enterprise_baseinfo", "leqiid,leqisecret,accessepinfo",
                new QFilter("number", "=", taxNo).and("issuechannel", "=", ISSUE_CHANNEL_LQPT).toArray());
        if (ep == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("未找到税号%s的乐企企业信息", "OrgEditControl_4", "imc-bdm-formplugin"), taxNo));
        }
        TaxpayerService service = new TaxpayerService();
        // Role "1" sends no access enterprise id; other roles send the stored accessepinfo id.
        Long accessEpId = "1".equals(enterpriseRole) ? null : ep.getLong("accessepinfo");
        try {
            service.requestTest(taxNo, accessEpId, ep.getString("leqiid"), ep.getString("leqisecret"));
        } catch (KDException e) {
            throw new KDBizException(String.format(ResManager.loadKDString("乐企连接失败:%s", "OrgEditControl_5", "imc-bdm-formplugin"), e.getMessage()));
        }
        service.init(taxNo, enterpriseRole);
    }
}
