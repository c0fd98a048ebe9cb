/*
 * Sends HTTP POST requests through Apache HttpClient, optionally via a proxy given as text. Each
 * doPost builds its own client and closes both the client and the response when done, so no
 * connection is kept between calls.
 */
package kd.imc.bdm.common.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

/**
 * HTTP 调用工具（httpclient）
 */
public class HttpUtil {

    private HttpUtil() {
    }

    /**
     * 取一个客户端；proxy 为 "host:port" 或 "http://host:port"，空白时直连
     */
    public static CloseableHttpClient getConnection(String proxy) {
        HttpClientBuilder builder = HttpClientBuilder.create();
        HttpHost host = toProxy(proxy);
        if (host != null) {
            builder.setProxy(host);
        }
        return builder.build();
    }

    /**
     * POST 请求，返回响应体文本（任何 HTTP 状态都返回响应体，由调用方判断内容）。
     * 连接/读取超时以 ConnectTimeoutException、SocketTimeoutException 抛出。
     *
     * @param connectTimeout 连接超时毫秒
     * @param socketTimeout  读取超时毫秒
     */
    public static String doPost(String url, String proxy, Map<String, String> headers, HttpEntity entity,
                                int connectTimeout, int socketTimeout) throws IOException {
        HttpPost post = new HttpPost(url);
        // The connect timeout also limits the wait for a connection from the client's pool.
        post.setConfig(RequestConfig.custom().setConnectTimeout(connectTimeout)
                .setConnectionRequestTimeout(connectTimeout).setSocketTimeout(socketTimeout).build());
        if (headers != null) {
            headers.forEach((k, v) -> {
                // Headers with null values are skipped, and setHeader replaces any earlier header
                // of the same name.
                if (v != null) {
                    post.setHeader(k, v);
                }
            });
        }
        post.setEntity(entity);
        try (CloseableHttpClient client = getConnection(proxy); CloseableHttpResponse response = client.execute(post)) {
            HttpEntity body = response.getEntity();
            // A response with no entity returns null. UTF-8 is used only when the response
            // declares no charset.
            return body == null ? null : EntityUtils.toString(body, StandardCharsets.UTF_8);
        }
    }

    private static HttpHost toProxy(String proxy) {
        if (StringUtils.isBlank(proxy)) {
            return null;
        }
        // The scheme prefix is stripped, and the last colon splits host from port: "proxy:3128"
        // gives host proxy and port 3128. With no colon the port is 80, and a non-numeric port
        // throws NumberFormatException.
        String p = proxy.trim().replaceFirst("^https?://", "");
        int i = p.lastIndexOf(':');
        return i < 0 ? new HttpHost(p, 80) : new HttpHost(p.substring(0, i), Integer.parseInt(p.substring(i + 1)));
    }
}
