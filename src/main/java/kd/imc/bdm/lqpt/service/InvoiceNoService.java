/*
 * Hands out invoice numbers per taxpayer and two-digit year, taken from number segments obtained
 * from the platform. Each segment records a range and a remaining count. splitInvoiceNo cuts a
 * batch of single-number rows (status "0") from the segments, saves them and pushes them onto a
 * cache list. getInvoiceNo pops from that list first. Otherwise, under a per-taxpayer distributed
 * lock, it queries a free row, refilling via splitInvoiceNo when none exist, and marks the chosen
 * row "1". sendBack resets a row to "0", and invoiceSuccess deletes it. New segments come from
 * request, optionally verified against issued invoices by requestSx.
 */
package kd.imc.bdm.lqpt.service;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dlock.DLock;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.TaxUtils;
import kd.imc.bdm.lqpt.model.request.base.InvoiceNoRequest;
import kd.imc.bdm.lqpt.model.response.LqptResponse;
import kd.imc.bdm.lqpt.model.response.base.InvoiceNoResponse;

import org.apache.commons.collections.CollectionUtils;

public class InvoiceNoService {
    private static Log logger = LogFactory.getLog(InvoiceNoService.class);
    /**
     * A two-digit year is used for the cache key, as the invoice_no prefix filter, and to compare
     * against the current year. The invoice numbers themselves begin with these two digits, as
     * request shows.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yy");
    /**
     * 单个预赋码数据
     */
    private static String invoiceno_entity = "bdm_lqpt_invoiceno";
    /**
     * 预赋码数据
     */
    private static String yfm_entity = "bdm_lqpt_yfm";

    /**
     * 获取单次预赋码数量
     *
     * @return
     */
    private static int getPreInvoiceSize() {
        // The configured value is clamped to the range 100 to 5000. For example, "50" gives 100
        // and "9000" gives 5000. A blank value keeps 400. A non-numeric value throws inside
        // parseInt before the assignment, so it is logged and 400 is kept.
        int yfmSize = 400;
        try {
            String yfmSizeStr = ImcConfigUtil.getValue("bdm_lqpt", "yfm");
            if (StringUtils.isNotBlank(yfmSizeStr)) {
                yfmSize = Integer.parseInt(yfmSizeStr);
                if (yfmSize < 100) {
                    yfmSize = 100;
                }
                if (yfmSize > 5000) {
                    yfmSize = 5000;
                }
            }
        } catch (Exception e) {
            logger.error("获取单次预赋码数量失败");
        }
        return yfmSize;
    }

    /**
     * 拆分发票数量
     *
     * @return
     */
    private static int getSplitInvoiceSize() {
        int invoiceNoSize = 100;
        try {
            int preInvoiceSize = getPreInvoiceSize();
            // A right shift by 2 gives a quarter of the segment size, so the default 400 yields
            // batches of 100 and the minimum 100 yields 25.
            invoiceNoSize = preInvoiceSize >> 2;
        } catch (Exception e) {
            logger.error("获取拆分发票失败");
        }
        return invoiceNoSize;
    }


