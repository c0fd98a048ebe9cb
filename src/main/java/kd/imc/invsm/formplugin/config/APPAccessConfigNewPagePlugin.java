/*
 * Provides the form that creates or edits an app access configuration. If a pkId custom parameter
 * is passed, afterCreateNewData loads that record into the model and locks the code field.
 * Clicking the save button runs checkParams; a non-empty message is thrown as a KDBizException,
 * which skips both saving and closing. saveConfig then rejects system codes in notAllowSys. It
 * either creates a new record or updates the existing one, checking the new or edit permission for
 * each case.
 */
package kd.imc.invsm.formplugin.config;

import com.google.common.collect.ImmutableSet;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.constant.ImcPermItemEnum;
import kd.imc.bdm.common.helper.PermissionHelper;
import kd.imc.bdm.common.util.ModelUtil;

public class APPAccessConfigNewPagePlugin extends AbstractFormPlugin {
	@Override
	public void afterCreateNewData(EventObject e) {
		Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
		if (null == customParams) {
			return;
		}
		Object configId = customParams.get("pkId");
		// A missing or blank pkId means a new record, so the model keeps its default values.
		if (configId == null || StringUtils.isBlank(configId.toString())) {
			return;
		}
		// Only the id is queried first to confirm the record exists; the full object is then
		// loaded by its primary key and copied into the model.
		final DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("invsm_app_access_config", "id", new QFilter("id", "=", configId).toArray());
		if (dynamicObject == null) {
			return;
		}
		final DynamicObject accessConfig = BusinessDataServiceHelper.loadSingle(dynamicObject.getPkValue(), "invsm_app_access_config");
		ModelUtil.setModelValueFromDynamicObject(accessConfig, this);
		// The code field is locked while editing because the duplicate check in checkParams is
		// keyed on it.
		getView().setEnable(Boolean.FALSE, "code");

	}

	@Override
	public void registerListener(EventObject e) {
		Button button = getView().getControl("btn_save");
		// Registering the listener is required for click to receive the save button event.
		button.addClickListener(this);
	}

	@Override
	public void click(EventObject evt) {
		Control control = (Control) evt.getSource();
		if ("btn_save".equals(control.getKey())) {
			Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
			String msg = checkParams(customParams);
			if (StringUtils.isNotBlank(msg)) {
				throw new KDBizException(msg);
			}
			saveConfig();
			getView().close();
		}
	}

	private String checkParams(Map<String, Object> customParams) {
		String encryptionType = (String) this.getModel().getValue("encryption_type");
		String aesPwds = (String) this.getModel().getValue("aes_pwds");
		String callBackUrl = (String) this.getModel().getValue("callback_url");
		String callBackUrlTwo = (String) this.getModel().getValue("callback_url_two");
		String callBackUrlThr = (String) this.getModel().getValue("callback_url_thr");
		// Encryption type "0" needs a key of exactly 16 letters or digits; for example,
		// "abcd1234EFGH5678" passes, while a 15-character key or one containing "-" fails.
		if("0".equals(encryptionType)){
			if(StringUtils.isBlank(aesPwds)){
				return "数据加密策略为AES+BASE64,请输入AES加密秘钥";
			}
			String regxStr = "^[a-zA-Z0-9]{16}$";
			if(!aesPwds.matches(regxStr)) {
				return "AES秘钥只能是16位数字、字母的组合";
			}
		}

		//网址采用正则
		String urlRegx = "^https?:\\/\\/(www)?([-A-Za-z0-9]+\\.){1,4}[-A-Za-z0-9]+.*";
		//ip
		String ipRegx = "^https?:\\/\\/[0-9]{1,3}(\\.[0-9]{1,3}){3}.*";
		if(StringUtils.isNotBlank(callBackUrl) && !callBackUrl.matches(urlRegx) && !callBackUrl.matches(ipRegx)){
			return "请输入正确的回调地址1:http(s)://***";
		}
		if(StringUtils.isNotBlank(callBackUrlTwo) && !callBackUrlTwo.matches(urlRegx) && !callBackUrlTwo.matches(ipRegx)){
			return "请输入正确的回调地址2:http(s)://***";
		}
		if(StringUtils.isNotBlank(callBackUrlThr) && !callBackUrlThr.matches(urlRegx) && !callBackUrlThr.matches(ipRegx)){
			return "请输入正确的回调地址3:http(s)://***";
		}

		String code = (String) this.getModel().getValue("code");
		QFilter qFilter = new QFilter("code", "=", code);
		DynamicObjectCollection collection = QueryServiceHelper.query("invsm_app_access_config", "id", qFilter.toArray());
		// The duplicate-code check only runs when no custom parameters were passed, that is, in
		// new-record mode; an edit would otherwise clash with its own record.
		if (customParams.isEmpty() && !collection.isEmpty()) {
			return "业务系统编码:【" + code + "】已存在,请勿重复添加";
		}
		return "";
	}

	/**
	 * These are the system codes that saveConfig refuses to store.
	 */
	public static final ImmutableSet<String> notAllowSys = new ImmutableSet.Builder<String>()
			.add("IMAC_QR")
			.add("KINGDEECLOUD")
			.add("EAS")
			.add("XKQJ")
			.add("KINGDEE_FI")
			.add("YNZY_TOBACCO")
			.add("CQOMS")
			.add("PMGT_BILL")
			.add("REPC_BILL")
			.add("OCPOS_SALEORDER").add("OCPOS_SALEORDER_RETURN")
			.add("AR_FINARBILL").add("AR_BUSBILL")
			.build();


	private void saveConfig() {
		String system = (String) this.getModel().getValue("code");
		if (notAllowSys.contains(system)) {
			throw new KDBizException("不支持的系统编码");
		}
		Map<String, Object> map = getView().getFormShowParameter().getCustomParams();
		Object pkId = map.get("pkId");

		DynamicObject config;
		// A blank pkId creates a record with the creator, creation time and is_valid set to "1";
		// otherwise the existing record is loaded and only the modifier and modify time are
		// stamped.
		if (StringUtils.isBlank(pkId)) {
			PermissionHelper.checkPermission("invsm", "invsm_app_access_config", ImcPermItemEnum.ITEM_NEW);
			config = BusinessDataServiceHelper.newDynamicObject("invsm_app_access_config");
			config.set("creater", RequestContext.get().getUserId());
			config.set("create_time", new Date());
			config.set("is_valid", "1");
		} else {
			PermissionHelper.checkPermission("invsm", "invsm_app_access_config", ImcPermItemEnum.ITEM_EDIT);
			config = BusinessDataServiceHelper.loadSingle(pkId, "invsm_app_access_config");
			config.set("modifier", RequestContext.get().getUserId());
			config.set("modify_time", new Date());
		}

		String encryptionType = (String) this.getModel().getValue("encryption_type");
		// The AES key is stored only for encryption type "0"; any other type saves an empty key,
		// which clears a previously stored one.
		String aesPwds = "0".equals(encryptionType)?(String) this.getModel().getValue("aes_pwds"):"";

		//基本信息
		config.set("code", system);
		config.set("name", this.getModel().getValue("name"));
		//加密策略类型
		config.set("encryption_type", encryptionType);
		config.set("aes_pwds", aesPwds);
		//回调地址
		config.set("callback_url", this.getModel().getValue("callback_url"));
		config.set("callback_url_two", this.getModel().getValue("callback_url_two"));
		config.set("callback_url_thr", this.getModel().getValue("callback_url_thr"));

		config.set("remark", this.getModel().getValue("remark"));
		SaveServiceHelper.save(new DynamicObject[]{config});
	}

}
