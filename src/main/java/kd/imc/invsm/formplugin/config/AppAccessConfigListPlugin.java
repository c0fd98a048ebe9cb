/*
 * Provides the list of app access configurations. The add and edit buttons both open the same
 * dialog form: add passes no parameters, while edit passes the selected row's primary key as pkId,
 * which the form uses to switch into edit mode. When either dialog closes, the list refreshes so
 * that saved changes appear.
 */
package kd.imc.invsm.formplugin.config;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.imc.bdm.common.constant.ImcPermItemEnum;
import kd.imc.bdm.common.helper.PermissionHelper;
import kd.imc.bdm.common.util.ViewUtil;

public class AppAccessConfigListPlugin extends AbstractListPlugin {
	private static final String BTN_ADD = "btn_add";
	private static final String BTN_EDIT = "btn_edit";

	private static final String ADD_NEW_FORM_ID = "invsm_app_acc_config_new";

	private static final String ADD_NEW_FORM_CALLBACK = "invsm_app_acc_config_new_callback";

	private static final String EDIT_CONFIG_CALLBACK = "invsm_app_acc_config_edit_callback";

	@Override
	public void itemClick(ItemClickEvent evt) {
		String key = evt.getItemKey();

		if (BTN_ADD.equals(key)) {
			PermissionHelper.checkPermission(this, ImcPermItemEnum.ITEM_NEW);
			ViewUtil.openDialog(this, null, ADD_NEW_FORM_ID, ADD_NEW_FORM_CALLBACK);
		}

		if (BTN_EDIT.equals(key)) {
			PermissionHelper.checkPermission(this, ImcPermItemEnum.ITEM_EDIT);
			IListView listView = (IListView) this.getView();
			ListSelectedRowCollection rows = listView.getSelectedRows();
			// Editing needs exactly one selected row; zero rows or several rows only show a tip.
			if (1 != rows.size()) {
				getView().showTipNotification("请选择1行记录修改", 3000);
				return;
			}
			Map<String, Object> map = new HashMap<>();
			map.put("pkId", rows.get(0).getPrimaryKeyValue());
			ViewUtil.openDialog(this, map, ADD_NEW_FORM_ID, EDIT_CONFIG_CALLBACK);
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		IListView listView = (IListView) getView();
		listView.refresh();
	}
}