    /**
     * 获取发票号码
     *
     * @param nsrsbh      纳税人识别号
     * @param invoiceDate 发票日期
     */
    public String getInvoiceNo(String nsrsbh, Date invoiceDate) {
        // Returns null when the lock cannot be obtained. It also returns null when no free number
        // exists and no segment could be obtained, for example for a past year.
        long begin = System.currentTimeMillis();
        String year = sdf.format(invoiceDate);
        String invoiceNo = getFromRedis(nsrsbh, year);
        if (StringUtils.isNotEmpty(invoiceNo)) {
            logger.info("赋码{}从redis中获取-{}耗时{}", nsrsbh, invoiceNo, System.currentTimeMillis() - begin);
            return invoiceNo;
        }
        String key = "lqpt_invoiceno" + nsrsbh;
        // The lock key includes the tax number, so refills for one taxpayer are serialised while
        // other taxpayers proceed independently. Try-with-resources closes the lock even on early
        // return.
        try (DLock lock = DLock.create(key, "getLqInvoiceNo")) {
            int index = 0;
            // Up to 10 attempts of 500 ms each, about 5 seconds in total, are made before giving
            // up with null.
            for (int i = 0, max = 10; i < max; i++) {
                index++;
                boolean isLock = lock.tryLock(500);
                //竞争锁成功
                if (isLock) {
                    break;
                }
                if (i == max - 1) {
                    return null;
                }
            }
            try {
                index = 200;
                // Only free rows whose number starts with the requested year qualify. At most one
                // primary key is fetched, and that key is the invoice number.
                QFilter[] qFilter = new QFilter("nsrsbh", "=", nsrsbh).and("status", "=", "0").and("invoice_no", "like", year + "%").toArray();
                List<Object> invoiceNoList = QueryServiceHelper.queryPrimaryKeys(invoiceno_entity, qFilter, "id", 1);
                if (CollectionUtils.isEmpty(invoiceNoList)) {
                    // The query is repeated after the refill because splitInvoiceNo saves new rows
                    // without returning them.
                    splitInvoiceNo(nsrsbh, year);
                    invoiceNoList = QueryServiceHelper.queryPrimaryKeys(invoiceno_entity, qFilter, "id", 1);
                }
                if (CollectionUtils.isNotEmpty(invoiceNoList)) {
                    // A refill has just pushed numbers to the cache. Popping from the cache here
                    // takes a number from that queue, so the number handed out also leaves the
                    // list instead of remaining queued there while it is used.
                    invoiceNo = getFromRedis(nsrsbh, year);
                    if (StringUtils.isNotEmpty(invoiceNo)) {
                        return invoiceNo;
                    }
                    invoiceNo = (String) invoiceNoList.get(0);
                    // Only id and status are set, so the update marks this row as taken without
                    // touching its other fields.
                    DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(invoiceno_entity);
                    obj.set("id", invoiceNo);
                    obj.set("status", "1");
                    SaveServiceHelper.update(obj);
                    logger.info("赋码{}-{}耗时{},等待次数{}", nsrsbh, invoiceNo, System.currentTimeMillis() - begin, index);
                    return invoiceNo;
                }
            } finally {
                lock.unlock();
            }
        } finally {
            logger.info("获取到的发票号码是" + invoiceNo);
        }
        return null;
    }

    private String getFromRedis(String nsrsbh, String year) {
        // A popped number is immediately marked "1" in the database. The row and the cache
        // therefore agree that the number is in use.
        String invoiceNo = CacheHelper.rpop(nsrsbh + '-' + year);
        if (StringUtils.isNotEmpty(invoiceNo)) {
            DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(invoiceno_entity);
            obj.set("id", invoiceNo);
            obj.set("status", "1");
            SaveServiceHelper.update(obj);
        }
        return invoiceNo;
    }

    /**
     * Only the database row is reset to free. The number is not pushed back onto the cache list.
     */
    public void sendBack(String nsrsbh, String invoiceNo) {
        if (StringUtils.isEmpty(invoiceNo)) {
            return;
        }
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(invoiceno_entity);
        obj.set("id", invoiceNo);
        obj.set("status", "0");
        SaveServiceHelper.update(new DynamicObject[]{obj});
    }

    /**
     * Deleting the row permanently removes the number from the pool once its invoice is confirmed.
     */
    public void invoiceSuccess(String nsrsbh, String invoiceNo) {
        if (StringUtils.isEmpty(invoiceNo)) {
            return;
        }
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(invoiceno_entity);
        DeleteServiceHelper.delete(mainEntityType, new Object[]{invoiceNo});
    }

    /**
     * 把预赋码拆分成为单个发票
     *
     * @param nsrsbh
     * @param yy
     */
    private void splitInvoiceNo(String nsrsbh, String yy) {
        // Up to five segments of this taxpayer and year with remaining numbers are loaded, ordered
        // by id.
        QFilter[] qFilter = new QFilter("nsrsbh", "=", nsrsbh).and("year", "=", yy).and("sysl", ">", 0).toArray();
        DynamicObject[] collect = BusinessDataServiceHelper.load(yfm_entity, "id,fpqshm,fpzzhm,lysl,sysl,update_time", qFilter, "id", 5);
        String curryear = sdf.format(new Date());
        // A new segment is requested only for the current year. For a past year with no remaining
        // segments nothing is added.
        if ((collect == null || collect.length == 0) && curryear.equals(yy)) {
            // 请求乐企预赋码
            collect = getYfmInvoiceNo(nsrsbh, qFilter);
        }
        int invoiceNoSize = getSplitInvoiceSize();
        List<String> allList = new ArrayList<>(invoiceNoSize);
        if (collect != null && collect.length > 0) {
            List<DynamicObject> updateList = new ArrayList<>(4);
            for (DynamicObject obj : collect) {
                int sysl = obj.getInt("sysl");
                if (sysl > 0) {
                    // The size passed in is the part of the batch still unfilled, so several
                    // segments can together fill one batch. Each segment's sysl drops by the count
                    // actually taken.
                    List<String> list = getInvoiceNoList(obj.getString("fpzzhm"), sysl, invoiceNoSize - allList.size());
                    sysl = sysl - list.size();
                    allList.addAll(list);
                    obj.set("sysl", sysl);
                    updateList.add(obj);
                    if (allList.size() >= invoiceNoSize) {
                        break;
                    }
                }
            }
            SaveServiceHelper.update(updateList.toArray(new DynamicObject[0]));
            updateList.clear();
            // Every new row is tied to the organisation that owns the tax number.
            Object orgId = TaxUtils.getOrgDynamicObjectByTaxNo(nsrsbh).getPkValue();
            for (String invoiceNo : allList) {
                DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(invoiceno_entity);
                obj.set("id", invoiceNo);
                obj.set("nsrsbh", nsrsbh);
                obj.set("org", orgId);
                obj.set("invoice_no", invoiceNo);
                obj.set("status", "0");
                updateList.add(obj);
            }
                SaveServiceHelper.save(updateList.toArray(new DynamicObject[0]));
            // Numbers reach the cache only once their rows are saved, so a number popped on the
            // fast path is never saved again as free afterwards.
            for (String invoiceNo : allList) {
                // Numbers are pushed with lpush and popped with rpop, so they leave the list in
                // the order they were cut, lowest first within a segment.
                CacheHelper.lpush(nsrsbh + '-'+yy, invoiceNo);
            }
        }
    }

