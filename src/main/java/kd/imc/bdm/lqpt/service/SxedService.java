/*
 * Keeps a local credit balance for each taxpayer in step with the platform and reserves it for
 * invoices. A query pulls the platform figures onto the record; afterQuerySxed then subtracts the
 * amounts of open holds and saves. A download requests credit and adds the granted amount to the
 * local balance. subtract reserves an invoice amount under a per-taxpayer distributed lock and
 * writes a hold log. updateSxed later settles that hold under the same lock. Because querySxed
 * does not save, it must be followed by afterQuerySxed.
 */
package kd.imc.bdm.lqpt.service;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dlock.DLock;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.TaxUtils;
import kd.imc.bdm.lqpt.model.request.LqptRequest;
import kd.imc.bdm.lqpt.model.request.base.sxed.SxedDownloadRequest;
import kd.imc.bdm.lqpt.model.request.base.sxed.SxedQueryRequest;
import kd.imc.bdm.lqpt.model.request.base.sxed.SxedUpdateRequest;
import kd.imc.bdm.lqpt.model.response.LqptResponse;
import kd.imc.bdm.lqpt.model.response.base.sxed.SxedDownloadResponse;
import kd.imc.bdm.lqpt.model.response.base.sxed.SxedQueryResponse;
import kd.imc.bdm.lqpt.model.response.base.sxed.SxedUpdateResponse;

import org.apache.commons.lang3.StringUtils;

/**
 * 授信额度服务。本地额度 bdm_lqpt_sxed（每个税号一行）：zsxed 总授信额度、kysyed 平台可下载剩余额度、
 * yxzwsyed 已下载未使用额度（开票可用额度，已扣除本地占用未结算的发票金额）、sq 属期、syqjq/syqjz 使用期间。
 * 额度占用记录 bdm_lqpt_sxed_log（czlx 1 开票占用）：status 0 占用中、1 已使用、2 已释放。
 */
public class SxedService {

    private static final Log logger = LogFactory.getLog(SxedService.class);

    private static final String SXED = "bdm_lqpt_sxed";
    private static final String SXED_LOG = "bdm_lqpt_sxed_log";
    /**
     * The property list used whenever the credit record is loaded in this class.
     */
    private static final String SXED_FIELDS = "id,nsrsbh,org,sq,zsxed,kysyed,yxzwsyed,syqjq,syqjz,create_time,update_time";
    /**
     * The property list used when a hold log is loaded for settlement.
     */
    private static final String LOG_FIELDS = "id,nsrsbh,fphm,czlx,je,ye,status,create_time,update_time";
    /** 乐企规定查询授信额度最小间隔一小时 */
    private static final String QUERY_CACHE_KEY = "lqpt_sxed_query";
    /** 额度占用与结算按税号加锁，DLock 关闭时释放 */
    private static final String LOCK_KEY = "lqpt_sxed";

    /**
     * Loads the one credit record for a tax number, or null when none exists; callers change it
     * and save it back.
     */
    public DynamicObject getDynamicObject(String taxNo) {
        return BusinessDataServiceHelper.loadSingle(SXED, SXED_FIELDS, new QFilter("nsrsbh", "=", taxNo).toArray());
    }

