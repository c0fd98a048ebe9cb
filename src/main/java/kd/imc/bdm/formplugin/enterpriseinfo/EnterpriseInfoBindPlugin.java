/*
 * Binds a tax number and enterprise record to an organisation from a form opened with the
 * organisation's number, name, parent name and id as custom parameters. After a new form is
 * created, its fields are filled from those parameters, and the form becomes read-only for
 * non-accounting organisations. A name-search HTML control feeds the enterprise name and tax
 * number back through custom events and a client callback. Upload events record the business
 * licence name and path. On save, inside one transaction, the inputs are validated; then the
 * enterprise base info, the organisation link, the qualification data, the invoice settings and
 * the input permissions are written in that order.
 */
package kd.imc.bdm.formplugin.enterpriseinfo;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeUploadEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.model.CompanyInfo;
import kd.imc.bdm.common.service.OpenInvoiceService;
import kd.imc.bdm.common.util.GBKUtils;
import kd.imc.bdm.common.util.InputPermissionUtils;
import kd.imc.bdm.common.util.TaxUtils;
import kd.imc.bdm.common.util.ViewUtil;
import kd.imc.bdm.formplugin.org.control.OrgEditControl;

public class EnterpriseInfoBindPlugin extends AbstractFormPlugin implements UploadListener  {

	// 自定义控件标识
	private static final String customControlKey = "epnamequery";
	/**
	 * Page-cache key holding the raw text last typed into the name-search control;
	 * getSafeEnterpriseName falls back to it when the enterprisename field is blank.
	 */
	private static final Log LOGGER = LogFactory.getLog(EnterpriseInfoBindPlugin.class);
	private static final String INPUT_NAME = "input_name";

	private static final String KEY_EP_QUALIFICATION = "epqualification";
	private static final String KEY_TOBACCO_DATE = "tobaccodate";
	private static final String KEY_TOBACCO_START_DATE = "tobaccostartdate";
	private static final String KEY_TOBACCO_END_DATE = "tobaccoenddate";

	/**
	 * Hides the plain epname field and shows the search control instead, unless
	 * setNotAccountOrgView below switches back to view mode and shows epname again.
	 */
	public void afterCreateNewData(EventObject e) {
		this.getView().setVisible(Boolean.FALSE, "epname");
		this.initCustomControl();
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		Object parentName = customParams.get("parentName");
		Object number = customParams.get("number");
		Object name = customParams.get("name");
		Object orgId = customParams.get("orgId");

		IDataModel model = this.getModel();
		model.setValue("orgcode", number);
		model.setValue("orgname", name);
		model.setValue("parentorg", parentName);
		model.setValue("orgid", orgId);
		getView().setVisible(false, KEY_TOBACCO_DATE);
		visibleDelete();
		setNotAccountOrgView();
		OrgEditControl.updateOrgNameAndNumber(this, orgId);
	}

	/**
	 * The delete button is visible exactly when a file name is recorded, so it is re-evaluated
	 * after each upload and delete.
	 */
	private void visibleDelete() {
		Object fileName = getModel().getValue("filename");
		if (StringUtils.isBlank(fileName)) {
			getView().setVisible(false, "deletefile");
		} else {
			getView().setVisible(true, "deletefile");
		}
	}

	//非核算组织仅可看，不可改
	private void setNotAccountOrgView() {
		String viewType = (String) this.getView().getFormShowParameter().getCustomParam("viewtype");
		// A blank viewtype or "10" leaves the form editable; any other value, for example "20",
		// shows a tip, switches to VIEW status and disables save and upload.
		if (!StringUtils.isBlank(viewType)&&!"10".equals(viewType)) {
			this.getView().showTipNotification(ResManager.loadKDString("非核算组织无法配置税号", "EnterpriseInfoBindPlugin_0", "imc-bdm-formplugin"));
			getView().setStatus(OperationStatus.VIEW);
			getView().setVisible(true, "epname");
			//隐藏手动引入按钮
			getView().setVisible(false, "advtoolbar","epnamequery","flexpanelap8");
			getView().setEnable(false, "btn_save","upload");
		}
	}

	/**
	 * Only the first attachment is used; its name and size are recorded here, before the upload,
	 * while afterUpload later stores its URL.
	 */
	@Override
	public void beforeUpload(BeforeUploadEvent evt) {
		List<Map<String, Object>> attachInfos = evt.getAttachInfos();
		int size = attachInfos.size();
		if (size > 0) {
			IDataModel model = this.getModel();
			Map<String, Object> map = attachInfos.get(0);
			setFileName(model, map);
		}
	}

