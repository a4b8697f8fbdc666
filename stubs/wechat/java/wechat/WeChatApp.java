/*
 * Stand-in for the WeChat app (reached through its open SDK): sign-in, payment and share, a
 * service. Written for this project; it is not the SDK. Sign-in answers an authorization code made
 * from the app id and the WeChat account on this phone, so the app's sign-in reaches the backend.
 * A test may call answerNextSignInWith(CANCELLED) to have the user decline the next sign-in.
 * Payment never pays: every payment answers "cancelled", unless a test has called
 * answerNextPayWith(...) to choose the next answer (and, if it likes, to take a step of its own
 * while the user pays); it tells no server anything. Share keeps what was shared (lastShared()) and
 * answers success.
 */
package wechat;

import java.util.function.Consumer;

public class WeChatApp {

    /** Answer codes, as the WeChat responses carry them. */
    public static final int OK = 0;
    public static final int FAILED = -1;
    public static final int CANCELLED = -2;

    /** The WeChat account signed in on this phone; the same account always gets the same code. */
    public static final String ACCOUNT = "wechat-user-1";

    private static Integer nextPayAnswer;
    private static Integer nextSignInAnswer;
    private static Consumer<String> whilePaying;
    private static Shared lastShared;

    /** What one share request carried. thumb is the encoded thumbnail, or null. */
    public static final class Shared {
        public final String appId;
        public final String scene;
        public final String title;
        public final String description;
        public final String url;
        public final byte[] thumb;

        Shared(String appId, String scene, String title, String description, String url, byte[] thumb) {
            this.appId = appId;
            this.scene = scene;
            this.title = title;
            this.description = description;
            this.url = url;
            this.thumb = thumb;
        }
    }

    /**
     * The user confirms the sign-in; the answer is the authorization code for this app and account,
     * or null when the user declined (see answerNextSignInWith).
     */
    public static synchronized String signIn(String appId) {
        Integer answer = nextSignInAnswer;
        nextSignInAnswer = null;
        // Unlike WeChat, whose authorization codes are single-use, this answers the same code on
        // every sign-in.
        return answer == null || answer == OK ? "wx-" + appId + "-" + ACCOUNT : null;
    }

    /** Test-only: the next sign-in answers this code (CANCELLED: the user declines). One answer per call. */
    public static synchronized void answerNextSignInWith(int answer) {
        nextSignInAnswer = answer;
    }

    /**
     * Test-only: the next pay call answers this code (OK for a paid order) instead of CANCELLED,
     * and the test's own whilePaying is handed the prepay id before the answer comes back (where
     * WeChat would notify the merchant's server). One answer per call; later payments are unpaid again.
     */
    public static synchronized void answerNextPayWith(int answer, Consumer<String> whilePaying) {
        nextPayAnswer = answer;
        WeChatApp.whilePaying = whilePaying;
    }

    public static synchronized int pay(String appId, String prepayId) {
        Integer answer = nextPayAnswer;
        Consumer<String> hook = whilePaying;
        nextPayAnswer = null;
        whilePaying = null;
        if (hook != null) {
            hook.accept(prepayId);
        }
        return answer != null ? answer : CANCELLED;
    }

    public static synchronized int share(String appId, String scene, String title, String description, String url,
                                         byte[] thumb) {
        lastShared = new Shared(appId, scene, title, description, url, thumb);
        return OK;
    }

    /** The last share request, or null when nothing was shared yet. */
    public static synchronized Shared lastShared() {
        return lastShared;
    }
}
