/*
 * Looks up companies by name through the tax-cloud company query endpoint and maps the returned
 * JSON array to CompanyInfo objects.
 */
package kd.imc.bdm.common.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.imc.bdm.common.constant.allele.AllEleInterfaceTypeEnum;
import kd.imc.bdm.common.dto.allele.AllEleResponseDTO;
import kd.imc.bdm.common.helper.AllEleServiceHelper;
import kd.imc.bdm.common.model.CompanyInfo;

/**
 * 税控云开放服务：企业名称查询(抬头联想)
 */
public class OpenInvoiceService {

    /**
     * 按名称查询企业；名称为空或查询失败时返回空列表
     */
    public List<CompanyInfo> queryCompany(String name) {
        // A blank name skips the remote call entirely, and a new ArrayList is returned so callers
        // can still add to it.
        if (StringUtils.isBlank(name)) {
            return new ArrayList<>();
        }
        JSONObject body = new JSONObject();
        body.put("name", name);
        AllEleResponseDTO<JSONArray> response = AllEleServiceHelper.post(AllEleInterfaceTypeEnum.COMPANY_QUERY.getRequestPath(), body, JSONArray.class);
        // A failed call and a missing data array both end in an empty list rather than an
        // exception.
        if (!response.getSuccess() || response.getData() == null) {
            return new ArrayList<>();
        }
        return response.getData().toJavaList(CompanyInfo.class);
    }
}