	public void setFileName(IDataModel model, Map<String, Object> map) {
		Object fileSize = map.get("size");
		String fileName = String.valueOf(map.get("name"));
		// The length is checked on the bare name, before the size suffix is appended.
		if (fileName.length() > 100) {
			throw new KDBizException(ResManager.loadKDString("文件名长度过长", "EnterpriseInfoBindPlugin_1", "imc-bdm-formplugin"));
		}
		// The size is divided by 1024 and rounded half-up to two places; for example a size of
		// 2048 with name "a.pdf" gives the value "a.pdf2.00kb".
		BigDecimal bigDecimal = new BigDecimal(String.valueOf(fileSize)).divide(new BigDecimal("1024"), 2,
				RoundingMode.HALF_UP);
		model.setValue("filename", fileName+bigDecimal+"kb");
		visibleDelete();
	}

	@Override
	public void afterUpload(UploadEvent evt) {
		// Only the first returned URL is kept; it is saved later as the business licence URL.
		Object[] urls  = (Object[])evt.getUrls();
		if (urls.length>0) {
			String url = (String)urls[0];
			IDataModel model = this.getModel();
			model.setValue("filepath", url);
		}
	}

	/**
	 * 自定义控件加载
	 */
	private void initCustomControl() {
		// Hides the search icon and gives the input an underline so it looks like a plain text
		// field.
		Map<String, Object> showDataMap = new HashMap<String, Object>(4);
		showDataMap.put("showSearchIcon", "none");
		showDataMap.put("inputStyle", "border: none; border-bottom: 1px solid #999;padding-bottom: 5px;");
		ViewUtil.bindDataToHtml(this, showDataMap, customControlKey);
	}

	public void customEvent(CustomEventArgs e) {
		String eventName = e.getEventName();
		String args = e.getEventArgs();
		// "queryTitle" comes from typing in the search control and "updateBuyerTaxNo" from picking
		// a company from its results.
		switch (eventName) {
		case "queryTitle":
			this.getModel().setValue("enterprisename", args);
			// The client callback comes back through clientCallBack, which runs the company search
			// for the name just stored.
			getView().addClientCallBack("epnamequery");
			this.getPageCache().put(INPUT_NAME, args);
			break;
		case "updateBuyerTaxNo":
			this.confirmEnterprise(args);
			break;
		default:
			break;
		}
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addItemClickListeners("advcontoolbarap1", "toolbarap","advtoolbar","deletefile");
		this.addClickListeners("upload","deletefile");
		// Without this listener beforeUpload and afterUpload would not be called, and no file name
		// or path would be saved.
		Button upload = this.getControl("upload");
		upload.addUploadListener(this);
	}

	@Override
	public void click(EventObject evt) {
		Control control = (Control) evt.getSource();
		String key = control.getKey();

		if ("deletefile".equals(key)) {
			IDataModel model = this.getModel();
			String filePath = (String) model.getValue("filepath");
			if (StringUtils.isNotBlank(filePath)) {
				//删除附件
				FileServiceFactory.getAttachmentFileService().delete(filePath);
				// The file path and the displayed name are both cleared, which hides the delete
				// button again.
				model.setValue("filepath", null);
				model.setValue("filename", null);
				this.visibleDelete();
			}
		}
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		String key = evt.getItemKey();
		if ("btn_save".equals(key)) {
			// Every used-name row must have a name; the message reports the first empty row as
			// 1-based, so an empty third row gives "3".
			DynamicObjectCollection collect = getModel().getEntryEntity("usednameentry");
			for (int i = 0; i < collect.size(); i++) {
				DynamicObject obj = collect.get(i);
				if (StringUtils.isEmpty(obj.getString("used_name"))) {
					getView().showTipNotification(
							String.format(ResManager.loadKDString("曾用名第%1$s行名称不能为空", "EnterpriseInfoBindPlugin_16", "imc-bdm-formplugin"), i + 1), 3000);
					return;
				}
			}
			// All writes in saveEnterpriseInfo share this transaction; the view closes only when
			// the whole save returns without an exception.
			try (TXHandle tx = TX.required()) {
				try {
					saveEnterpriseInfo();
					this.getView().close();
				} catch (KDBizException e) {
					tx.markRollback();
					LOGGER.error("保存组织设备列表信息和存储设备信息失败，触发事务回滚", e);
					this.getView().showErrorNotification(e.getMessage());
				} catch (Throwable e) {
					tx.markRollback();
					LOGGER.error("保存组织设备列表信息和存储设备信息失败，触发事务回滚", e);
					throw new KDBizException(ResManager.loadKDString("保存失败", "EnterpriseInfoBindPlugin_3", "imc-bdm-formplugin"));
				}
			}
		}
	}

