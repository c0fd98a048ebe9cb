/*
 * Loads bill-invoice relation rows and groups them per source bill. Relations are fetched for an
 * invoice directly, or for a red invoice through the blue invoice found by the red invoice's
 * original code and number. countRelation then sums the amounts per sbillid and negates them for a
 * reversal. Two further methods test whether an invoice is a red invoice and find a red invoice's
 * bill in sim_original_bill by its bill number.
 */
package kd.imc.bdm.common.helper;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.constant.IssueType;
import kd.imc.bdm.common.dto.BillRelationDTO;
import kd.imc.bdm.common.dto.Relations;
import kd.imc.bdm.common.util.InvoiceQueryUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 单据-发票关联关系(sim_bill_inv_relation：sbillid/sbillno 原始单据，tbillid 发票)
 */
public class RelationHelper {

    private static final String RELATION = "sim_bill_inv_relation";
    /**
     * Only these fields are loaded, so relation objects returned here carry no other properties.
     */
    private static final String RELATION_FIELDS = "sbillid,sbillno,tbillid,amount";

    private RelationHelper() {
    }

    /**
     * 发票的有效关联关系(isdelete 不为 Y)
     */
    public static DynamicObject[] getRelationByInvoice(DynamicObject invoice) {
        // Matches tbillid against the invoice's primary key value and excludes rows whose isdelete
        // is Y.
        return BusinessDataServiceHelper.load(RELATION, RELATION_FIELDS,
                new QFilter("tbillid", "=", invoice.getPkValue()).and("isdelete", "!=", "Y").toArray());
    }

    public static boolean isRedInvoice(DynamicObject invoice) {
        // Compares the invoice's issuetype with the red-invoice type code; a null issuetype gives
        // false.
        return IssueType.RED_INVOICE.getTypeCode().equals(invoice.getString("issuetype"));
    }

    /**
     * 红票所属的原始单据(按发票的单据编号)，没有时返回 null
     */
    public static Long getRedTBillId(DynamicObject invoice) {
        String billNo = invoice.getString("billno");
        if (StringUtils.isBlank(billNo)) {
            return null;
        }
        DynamicObject bill = BusinessDataServiceHelper.loadSingle("sim_original_bill", "id",
                new QFilter("billno", "=", billNo).toArray());
        // Returns the matched bill's primary key cast to Long, or null when nothing matches.
        return bill == null ? null : (Long) bill.getPkValue();
    }

    /**
     * 按红票上的原蓝票代码号码找到蓝票的关联关系
     */
    public static DynamicObject[] getOriBlueInvoiceRelation(DynamicObject invoice) {
        QFilter filter = InvoiceQueryUtil.getInvoiceByCodeAndNo(invoice.getString("originalinvoicecode"),
                invoice.getString("originalinvoiceno"));
        DynamicObject blue = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", "id", filter.toArray());
        // With no matching blue invoice an empty array is returned, so countRelation then yields
        // an empty result instead of failing.
        return blue == null ? new DynamicObject[0] : getRelationByInvoice(blue);
    }

    /**
     * 按原始单据汇总关联金额，冲销时金额取负
     */
    public static Relations countRelation(DynamicObject[] relations, boolean isReverse) {
        // LinkedHashMap keeps bills in first-seen order, so relationDTOS and tBillPks list the
        // bills in the same order.
        Map<Long, BillRelationDTO> byBill = new LinkedHashMap<>();
        for (DynamicObject relation : relations) {
            Long billId = relation.getLong("sbillid");
            BillRelationDTO dto = byBill.computeIfAbsent(billId, k -> {
                BillRelationDTO d = new BillRelationDTO();
                // The DTO is keyed and tagged with the source bill id sbillid.
                d.settBillId(k);
                return d;
            });
            BigDecimal amount = relation.getBigDecimal("amount");
            if (amount != null) {
                // Example: two rows for bill 7 with amounts 100 and 50 and isReverse true give
                // bill 7 a total of -150. A null amount adds nothing, but its bill is still
                // listed.
                dto.setAmount(dto.getAmount().add(isReverse ? amount.negate() : amount));
            }
        }
        Relations result = new Relations();
        result.getRelationDTOS().addAll(byBill.values());
        result.gettBillPks().addAll(byBill.keySet());
        return result;
    }
}