    /**
     * 从乐企查询当月授信额度写入 sxed（不保存），并记下一小时的查询标记；查询失败抛出平台错误
     */
    public void querySxed(String nsrsbh, DynamicObject sxed) {
        SxedQueryRequest request = new SxedQueryRequest();
        request.setNsrsbh(nsrsbh);
        // A failed reply is thrown as KDBizException here, so nothing below runs and the record
        // keeps its old values.
        SxedQueryResponse data = (SxedQueryResponse) sendOrThrow(request);
        // Stores the query time for 3600 seconds under a key per tax number; this class writes the
        // marker but never reads it.
        CacheHelper.put(QUERY_CACHE_KEY + nsrsbh, DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"), 3600);
        sxed.set("nsrsbh", nsrsbh);
        sxed.set("sq", data.getSxedsq());
        sxed.set("zsxed", data.getZsxed());
        sxed.set("kysyed", data.getKysyed());
        // Holds the raw platform figure until afterQuerySxed subtracts the open holds.
        sxed.set("yxzwsyed", data.getYxzwsyed());
        sxed.set("syqjq", data.getSyqjq());
        sxed.set("syqjz", data.getSyqjz());
        sxed.set("update_time", new Date());
    }

    /**
     * 查询后处理：平台的已下载未使用额度减去本地占用未结算的金额并保存
     */
    public void afterQuerySxed(String nsrsbh, DynamicObject sxed) {
        BigDecimal pending = BigDecimal.ZERO;
        // Sums je over this taxpayer's open invoice holds. For example, holds of 300 and 200 give
        // 500, so a platform figure of 2000 is stored as 1500.
        DynamicObjectCollection logs = QueryServiceHelper.query(SXED_LOG, "je", new QFilter("nsrsbh", "=", nsrsbh)
                .and("czlx", "=", "1").and("status", "=", "0").toArray());
        for (DynamicObject log : logs) {
            pending = pending.add(log.getBigDecimal("je"));
        }
        // Subtracts from whatever value is on the record now, so it must run once for each fresh
        // querySxed.
        sxed.set("yxzwsyed", sxed.getBigDecimal("yxzwsyed").subtract(pending));
        ImcSaveServiceHelper.save(sxed);
    }

    /**
     * 调整当月授信额度有效期，成功返回 null，失败返回平台的错误信息
     */
    public String updateSxedTime(String taxNo) {
        SxedUpdateRequest request = new SxedUpdateRequest();
        request.setNsrsbh(taxNo);
        request.setXsfnsrsbh(taxNo);
        // The period is the server's current month as yyyyMM, and the taxpayer's own number is
        // sent as the seller too.
        request.setSxedsq(DateUtils.format(new Date(), "yyyyMM"));
        LqptResponse response = new LqptService().send(request);
        if (!response.success()) {
            // On failure the description is returned, or the code when the description is blank.
            return StringUtils.defaultIfBlank(response.getDescription(), response.getErrcode());
        }
        SxedUpdateResponse data = (SxedUpdateResponse) response.getData();
        DynamicObject sxed = getDynamicObject(taxNo);
        // Without a local record, the platform change still stands and null is returned; nothing
        // is created locally.
        if (sxed != null) {
            sxed.set("sq", data.getSxedsq());
            sxed.set("syqjq", data.getSyqjq());
            sxed.set("syqjz", data.getSyqjz());
            sxed.set("update_time", new Date());
            ImcSaveServiceHelper.save(sxed);
        }
        return null;
    }

    /**
     * 从乐企下载全部可下载额度（本地没有额度时先建立）
     */
    public boolean downLoadSxedFromLqpt(String taxNo) {
        return downLoadSxed(taxNo, null);
    }

    /**
     * 下载授信额度；amount 为空时先查询平台并下载全部可下载额度。无可下载额度或平台拒绝时返回 false
     */
    public boolean downLoadSxed(String taxNo, BigDecimal amount) {
        DynamicObject sxed = getDynamicObject(taxNo);
        // A query runs when there is no local record or no amount is given. With both a record and
        // an amount, the stored figures are used as they are and no query is made.
        if (sxed == null || amount == null) {
            if (sxed == null) {
                // A new record gets the taxpayer's org when one is found, otherwise a null org,
                // plus a creation time. afterQuerySxed saves it, so the record exists even if the
                // download below fails.
                sxed = BusinessDataServiceHelper.newDynamicObject(SXED);
                DynamicObject org = TaxUtils.getOrgDynamicObjectByTaxNo(taxNo);
                sxed.set("org", org == null ? null : org.getPkValue());
                sxed.set("create_time", new Date());
            }
            // querySxed throws on a platform error, so this method can end with an exception
            // instead of returning false.
            querySxed(taxNo, sxed);
            afterQuerySxed(taxNo, sxed);
        }
        // Without an amount, the whole downloadable remainder is requested; for example, kysyed
        // 5000 asks for 5000. A zero or negative request returns false before any call is made.
        BigDecimal sqed = amount == null ? sxed.getBigDecimal("kysyed") : amount;
        if (sqed.signum() <= 0) {
            return false;
        }
        SxedDownloadRequest request = new SxedDownloadRequest();
        request.setNsrsbh(taxNo);
        request.setSqlx("0");
        request.setSqed(sqed);
        LqptResponse response = new LqptService().send(request);
        // A refused download is logged and returns false; the query step above may already have
        // saved the record.
        if (!response.success()) {
            logger.info("下载授信额度失败{}:{}", taxNo, response.getDescription());
            return false;
        }
        SxedDownloadResponse data = (SxedDownloadResponse) response.getData();
        sxed.set("zsxed", data.getZsxed());
        sxed.set("kysyed", data.getKysyed());
        // Adds the granted amount from the reply, not the requested one; for example, a local 1500
        // plus 1000 granted gives 2500. zsxed and kysyed take the platform values.
        sxed.set("yxzwsyed", sxed.getBigDecimal("yxzwsyed").add(data.getSqed()));
        sxed.set("update_time", new Date());
        ImcSaveServiceHelper.save(sxed);
        return true;
    }

    /**
     * 开票占用额度：金额不大于 0 时不占用；没有本地额度或已下载未使用额度不足时返回 false
     */
    public boolean subtract(String nsrsbh, String fphm, BigDecimal hjje) {
        // A null, zero or negative amount reserves nothing and returns true, so a zero-value
        // invoice always passes.
        if (hjje == null || hjje.signum() <= 0) {
            return true;
        }
        // The lock key is the tax number, so reservations and settlements for one taxpayer run one
        // at a time, while different taxpayers do not block each other.
        try (DLock lock = DLock.create(LOCK_KEY + nsrsbh)) {
            lock.lock();
            // Reloaded inside the lock so that the balance check sees the latest saved value.
            DynamicObject sxed = getDynamicObject(nsrsbh);
            // An equal amount passes and leaves zero: a balance of 1000 with an invoice of 1000
            // gives 0, while an invoice of 1000.01 returns false.
            if (sxed == null || sxed.getBigDecimal("yxzwsyed").compareTo(hjje) < 0) {
                logger.info("授信额度不足{}，发票{}金额{}", nsrsbh, fphm, hjje);
                return false;
            }
            BigDecimal left = sxed.getBigDecimal("yxzwsyed").subtract(hjje);
            sxed.set("yxzwsyed", left);
            sxed.set("update_time", new Date());
            ImcSaveServiceHelper.save(sxed);
            // The hold records the amount and the balance left after it, with status 0, so that
            // updateSxed and afterQuerySxed can find it.
            addLog(nsrsbh, fphm, "1", hjje, left, "0");
            return true;
        }
    }

    /**
     * 结算发票占用的额度：上传成功标记已使用，失败时把占用金额加回已下载未使用额度；没有占用中的记录时不处理
     */
    public void updateSxed(String nsrsbh, String fphm, boolean success) {
        try (DLock lock = DLock.create(LOCK_KEY + nsrsbh)) {
            lock.lock();
            // Only open holds match, so settling the same invoice a second time finds nothing and
            // returns.
            DynamicObject log = BusinessDataServiceHelper.loadSingle(SXED_LOG, LOG_FIELDS, new QFilter("nsrsbh", "=", nsrsbh)
                    .and("fphm", "=", fphm).and("czlx", "=", "1").and("status", "=", "0").toArray());
            if (log == null) {
                return;
            }
            // On failure the held amount goes back into the balance and ye records the new
            // balance; for example, 500 plus a held 300 gives 800. If the credit record is gone,
            // only the log status changes.
            if (!success) {
                DynamicObject sxed = getDynamicObject(nsrsbh);
                if (sxed != null) {
                    sxed.set("yxzwsyed", sxed.getBigDecimal("yxzwsyed").add(log.getBigDecimal("je")));
                    sxed.set("update_time", new Date());
                    ImcSaveServiceHelper.save(sxed);
                    log.set("ye", sxed.getBigDecimal("yxzwsyed"));
                }
            }
            // Once the hold leaves status 0, it no longer counts in afterQuerySxed.
            log.set("status", success ? "1" : "2");
            log.set("update_time", new Date());
            ImcSaveServiceHelper.save(log);
        }
    }

    /**
     * Turns a failed reply's code and description into an exception; callers get the bound data
     * only on success.
     */
    private Object sendOrThrow(LqptRequest request) {
        LqptResponse response = new LqptService().send(request);
        if (!response.success()) {
            throw new KDBizException(new ErrorCode(response.getErrcode(), response.getDescription()));
        }
        return response.getData();
    }

    /**
     * Each call adds a new saved row with both timestamps set to now; no existing row is updated.
     */
    private void addLog(String nsrsbh, String fphm, String czlx, BigDecimal je, BigDecimal ye, String status) {
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject(SXED_LOG);
        log.set("nsrsbh", nsrsbh);
        log.set("fphm", fphm);
        log.set("czlx", czlx);
        log.set("je", je);
        log.set("ye", ye);
        log.set("status", status);
        log.set("create_time", new Date());
        log.set("update_time", new Date());
        ImcSaveServiceHelper.save(log);
    }
}
