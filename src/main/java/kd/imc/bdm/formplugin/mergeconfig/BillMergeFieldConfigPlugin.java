/*
 * Fills a transfer control with the fields of sim_original_bill that may be chosen as merge keys,
 * either head fields or item-entry fields depending on the isBill parameter. The offered fields
 * come from fixed base sets, optionally extended by a configured comma-separated list and by
 * goodsname and taxrate when isSplit is set. Fields named in selectFields start out selected. On
 * OK the chosen selection is checked and handed back to the opening page as comma-joined keys and
 * underscore-joined names, and the form closes.
 */
package kd.imc.bdm.formplugin.mergeconfig;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.control.Control;
import kd.bos.form.control.TransferContainer;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.transfer.TransferNode;
import kd.imc.bdm.common.enums.CacheKeyEnum;
import kd.imc.bdm.common.util.ImcConfigUtil;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 单据合并字段选择
 */

public class BillMergeFieldConfigPlugin extends AbstractFormPlugin {

    private static final Log log = LogFactory.getLog(BillMergeFieldConfigPlugin.class);

    /**
     * Head fields always offered in bill mode; configured extra fields are added on top of these,
     * never in place of them.
     */
    private static ImmutableSet<String> BILL_INCLUDE_FIELD = new ImmutableSet.Builder<String>()
            .add("auditor", "auditdate")
            .add("currency", "exchangedate", "exchangerate")
            .add("buyerbank", "buyeraddr", "billdate", "billremark", "invoiceremark", "specialtype")
            .add("buyeremail", "buyerphone", "drawer", "payee", "reviewer")
            .add("salesorgbase", "settlementorgbase", "capitalorgbase", "customnameid")
            .add("contractno", "contractdate", "purchasername", "purchasercontact", "purchaserphone", "suppliername", "suppliercontact", "supplierphone")
            .add("textfield1", "textfield2", "textfield3", "textfield4", "textfield5")
            .add("operator").build();

    /**
     * Item-entry fields always offered in item mode when no clearconfig is passed.
     */
    private static ImmutableSet<String> ITEM_INCLUDE_FIELD = new ImmutableSet.Builder<String>()
            .add("specification", "unit", "num", "goodscode", "amount", "taxamount", "policylogo", "policycontants")
            .add("extrafield", "extrafield2", "extrafield3", "extrafield4", "extrafield5").build();

