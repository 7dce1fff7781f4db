/*
 * Single shared HTTP helper built on HttpURLConnection with a cached thread pool and a main-thread
 * Handler. postMap form-encodes a map, encrypts it through ApiUrls, sends it gzip-compressed and
 * decrypts the reply, all on the calling thread. postData sends a raw UTF-8 JSON body unencrypted,
 * either blocking and returning the body or on the executor with the outcome posted to the main
 * thread. downloadFile fetches a whole file into memory, writes it and checks its MD5, downloading
 * again up to two more times.
 */
package com.valrira.commonlib.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valrira.commonlib.net.api.ApiUrls;
import com.valrira.commonlib.util.Logger;
import com.valrira.commonlib.util.Md5;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class HttpClient {

    /**
     * Callbacks are posted here, so onResponse and onError always run on the main thread.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());

    private final static HttpClient instance = new HttpClient();

    public ExecutorService executor;

    private HttpClient() {
        // Threads are created on demand and idle ones reused, so concurrent postData calls are not
        // queued behind each other.
        executor = Executors.newCachedThreadPool();
    }

    public static HttpClient getInstance() {
        return instance;
    }

    /**
     * Runs on the calling thread and returns "" on any failure; errors only reach the log because
     * request passes no callback to notifyError.
     */
    public final String postMap(String url, HashMap<String, String> dataMap) {
        return request(url, buildQuery(dataMap), "POST");
    }

    /**
     * Blocks the calling thread and returns the trimmed body, or "" on a non-200 code or
     * exception.
     */
    public final String postData(String url, String data) {
        return requestWithCallback(url, data, "POST", null);
    }

    public final void postData(final String url, final String data, final HttpCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                requestWithCallback(url, data, "POST", callback);
            }
        });
    }

    /**
     * Skips entries whose key or value is empty and URL-encodes only the value; {"q":"a b","x":""}
     * gives "q=a+b". Pair order follows HashMap iteration, and an exception mid-loop returns the
     * pairs built so far.
     */
    private static String buildQuery(HashMap<String, String> dataMap) {
        StringBuffer stringBuffer = new StringBuffer();
        if (dataMap != null && !dataMap.isEmpty()) {
            try {
                boolean first = true;
                Set<String> keySet = dataMap.keySet();
                for (String key : keySet) {
                    if (!TextUtils.isEmpty(key)) {
                        String value = dataMap.get(key);
                        if (!TextUtils.isEmpty(value)) {
                            // The first flag puts "&" only between pairs actually appended, so
                            // skipped entries leave no stray separators.
                            if (!first) {
                                stringBuffer.append("&");
                            }
                            value = URLEncoder.encode(value, "UTF-8");
                            stringBuffer.append(key).append("=").append(value);
                            first = false;
                        }
                    }
                }//for
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return stringBuffer.toString().trim();
    }

    /**
     * Synchronized on the singleton, so encrypted requests run one at a time across all threads.
     */
    private synchronized String request(String url, String data, String type) {
        Logger.debug("url = " + url + "\tdata = " + data);
        String result = "";
        try {
            // If encryption throws, the plain data is sent unchanged.
            data = ApiUrls.encrypt(data);
        } catch (Exception e) {
            Logger.logException(e);
        }
        StringBuffer stringBuffer = new StringBuffer();
        HttpURLConnection httpURLConnection = null;
        BufferedWriter bufferedWriter = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            if ("GET".equals(type)) {
                if (data != null && !"".equals(data)) {
                    url += "?" + data;
                }
            }
            URL realURL = new URL(url);
            httpURLConnection = (HttpURLConnection) realURL.openConnection();
            httpURLConnection.setRequestMethod(type);
            httpURLConnection.setConnectTimeout(6000);
            httpURLConnection.setReadTimeout(30000);
            httpURLConnection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            httpURLConnection.setRequestProperty("Accept", "*/*");
            // Declares a gzip request body and accepts a gzip reply; the writing step below must
            // match this header.
            if ("POST".equals(type)) {
                httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
                httpURLConnection.setRequestProperty("Content-Encoding", "gzip");

                httpURLConnection.setDoOutput(true);
            }
            httpURLConnection.setDoInput(true);
            httpURLConnection.connect();
            if ("POST".equals(type)) {
                if (data != null && !"".equals(data)) {
                    GZIPOutputStream gzipOutputStream = new GZIPOutputStream(httpURLConnection.getOutputStream());
                    bufferedWriter = new BufferedWriter(new OutputStreamWriter(gzipOutputStream));
                    bufferedWriter.write(data);
                    bufferedWriter.flush();
                    // Closing here makes the gzip stream write its trailer before the response is
                    // requested; the later close in finally does nothing on an already closed
                    // writer.
                    bufferedWriter.close();
                }
            }
            String line = null;
            int responseCode = httpURLConnection.getResponseCode();
            Logger.debug("responseCode = " + responseCode + "\turl = " + url);
            // Only a 200 response is read; any other code leaves result as "".
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String contentEncoding = httpURLConnection.getContentEncoding();
                if (contentEncoding != null && contentEncoding.contains("gzip")) {
                    inputStreamReader = new InputStreamReader(new GZIPInputStream(httpURLConnection.getInputStream()));
                } else {
                    inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");
                }
                bufferedReader = new BufferedReader(inputStreamReader);
                while ((line = bufferedReader.readLine()) != null) {
                    // Lines are rejoined with the platform separator and then trimmed, so the body
                    // passed to decrypt has no trailing newline.
                    stringBuffer.append(line).append(System.getProperty("line.separator"));
                }
                String body = stringBuffer.toString().trim();
                if (TextUtils.isEmpty(body)) {
                    Logger.info("there is nothing in response body");
                } else {
                    try {
                        result = ApiUrls.decrypt(body);
                        Logger.debug(result);
                    } catch (Exception e1) {
                        // A body that fails to decrypt yields "" rather than the raw text.
                        result = "";
                        notifyError(null, e1.toString());
                        Logger.error("decrypt data error: " + e1);
                    }
                }
            } else {
                notifyError(null, "responseCode = " + responseCode + "\nresponseMessage = " + httpURLConnection.getResponseMessage());
            }
        } catch (Throwable e) {
            Logger.logException(e);
            notifyError(null, e.toString());
        } finally {
            try {
                if (bufferedWriter != null) {
                    bufferedWriter.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            } catch (Exception e) {
                notifyError(null, url + "\n" + e.toString());
                Logger.logException(url, e);
            }
        }
        return result;
    }

    /**
     * Unlike request, sends no encryption or gzip and labels the body as JSON. The callback may be
     * null, as in the blocking postData, and the body is both posted to the callback and returned.
     */
    private String requestWithCallback(String url, String data, String type, final HttpCallback callback) {
        String result = "";
        Logger.debug("url = " + url + "\tdata = " + data);
        HttpURLConnection httpURLConnection = null;
        StringBuffer stringBuffer = new StringBuffer();
        BufferedWriter bufferedWriter = null;
        OutputStreamWriter outputStreamWriter = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            if ("GET".equals(type)) {
                if (data != null && !"".equals(data)) {
                    url += "?" + data;
                }
            }
            URL realURL = new URL(url);
            httpURLConnection = (HttpURLConnection) realURL.openConnection();
            httpURLConnection.setRequestMethod(type);
            httpURLConnection.setConnectTimeout(6000);
            httpURLConnection.setReadTimeout(30000);
            httpURLConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            httpURLConnection.setRequestProperty("Accept", "*/*");
            if ("POST".equals(type)) {
                httpURLConnection.setDoOutput(true);
            }
            httpURLConnection.setDoInput(true);
            httpURLConnection.connect();
            if ("POST".equals(type)) {
                if (data != null && !"".equals(data)) {
                    outputStreamWriter = new OutputStreamWriter(httpURLConnection.getOutputStream(), "UTF-8");
                    bufferedWriter = new BufferedWriter(outputStreamWriter);
                    bufferedWriter.write(data);
                    bufferedWriter.flush();
                }
            }
            String line = null;
            final int responseCode = httpURLConnection.getResponseCode();
            Logger.debug("responseCode = " + responseCode + "\turl = " + url);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");
                bufferedReader = new BufferedReader(inputStreamReader);
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuffer.append(line).append(System.getProperty("line.separator"));
                }
                // The body is already buffered, so the connection is released before the callback
                // is scheduled.
                httpURLConnection.disconnect();
                final String responseBody = stringBuffer.toString().trim();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResponse(responseBody);
                        }
                    }
                });
                result = responseBody;
            } else {
                // Thrown so that non-200 codes take the same catch path as I/O failures: one
                // onError post and a "" result.
                throw new RuntimeException("responseCode = " + responseCode);
            }
        } catch (Throwable e) {
            Logger.logException(url, e);
            notifyError(callback, e.toString());
        } finally {
            try {
                if (bufferedWriter != null) {
                    bufferedWriter.close();
                }
                if (outputStreamWriter != null) {
                    outputStreamWriter.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }//end finally
        Logger.debug("response: " + result);
        return result;
    }

    /**
     * Does nothing when callback is null, which is every call made from request.
     */
    private void notifyError(final HttpCallback callback, final String errorMessage) {
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(errorMessage);
                }
            });
        }
    }

    /**
     * Reset at the start of each downloadFile call.
     */
    private static int retryCount = 0;

    // md5 不一致时最多重新下载两次
    public static void downloadFile(String downloadUrl, String md5, File destFile) throws IOException {
        retryCount = 0;
        boolean md5Matched;
        while (true) {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(downloadUrl).openConnection();
            urlConnection.setConnectTimeout(5000);
            InputStream is = urlConnection.getInputStream();
            byte[] buffer = readAll(is);
            FileOutputStream fos = new FileOutputStream(destFile);
            fos.write(buffer);
            fos.close();
            if (is != null) {
                is.close();
            }
            urlConnection.disconnect();
            String newMd5 = Md5.ofFile(destFile);
            // Case-insensitive, so an expected hash in upper-case hex still matches the computed
            // one.
            md5Matched = newMd5.equalsIgnoreCase(md5);
            if (md5Matched || retryCount >= 2) {
                break;
            }
            retryCount++;
            Logger.info("文件" + destFile.getName() + "md5不同，开始重试,重试次数：" + retryCount);
        }
        if (!md5Matched) {
            throw new RuntimeException("文件" + destFile.getName() + "md5不正确：" + downloadUrl);
        } else {
            Logger.info("下载成功：" + downloadUrl);
        }
    }

    /**
     * Reads 1024 bytes at a time until read returns -1 and returns everything collected.
     */
    private static byte[] readAll(InputStream is) throws IOException {
        byte[] buffer = new byte[1024];
        int len = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while ((len = is.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        bos.close();
        return bos.toByteArray();
    }

}
