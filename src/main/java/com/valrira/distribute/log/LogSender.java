/*
 * Sends one log record to the log endpoint on the shared HTTP executor and retries when the server
 * does not answer with code 0. send() only queues the work, so the caller is never blocked and
 * never sees an error. sendWithRetry builds a LogRequest, posts it as form parameters and parses
 * the reply with parseResponse. It retries through recursion with a 100 ms pause, bounded by a
 * failure counter that belongs to the instance.
 */
package com.valrira.distribute.log;

import android.os.SystemClock;

import com.valrira.commonlib.http.HttpClient;
import com.valrira.commonlib.net.api.ApiUrls;
import com.valrira.commonlib.util.Logger;
import com.valrira.distribute.model.LogRequest;

import org.json.JSONException;
import org.json.JSONObject;

public final class LogSender {

    /**
     * Holds the two reply fields that decide success; it is created only by parseResponse.
     */
    private static final class LogResponse {

        private LogResponse() {
        }

        public String message;
        public int code;
    }

    /**
     * Returns null when the body is not valid JSON; a missing "message" becomes "" and a missing
     * "code" becomes 0 through optString/optInt.
     */
    private static LogResponse parseResponse(final String str) {
        LogResponse resp = null;
        try {
            final JSONObject result = new JSONObject(str);
            resp = new LogResponse();
            resp.message = result.optString("message");
            resp.code = result.optInt("code");

        } catch (JSONException e) {
            Logger.error("parseLogResponse" + e);
        }
        return resp;
    }

    /**
     * Only sendWithRetry reads or changes this, and that method is synchronized, so every access
     * happens under the instance lock.
     */
    private int retryCount;

    /**
     * Runs the send on HttpClient's executor; any Throwable is caught and logged there, so a
     * failed send never reaches the caller.
     */
    public final void send(final int level, final String tag, final String msg, final String url,
            final int count) {
        final HttpClient httpClient = HttpClient.getInstance();
        httpClient.executor.execute(new Runnable() {

            @Override
            public final void run() {
                try {
                    sendWithRetry(level, tag, msg, url, count);
                } catch (Throwable throwable) {
                    Logger.logException("send log", throwable);
                }
            }
        });
    }

    /**
     * Synchronized, so one instance sends one record at a time; the recursive call takes the same
     * lock again. Starting from retryCount 0, failures raise it to 1, 2, 3 and each is retried;
     * the fourth failure makes it 4 and stops, which gives four attempts. A later call on the same
     * instance then stops after its first failure.
     */
    private synchronized void sendWithRetry(final int level, final String tag, final String msg, final String url,
            final int count) {
        final LogRequest request = new LogRequest(level, tag, msg, url, count);
        final HttpClient httpClient = HttpClient.getInstance();
        final String response = httpClient.postMap(ApiUrls.logUrl(), request.toParams());
        Logger.debug("sendLog response = " + response);
        final LogResponse resp = parseResponse(response);

        // A null parse result (invalid JSON) is treated as a failure, the same as a nonzero code.
        if (resp != null && resp.code == 0) {
            Logger.debug("log send success");
            return;
        }

        // The failure count is kept across calls; retrying stops once it passes 3
        Logger.debug("log send failed, retry" + (retryCount++));
        if (retryCount > 3) {
            return;
        }

        // Blocks the executor thread, not the caller's thread.
        SystemClock.sleep(100L);
        sendWithRetry(level, tag, msg, url, count);
    }

}
