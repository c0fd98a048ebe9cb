/*
 * Builds and sends an invoice callback for business systems whose config has isAutoBotpSystem set.
 * callBack reads the invoice's relation rows. For a red invoice with none, it falls back either to
 * match relations found through the red target bill id or to the original blue invoice's
 * relations. It then derives a sign, summarises the relations with countRelation, and createParam
 * serialises the invoice together with a relation list whose source ids come from the link-up
 * nodes of sim_original_bill rows. The JSON parameter goes to the business service named in the
 * system's callback config, and the returned errorCode decides between a success and an error
 * response.
 */
package kd.imc.bdm.common.invoicecallback.impl;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.imc.bdm.common.constant.FiBotpReplayEnum;
import kd.imc.bdm.common.dto.AutoBotpConfigVo;
import kd.imc.bdm.common.dto.BillRelationDTO;
import kd.imc.bdm.common.dto.CallbackLogVo;
import kd.imc.bdm.common.dto.Relations;
import kd.imc.bdm.common.enums.CallBackLogTypeEnum;
import kd.imc.bdm.common.helper.BotpHelper;
import kd.imc.bdm.common.helper.RelationHelper;
import kd.imc.bdm.common.invoicecallback.AbstractInvoiceCallBackServiceImpl;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.openapi.CallbackResponseVo;
import kd.imc.bdm.common.util.PropertieUtil;

public class BlankItemsCallBackServiceImpl extends AbstractInvoiceCallBackServiceImpl {

    private static final Log LOGGER = LogFactory.getLog(BlankItemsCallBackServiceImpl.class);


    /**
     * Decided only by the configuration of the log's business system code: true when its
     * AutoBotpConfigVo reports isAutoBotpSystem, whatever the callback type.
     */
    @Override
    public boolean support(CallbackLogVo callbackLogVo) {
        String businessSystemCode = callbackLogVo.getBusinessSystemCode();
        AutoBotpConfigVo configVO = BotpHelper.getSystemConfigVo(businessSystemCode);
        return configVO.isAutoBotpSystem();
    }