    /**
     * 获取预赋码数据
     *
     * @param nsrsbh
     * @param qFilter
     * @return
     */
    private DynamicObject[] getYfmInvoiceNo(String nsrsbh, QFilter[] qFilter) {
        DynamicObject result;
        // When config flag sxcsbz is "1", the segment goes through the checking path in requestSx.
        // Either way, a non-null result leads to a reload of segments with the caller's filter.
        if ("1".equals(ImcConfigUtil.getValue("bdm_lqpt", "sxcsbz"))) {
            result = requestSx(nsrsbh, qFilter, 1);
        } else {
            result = request(nsrsbh);
        }
        if (result != null) {
            return BusinessDataServiceHelper.load(yfm_entity, "id,fpqshm,fpzzhm,lysl,sysl,update_time", qFilter, "id", 5);
        }
        return null;
    }

    private DynamicObject requestSx(String nsrsbh, QFilter[] qFilterArr, int requestCount) {
        // 请求乐企预赋码
        DynamicObject yfmResponse = request(nsrsbh);
        if (yfmResponse == null) {
            logger.info("请求乐企预赋码为空");
            return null;
        }
        // 校验预赋码是否已存在
        QFilter qFilter = new QFilter("fpqshm", "=", yfmResponse.getString("fpqshm")).and("fpzzhm", "=", yfmResponse.getString("fpzzhm")).and("id", "!=", yfmResponse.getPkValue());
        DynamicObject[] load = BusinessDataServiceHelper.load(yfm_entity, "id,fpqshm,fpzzhm,lysl,sysl,update_time", qFilter.toArray());
        if (load == null || load.length == 0) {
            // 预赋码不存在时，按号码段从前到后核对已开发票，修正剩余数量
            load = BusinessDataServiceHelper.load(yfm_entity, "id,fpqshm,fpzzhm,lysl,sysl,update_time", qFilterArr, "fpqshm asc");
            if (load == null || load.length == 0) {
                logger.info("查询该税号下所有赋码段为空");
                return recursionRequestSx(nsrsbh, qFilterArr, ++requestCount);
            }
            for (DynamicObject yfm : load) {
                // The filter selects invoices with an empty invoice code, an electronic invoice
                // type, issue source "13" and a number inside this segment. The highest such
                // number marks how far the segment is used.
                QFilter invFilter = new QFilter("invoicecode", "=", "").and("invoicetype", "in", InvoiceUtils.getAllEInvoiceType()).and("issuesource", "in", "13").and("invoiceno", ">=", yfm.getString("fpqshm")).and("invoiceno", "<=", yfm.getString("fpzzhm"));
                DynamicObjectCollection maxInvoice = QueryServiceHelper.query("sim_vatinvoice", "id, invoiceno", invFilter.toArray(), "invoiceno desc", 1);
                if (CollectionUtils.isEmpty(maxInvoice)) {
                    logger.info(String.format("税号不存在乐企沙箱最大发票号，税号为[%s], 预赋码信息[%s]", nsrsbh, SerializationUtils.toJsonString(yfmResponse)));
                    return yfmResponse;
                }
                String maxInvoiceNo = maxInvoice.get(0).getString("invoiceno");
                int lysl = yfm.getInt("lysl");
                // Used count is highest number − start + 1. For example, start 100, highest 149
                // and lysl 400 give 50 used and sysl 350.
                BigInteger subtract = new BigInteger(maxInvoiceNo).subtract(new BigInteger(yfm.getString("fpqshm"))).add(BigInteger.ONE);
                int sysl = lysl - subtract.intValue();
                yfm.set("sysl", sysl);
                ImcSaveServiceHelper.save(yfm);
                // The first segment left with numbers ends the search and returns the newly
                // requested segment. Fully used segments are saved with 0, and the walk continues.
                if (sysl != 0) {
                    logger.info(String.format("找到对应赋码段，税号为[%s], 预赋码信息[%s]", nsrsbh, SerializationUtils.toJsonString(yfm)));
                    return yfmResponse;
                }
            }
            return recursionRequestSx(nsrsbh, qFilterArr, ++requestCount);
        } else {
            logger.info(String.format("其他税号存在相同赋码段，税号为[%s], 预赋码信息[%s]，id是[%s]", nsrsbh, SerializationUtils.toJsonString(yfmResponse), yfmResponse.getPkValue()));
            yfmResponse.set("sysl", 0);
            ImcSaveServiceHelper.update(yfmResponse);
            return recursionRequestSx(nsrsbh, qFilterArr, ++requestCount);
        }
    }

