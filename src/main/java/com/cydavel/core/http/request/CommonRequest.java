package com.cydavel.core.http.request;

import java.io.File;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Builds the app's requests. The token, when not empty, goes in the header "token".
 */
public class CommonRequest {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * POST with a form body (empty when params is null).
     */
    public static Request creatPostRequest(String url, RequestParams params, String token) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
                form.add(entry.getKey(), entry.getValue());
            }
        }
        return builder(url, token).post(form.build()).build();
    }

    /**
     * POST with a JSON body.
     */
    public static Request creatPostRequest(String url, String body, String token) {
        return builder(url, token).post(RequestBody.create(JSON, body == null ? "" : body)).build();
    }

    /**
     * Multipart POST: each map is one file, its "fileName" the part name and "filePath" the local
     * file; params become text parts.
     */
    public static Request creatPostImageRequest(String url, List<Map<String, String>> files, RequestParams params, String token) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
                body.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        int parts = params == null ? 0 : params.urlParams.size();
        if (files != null) {
            for (Map<String, String> item : files) {
                String path = item.get("filePath");
                String name = item.get("fileName");
                if (path == null || name == null) {
                    continue;
                }
                File file = new File(path);
                String type = URLConnection.guessContentTypeFromName(file.getName());
                MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
                body.addFormDataPart(name, file.getName(), RequestBody.create(mediaType, file));
                parts++;
            }
        }
        if (parts == 0) {
            // a multipart body needs at least one part
            return creatPostRequest(url, (RequestParams) null, token);
        }
        return builder(url, token).post(body.build()).build();
    }

    /**
     * POST of an already-built JSON body, with the upload's token.
     */
    public static Request creatPostImageRequest(String url, String body, String token) {
        return creatPostRequest(url, body, token);
    }

    /**
     * GET; params are URL-encoded into the query.
     */
    public static Request createGetRequest(String url, RequestParams params, String token) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new IllegalArgumentException("bad url: " + url);
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder(urlBuilder.build().toString(), token).get().build();
    }

    private static Request.Builder builder(String url, String token) {
        Request.Builder builder = new Request.Builder().url(url);
        if (token != null && !token.isEmpty()) {
            builder.addHeader("token", token);
        }
        return builder;
    }
}