    @Override
    public CallbackResponseVo callBack(CallbackLogVo callbackLogVo, DynamicObject invoice) {
        try {
            // Code and number joined form a prefix for this callback's log lines, so the start
            // entry and the parameter entry can be matched up.
            String invoiceInfo = invoice.getString("invoicecode") + invoice.getString("invoiceno");
            LOGGER.info(invoiceInfo + "startCallBack");
            DynamicObject[] relations = RelationHelper.getRelationByInvoice(invoice);
            boolean isOriBlueRelation = false;

            //蓝字发票作废
            String invoiceStatus = invoice.getString("invoicestatus");
            // Status "6" is one of two independent conditions that flip the sign below; the other
            // is the blue-relation fallback.
            boolean isCancel = "6".equals(invoiceStatus);
            BigDecimal reverse = BigDecimal.ONE;

            //电票
            List<BillRelationDTO> redBillRelations = new ArrayList<>();
            // 不存在正常的关系，但是是红字发票
            if (relations.length == 0 && RelationHelper.isRedInvoice(invoice)) {
                // 0.根据tbillid查询单据
                Long tBillPk = RelationHelper.getRedTBillId(invoice);
                // A red invoice with a recorded red target bill id is resolved only through match
                // relations. If those also come back empty, relations is still empty and the
                // exception below is thrown.
                if (null != tBillPk) {
                    // 1、查询关系
                    redBillRelations = getMatchInvRelation(tBillPk);
                } else {
                    // 2、按原蓝票号查询关系
                    relations = RelationHelper.getOriBlueInvoiceRelation(invoice);
                    // The flag is set only when the fallback actually found rows, so an empty
                    // fallback leaves the sign unchanged.
                    if (relations.length > 0) {
                        isOriBlueRelation = true;
                    }
                }
            }
            // 条件1、原蓝票存在关系
            // 条件2、蓝字发票作废
            // 取反数量
            if (isOriBlueRelation) {
                reverse = reverse.negate();
            }
            // Two flips cancel out. Blue fallback alone gives -1, status 6 alone gives -1, and
            // both together bring reverse back to 1, so isReverse is false.
            if (isCancel) {
                reverse = reverse.negate();
            }
            // 红字发票&没有发票关系,提示关系调整
            if (relations.length == 0 && redBillRelations.size() == 0) {
                // Reached when the direct relations, the blue fallback and the match relations all
                // produced nothing. The exception is caught below and returned as an error
                // response instead of propagating.
                throw new KDBizException(String.format(ResManager.loadKDString("\u53d1\u7968\u4ee3\u7801\uff1a%1$s,\u53d1\u7968\u53f7\u7801\uff1a%2$s\u5728\u5173\u7cfb\u8868\u4e3a\u67e5\u8be2\u5230\u5173\u7cfb\uff0c\u65e0\u6cd5\u5b8c\u6210\u56de\u8c03",
                        "BlankItemsCallBackServiceImpl_2", "imc-bdm-common"), invoice.getString("invoicecode"), invoice.getString("invoiceno")));
            }

            // Any value other than 1 (here only -1) makes countRelation count with a reversed
            // sign.
            boolean isReverse = reverse.compareTo(BigDecimal.ONE) != 0;

            Relations relation = null;
            // countRelation runs only when there are no match relations. createParam relies on
            // relation being non-null in exactly this case.
            if (redBillRelations.size() == 0) {
                relation = RelationHelper.countRelation(relations, isReverse);
            }

            // When redBillRelations is non-empty, createParam takes the match-relation path and
            // never touches relation.
            JSONObject param = createParam(invoice, relation, redBillRelations);
            // The errorcode sent depends on the callback log type (invoiceError maps to FAIL), not
            // on anything computed in this method.
            if (CallBackLogTypeEnum.invoiceError.getValue().equals(callbackLogVo.getCallbackType())) {
                param.put("errorcode", ErrorType.FAIL.getCode());
            } else {
                param.put("errorcode", ErrorType.SUCCESS.getCode());
            }
            param.put("issuetype", invoice.getString("issuetype"));
            param.put("invoicestatus", invoice.getString("invoicestatus"));
            LOGGER.info(String.format(invoiceInfo + "callBackParam:%s", param.toJSONString()));
            JSONObject response = invokeMethod(invoice, param);
            // The remote result's errorCode is compared with the SUCCESS code. Any other value,
            // including a missing one, yields an error response that carries its errorMessage.
            if (ErrorType.SUCCESS.getCode().equals(response.get("errorCode")))
                return CallbackResponseVo.valueOfSuccess("\u6210\u529f", FiBotpReplayEnum.Success.getStatus());
            else {
                return CallbackResponseVo.valueOfError(String.valueOf(FiBotpReplayEnum.fail.getCode()), response.getString("errorMessage"));
            }
        } catch (MsgException e) {
            LOGGER.error("BlankItemsCallBackServiceImplFail:" + e.getErrorMsg(), e);
            return CallbackResponseVo.valueOfError(String.valueOf(FiBotpReplayEnum.fail.getCode()), e.getErrorMsg());
        } catch (Exception e) {
            LOGGER.error("BlankItemsCallBackServiceImplFail:" + e.getMessage(), e);
            return CallbackResponseVo.valueOfError(String.valueOf(FiBotpReplayEnum.fail.getCode()), e.getMessage());
        } catch (Throwable t) {
            LOGGER.error("BlankItemsCallBackServiceImplFail:" + t.getMessage(), t);
            throw t;
        }
    }

    /**
     * Walks two tables. sim_match_inv_relation rows for the target bill give a source bill id and
     * source detail ids. sim_matchbill_relation rows whose tbillid equals that source id then map
     * target detail ids to upper sbillids, and only the first row's sbillid is used for this
     * second lookup. Returns one BillRelationDTO per distinct upper sbillid, in first-seen order,
     * with only its target id set. An empty lookup at either step returns an empty list.
     */
    private List<BillRelationDTO> getMatchInvRelation(Long tBillPk) {
        // 1、按tbillid查询匹配关系
        QFilter filter = new QFilter("tbillid", "=", tBillPk);
        DynamicObject[] relations = BusinessDataServiceHelper.load("sim_match_inv_relation", PropertieUtil.getAllPropertiesSplitByComma("sim_match_inv_relation", true),
                filter.toArray());
        if (relations.length == 0) {
            return new ArrayList<>();
        }
        Long sBillPk = relations[0].getLong("sbillid");
        // 2、查询明细
        // 2.1 映射关系
        filter = new QFilter("tbillid", "=", sBillPk);
        DynamicObject[] matchBillRelations = BusinessDataServiceHelper.load("sim_matchbill_relation",
                PropertieUtil.getAllPropertiesSplitByComma("sim_matchbill_relation", true),
                filter.toArray());
        if (matchBillRelations.length == 0) {
            return new ArrayList<>();
        }
        Map<Long, DynamicObject> matchBillRelationMap = new HashMap<>();
        for (DynamicObject matchBillRelation : matchBillRelations) {
            // Keyed by tdetailid; if two rows share a detail id, the later row wins.
            matchBillRelationMap.put(matchBillRelation.getLong("tdetailid"), matchBillRelation);
        }
        // 3、按sdetailid匹配
        Map<Long, BillRelationDTO> billPkRelation = new HashMap<>();
        List<BillRelationDTO> result = new ArrayList<>();
        for (DynamicObject relation : relations) {
            long sDetailId = relation.getLong("sdetailid");
            DynamicObject matchObj = matchBillRelationMap.get(sDetailId);
            if (null == matchObj) {
                continue;
            }
            Long sBillId = matchObj.getLong("sbillid");
            // Example: details 11, 12 and 13 mapping to bills 500, 500 and 501 produce two DTOs,
            // 500 and then 501.
            if (!billPkRelation.containsKey(sBillId)) {
                BillRelationDTO newRelation = new BillRelationDTO();
                newRelation.settBillId(sBillId);
                billPkRelation.put(sBillId, newRelation);
                result.add(newRelation);
            }
        }

        return result;
    }

