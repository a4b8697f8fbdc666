package cn.mivovia.elephantclip.http;

/**
 * @ClassName APIStore
 * @Description 服务器地址
 *
 * Every URL the app uses is built from one setting: the system property
 * {@value #SERVER_PROPERTY} (for example {@code -Delephantclip.server=http://127.0.0.1:8099/}),
 * read once when this class loads. Without it the loopback default {@value #DEFAULT_SERVER} is
 * used. The request classes append paths without a leading slash, so the value always ends
 * with "/".
 */
public class APIStore {

    public static final String SERVER_PROPERTY = "elephantclip.server";

    public static final String DEFAULT_SERVER = "http://127.0.0.1:8099/";

    /**
     * Prefix of every API path ("rmmark-api/…", "upload-file-service/…", "pay-service/…",
     * "project-service/…"). Not final, so the value is read here at run time and never inlined
     * into the callers.
     */
    public static String BASE_URL = serverUrl();

    /**
     * 用户协议
     */
    public static String SERVICE_PROTOCOL_URL = BASE_URL + "pages/agreement.html";

    /**
     * 隐私政策
     */
    public static String PRIVACY_URL = BASE_URL + "pages/privacy.html";

    /**
     * 分享链接 (placed in the share card; the app never fetches it)
     */
    public static String SHARE_URL = BASE_URL + "pages/share.html";

    private static String serverUrl() {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.trim().isEmpty()) {
            server = DEFAULT_SERVER;
        }
        server = server.trim();
        return server.endsWith("/") ? server : server + "/";
    }
}