    /**
     * Field set used for the clear-list configuration; it is passed with a null cache key, so
     * configured extras and the isSplit fields are not added.
     */
    private static ImmutableSet<String> CLEAR_INFO_INCLUDE_FIELD = new ImmutableSet.Builder<String>()
            .add("specification", "unit", "num").build();

    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners("btnok");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // The opener must pass isBill, since it is unboxed in the test below.
        Boolean isBill = (Boolean) getView().getFormShowParameter().getCustomParam("isBill");
        MainEntityType entityType = EntityMetadataCache.getDataEntityType("sim_original_bill");
        List<IDataEntityProperty> properties;
        if (isBill) {
            // The include set is rebuilt for each property the stream tests, so the configured
            // value is read once per head property.
            properties = entityType.getProperties().stream().filter(property -> getIncludeField(CacheKeyEnum.BDM_MERGE_BILL_HEAD_FIELD, BILL_INCLUDE_FIELD).contains(property.getName())).collect(Collectors.toList());
        } else {
            IDataEntityProperty items = entityType.getProperties().get("sim_original_bill_item");
            DataEntityPropertyCollection propertyCollection = ((EntryProp) items).getItemType().getProperties();
            String clearConfig = (String) getView().getFormShowParameter().getCustomParam("clearconfig");
            Set<String> includeField;
            if (StringUtils.isBlank(clearConfig)) {
                includeField = getIncludeField(CacheKeyEnum.BDM_MERGE_BILL_DETAIL_FIELD, ITEM_INCLUDE_FIELD);
            } else {
                // The null key makes getIncludeField return CLEAR_INFO_INCLUDE_FIELD unchanged.
                includeField = getIncludeField(null, CLEAR_INFO_INCLUDE_FIELD);
            }
            properties = propertyCollection.stream().filter(property -> includeField.contains(property.getName())).collect(Collectors.toList());
        }
        List<TransferNode> transferNodeListData = new ArrayList<>(100);
        for (IDataEntityProperty property : properties) {
            // Node id is the property name and text its localized display name, which later come
            // back as the selection's id and text.
            transferNodeListData.add(new TransferNode(property.getName(), property.getDisplayName().getLocaleValue(), Boolean.FALSE));
        }
        if (!isBill) {
            // In item mode a price node is always appended after the entity fields, so the
            // num/price pairing rule in click can be met.
            transferNodeListData.add(new TransferNode("price", "单价", Boolean.FALSE));
        }
        TransferContainer transfer = this.getControl("transfercontainerap");
        String selectFields = (String) getView().getFormShowParameter().getCustomParam("selectFields");
        // selectFields must be present; the ids in it become the preselected side, and an empty
        // string yields one empty id.
        transfer.setTransferListData(transferNodeListData, Arrays.asList(selectFields.split(",")));
    }

    /**
     * For example, a configured value "a,b" with isSplit true gives {a, b, goodsname, taxrate}
     * plus the base set.
     */
    private Set<String> getIncludeField(CacheKeyEnum cacheKeyEnum, Set<String> baseIncludeFieldSet) {
        if (cacheKeyEnum == null) {
            return baseIncludeFieldSet;
        }
        // Stays an empty set when the configured value is blank or splitting throws, so the result
        // then falls back to the base set.
        Set<String> includeField = new HashSet<>(baseIncludeFieldSet.size());
        String addFields = ImcConfigUtil.getValue(cacheKeyEnum);
        try {
            if (StringUtils.isNotBlank(addFields)) {
                // Splitter here does not trim, so "a, b" yields "a" and " b", and " b" matches no
                // property name.
                includeField = new HashSet<>(Splitter.on(",").splitToList(addFields));
            }
        } catch (Exception e) {
            log.error(String.format("设置合并字段失败，新增的合并字段为%s", addFields), e);
        }
        // Base fields are merged in after the configured ones, so they are offered whatever the
        // configuration holds.
        includeField.addAll(baseIncludeFieldSet);
        Boolean isSplit = (Boolean) getView().getFormShowParameter().getCustomParam("isSplit");
        if ((null != isSplit) && isSplit) {
            includeField.add("goodsname");
            includeField.add("taxrate");
        }
        return includeField;
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        if ("btnok".equals(control.getKey())) {
            TransferContainer transfer = this.getControl("transfercontainerap");
            List<Object> selectedData = transfer.getSelectedData();

            // No selection at all closes the form without returning anything to the parent.
            if (selectedData == null) {
                this.getView().close();
                return;
            }

            // More than 20 fields keeps the form open with a tip, so the user can deselect.
            if (selectedData.size() > 20) {
                this.getView().showTipNotification(ResManager.loadKDString("最多只能选择20个合并字段", "BillMergeFieldConfigPlugin_1", "imc-bdm-formplugin"));
                return;
            }

            // An empty selection is allowed, and returns empty strings, unless isSplit is set.
            if (CollectionUtils.isEmpty(selectedData)) {
                Boolean isSplit = (Boolean) getView().getFormShowParameter().getCustomParam("isSplit");
                if ((null != isSplit) && isSplit) {
                    this.getView().showTipNotification(ResManager.loadKDString("至少选择一个合并字段", "BillMergeFieldConfigPlugin_2", "imc-bdm-formplugin"));
                    return;
                }
            }

            List<String> selectKeys = new ArrayList<>(selectedData.size());
            List<String> selectNames = new ArrayList<>(selectedData.size());
            for (Object selectedDatum : selectedData) {
                // Each selected item is read as a map carrying the transfer node's id and text.
                Map<String, Object> selectData = (Map<String, Object>) selectedDatum;
                selectKeys.add((String) selectData.get("id"));
                selectNames.add((String) selectData.get("text"));
            }

            //清单合并配置
            if (StringUtils.isNotBlank((String) getView().getFormShowParameter().getCustomParam("clearconfig")) &&
                    ((selectKeys.contains("price") && !selectKeys.contains("num")) || (selectKeys.contains("num") && !selectKeys.contains("price")))) {
                // In clear-list mode num and price must be chosen together or not at all; choosing
                // num alone or price alone stops here.
                this.getView().showTipNotification(ResManager.loadKDString("请选择【数量】/【单价】，数量和单价同时显示同时不显示", "BillMergeFieldConfigPlugin_3", "imc-bdm-formplugin"));
                return;
            }
            Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
            customParams.put("selectKeys", String.join(",", selectKeys));
            // Keys join with commas and names with underscores, e.g. keys unit and num give
            // "unit,num".
            customParams.put("selectNames", String.join("_", selectNames));

            this.getView().returnDataToParent(customParams); // 给父页面设置回传的参数
            // Closing follows the return so the parent receives the parameters before the form
            // goes away.
            this.getView().close();
        }
    }

}
