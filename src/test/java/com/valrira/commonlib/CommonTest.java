/*
 * Tests the common networking and device helpers against a local pay server that setUp starts and
 * tearDown stops around every test. setUp also points ApiUrls at that server. Async results are
 * awaited with Await, which keeps advancing the main looper so replies posted there get delivered.
 */
package com.valrira.commonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.valrira.Await;
import com.valrira.commonlib.http.HttpCallback;
import com.valrira.commonlib.http.HttpClient;
import com.valrira.commonlib.net.api.ApiUrls;
import com.valrira.commonlib.util.DeviceUtils;
import com.valrira.distribute.log.LogSender;
import com.valrira.stub.PayServer;
import com.valrira.wappay.log.PayLogger;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    private PayServer server;

    @Before
    public void setUp() throws Exception {
        server = PayServer.start(0);
        // ApiUrls.server is static, so it is set again for each test's new server.
        ApiUrls.server = server.url();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void postDataHandsTheAnswerOrTheErrorToTheMainThread() throws Exception {
        List<String> got = new ArrayList<>();
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onResponse(String response) {
                got.add(response);
            }

            @Override
            public void onError(String errorMessage) {
                got.add("error");
            }
        };
        String order = "{\"orderId\":\"O1\",\"price\":100,\"payType\":\"1\"}";
        // The blocking form returns the reply body directly on the calling thread.
        assertEquals("{\"code\":0,\"result\":[{\"payType\":\"1\",\"payCode\":\"PC1-O1\"}]}",
                HttpClient.getInstance().postData(ApiUrls.initUrl(), order));
        // The callback form delivers later; the wait pumps the main looper until the reply
        // arrives.
        HttpClient.getInstance().postData(ApiUrls.initUrl(), order, callback);
        Await.until(() -> got.size() == 1);
        assertTrue(got.get(0).contains("PC1-O1"));
        // With the server stopped, the next request fails and must reach onError, recorded as
        // "error".
        server.stop();
        HttpClient.getInstance().postData(ApiUrls.initUrl(), order, callback);
        Await.until(() -> got.size() == 2);
        assertEquals("error", got.get(1));
        // without a dbgs file the loggers stay silent
        PayLogger.error("silent");
        assertTrue(ShadowLog.getLogsForTag("thirdPay").isEmpty());
    }

    @Test
    public void postMapSendsAnEncodedGzippedQueryAndDecodesTheAnswer() {
        HashMap<String, String> map = new HashMap<>();
        map.put("level", "3");
        map.put("tag", "t");
        // The space and ampersand check form encoding: the server must see "a+b%26c".
        map.put("msg", "a b&c");
        assertEquals("{\"code\":0,\"message\":\"ok\"}", HttpClient.getInstance().postMap(ApiUrls.logUrl(), map));
        assertTrue(server.received("/distribute/log").get(0).contains("msg=a+b%26c"));
        map.remove("msg");
        // Without a msg parameter the server answers with code 1.
        assertTrue(HttpClient.getInstance().postMap(ApiUrls.logUrl(), map).contains("\"code\":1"));
    }

    @Test
    public void downloadFileFetchesThreeTimesAtMostWhileTheMd5Differs() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system choose a free port, which is read back into url.
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/f", exchange -> {
            hits.incrementAndGet();
            // The declared length 3 matches the body written next.
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write("abc".getBytes());
            exchange.close();
        });
        files.start();
        try {
            String url = "http://127.0.0.1:" + files.getAddress().getPort() + "/f";
            File dest = File.createTempFile("download", ".bin");
            HttpClient.downloadFile(url, "900150983CD24FB0D6963F7D28E17F72", dest);
            assertEquals("abc", new String(Files.readAllBytes(dest.toPath())));
            // The digest matches the body, so a single fetch is enough.
            assertEquals(1, hits.get());
            assertThrows(RuntimeException.class, () -> HttpClient.downloadFile(url, "0", dest));
            // A digest of "0" never matches, so downloadFile fetches three more times (1 to 4
            // hits) and then throws.
            assertEquals(4, hits.get());
        } finally {
            files.stop(0);
        }
    }

    @Test
    public void logSenderRetriesARefusedLogUntilItsFailuresPassThree() throws Exception {
        LogSender sender = new LogSender();
        sender.send(3, "tag", "message", "http://localhost/page", 1);
        Await.until(() -> server.received("/distribute/log").size() == 1);
        // A log the server accepts is sent exactly once.
        assertTrue(server.received("/distribute/log").get(0).contains("msg=message"));

        sender.send(3, "tag", "", "http://localhost/page", 1);
        // An empty msg is refused; the count going from 1 to 5 means four attempts for that log.
        Await.until(() -> server.received("/distribute/log").size() == 5);
        // The pause gives any extra retry time to arrive; the count must still be 5.
        Thread.sleep(300);
        assertEquals(5, server.received("/distribute/log").size());
    }

    @Test
    public void operatorTypeComesFromTheImsiPrefix() {
        assertEquals("1", DeviceUtils.getOperatorType("460021234567890"));
        assertEquals("2", DeviceUtils.getOperatorType("460061234567890"));
        assertEquals("3", DeviceUtils.getOperatorType("460111234567890"));
        assertEquals("N/A", DeviceUtils.getOperatorType("310261234567890"));
        // An empty IMSI is shorter than the five-character prefix and gives "N/A".
        assertEquals("N/A", DeviceUtils.getOperatorType(""));
    }
}
