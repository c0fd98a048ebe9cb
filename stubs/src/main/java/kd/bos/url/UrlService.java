// Stand-in for the host platform's URL service: preview address of an attachment under the client context path.
package kd.bos.url;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import kd.bos.context.RequestContext;

public class UrlService {
    private UrlService() {
    }

    public static String getAttachmentPreviewUrl(String url) {
        return RequestContext.get().getClientFullContextPath() + "attachment/preview.do?path="
                + URLEncoder.encode(url, StandardCharsets.UTF_8);
    }
}
