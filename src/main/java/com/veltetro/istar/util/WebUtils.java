/*
 * Performs blocking HTTP GET and form POST calls and returns the response body as UTF-8 text.
 * postForm encodes the parameters into a form body and hands it to request, while get passes no
 * body. request picks the method from whether a body is present. Every failure leaves as an
 * ErrorCodeException, and the connection is disconnected on every path.
 */
package com.veltetro.istar.util;

import com.veltetro.istar.exception.ErrorCodeException;
import com.veltetro.istar.service.DataManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP请求，失败时抛出带错误码的异常：4006 超时，405 连接失败，其它为HTTP状态码
 */
public class WebUtils {

    /**
     * Milliseconds, used for both connecting and reading.
     */
    private static final int TIMEOUT = 15000;

    public static String postForm(String url, Map<String, String> params) throws ErrorCodeException {
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The separator goes before every pair but the first, so {a=1, b=x y} becomes
                // a=1&b=x+y, in the map's iteration order.
                if (form.length() > 0) {
                    form.append('&');
                }
                // String.valueOf turns a null value into the text "null" rather than failing.
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (IOException e) {
            // Only UnsupportedEncodingException can reach here; it is reported with code 0.
            throw new ErrorCodeException(0, e.getMessage());
        }
        return request(url, form.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static String get(String url) throws ErrorCodeException {
        return request(url, null);
    }

    private static String request(String url, byte[] form) throws ErrorCodeException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Without a body the connection keeps its default method, GET.
            if (form != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The body must be written before getResponseCode, which sends the request and
                // waits for the reply.
                OutputStream out = conn.getOutputStream();
                out.write(form);
                out.close();
            }
            int code = conn.getResponseCode();
            // Any status other than 200, other 2xx codes included, is thrown with that status as
            // the code.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new ErrorCodeException(code, "http " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which stops the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (SocketTimeoutException e) {
            throw new ErrorCodeException(4006, e.getMessage());
        } catch (IOException e) {
            // Also covers a malformed URL, since MalformedURLException is an IOException.
            throw new ErrorCodeException(405, e.getMessage());
        } finally {
            if (conn != null) {
                // Runs after a return and after a throw alike.
                conn.disconnect();
            }
        }
    }

    /**
     * 自有域名的请求头：安装的设备号和版本
     */
    public static Map<String, String> getAuthHeaders() {
        // A new map on each call, so callers may add to it; the device id is read from the
        // DataManager singleton at call time.
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Device-Id", String.valueOf(DataManager.getInstance().deviceId));
        headers.put("X-App-Version", "V1.0.1005");
        return headers;
    }
}