    /**
     * 递归调用请求乐企预赋码
     *
     * @param nsrsbh
     * @param requestCount
     * @return
     */
    private DynamicObject recursionRequestSx(String nsrsbh, QFilter[] qFilterArr, int requestCount) {
        // Each retry increments the count twice, once before this call and once here. Starting
        // from 1, requestSx therefore runs with counts 1, 3, …, 25, at most 13 times, before null
        // is returned.
        if (requestCount <= 25) {
            logger.info(String.format("未找到对应赋码段，重新请求，税号为[%s]", nsrsbh));
            return requestSx(nsrsbh, qFilterArr, ++requestCount);
        }
        logger.info("请求乐企预赋码超25次返回");
        return null;
    }

    private DynamicObject request(String taxNo) {
        InvoiceNoRequest request = new InvoiceNoRequest();
        request.setNsrsbh(taxNo);
        request.setLysl(getPreInvoiceSize());
        LqptService lqptService = new LqptService();
        LqptResponse queryResponse = lqptService.send(request);
        if (queryResponse.success()) {
            InvoiceNoResponse invoiceNoResponse = (InvoiceNoResponse) queryResponse.getData();
            DynamicObject updateObj = BusinessDataServiceHelper.newDynamicObject(yfm_entity);
            updateObj.set("fpqshm", invoiceNoResponse.getFpqshm());
            updateObj.set("fpzzhm", invoiceNoResponse.getFpzzhm());
            updateObj.set("lysl", invoiceNoResponse.getLysl());
            updateObj.set("sysl", invoiceNoResponse.getLysl());
            updateObj.set("create_time", new Date());
            updateObj.set("update_time", new Date());
            // The segment's year is the first two characters of its start number, matching the yy
            // filter used elsewhere.
            updateObj.set("year", invoiceNoResponse.getFpqshm().subSequence(0, 2));
            updateObj.set("nsrsbh", taxNo);
            updateObj.set("org", TaxUtils.getOrgDynamicObjectByTaxNo(taxNo).getPkValue());
            SaveServiceHelper.save(new DynamicObject[]{updateObj});
            return updateObj;
        }
        return null;
    }

    private List<String> getInvoiceNoList(String fpzzhm, int sysl, int size) {
        List<String> list = new ArrayList<>(10);
        BigInteger endInvoiceNo = new BigInteger(fpzzhm);
        BigInteger remain = new BigInteger(String.valueOf(sysl));
        // The remaining numbers sit at the top of the range. For example, fpzzhm 1000, sysl 10 and
        // size 4 give start 991 and end 994, so four numbers are returned. When sysl is below
        // size, all sysl numbers up to 1000 are returned.
        BigInteger startInvoiceNo = endInvoiceNo.subtract(remain).add(BigInteger.ONE);
        if (sysl >= size) {
            endInvoiceNo = endInvoiceNo.subtract(remain.subtract(new BigInteger(String.valueOf(size))));
        }
        while (startInvoiceNo.compareTo(endInvoiceNo) <= 0) {
            list.add(startInvoiceNo.toString());
            startInvoiceNo = startInvoiceNo.add(BigInteger.ONE);
        }
        return list;
    }

}
