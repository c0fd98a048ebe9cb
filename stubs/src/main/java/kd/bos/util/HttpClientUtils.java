// Stand-in for the host platform's HTTP client helper: real HTTP calls with the JDK client.
package kd.bos.util;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class HttpClientUtils {
    private HttpClientUtils() {
    }

    /** POSTs the JSON text (UTF-8) and returns the reply body; a failed connection or a status >= 300 throws KDException. */
    public static String postjson(String url, Map<String, String> header, String json) {
        return postjson(url, header, json, 5000, 30000);
    }

    /** As postjson(url, header, json), with the connect and read timeouts in milliseconds. */
    public static String postjson(String url, Map<String, String> header, String json, int connectTimeout, int readTimeout) {
        HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofMillis(Math.max(connectTimeout, 1))).build();
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofMillis(Math.max(readTimeout, 1)))
                .header("Content-Type", "application/json;charset=UTF-8")
                .POST(HttpRequest.BodyPublishers.ofString(json == null ? "" : json, StandardCharsets.UTF_8));
        if (header != null) {
            header.forEach(b::setHeader);
        }
        try {
            HttpResponse<String> resp = client.send(b.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            if (resp.statusCode() >= 300) {
                throw new KDException(new ErrorCode("http." + resp.statusCode(), "HTTP " + resp.statusCode() + " from " + url + ": " + resp.body()));
            }
            return resp.body();
        } catch (IOException e) {
            throw new KDException(e, new ErrorCode("http.io", "POST " + url + " failed: " + e));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new KDException(e, new ErrorCode("http.io", "POST " + url + " interrupted"));
        }
    }
}
