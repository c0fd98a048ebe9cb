/*
 * Keeps the local tables bdm_lqpt_sl and bdm_lqpt_spbm for each taxNo in step with data downloaded
 * through LqptService. querySpbmAndSlv decides whether each table needs a refresh and calls
 * queryLvFromLq and querySpbmFromLq separately, so a failure in one is logged and does not stop
 * the other. Each download method sends its request and turns every returned item into a new
 * DynamicObject. It then replaces all existing rows for that taxNo inside a new transaction. An
 * unsuccessful response or an empty list leaves the existing rows untouched.
 */
package kd.imc.bdm.lqpt.service;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.lqpt.model.request.base.SlvRequest;
import kd.imc.bdm.lqpt.model.request.base.SpbmRequest;
import kd.imc.bdm.lqpt.model.response.LqptResponse;
import kd.imc.bdm.lqpt.model.response.base.SlvResponse;
import kd.imc.bdm.lqpt.model.response.base.SlvResponseItem;
import kd.imc.bdm.lqpt.model.response.base.SpbmResponse;
import kd.imc.bdm.lqpt.model.response.base.SpbmResponseItem;
import kd.imc.bdm.lqpt.model.response.base.SpbmResponseItemHy;

import org.apache.commons.collections.CollectionUtils;

/**
 * 同步商品分类编码、可用税率的逻辑
 */
public class SpbmAndSlvService {

    private static Log logger = LogFactory.getLog(SpbmAndSlvService.class);

    /**
     * 同步可用税率和商品分类编码（每月1日或本地无数据时）
     * @param taxNo 税号
     */
    public void querySpbmAndSlv(String taxNo) {
        // The day comes from the server's default time zone. On the first day of the month the
        // refresh runs on every call that day, not just once.
        int dayOfMonth = LocalDate.now().getDayOfMonth();
        // On any other day a refresh happens only when no row exists yet for this taxNo.
        if (dayOfMonth == 1 || !QueryServiceHelper.exists("bdm_lqpt_sl",
                new QFilter("nsrsbh", "=",taxNo).toArray())) {
            try {
                queryLvFromLq(taxNo);
            } catch (Exception e) {
                logger.error("同步可用税率失败"+taxNo,e);
            }
        }
        // This check runs whether or not the rate sync above succeeded, so the two tables can end
        // up refreshed at different times.
        if (dayOfMonth == 1 || !QueryServiceHelper.exists("bdm_lqpt_spbm",
                new QFilter("nsrsbh", "=",taxNo).toArray())) {
            try {
                querySpbmFromLq(taxNo);
            } catch (Exception e) {
                logger.error("同步商品分类编码失败"+taxNo,e);
            }
        }
    }