	/**
	 * Writes the qualification record for the organisation's linked enterprise, reusing the
	 * existing one from TaxUtils when there is one and otherwise creating a new one keyed by the
	 * base info's primary key.
	 */
	private void saveEpQualification(DynamicObject orgDynamicObject) {
		//卷烟资质需填写启用时间，其他资质清空卷烟时间
		Object epQualification = getModel().getValue(KEY_EP_QUALIFICATION);
		Object tobaccoStartDate = getModel().getValue(KEY_TOBACCO_START_DATE);
		Object tobaccoEndDate = getModel().getValue(KEY_TOBACCO_END_DATE);
		if ("".equals(epQualification)) {
			throw new KDBizException(ResManager.loadKDString("请选择企业资质", "EnterpriseInfoBindPlugin_4", "imc-bdm-formplugin"));
		}

		// The caller sets the organisation's epinfo to the newly saved base info before calling
		// this, so the key read here is that new record's.
		DynamicObject epBaseInfo = orgDynamicObject.getDynamicObject("epinfo");
		DynamicObject epInfo = TaxUtils.getEpInfoByOrg(orgDynamicObject);
		if(epInfo==null){
			epInfo = BusinessDataServiceHelper.newDynamicObject("bdm_enterprise_info");
			epInfo.set("epinfo", epBaseInfo.getPkValue());
		}

		// Tobacco dates are stored only for a qualification TaxUtils treats as tobacco; for that
		// case a start date is required, while the end date may stay null.
		if(!TaxUtils.isTobaccoMark((String)epQualification)){
			epInfo.set("tobaccoexpirestarttime", null);
			epInfo.set("tobaccoexpireendtime", null);
		} else {
			if (tobaccoStartDate == null) {
				throw new KDBizException(ResManager.loadKDString("请选择卷烟企业启用时间", "EnterpriseInfoBindPlugin_5", "imc-bdm-formplugin"));
			}
			epInfo.set("tobaccoexpirestarttime", tobaccoStartDate);
			epInfo.set("tobaccoexpireendtime", tobaccoEndDate);
		}
		epInfo.set("tobaccomark", epQualification);
		ImcSaveServiceHelper.save(epInfo);
	}

	/**
	 * Validation of name, tax number, address-phone and bank account runs first, and each failure
	 * throws before anything is written.
	 */
	private void saveEnterpriseInfo() {
		IDataModel model = getModel();
		String enterpriseName = getSafeEnterpriseName(model);
		String taxNo = getSafeTaxNo(model);
		Object addrtel = getSafeAddrTel(model);
		Object bankaccount = getSafeBankAccount(model);
		Object authtype = this.getModel().getValue("authtype");

		// ==================== 表1 企业基本信息（组织信息）bdm_org====================
		DynamicObject org = BusinessDataServiceHelper.loadSingle(model.getValue("orgid"),
				"bdm_org");
		// =====================表2 企业基本信息（税号与企业绑定）bdm_enterprise_baseinfo ====================
		DynamicObject enterprise = BusinessDataServiceHelper.newDynamicObject("bdm_enterprise_baseinfo");
		// The base info's number field holds the upper-cased tax number.
		enterprise.set("name", enterpriseName);
		enterprise.set("number", taxNo);
		enterprise.set("org", org);
		Date now = new Date();
		enterprise.set("createtime", now);
		enterprise.set("modifytime", now);
		//开户地址电话
		enterprise.set("invoiceaddr", addrtel);
		//开户银行及账号
		enterprise.set("openuserbank", bankaccount);

		// 认证方式
		enterprise.set("authtype", authtype);
		enterprise.set("isvoucher", this.getModel().getValue("isvoucher"));
		enterprise.set("taxusername", this.getModel().getValue("taxusername"));
		enterprise.set("taxpassword", this.getModel().getValue("taxpassword"));

		// The used-name rows are copied into a fresh entry collection of the new base info.
		DynamicObjectCollection usednameentry = enterprise.getDynamicObjectCollection("usednameentry");
		DynamicObjectCollection collect = getModel().getEntryEntity("usednameentry");
		for (int i = 0; i < collect.size(); i++) {
			DynamicObject obj = collect.get(i);
			DynamicObject usedNameObject = usednameentry.addNew();
			usedNameObject.set("used_name", obj.getString("used_name"));
			usedNameObject.set("used_name_date", obj.get("used_name_date"));
		}

		Object businessLicenseUrl = model.getValue("filepath");
		if (null != businessLicenseUrl) {
			enterprise.set("businesslicenseurl", businessLicenseUrl);
		}
		String publicPerson = (String)model.getValue("publicperson");
		if (!StringUtils.isEmpty(publicPerson)) {
			// The CA seal legal-person name is optional, but when it is given it may have at most
			// 10 characters.
			if(publicPerson.length() > 10){
				throw new KDBizException(ResManager.loadKDString("CA签章法人名称超长", "EnterpriseInfoBindPlugin_6", "imc-bdm-formplugin"));
			}
			enterprise.set("publicperson", publicPerson);
		}

		String issueChannel = (String)this.getModel().getValue("issuechannel");
		enterprise.set("issuechannel", issueChannel);
		OrgEditControl.checkAllEleIssueChannel(this, enterprise);
		// save first part, then save second part
		DynamicObject[] saved = SaveServiceHelper.save(new DynamicObject[] { enterprise });
		// The base info is saved before the organisation, so that the organisation can point at a
		// persisted record; its key is also kept in epid.
		this.getModel().setValue("epid", saved[0].getPkValue());
		org.set("epinfo", saved[0]);
		org.set("enterprisemainorg","1");
		// This call must follow the epinfo assignment above, because it reads the organisation's
		// epinfo.
		saveEpQualification(org);
		SaveServiceHelper.update(org);//组织需要手动保存才能更新

		// 保存发票设置数据
		saveAddrAndAccount(taxNo, addrtel, bankaccount);

		// 保存输入人员权限关系
		InputPermissionUtils.savePermission(org.getLong("id"));

		//开票渠道为2时初始化平台信息
		if("2".equals(issueChannel)){
			OrgEditControl.initLqptInfo(taxNo,(String) this.getView().getModel().getValue("enterpriserole"));
		}

	}

