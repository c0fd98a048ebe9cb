/*
 * A form plugin that shows the organizations under the edited org in a checkable tree and grants
 * or revokes one equipment for the checked orgs. afterCreateNewData copies the caller's custom
 * parameters into the page cache and calls loadTree. loadTree builds the nodes, checks some of
 * them and hands the checked ids to refreshRightBillListViewByClickTreeNode. That method filters
 * the right-hand bill list and stores the ids as JSON in the page cache. treeNodeCheck keeps that
 * cached list current as nodes are checked, and auth reads it back to save each org's device list,
 * so the tree must be loaded before any toolbar click.
 */
package kd.imc.bdm.formplugin.org;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.helper.EquipmentHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.helper.OrgHelper;
import kd.imc.bdm.common.util.TaxUtils;
import kd.imc.bdm.common.util.TreeUtils;

/**
 * Implementing TreeNodeCheckListener lets the tree control call treeNodeCheck directly once
 * registerListener adds this plugin as its listener.
 */
public class OrgBindEquipmentTreePlugin extends AbstractFormPlugin implements TreeNodeCheckListener {

    private static final String VIEW_TREE = "treeviewap";

    private static final String VIEW_BILL_LIST = "billlistap";

    private static final String EQUIPMENT_ID = "equipmentid";

    private static final String DEV_NO = "devNo";

    private static final String TERMINAL_NO = "terminalNo";

    private static final String ORG_ID = "orgId";

    /**
     * Page-cache key for the JSON array of currently checked org ids, written only by
     * refreshRightBillListViewByClickTreeNode and read by auth.
     */
    private static final String PAGE_CACHE_CHECK_ORG_IDS = "checkOrgIds";

    @Override
    public void registerListener(EventObject e) {
        TreeView treeView = this.getControl(VIEW_TREE);
        treeView.addTreeNodeCheckListener(this);
        // 注册工具栏按钮点击监听
        this.addItemClickListeners("toolbarap");

    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object equipmentId = customParams.get(EQUIPMENT_ID);
        Object orgEditPluginOrgId = customParams.get(ORG_ID);
        String devNo = (String) customParams.get(DEV_NO);
        String terminalNo = (String) customParams.get(TERMINAL_NO);
        // String.valueOf turns a missing parameter into the text "null", so the caller must supply
        // equipmentid and orgId for the Long.parseLong calls in loadTree and auth to succeed.
        this.getPageCache().put(EQUIPMENT_ID, String.valueOf(equipmentId));
        this.getPageCache().put(DEV_NO, devNo);
        this.getPageCache().put(TERMINAL_NO, terminalNo);
        this.getPageCache().put(ORG_ID, String.valueOf(orgEditPluginOrgId));
        // Passing null as the third argument makes the first load check orgs from their stored
        // device lists instead of from an explicit id list.
        this.loadTree(String.valueOf(equipmentId), String.valueOf(orgEditPluginOrgId), null);

    }

