/*
 * Provides the callback log list. The list hides rows whose target system is originalbill. The
 * btn_callback button resends the selected callbacks, and clicking an invoice number opens the
 * related invoice. Resending reloads each selected log and sends it to a write-back service, an
 * error or full callback handler, or the generic callback handler, depending on its target system
 * and callback type. Opening an invoice first resolves the invoice record, then uses either an
 * external viewer URL or an in-app dialog, chosen by OFD status and invoice type.
 */
package kd.imc.invsm.formplugin.callback;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.url.UrlService;
import kd.imc.bdm.common.constant.ImcPermItemEnum;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.dto.CallbackLogVo;
import kd.imc.bdm.common.enums.CallBackLogTypeEnum;
import kd.imc.bdm.common.helper.PermissionHelper;
import kd.imc.bdm.common.helper.callback.SendCallBackHelper;
import kd.imc.bdm.common.message.util.IsmcToken;
import kd.imc.bdm.common.service.AwsFpyService;
import kd.imc.bdm.common.util.CallbackHelperUtil;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.bdm.common.util.ViewUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 发票信息回调日志 list脚本
 */
public class InvCallbackLogListPlugin extends AbstractListPlugin {
	// 查看发票单据的表单
	private static final String SHOW_INV = "sim_vatinvoice_show";

	@Override
	public void itemClick(ItemClickEvent evt) {
		// The permission check runs before the selection is read, so resending only starts after
		// it.
		if (evt.getItemKey().equals("btn_callback")) {
			PermissionHelper.checkPermission(this, ImcPermItemEnum.IMC_INVSM_CALLBACK);
			IListView listView = (IListView) getView();
			ListSelectedRowCollection rows = listView.getSelectedRows();
			callBack(rows);
		}

	}


