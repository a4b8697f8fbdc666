package http.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.cache.disk2.CacheKeyBuilder;
import app.cache.disk2.CacheManager;
import cn.mivovia.elephantclip.http.BaseHttpResponseBean;
import cn.mivovia.elephantclip.ui.suggest.http.SubmitSuggestHttpEvent;

/** HttpClient against a loopback server that records what it receives. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private HttpServer server;
    private final BlockingQueue<String[]> received = new LinkedBlockingQueue<>();
    private final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
    private String answer = "";

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.add(new String[]{exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestHeaders().getFirst("Content-Type"), body});
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private HttpCallback<Object> recorder() {
        return new HttpCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                answers.add(o);
            }

            @Override
            public void onFailed(int code, String message) {
                answers.add("failed " + code);
            }
        };
    }

    @Test
    public void requestParamGettersReachTheSentRequest() throws Exception {
        SubmitSuggestHttpEvent event = new SubmitSuggestHttpEvent() {
            @Override
            public String getBaseUrl() {
                return base();
            }
        };
        event.setContent("the brush is too small");
        answer = "{\"code\":\"1\"}";
        HttpClient.getInstance().request(event, recorder());

        String[] request = received.poll(10, TimeUnit.SECONDS);
        assertEquals("POST", request[0]);
        assertEquals("/rmmark-api/api/feedback", request[1]);
        assertTrue(request[2], request[2].startsWith("application/json"));
        assertEquals("{\"desc\":\"the brush is too small\"}", request[3]);
        assertEquals("{\"code\":\"1\"}", answers.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void encryptedCacheAnswersWhenTheServerIsGone() throws Exception {
        SubmitSuggestHttpEvent event = new SubmitSuggestHttpEvent() {
            @Override
            public String getBaseUrl() {
                return base();
            }
        };
        event.setContent("cache me");
        event.setUseCache(true);
        event.setNeedEncryptCache(true);
        event.setRespCls(BaseHttpResponseBean.class);
        answer = "{\"code\":\"1\",\"msg\":\"fresh\"}";
        HttpClient.getInstance().request(event, recorder());
        BaseHttpResponseBean first = (BaseHttpResponseBean) answers.poll(10, TimeUnit.SECONDS);
        assertEquals("fresh", first.getMsg());

        File cache = CacheManager.INSTANCE.mStore.getFile(CacheKeyBuilder.instance.toCacheKey(event));
        long end = System.currentTimeMillis() + 10000;
        while (!(cache.exists() && cache.length() > 0) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        String stored = new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8);
        assertFalse("the cache is kept encrypted", stored.contains("fresh"));

        server.stop(0);
        HttpClient.getInstance().request(event, recorder());
        BaseHttpResponseBean cached = (BaseHttpResponseBean) answers.poll(10, TimeUnit.SECONDS);
        assertEquals("fresh", cached.getMsg());
        assertEquals("1", cached.getCode());
    }
}
