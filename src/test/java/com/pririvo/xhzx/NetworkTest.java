/*
 * Exercises the app's HTTP layer against a JDK HttpServer on a local port. Each test's calls go
 * out through the app's request helpers or a TokenInterceptor client and reach one handler, which
 * logs a summary line and answers with a fixed JSON record. startServer points the static
 * RetrofitUtils.BASE_URL at that server, and stopLocalServer puts back the value saved in
 * defaultServer, so the static field is reset after every test. The Answers observer records what
 * reaches it and on which thread. The parser test needs no server: it feeds ResponseParser
 * hand-built responses from reply.
 */
package com.pririvo.xhzx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;

import com.pririvo.xhzx.activity.WebActivity;
import com.pririvo.xhzx.bean.BaseResponse;
import com.pririvo.xhzx.bean.DownApk;
import com.pririvo.xhzx.http.HttpRequestUtils;
import com.pririvo.xhzx.http.RetrofitUtils;
import com.pririvo.xhzx.http.TokenInterceptor;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import rxhttp.wrapper.exception.ParseException;

/** The app's server calls, its token interceptor and its reply parser. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest extends AppTest {
    private HttpServer server;
    /**
     * The server's handler threads fill this list and the test thread reads it, hence the
     * synchronized list. Each entry is the method, the URI and whether an Authorization header
     * came, e.g. "GET /api/index/getVersion false".
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * The handler reads this on each exchange, so a test can set it before its request, as the 403
     * test does. It starts at 200 for every new test instance.
     */
    private int status = 200;
    /**
     * Captured at construction, before startServer overwrites the static URL, so stopLocalServer
     * can restore the original.
     */
    private final String defaultServer = RetrofitUtils.BASE_URL;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and the chosen port is read back for the base
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI()
                    + " " + exchange.getRequestHeaders().containsKey("Authorization"));
            // Every path gets this same body, so the versionName checked in the first test is this
            // "2.0".
            byte[] body = "{\"code\":1,\"msg\":\"ok\",\"data\":{\"versionName\":\"2.0\"}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The trailing slash lets relative paths such as "x?a=1" resolve to "/x?a=1".
        RetrofitUtils.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopLocalServer() {
        server.stop(0);
        RetrofitUtils.BASE_URL = defaultServer;
    }

    /**
     * Stores each response only when onNext runs on the main looper, and a marker string
     * otherwise, so a delivery off the main thread makes the cast in the first test fail. Errors
     * are stored too, so an empty list means nothing at all arrived.
     */
    private static class Answers implements Observer<BaseResponse<DownApk>> {
        final List<Object> got = Collections.synchronizedList(new ArrayList<>());

        public void onSubscribe(Disposable d) {
        }

        public void onNext(BaseResponse<DownApk> response) {
            got.add(Looper.myLooper() == Looper.getMainLooper() ? response : "off the main thread");
        }

        public void onError(Throwable e) {
            got.add(e);
        }

        public void onComplete() {
        }
    }

    @Test
    public void versionRecordReachesTheObserverOnTheMainThread() {
        WebActivity activity = ScreensTest.webActivity("http://h/page").get();
        Answers answers = new Answers();
        HttpRequestUtils.getAppCheck(activity, answers);
        waitFor(() -> !answers.got.isEmpty());
        assertEquals("2.0", ((BaseResponse<DownApk>) answers.got.get(0)).data.versionName);
        // The trailing false shows the version call carries no Authorization header.
        assertEquals("GET /api/index/getVersion false", requests.get(0));
    }

    @Test
    public void aDestroyedActivityGetsNothing() throws Exception {
        ActivityController<WebActivity> controller = ScreensTest.webActivity("http://h/page");
        Answers answers = new Answers();
        HttpRequestUtils.getAppCheck(controller.get(), answers);
        controller.pause().stop().destroy();
        // The real-time sleep gives the local server time to answer before the test checks that
        // the destroyed activity's observer got neither a response nor an error.
        Thread.sleep(1000);
        waitFor(() -> true);
        assertTrue(answers.got.isEmpty());
    }

    @Test
    public void stepsArePostedInTheQuery() {
        WebActivity activity = ScreensTest.webActivity("http://h/page").get();
        Answers answers = new Answers();
        HttpRequestUtils.commitStepNum(activity, Collections.singletonMap("num", "8000"), answers);
        waitFor(() -> !answers.got.isEmpty());
        // The map passed to commitStepNum becomes the query string of a POST to the same path as
        // the version call.
        assertEquals("POST /api/index/getVersion?num=8000 false", requests.get(0));
    }

    @Test
    public void interceptorPassesRequestsOnAndReports403() throws Exception {
        status = 403;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The interceptor reports the 403 on standard output, so output is captured here. The
        // finally restores System.out even if the call throws.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        Response response;
        try {
            response = new OkHttpClient.Builder().addInterceptor(new TokenInterceptor()).build()
                    .newCall(new Request.Builder().url(RetrofitUtils.BASE_URL + "x?a=1").build()).execute();
        } finally {
            System.setOut(out);
        }
        assertEquals(403, response.code());
        assertEquals("GET /x?a=1 false", requests.get(0));
        assertTrue(printed.toString("UTF-8").contains("HttpManager服务器拒绝访问403"));
    }

    /**
     * Builds a 200 response around a JSON body without any network; this is the input the parser
     * works on.
     */
    private static Response reply(String json) {
        return new Response.Builder().request(new Request.Builder().url("http://h/").build())
                .protocol(okhttp3.Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.get("application/json"), json)).build();
    }

    @Test
    public void parserGivesTheDataOrTheMessageOrThrows() throws Exception {
        DownApk apk = new ResponseParser<DownApk>(DownApk.class)
                .onParse(reply("{\"code\":1,\"msg\":\"ok\",\"data\":{\"apkUrl\":\"http://h/a.apk\"}}"));
        assertEquals("http://h/a.apk", apk.apkUrl);
        // With String as the target type and no data field, the parser returns msg.
        assertEquals("已提交", new ResponseParser<String>(String.class).onParse(reply("{\"code\":1,\"msg\":\"已提交\"}")));
        for (String failed : new String[]{"{\"code\":0,\"msg\":\"失败\",\"data\":{}}", "{\"code\":1,\"msg\":\"失败\"}"}) {
            try {
                new ResponseParser<DownApk>(DownApk.class).onParse(reply(failed));
                fail();
            } catch (ParseException e) {
                // Character 8 of each JSON string is the code digit, e.g. "{\"code\":0" gives "0",
                // so the error code mirrors the reply's code. The second case shows that code 1
                // without data still fails when DownApk is the target.
                assertEquals(failed.substring(8, 9), e.getErrorCode());
                assertEquals("失败", e.getMessage());
            }
        }
    }
}
