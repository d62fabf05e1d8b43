/*
 * Sends GET and POST requests with Apache HttpClient and returns the response body as a UTF-8
 * string; it also writes JSON into servlet responses. All requests share one RequestConfig and
 * pass through execute. execute opens a new client for each call and closes it together with the
 * response. The status code is not checked, so an error page comes back like any other body.
 */
package com.base.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * HTTP 请求工具：请求失败时返回 null，不抛异常
 */
public class HttpUtils {

    /**
     * Allows 5 s to connect and 30 s of socket inactivity. The socket timeout limits gaps between
     * reads, not the whole transfer.
     */
    private static final RequestConfig CONFIG = RequestConfig.custom()
            .setConnectTimeout(5000).setSocketTimeout(30000).build();

    public static String get(String url) {
        return execute(new HttpGet(url));
    }

    /**
     * 以 JSON 提交
     */
    public static String post(String url, String json) {
        HttpPost post = new HttpPost(url);
        // A null json makes StringEntity throw IllegalArgumentException before execute runs. That
        // exception is outside the catch and reaches the caller.
        post.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
        return execute(post);
    }

    /**
     * 以表单提交
     */
    public static String post(String url, Map<String, String> params) {
        HttpPost post = new HttpPost(url);
        List<NameValuePair> pairs = new ArrayList<>();
        // Parameters are sent in the map's iteration order and encoded as UTF-8 form fields.
        params.forEach((k, v) -> pairs.add(new BasicNameValuePair(k, v)));
        post.setEntity(new UrlEncodedFormEntity(pairs, StandardCharsets.UTF_8));
        return execute(post);
    }

    private static String execute(HttpRequestBase request) {
        request.setConfig(CONFIG);
        // A fresh client per request means no connection reuse between calls. Both the client and
        // the response close when the try block ends.
        try (CloseableHttpClient client = HttpClients.createDefault();
             CloseableHttpResponse response = client.execute(request)) {
            // A response without an entity, such as a 204, makes EntityUtils.toString throw, and
            // the catch turns that into null.
            return EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any exception, timeouts and unknown hosts included, is printed with the URI and
            // mapped to null.
            System.out.println("请求失败 " + request.getURI() + " : " + e.getMessage());
            return null;
        }
    }

    /**
     * 以 JSON 输出到响应，字符串原样输出，其他对象转成 JSON
     */
    public static void responseOutWithJson(HttpServletResponse response, Object object) {
        // A String is taken to be JSON already and written unchanged. Anything else goes through
        // the shared compact Gson, so Dates become milliseconds.
        String json = object instanceof String ? (String) object : GsonHelper.getInstance().toJson(object);
        // Encoding and content type are set before getWriter is first called, because the writer's
        // charset is fixed once the writer is obtained.
        response.setCharacterEncoding("UTF-8");
        response.setContentType("application/json; charset=utf-8");
        try {
            response.getWriter().write(json);
            response.getWriter().flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
