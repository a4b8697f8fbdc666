/*
 * Sends an HttpEvent as an OkHttp request and reports the result through an HttpCallback. The
 * event's public String getters marked @RequestParam are read by reflection, and each value is
 * sorted into headers, query string, form body or raw JSON body. The URL and Request are then
 * built and enqueued on one static client with a disk cache. On success the callback gets a parsed
 * object or the raw body, and cached events are also written to disk. On a transport failure a
 * cached event is read back from disk; otherwise onFailed gets code 0, and a bad status or
 * processing error gets code 1.
 */
package http.request;

import com.alipay.sdk.app.PayResultActivity;
import com.calnolor.wheat.ability.component.http.ParamPlace;

import app.task.ThreadPoolUtil;
import app.util.CommonUtil;
import app.util.ContextHolder;
import app.util.TimestampUtil;

import wheat.lang.text.util.FormatLog;

import app.cache.disk2.CacheKeyBuilder;
import app.cache.disk2.CacheManager;
import app.cache.disk2.CacheReadTask;
import app.cache.disk2.CacheWriteTask;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpClient {

    public static final String TAG = "HttpRequest";
    /**
     * Built once in the static block and shared by every HttpClient instance, so its disk cache of
     * 1024*1024*10 = 10,485,760 bytes and its connection pool serve all requests.
     */
    public static OkHttpClient mClient;

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and class
     * initialisation runs only once per class loader.
     */
    public static class SingletonHolder {
        public static  HttpClient INSTANCE = new HttpClient();
    }

    static {
        // Runs when HttpClient is first loaded and reads the cache directory from
        // ContextHolder.appContext, so that context must be set before the first request.
        mClient = new  OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .cache(new Cache(new File(ContextHolder.appContext.getCacheDir().toString()), 1024 * 1024 * 10))
                .build();
    }

    public static HttpClient getInstance(){
        return SingletonHolder.INSTANCE;
    }

    /**
     * Only values pass through here; keys are appended raw. URLEncoder turns a literal + into %2B
     * first, so the replace only touches spaces: "a b+c" becomes "a+b%2Bc", then "a%20b%2Bc".
     */
    private static String encodeQueryValue(String value) {
        try {
            // Spaces go as %20, which every query decoder reads as a space, not as +.
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns as soon as the call is enqueued, and the callback runs later on an OkHttp background
     * thread, not the caller's. A malformed URL, or a body together with GET or HEAD, makes
     * OkHttp's builder throw here synchronously.
     */
    public RequestHandle request(final HttpEvent event, final HttpCallback callback){
        String host = event.getBaseUrl();
        String serviceUrl = event.getServiceUrl();

        Map<String, String> queryParams = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        Map<String, String> bodyParams = new HashMap<>();
        String postJson = null;

        try {
            // getMethods includes inherited public methods, so the common header getters in
            // HttpEvent are collected along with a subclass's own. An override that lacks its own
            // @RequestParam is not picked up.
            Method[] methods = event.getClass().getMethods();
            for (Method method : methods) {
                //判断此目标方法上有没有RequestParam注解
                if(method.isAnnotationPresent(RequestParam.class) && method.getName().startsWith("get")
                        && method.getParameterTypes().length == 0 && method.getReturnType() == String.class){
                    //注解入参
                    RequestParam requestParam = method.getAnnotation(RequestParam.class);
                    String paramName = requestParam.paramName();
                    ParamPlace paramPlace = requestParam.paramPlace();

                    //放置
                    String paramValue = (String) method.invoke(event);
                    // The switch goes by the enum's declaration position, not its name, so
                    // reordering ParamPlace constants changes where values land. Duplicate names
                    // overwrite each other, and position 3 keeps only the last JSON value reached.
                    switch (paramPlace.ordinal()){
                        case 0:
                            headers.put(paramName, paramValue);
                            break;
                        case 2:
                            bodyParams.put(paramName, paramValue);
                            break;
                        case 3:
                            postJson = paramValue;
                            break;
                        default:
                            queryParams.put(paramName,paramValue);
                            break;
                    }
                }
            }
        } catch (InvocationTargetException | IllegalAccessException e) {
            // A getter that throws ends the scan, but the request still goes out with the
            // parameters gathered before it.
            e.printStackTrace();
        }

        String path = FormatLog.concat(host, serviceUrl);
        if(!queryParams.isEmpty()){
            // Example: {q="a b"} gives base+service+"?q=a%20b". If every query value is null, the
            // URL ends in a bare "?".
            StringBuilder sb = new StringBuilder(FormatLog.concat(path, "?"));
            boolean isFirst = true;
            // Entries come in HashMap order, so parameter order varies. Values are URL-encoded,
            // and a null value is left out.
            for (Map.Entry<String, String> param : queryParams.entrySet()) {
                if (param.getValue() == null) {
                    continue;
                }
                if (isFirst) {
                    sb.append(param.getKey());
                    sb.append("=");
                    sb.append(encodeQueryValue(param.getValue()));
                    isFirst = false;
                } else {
                    sb.append("&");
                    sb.append(param.getKey());
                    sb.append("=");
                    sb.append(encodeQueryValue(param.getValue()));
                }
            }
            path = sb.toString();
        }

        Request.Builder requestBuilder = new okhttp3.Request.Builder().url(path);

        if(!headers.isEmpty()){
            for (Map.Entry<String, String> param : headers.entrySet()) {
                // Skipping nulls is how getters that return null, such as an unset user id or
                // Connection when not closing, leave their header out.
                if(param.getKey() != null && param.getValue() != null){
                    requestBuilder.addHeader(param.getKey(), param.getValue());
                }
            }
        }

        // The max-age directive lets OkHttp answer from its disk cache while the stored response
        // is younger than the limit. A value of 0, the field's default, becomes 60*60*24 = 86400
        // s.
        if(event.isUseCache()){
            int cacheMaxAgeSeconds = event.getCacheMaxAgeSeconds();
            if(cacheMaxAgeSeconds == 0){
                cacheMaxAgeSeconds = 60*60*24;
            }
            okhttp3.CacheControl.Builder cacheControlBuilder = new okhttp3.CacheControl.Builder();
            cacheControlBuilder.maxAge(cacheMaxAgeSeconds, TimeUnit.SECONDS);
            requestBuilder.cacheControl(cacheControlBuilder.build());
        }else{
            //不使用缓存
            requestBuilder.cacheControl(okhttp3.CacheControl.FORCE_NETWORK);
        }

        String requestType = event.getMethod();
        Request request = null;
        // Body choice order: a non-empty JSON string wins, then form fields, then a bare method.
        // With no body and no method, OkHttp's builder defaults to GET.
        if (CommonUtil.isNotEmpty(postJson)) {
            // No charset is given here, so OkHttp's create(MediaType, String) encodes the body as
            // UTF-8 and adds charset=utf-8 to the type.
            MediaType JSON = MediaType.parse("application/json");
            RequestBody requestBody = RequestBody.create(JSON, postJson);
            //判断请求类型
            if(!CommonUtil.isNotEmpty(requestType)){
                // A body with no method set is sent as POST.
                requestType = "POST";
            }
            request = requestBuilder.method(requestType,requestBody).build();
        }else if(!bodyParams.isEmpty()){
            FormBody.Builder formBuilder = new FormBody.Builder();
            for (Map.Entry<String, String> param : bodyParams.entrySet()) {
                if(param.getKey() != null && param.getValue() != null){
                    formBuilder.add(param.getKey(), param.getValue());
                }
            }
            RequestBody requestBody = formBuilder.build();
            //判断请求类型
            if(!CommonUtil.isNotEmpty(requestType)){
                requestType = "POST";
            }
            request = requestBuilder.method(requestType,requestBody).build();
        } else if (CommonUtil.isNotEmpty(requestType)) {
            // OkHttp rejects a null body for methods that require one, such as POST, so those get
            // an empty body.
            RequestBody emptyBody = okhttp3.internal.http.HttpMethod.requiresRequestBody(requestType)
                    ? RequestBody.create(null, new byte[0]) : null;
            // Methods that neither need nor forbid a body, such as DELETE, get a null body here.
            request = requestBuilder.method(requestType, emptyBody).build();
        } else {
            request = requestBuilder.build();
        }

        // newCall does no I/O; the request only starts when it is enqueued below.
        Call call = mClient.newCall(request);

        // The send, response and failure marks share one key, TAG plus the event's canonical class
        // name, so they can be matched per event type.
        TimestampUtil.markSend(FormatLog.newBuilder(TAG).append(event.getClass().getCanonicalName()).toString());


        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String cacheKey = CacheKeyBuilder.instance.toCacheKey(event);
                File cacheDir = CacheManager.INSTANCE.mStore.getFile(cacheKey);
                //使用缓存时请求失败后读取缓存
                if(event.isUseCache()){
                    // A cached event falls back to the stored body on the thread pool, and the
                    // task is given the callback and event. No onFailed or markFailure happens on
                    // this path.
                    CacheReadTask cacheReadTask = new CacheReadTask(cacheDir, callback, event);
                    ThreadPoolUtil.submitNormal(cacheReadTask);
                }else{
                    // Code 0 marks a transport failure; the message is always empty.
                    callback.onFailed(0, "");
                    TimestampUtil.markFailure(FormatLog.newBuilder(TAG).append(event.getClass().getCanonicalName()).toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // This is set just before onSuccess, so an exception thrown inside the caller's
                // onSuccess is not also reported as a failure. A parse error leaves it false and
                // leads to onFailed(1).
                boolean delivered = false;
                // try-with-resources closes the body on every path, and body.string() reads the
                // whole body first.
                try (ResponseBody body = response.body()) {
                    // Any non-2xx status or missing body takes the IOException branch and is
                    // reported as code 1.
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("Unexpected code " + response);
                    }
                    String bodyResponse = body.string();

                    TimestampUtil.markResponse(FormatLog.newBuilder(TAG).append(event.getClass().getCanonicalName()).toString());

                    if(event.getRespCls() != null){
                        // The callback is raw-typed and receives whatever fromJson returns for
                        // respCls. The caller's T must match that class, or String when respCls is
                        // null.
                        Object t = PayResultActivity.Utils.fromJson(bodyResponse, event.getRespCls());
                        delivered = true;
                        callback.onSuccess(t);
                    }else{
                        delivered = true;
                        callback.onSuccess(bodyResponse);
                    }

                    //写入缓存
                    if (event.isUseCache()) {
                        // The cache is written only after onSuccess, and it stores the raw body
                        // string rather than the converted object. Encryption follows the event's
                        // flag.
                        String cacheKey = CacheKeyBuilder.instance.toCacheKey(event);
                        File cacheDir = CacheManager.INSTANCE.mStore.getFile(cacheKey);
                        CacheWriteTask cacheTask = new CacheWriteTask(bodyResponse, cacheDir, event.isNeedEncryptCache());
                        ThreadPoolUtil.submitNormal(cacheTask);
                    }
                }catch (IOException e){
                    // Covers a bad status, a missing body and read errors, all of which happen
                    // before delivery.
                    callback.onFailed(1, "");
                }catch (Exception e){
                    e.printStackTrace();
                    // An error after delivery, from the callback or the cache write setup, is only
                    // logged. This way a callback does not get onFailed after onSuccess for the
                    // same response.
                    if (!delivered) {
                        callback.onFailed(1, "");
                    }
                }
            }
        });
        return new RequestHandle(call);
    }
}