	/**
	 * Rejects a blank value, or one whose length as measured by GBKUtils is over 100.
	 */
	private Object getSafeBankAccount(IDataModel model) {
		Object bankaccount = model.getValue("bankaccount");
		if (StringUtils.isBlank(bankaccount)) {
			throw new KDBizException(ResManager.loadKDString("开户行及账号不能为空", "EnterpriseInfoBindPlugin_7", "imc-bdm-formplugin"));
		}
		Integer gbkLength = GBKUtils.getGBKLength(bankaccount.toString());
		if(gbkLength>100){
			throw new KDBizException(ResManager.loadKDString("开户行及账号长度过长", "EnterpriseInfoBindPlugin_8", "imc-bdm-formplugin"));
		}
		return bankaccount;
	}

	private Object getSafeAddrTel(IDataModel model) {
		Object addrtel = model.getValue("addrtel");
		if (StringUtils.isBlank(addrtel)) {
			throw new KDBizException(ResManager.loadKDString("地址电话不能为空", "EnterpriseInfoBindPlugin_9", "imc-bdm-formplugin"));
		}
		Integer gbkLength = GBKUtils.getGBKLength(addrtel.toString());
		if(gbkLength>100){
			throw new KDBizException(ResManager.loadKDString("地址电话长度过长", "EnterpriseInfoBindPlugin_10", "imc-bdm-formplugin"));
		}
		return addrtel;
	}

	/**
	 * check() runs on the upper-cased value and throws on a blank one, so the upper-casing on the
	 * return line only ever sees a non-blank string.
	 */
	private String getSafeTaxNo(IDataModel model) {
		String taxNo = (String)model.getValue("taxno");
		check(taxNo == null ? null : taxNo.toUpperCase());
		// The checks in check() run on the upper-cased form, which is what gets saved and used
		// afterwards.
		return taxNo.toUpperCase();
	}

	/**
	 * The field value takes precedence, and the cached search input is used only when the field is
	 * blank; the result must be non-blank and at most 50 characters.
	 */
	private String getSafeEnterpriseName(IDataModel model) {
		String enterpriseName =  (String) model.getValue("enterprisename");
		if (StringUtils.isBlank(enterpriseName)) {
			enterpriseName = (String) this.getPageCache().get(INPUT_NAME);
		}
		if (StringUtils.isBlank(enterpriseName)) {
			throw new KDBizException(ResManager.loadKDString("请填入企业名称", "EnterpriseInfoBindPlugin_11", "imc-bdm-formplugin"));
		}
		if (enterpriseName.length() > 50) {
			throw new KDBizException(ResManager.loadKDString("企业名称长度过长", "EnterpriseInfoBindPlugin_12", "imc-bdm-formplugin"));
		}
		return enterpriseName;
	}