	public void setFilter(SetFilterEvent e) {
		List<QFilter> filter = e.getCustomQFilters();
		// This filter is appended to the list's existing custom filters, so logs aimed at
		// originalbill never appear as rows.
		QFilter sysFilter = new QFilter("targetsystem", "!=", "originalbill");
		filter.add(sysFilter);

	}


	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		if ("invoiceno".equals(args.getFieldName())) {
			// Cancelling the default hyperlink action leaves this invoice view as the only thing
			// that opens.
			args.setCancel(true);
			Object selId = ((IListView) getView()).getFocusRowPkId();
			// Only the four fields needed to find the invoice are loaded for the focused row, and
			// nothing opens if the row no longer exists.
			DynamicObject callbackObj = BusinessDataServiceHelper.loadSingle("invsm_callback_log",
					String.join(",", "business_fid", "callbacktype", "invoicecode", "invoiceno"),
					new QFilter("id", "=", selId).toArray());
			if (callbackObj == null){
				return;
			}
			// 查看发票 -跳转
			QFilter invoiceFilter = new QFilter("invoicecode", "=", callbackObj.getString("invoicecode"))
					.and("invoiceno", "=", callbackObj.getString("invoiceno"));
			Object invoiceId = null;
			// For callback type bill, the invoice id is found by matching invoice code and number;
			// other types carry it directly in business_fid.
			if ("bill".equals(callbackObj.getString("callbacktype"))) {
				DynamicObject obj = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", "", invoiceFilter.toArray());
				if (obj == null) {
					return;
				}
				invoiceId = obj.getPkValue();
			} else {
				invoiceId = callbackObj.get("business_fid");
			}
			String select = String.join(",", "invoicetype", "ofdstatus", "pdffileurl", "orderno",
					"salertaxno", "specialtype", "buyertaxno");
			DynamicObject invoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice",
					select, new QFilter("id", "=", invoiceId).toArray());
			// If no invoice has that id, the code-and-number match is tried as a fallback; if that
			// also finds nothing, no view opens.
			if (invoice == null) {
				invoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", select, invoiceFilter.toArray());
				if (invoice == null) {
					return;
				}
			}
			// An ofdstatus of "1" sends the user to an external viewer instead of a dialog.
			if (Objects.equals(invoice.get("ofdstatus"), "1")) {
				showInvoiceView(invoice);
				return;
			}
			//纸质卷票使用卷票查看表单
			Map<String, Object> map = Maps.newHashMapWithExpectedSize(1);
			map.put("id", invoice.getPkValue());
			String invoiceType = invoice.getString("invoicetype");
			String formId;
			if (InvoiceType.PAPER_VOLUME_INVOICE.getTypeCode().equals(invoiceType)) {
				formId = "sim_vatinvoice_show_roll";
			} else {
				formId = SHOW_INV;
			}
			// The all-e-invoice check runs last, so it overrides both earlier choices, including
			// the roll form.
			formId = InvoiceUtils.isAllEInvoice(invoiceType) ? "sim_vatinvoice_show_all" : formId;
			ViewUtil.openDialog(this, "发票查看", map, formId, null);
		}
	}

	/**
	 * Opens a viewer URL in the browser. All-e-invoices open their stored PDF address. Other
	 * invoices go through a token-built URL for the dim_invoice_show form.
	 */
	private void showInvoiceView(DynamicObject invoice) {
		if (InvoiceUtils.isAllEInvoice(invoice.getString("invoicetype"))) {
			//全量电子发票
			String pdfFileUrl = invoice.getString("pdffileurl");
			// If the PDF address is blank, nothing opens, but the method still returns without
			// trying the token URL.
			if (StringUtils.isNotBlank(pdfFileUrl)) {
				if (pdfFileUrl.startsWith("http")) {
					//展示的是http地址
					getView().openUrl(AwsFpyService.replaceUrl(pdfFileUrl));
				} else {
					//展示的是附件地址
					getView().openUrl(UrlService.getAttachmentPreviewUrl(pdfFileUrl));
				}
			}
			return;
		}

		String lsh = invoice.getString("orderno");
		String taxNo = invoice.getString("salertaxno");
		// When specialtype is "02", the buyer's tax number replaces the seller's in the URL.
		if ("02".equals(invoice.getString("specialtype"))) {
			taxNo = invoice.getString("buyertaxno");
		}
		IsmcToken ismcToken = new IsmcToken();
		// The path parameter carries the tax number and the id parameter carries the order number;
		// IsmcToken then turns this relative URL into the request URL.
		String url = "/index.html?userId=Guest&formId=dim_invoice_show&path=" + taxNo
				+ "&id=" + lsh;
		getView().openUrl(ismcToken.getRequestUrl(url));
	}

	/**
	 * 回调
	 *
	 * @param rows 选中的回调日志行
	 */
	private void callBack(ListSelectedRowCollection rows) {
		if (rows.isEmpty()) {
			getView().showTipNotification("请选择一条数据进行操作。");
			return;
		}
		// Only primary keys come from the selection, so the logs are reloaded with all properties
		// before they are dispatched.
		Object[] callbackPks = rows.getPrimaryKeyValues();
		String selFields = PropertieUtil.getAllPropertiesSplitByComma("invsm_callback_log", true);
		QFilter filter = new QFilter("id", "in", callbackPks);
		DynamicObject[] callbackLogs = BusinessDataServiceHelper.load("invsm_callback_log",
				selFields, filter.toArray());
		if (null != callbackLogs && callbackLogs.length > 0) {
			// Logs whose callback_status is "0" are dropped here and not resent.
			List<DynamicObject> callbackDyList = Stream.of(callbackLogs).filter(cl -> !("0".equals(cl.getString("callback_status"))))
					.collect(Collectors.toList());

			List<CallbackLogVo> callbackLogList = new ArrayList<>(callbackDyList.size());
			ArrayList<DynamicObject> writeBackList = new ArrayList<>();
			// The routing order matters: originalbill logs go to write-back, then the two error
			// types, then allCallback; only logs matching none of these become CallbackLogVo
			// objects.
			for (DynamicObject callBackLogDynamicObject : callbackDyList) {
				String targetSystemSource = callBackLogDynamicObject.getString("targetsystem");
				if ("originalbill".equals(targetSystemSource)) {
                    writeBackList.add(callBackLogDynamicObject);
					continue;
				}

				//系统回调异常
				if(CallBackLogTypeEnum.invoiceError.getValue().equals(callBackLogDynamicObject.getString("callbacktype"))
						|| CallBackLogTypeEnum.billError.getValue().equals(callBackLogDynamicObject.getString("callbacktype"))){
					SendCallBackHelper.handlerErrorCallBackTask(callBackLogDynamicObject);
					continue;
				}

				if(CallBackLogTypeEnum.allCallback.getValue().equals(callBackLogDynamicObject.getString("callbacktype"))){
					SendCallBackHelper.handlerAllCallBackTask(callBackLogDynamicObject,false);
					continue;
				}

                CallbackLogVo callbackVo = DynamicObjectUtil.dynamicObject2Bean(CallbackLogVo.class, callBackLogDynamicObject);
                callbackLogList.add(callbackVo);
			}

			if (callbackLogList.size() > 0) {
                // Each VO is serialised to JSON and passed to the generic handler with mode 2.
                callbackLogList.forEach(callbackLog -> CallbackHelperUtil.callbackHandler(JSON.toJSONString(callbackLog), 2));
			}
            if (writeBackList.size() > 0) {
                for (DynamicObject log : writeBackList) {
                    // Write-back is requested once per log through the imc/sim business service,
                    // with the log's primary key as the only argument.
                    DispatchServiceHelper.invokeBizService("imc", "sim", "InvoiceWriteBack2OriginalBillServiceImpl",
							"writeBack", new Object[]{log.getPkValue()});
                }
            }
			// The success notice appears even if every selected log was skipped because its status
			// was "0".
			getView().showSuccessNotification("操作成功", 3000);
			IListView listView = (IListView) getView();
			listView.clearSelection();
			listView.refresh();
		} else {
			// Reached when none of the selected ids load, for example because the rows were
			// deleted after the list was shown.
			getView().showTipNotification("列表数据已更新，请刷新重试。", 3000);
		}
	}

}