    /**
     * 监听工具栏按钮点击事件
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        if ("auth".equals(itemKey)) {
            // The argument picks the branch in auth: 0 grants the equipment and 1 revokes it;
            // other toolbar keys are ignored.
            this.auth(0);
        } else if ("unauth".equals(itemKey)) {
            this.auth(1);
        }
    }

    private void auth(int authType) {

        String devNo = this.getPageCache().get(DEV_NO);
        String equipmentId = this.getPageCache().get(EQUIPMENT_ID);
        String terminalNo = this.getPageCache().get(TERMINAL_NO);
        String editMainOrgId = this.getPageCache().get(ORG_ID);

        // The edited org's enterprise record is attached as epinfo to every org that receives the
        // grant.
        DynamicObject enterpriseDynamicObject = TaxUtils.getEnterpriseDynamicObjectByOrg(Long.parseLong(editMainOrgId));

        String cacheCheckOrgIds = this.getPageCache().get(PAGE_CACHE_CHECK_ORG_IDS);
        JSONArray jsonArray = JSONObject.parseArray(cacheCheckOrgIds);
        List<Long> checkOrgLongIds = new ArrayList<>();
        if (!jsonArray.isEmpty()) {
            // Only the first element is inspected, so the cached array is assumed to hold either
            // all strings or all numbers.
            if (jsonArray.get(0) instanceof String) {
                for (Object o : jsonArray) {
                    checkOrgLongIds.add(Long.parseLong((String) o));
                }
            } else {
                checkOrgLongIds = jsonArray.toJavaList(Long.class);
            }
            //排除当前编辑的组织
            checkOrgLongIds.remove(Long.parseLong(editMainOrgId));
            QFilter qFilter = new QFilter("id", "in", checkOrgLongIds);
            DynamicObject[] checkOrgDynamicList = BusinessDataServiceHelper.load("bdm_org", "id,number,name"
                    + ",parent,longnumber,enterprisemainorg,defaultdev,devlist_tag,epinfo,defaultterminal", qFilter.toArray());
            //修改所有被选中的组织的已授权设备。
            for (DynamicObject checkOrgDynamicObject : checkOrgDynamicList) {
                String devList = checkOrgDynamicObject.getString("devlist_tag");
                // On a grant, an org with no devices gets this equipment as its only entry and as
                // its default device and terminal; otherwise the id is appended only when absent,
                // e.g. "11,12" plus "13" gives "11,12,13", and the defaults stay unchanged.
                if (authType == 0) {
                    if (StringUtils.isEmpty(devList)) {
                        checkOrgDynamicObject.set("devlist_tag", equipmentId);
                        checkOrgDynamicObject.set("defaultdev", devNo);
                        checkOrgDynamicObject.set("defaultterminal", terminalNo);
                    } else if (!Arrays.asList(devList.split(",")).contains(equipmentId)) {
                        checkOrgDynamicObject.set("devlist_tag", devList + "," + equipmentId);
                    }
                    checkOrgDynamicObject.set("epinfo", enterpriseDynamicObject);
                } else {
                    //执行撤销授权。
                    unAuth(devNo, equipmentId, checkOrgDynamicObject, devList);
                }
            }
            // All loaded orgs are saved in one call after the loop, then the refresh keyed by
            // devNo runs, and the tree is reloaded with null so its checks reflect the saved
            // device lists.
            ImcSaveServiceHelper.save(checkOrgDynamicList);
            //异步更新设备中间表。
            EquipmentHelper.asyncRefreshEuipmentRelateOrg(new Object[]{devNo});
            this.getView().returnDataToParent("success");
            if (authType == 0) {
                this.getView().showSuccessNotification(ResManager.loadKDString("授权成功", "OrgBindEquipmentTreePlugin_0", "imc-bdm-formplugin", new Object[0]));
            } else {
                this.getView().showSuccessNotification(ResManager.loadKDString("撤销授权成功", "OrgBindEquipmentTreePlugin_1", "imc-bdm-formplugin", new Object[0]));
            }
            this.loadTree(equipmentId, editMainOrgId, null);
        } else {
            this.getView()
                    .showErrorNotification(ResManager.loadKDString("请至少选中一个组织进行授权", "OrgBindEquipmentTreePlugin_2", "imc-bdm-formplugin", new Object[0]));
        }
    }

    /**
     * Removes the equipment id from one org's comma-separated list without saving; auth saves the
     * whole batch afterwards.
     */
    private void unAuth(String devNo, String equipmentId, DynamicObject checkOrgDynamicObject, String devList) {
        if (StringUtils.isEmpty(devList)) {
            return;
        }
        // Matching is by whole token, e.g. "11,13" minus "13" leaves "11", while "113" would not
        // match "13".
        List<String> devs = Arrays.stream(devList.split(",")).collect(Collectors.toList());
        devs.remove(equipmentId);
        //当前设备是该组织的默认设备时，清空默认设备。
        if (checkOrgDynamicObject.getString("defaultdev").equals(devNo)) {
            // The default device is cleared whenever it equals devNo, whether or not the id was
            // present in the list.
            checkOrgDynamicObject.set("defaultdev", "");
        }
        if (devs.size() == 0) {
            // With no devices left, the enterprise link is removed as well.
            checkOrgDynamicObject.set("epinfo", null);
            checkOrgDynamicObject.set("devlist_tag", "");
        } else {
            checkOrgDynamicObject.set("devlist_tag", String.join(",", devs));
        }
    }