    /**
     * The service coordinates come from the config of the invoice's systemsource, which need not
     * equal the log's business system code used in support. The param object is the single
     * argument, and the result is cast to JSONObject.
     */
    private JSONObject invokeMethod(DynamicObject invoice, JSONObject param) {
        AutoBotpConfigVo configVO = BotpHelper.getSystemConfigVo(invoice.getString("systemsource"));
        JSONObject config = configVO.getCallBackConfig();
        return (JSONObject) DispatchServiceHelper.invokeBizService(config.getString("cloudid"), config.getString("appid"), config.getString("servicename"), config.getString("methodname"), new Object[]{param});
    }


    /**
     * The invoice is serialised with the platform serializer and parsed back, so it is embedded as
     * a JSON object rather than as a string.
     */
    private JSONObject createParam(DynamicObject invoice, Relations relation, List<BillRelationDTO> redBillRelations) {

        String invoiceStr = SerializationUtils.toJsonString(invoice);
        JSONObject param = new JSONObject();
        param.put("invoice", JSONObject.parseObject(invoiceStr));

        // Match relations already carry their ids and are sent as they are, without the tracker
        // lookup.
        if (redBillRelations.size() > 0) {
            param.put("relation", JSONObject.parseArray(JSONObject.toJSONString(redBillRelations)));
            return param;
        }

        // 查询上游单据ID
        List<BillRelationDTO> relationDTOS = relation.getRelationDTOS();
        // Link-up nodes for the target bill ids on sim_original_bill; each node's source nodes
        // identify the upstream bills.
        List<BFRowLinkUpNode> bfRowLinkUpNodes = BFTrackerServiceHelper.loadLinkUpNodes("sim_original_bill", relation.gettBillPks().toArray(new Long[0]), null);
        for (BFRowLinkUpNode node : bfRowLinkUpNodes) {
            Map<BFRowId, BFRowLinkUpNode> sNodes = node.getSNodes();
            for (Map.Entry<BFRowId, BFRowLinkUpNode> entry : sNodes.entrySet()) {
                // For each source node, the DTO whose tBillId equals this node's bill id receives
                // that source bill id. If there are several source nodes, the last one processed
                // is kept. Nodes with no matching DTO are skipped.
                BFRowId rowId = node.getRowId();
                // 获取结果
                Long tgtBillId = rowId.getBillId();
                BFRowId key = entry.getKey();
                Long arBillPk = key.getBillId();
                BillRelationDTO currentRelation = getRelation(relationDTOS, tgtBillId);
                if (null != currentRelation) {
                    currentRelation.setsBillId(arBillPk);
                }
            }
        }


        // relation
        param.put("relation", JSONObject.parseArray(JSONObject.toJSONString(relationDTOS)));
        return param;
    }

    /**
     * Linear search comparing by value; returns the first DTO with an equal tBillId, or null.
     */
    private BillRelationDTO getRelation(List<BillRelationDTO> relationDTOS, Long tgtBillId) {
        for (BillRelationDTO relationDTO : relationDTOS) {
            if (tgtBillId.compareTo(relationDTO.gettBillId()) == 0) {
                return relationDTO;
            }
        }
        return null;
    }
}
