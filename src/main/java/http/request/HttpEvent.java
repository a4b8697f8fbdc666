/*
 * Base class describing one HTTP request for HttpClient.request. Subclasses supply the base and
 * service URLs and add public no-argument String getters marked @RequestParam. HttpClient finds
 * these, and the header getters here, by reflection each time it builds a request. The plain
 * fields steer HttpClient: respCls picks parsed or raw output, useCache and cacheMaxAgeSeconds set
 * caching and the failure fallback, mNeedEncryptCache goes to the cache writer, and method
 * overrides the HTTP verb.
 */
package http.request;

import com.alipay.sdk.app.PayResultActivity;
import com.calnolor.wheat.ability.component.http.ParamPlace;

public abstract class HttpEvent {

    /**
     * When set, the body is converted through PayResultActivity.Utils.fromJson. Otherwise onSuccess gets
     * the raw String.
     */
    public Class respCls;
    /**
     * This also decides the failure path: with caching on, a transport failure reads the disk
     * cache instead of calling onFailed.
     */
    public boolean useCache = false;
    /**
     * True by default, so every request sends "Connection: close" unless this is set to false.
     */
    public boolean isConnectionClose = true;
    /**
     * The default of 0 makes HttpClient use one day, 86400 s.
     */
    public int cacheMaxAgeSeconds;
    /**
     * When null, HttpClient sends POST if there is a body; otherwise OkHttp's default GET is used.
     */
    public String method;
    public boolean mNeedEncryptCache = true;


    /**
     * 1000 * 60 * 30 = 1,800,000 ms, which is 30 minutes.
     */
    public static final long CACHE_INVALID_TIME = 1000 * 60 * 30;

    public abstract String getBaseUrl();
    public abstract String getServiceUrl();

    public long getCacheInValidTime(){
        return CACHE_INVALID_TIME;
    }

    public boolean isUseCache() {
        return useCache;
    }
    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }
    public int getCacheMaxAgeSeconds() {
        return cacheMaxAgeSeconds;
    }
    public void setCacheMaxAgeSeconds(int cacheMaxAgeSeconds) {
        this.cacheMaxAgeSeconds = cacheMaxAgeSeconds;
    }

    public Class getRespCls() {
        return respCls;
    }
    public void setRespCls(Class respCls) {
        this.respCls = respCls;
    }


    public void setConnectionClose(boolean connectionClose) {
        isConnectionClose = connectionClose;
    }

    /**
     * These header getters run again for each request, so a preference change applies to the next
     * call.
     */
    @RequestParam(paramName = "appId", paramPlace = ParamPlace.HEADER)
    public String getAppId(){
        return "YOUR_APP_ID";
    }

    @RequestParam(paramName = "Connection", paramPlace = ParamPlace.HEADER)
    public String getConnection(){
        // Returning null drops the header, since HttpClient skips null values.
        return isConnectionClose ? "close" : null;
    }

    @RequestParam(paramName = "appVersion", paramPlace = ParamPlace.HEADER)
    public String getAppVersion(){
        return "2500080120";
    }

    @RequestParam(paramName = "terminalId", paramPlace = ParamPlace.HEADER)
    public String getTerminalId(){
        return "android";
    }

    @RequestParam(paramName = "SDKCEId", paramPlace = ParamPlace.HEADER)
    public String getSDKCEId(){
        return "YOUR_SDKCE_ID";
    }

    @RequestParam(paramName = "userId", paramPlace = ParamPlace.HEADER)
    public String getUserId(){
        // An empty preference becomes null so that no header is sent; the getters below follow the
        // same pattern.
        String id = PayResultActivity.Utils.getPreference("user_info", "user_id");
        if ("".equals(id))
            return null;
        else
            return id;
    }

    @RequestParam(paramName = "userInfo", paramPlace = ParamPlace.HEADER)
    public String getUserInfo(){
        String userInfo = PayResultActivity.Utils.getPreference("user_info", "user_info");
        if ("".equals(userInfo))
            return null;
        else
            return userInfo;
    }

    @RequestParam(paramName = "areaId", paramPlace = ParamPlace.HEADER)
    public String getAreaId(){
        String areaId = PayResultActivity.Utils.getPreference("user_info", "user_area");
        if ("".equals(areaId))
            return null;
        else
            return areaId;
    }

    @RequestParam(paramName = "cityId", paramPlace = ParamPlace.HEADER)
    public String getCityId(){
        String cityId = PayResultActivity.Utils.getPreference("user_info", "user_city");
        if ("".equals(cityId))
            return null;
        else
            return cityId;
    }

    @RequestParam(paramName = "userToken", paramPlace = ParamPlace.HEADER)
    public String getUserToken(){
        String token = PayResultActivity.Utils.getPreference("user_info", "user_token");
        if ("".equals(token))
            return null;
        else
            return token;
    }

    @RequestParam(paramName = "sign", paramPlace = ParamPlace.HEADER)
    public String getSign(){
        String sign = PayResultActivity.Utils.getPreference("user_info", "user_sign");
        if ("".equals(sign))
            return null;
        else
            return sign;
    }

    @RequestParam(paramName = "mobile", paramPlace = ParamPlace.HEADER)
    public String getMobile(){
        String mobile = PayResultActivity.Utils.getPreference("user_info", "user_mobile");
        if ("".equals(mobile))
            return null;
        else
            return mobile;
    }

    /**
     * 缓存是否加密
     */
    public boolean isNeedEncryptCache() {
        return mNeedEncryptCache;
    }

    /**
     * 设置缓存是否加密
     */
    public void setNeedEncryptCache(final boolean mNeedEncryptCache) {
        this.mNeedEncryptCache = mNeedEncryptCache;
    }

    //Method
    public void setMethod(final String method){
        this.method = method;
    }
    public String getMethod(){
        return this.method;
    }
}