	/**
	 * Existing invoice settings for the tax number are unchecked ("0") first, so the row added
	 * below is the only one marked "1".
	 */
	private void saveAddrAndAccount(String taxNo, Object addrtel, Object bankaccount) {
		DynamicObject[] settings = BusinessDataServiceHelper.load("sim_invoice_setting", "ischeck",
				new QFilter("taxno", "=", taxNo).toArray());
		if (settings.length != 0) {
			for (DynamicObject set : settings) {
				set.set("ischeck", "0");
			}
			SaveServiceHelper.save(settings);
		}
		// From saveEnterpriseInfo both values have already been checked as non-blank, so the new
		// setting row is always added on that path.
		if (StringUtils.isNotBlank(addrtel) || StringUtils.isNotBlank(bankaccount)) {
			DynamicObject obj = BusinessDataServiceHelper.newDynamicObject("sim_invoice_setting");
			obj.set("invoiceaddr", addrtel);
			obj.set("openuserbank", bankaccount);
			obj.set("taxno", taxNo);
			obj.set("ischeck", "1");
			SaveServiceHelper.save(new DynamicObject[] { obj });
		}

	}

	private void check(String taxNo) {
		if (StringUtils.isBlank(taxNo)) {
			throw new KDBizException(ResManager.loadKDString("请填入企业税号", "EnterpriseInfoBindPlugin_13", "imc-bdm-formplugin"));
		}
		int length = taxNo.length();
		// Only lengths 15, 16, 17, 18 and 20 pass; 19, for example, is rejected.
		if (length != 15 && length!=16 && length != 17 && length != 18 && length != 20) {
			throw new KDBizException(ResManager.loadKDString("税号长度有误，请重新输入", "EnterpriseInfoBindPlugin_14", "imc-bdm-formplugin"));
		}
		// Any organisation whose linked enterprise already has this number blocks the binding.
		QFilter filter = new QFilter("epinfo.number", "=", taxNo);
		DynamicObject[] ids = BusinessDataServiceHelper.load("bdm_org", "id", filter.toArray());
		if (null != ids && ids.length > 0) {
			throw new KDBizException(ResManager.loadKDString("该税号已被其他企业绑定，请重新输入", "EnterpriseInfoBindPlugin_15", "imc-bdm-formplugin"));
		}
	}

	/**
	 * The search control sends JSON whose "tax" and "name" keys fill the tax number and enterprise
	 * name.
	 */
	public void confirmEnterprise(String args) {
		JSONObject jsonObject = JSONObject.parseObject(args);
		this.getView().getModel().setValue("taxno", jsonObject.get("tax"));
		this.getView().getModel().setValue("enterprisename", jsonObject.get("name"));
	}

	public void clientCallBack(ClientCallBackEvent e) {
		if ("epnamequery".equals(e.getName())) {
			String enterprisename = (String) this.getModel().getValue("enterprisename");
			queryBuyerTitle(enterprisename, "epnamequery");
		}
	}

	/**
	 * The company list is bound to the control with eventkey "queryTitle", so a selection from it
	 * arrives back in customEvent.
	 */
	public void queryBuyerTitle(String buyerName, String key) {
		Map<String, Object> showDataMap = new HashMap<String, Object>(4);
		showDataMap.put("eventkey", "queryTitle");
		this.getPageCache().put("cacheBuyerName", buyerName);
		OpenInvoiceService openInvoiceService = new OpenInvoiceService();
		List<CompanyInfo> companyInfos = openInvoiceService.queryCompany(buyerName);
		showDataMap.put("companyInfos", companyInfos);
		ViewUtil.bindDataToHtml(this, showDataMap, key);
	}

	/**
	 * 对话框关闭事件，保存返回数据
	 *
	 * @param e
	 *            事件参数
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		// The dialog's return data is kept as a JSON string in nextpagedata.
		super.closedCallBack(e);
		Object returnData = e.getReturnData();
		this.getModel().setValue("nextpagedata", SerializationUtils.toJsonString(returnData));
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		//企业资质变化时控制卷烟日期显示
		if (KEY_EP_QUALIFICATION.equals(e.getProperty().getName())) {
			// Qualification values "1" and "2" show the tobacco date field; every other value
			// hides it.
			Object newValue = e.getChangeSet()[0].getNewValue();
			if ("1".equals(newValue) || "2".equals(newValue)) {
				getView().setVisible(true, KEY_TOBACCO_DATE);
			} else {
				getView().setVisible(false, KEY_TOBACCO_DATE);
			}
		}
	}

}