    /**
     * 加载组织树
     *
     * @param equipmentId            设备ID
     * @param orgEditPluginOrgId     当前编辑的组织，树中加载它下面未绑定企业的子组织
     * @param enableAuthChildrenOrgs 需勾选的组织ID，为空时按设备的授权情况勾选
     */
    private void loadTree(String equipmentId, String orgEditPluginOrgId, List<Long> enableAuthChildrenOrgs) {
        TreeView treeView = this.getControl(VIEW_TREE);
        // Only children of the edited org that are not bound to an enterprise are queried, so
        // nodes outside that set never appear in the tree.
        QFilter qFilter = new QFilter("id", "in", OrgHelper.getChildrenOrgIdsNotBindEnterprise(Long.parseLong(orgEditPluginOrgId), true));
        DynamicObjectCollection collection = QueryServiceHelper.query("bdm_org", "id,number,name"
                + ",parent,longnumber,enterprisemainorg,devlist_tag", qFilter.toArray());
        List<TreeNode> nodeList = new ArrayList<>();
        List<TreeNode> checkTreeNodeList = new ArrayList<>();
        List<Long> checkOrgLongIds = new ArrayList<>();
        // On an empty result the old nodes are kept, but the checks and the cached id list are
        // still reset to the empty list below.
        if (collection != null && !collection.isEmpty()) {
            treeView.deleteAllNodes();
            for (DynamicObject orgDynamicObject : collection) {
                // Orgs flagged as enterprise main orgs are skipped, except the edited org itself,
                // which stays as a tree node.
                if ("1".equals(orgDynamicObject.getString("enterprisemainorg")) && Long.parseLong(orgEditPluginOrgId)
                        != orgDynamicObject.getLong("id")) {
                    continue;
                }
                String parentId = orgDynamicObject.getString("parent");
                String id = orgDynamicObject.getString("id");
                String name = orgDynamicObject.getString("name");
                TreeNode node = new TreeNode();
                node.setId(id);
                node.setText(name);
                node.setIsOpened(true);
                node.setCheckable(true);
                node.setParentid(parentId);
                // 确定需勾选的节点
                if (enableAuthChildrenOrgs != null) {
                    for (Long childrenOrgId : enableAuthChildrenOrgs) {
                        // childrenOrgId is unboxed for this comparison, so it matches by value;
                        // the contains check drops duplicates, since treeNodeCheck may pass an id
                        // both as checked and as a child.
                        if (childrenOrgId == orgDynamicObject.getLong("id") && !checkOrgLongIds.contains(childrenOrgId)) {
                            checkTreeNodeList.add(node);
                            checkOrgLongIds.add(Long.parseLong(id));
                        }
                    }
                } else {
                    // Without explicit ids, an org is pre-checked when its device list holds the
                    // equipment id. The edited org is never pre-checked.
                    if (orgDynamicObject.getString("devlist_tag") != null && Long.parseLong(orgEditPluginOrgId)
                            != orgDynamicObject.getLong("id") && Arrays.asList(orgDynamicObject.getString("devlist_tag").split(",")).contains(equipmentId)) {
                        checkTreeNodeList.add(node);
                        checkOrgLongIds.add(Long.parseLong(id));
                    }
                }
                Map<String, String> data = new HashMap<String, String>();
                data.put("longnumber", orgDynamicObject.getString("longnumber"));
                node.setData(data);
                nodeList.add(node);
            }
            TreeUtils.build(treeView, nodeList, getPageCache(), false);
        }
        // The checks are applied even when the tree was not rebuilt, so the control and the cached
        // id list stay consistent.
        treeView.checkNodes(checkTreeNodeList);
        refreshRightBillListViewByClickTreeNode(checkOrgLongIds);

    }

