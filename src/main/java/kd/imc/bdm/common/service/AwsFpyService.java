/*
 * Rewrites a stored file URL so it points at the configured image-service address, keeping the
 * file's own path and query.
 */
package kd.imc.bdm.common.service;

import java.net.URI;

import kd.imc.bdm.common.util.ImcConfigUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 影像服务(dim_imc_config_fpy)文件地址
 */
public class AwsFpyService {

    private AwsFpyService() {
    }

    /**
     * 文件地址的协议、主机和端口换成配置的地址(dim_imc_config_fpy_url)，未配置时原样返回
     */
    public static String replaceUrl(String fileUrl) {
        String fpyUrl = ImcConfigUtil.getValue("dim_imc_config_fpy", "dim_imc_config_fpy_url");
        if (StringUtils.isBlank(fpyUrl) || StringUtils.isBlank(fileUrl)) {
            return fileUrl;
        }
        URI file = URI.create(fileUrl);
        URI fpy = URI.create(fpyUrl);
        // The origin is rebuilt from the raw scheme and authority, so its length matches the start
        // of fileUrl. Only the configured address's scheme and authority are used, and any path it
        // has is dropped.
        String origin = file.getScheme() + "://" + file.getRawAuthority();
        return fpy.getScheme() + "://" + fpy.getRawAuthority() + fileUrl.substring(origin.length());
    }
}