    /**
     * 维护商品编码
     */
    public void querySpbmFromLq(String taxNo) {
        logger.info("从乐企下载税收分类编码{}", taxNo);
        int count = 0;
        SpbmRequest request = new SpbmRequest();
        request.setNsrsbh(taxNo);
        LqptService service = new LqptService();
        LqptResponse response = service.send(request);
        // Returning here keeps the old rows, because nothing is deleted unless a non-empty list
        // arrives.
        if(!response.success()){
            return;
        }
        // The cast assumes the data returned for an SpbmRequest is an SpbmResponse. A different
        // type would throw ClassCastException, which querySpbmAndSlv catches and logs.
        SpbmResponse spbmResponse = (SpbmResponse) response.getData();
        List<SpbmResponseItem> itemList = spbmResponse.getSsbmList();
        if(CollectionUtils.isEmpty(itemList)){
            return;
        }
        // The array is sized to the list and count advances once per item, so every slot is filled
        // before the save.
        DynamicObject[] array = new DynamicObject[itemList.size()];
        for (SpbmResponseItem item : itemList) {
            DynamicObject spbmObject = BusinessDataServiceHelper.newDynamicObject("bdm_lqpt_spbm");
            spbmObject.set("nsrsbh", taxNo);
            spbmObject.set("create_time", new Date());
            spbmObject.set("number", item.getSphfwssflhbbm());
            spbmObject.set("name", item.getSphfwmc());
            spbmObject.set("fjbm", item.getFjbm());
            spbmObject.set("tdyslxdm", item.getTdyslxdm());
            spbmObject.set("cezs", item.getCezs());
            spbmObject.set("bzs", item.getBzs());

            spbmObject.set("jzjtdm", item.getJzjtdm());
            spbmObject.set("sphfwfljc", item.getSphfwfljc());
            spbmObject.set("sm", item.getSm());

            spbmObject.set("zzssl", item.getZzssl());
            spbmObject.set("zsl", item.getZsl());

            spbmObject.set("zzstsgl", item.getZzstsgl());
            spbmObject.set("zzszcyj", item.getZzszcyj());
            spbmObject.set("zzstsnrdm", item.getZzstsnrdm());

            spbmObject.set("xfsgl", item.getXfsgl());
            spbmObject.set("xfszcyj", item.getXfszcyj());
            spbmObject.set("xfstsnrdm", item.getXfstsnrdm());

            spbmObject.set("gjz", item.getGjz());
            spbmObject.set("sfhzx", item.getSfhzx());
            spbmObject.set("dytjjbm", item.getDytjjbm());

            spbmObject.set("hgjcksppm", item.getHgjcksppm());
            spbmObject.set("qyrq", item.getQyrq());
            spbmObject.set("tyrq", item.getTyrq());

            // Child entries are added to the zspmlist collection of the same object, so they are
            // saved with their parent. An item with a null or empty list gets no entries.
            List<SpbmResponseItemHy> zspmList = item.getZspmList();
            if(zspmList != null && !zspmList.isEmpty()){
                DynamicObjectCollection collect = spbmObject.getDynamicObjectCollection("zspmlist");
                for (SpbmResponseItemHy hy : zspmList) {
                    DynamicObject entry = collect.addNew();
                    entry.set("hydm", hy.getHydm());
                    entry.set("dydhy", hy.getDydhy());
                    entry.set("hydydzspm1", hy.getHydydzspm1());
                    entry.set("hydydzsmc1", hy.getHydydzsmc1());
                    entry.set("hydydzspm2", hy.getHydydzspm2());
                    entry.set("hydydzsmc2", hy.getHydydzsmc2());
                }
            }
            array[count++] = spbmObject;
        }
        //先删除，再插入
        try(TXHandle tx = TX.requiresNew()){
            // Delete and save run in one new transaction, separate from any transaction the caller
            // holds; a failure rolls both back. The table holds exactly the latest download for
            // this tax number.
            try {
                // The delete matches every row for this nsrsbh, so codes that are missing from the
                // new download disappear locally.
                DeleteServiceHelper.delete("bdm_lqpt_spbm", new QFilter("nsrsbh", "=",taxNo).toArray());
                SaveServiceHelper.save(array);
            } catch (RuntimeException e) {
                tx.markRollback();
                // Rethrowing after marking the rollback lets the caller log the failure. Without
                // markRollback, closing the handle could commit the delete on its own.
                throw e;
            }
        }
    }

    /**
     * 维护可用税率
     */
    public void queryLvFromLq(String taxNo) {
        logger.info("从乐企下载可用税率{}", taxNo);

        int count = 0;
        SlvRequest request = new SlvRequest();
        request.setNsrsbh(taxNo);
        LqptService service = new LqptService();
        LqptResponse response = service.send(request);
        // As with the commodity codes, a failed or empty download keeps the existing rate rows.
        if(!response.success()){
            return;
        }
        // The cast assumes the data for an SlvRequest is an SlvResponse. Otherwise a
        // ClassCastException reaches querySpbmAndSlv.
        SlvResponse slvResponse = (SlvResponse) response.getData();
        List<SlvResponseItem> list = slvResponse.getSlzslList();
        if(CollectionUtils.isEmpty(list)){
            return;
        }
        DynamicObject[] array = new DynamicObject[list.size()];
        for (SlvResponseItem item : list) {
            DynamicObject slObject = BusinessDataServiceHelper.newDynamicObject("bdm_lqpt_sl");
            slObject.set("nsrsbh", taxNo);

            slObject.set("create_time", new Date());
            // create_time and update_time are both set here because every row is recreated on each
            // sync rather than updated in place.
            slObject.set("update_time", new Date());

            slObject.set("csxz", item.getCsxz());
            slObject.set("slzsl", item.getSlzsl());
            slObject.set("yslbz", item.getYslbz());
            slObject.set("dyysl", item.getDyysl());
            slObject.set("cszt", item.getCszt());
            slObject.set("yxqq", item.getYxqq());
            slObject.set("yxqz", item.getYxqz());
            slObject.set("tyrq", item.getTyrq());

            array[count++] = slObject;
        }

        //先删除，再插入
        try(TXHandle tx = TX.requiresNew()){
            try {
                DeleteServiceHelper.delete("bdm_lqpt_sl", new QFilter("nsrsbh", "=",taxNo).toArray());
                SaveServiceHelper.save(array);
            } catch (RuntimeException e) {
                tx.markRollback();
                // The exception propagates after the rollback is marked, so querySpbmAndSlv logs
                // it under the rate sync failure message.
                throw e;
            }
        }
    }

}