    /**
     * Shows only the given orgs that are not enterprise main orgs, ordered by longnumber. The page
     * cache is then overwritten with the same ids, and that cached list is all auth acts on, so
     * every change to the checks must end here.
     */
    private void refreshRightBillListViewByClickTreeNode(List<Long> checkOrgLongIds) {
        BillList billList = this.getControl(VIEW_BILL_LIST);
        billList.clearSelection();
        QFilter orgFilter = new QFilter("id", "in", checkOrgLongIds);
        orgFilter.and("enterprisemainorg", "=", "0");

        FilterParameter fp = new FilterParameter();
        fp.setFilter(orgFilter);
        fp.setOrderBy("longnumber");
        billList.setFilterParameter(fp);
        billList.refreshData();
        String toJSONString = JSON.toJSONString(checkOrgLongIds);
        this.getPageCache().put(PAGE_CACHE_CHECK_ORG_IDS, toJSONString);
    }

    @Override
    public void treeNodeCheck(TreeNodeCheckEvent treeNodeCheckEvent) {
        TreeView treeView = this.getControl(VIEW_TREE);
        List<String> checkedNodeStringIds = treeView.getTreeState().getCheckedNodeIds();
        String currentCheckNodeId = (String) treeNodeCheckEvent.getNodeId();
        // The form's "iscontainschild" field decides whether checking or unchecking a node
        // cascades to its child orgs.
        boolean isContainsChild = (boolean) this.getView().getModel().getValue("iscontainschild");
        List<Long> childrenOrgLongIds = null;
        if (isContainsChild) {
            childrenOrgLongIds = OrgHelper.getChildrenOrgIdsNotBindEnterprise(Long.parseLong(currentCheckNodeId), true);
        }
        if (!treeNodeCheckEvent.getChecked()) {
            if (isContainsChild) {
                List<String> childrenOrgIdStrList = childrenOrgLongIds.stream().map(String::valueOf).collect(Collectors.toList());
                // The checked ids were read before this uncheck, so the children must also be
                // removed from that list by hand; e.g. checked ["2","5"] with children ["2","3"]
                // leaves ["5"].
                treeView.uncheckNodes(childrenOrgIdStrList);
                //去除被选中的子组织
                List<String> needRemoveList = new ArrayList<>();
                for (String checkedNodeId : checkedNodeStringIds) {
                    for (String s : childrenOrgIdStrList) {
                        if (s.equals(checkedNodeId)) {
                            needRemoveList.add(s);
                            break;
                        }
                    }
                }
                checkedNodeStringIds.removeAll(needRemoveList);
            }
            refreshRightBillListViewByClickTreeNode(checkedNodeStringIds.stream().map(Long::parseLong).collect(Collectors.toList()));
        } else {
            // The equipment and org ids are read again from the show parameters, which are the
            // same values afterCreateNewData cached.
            Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
            Object equipmentId = customParams.get(EQUIPMENT_ID);
            Object orgEditPluginOrgId = customParams.get(ORG_ID);
            if (isContainsChild) {
                // Cascading a check reloads the whole tree with the checked ids plus the children,
                // and loadTree removes any overlap between them.
                List<Long> collect = checkedNodeStringIds.stream().map(Long::parseLong).collect(Collectors.toList());
                collect.addAll(childrenOrgLongIds);
                this.loadTree(String.valueOf(equipmentId), String.valueOf(orgEditPluginOrgId), collect);
            } else {
                refreshRightBillListViewByClickTreeNode(checkedNodeStringIds.stream().map(Long::parseLong).collect(Collectors.toList()));
            }
        }
    }
}
