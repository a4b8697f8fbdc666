package core.app.base.context;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import app.util.ContextHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live activities, oldest first. It only knows the activities it has seen, so the
 * Application must register it with registerActivityLifecycleCallbacks at start.
 * pendingTab (main screen tab) and worksTabIndex (works sub-tab) are requests consumed once by
 * the next onResume; -1 means none.
 */
public class ActivityStackManager implements Application.ActivityLifecycleCallbacks {

    private static final ActivityStackManager INSTANCE = new ActivityStackManager();

    /**
     * Every method here locks on the list itself, so outside code reading or changing it should
     * lock on it too.
     */
    public final List<Activity> activities = new ArrayList<>();

    public int pendingTab = -1;
    public int worksTabIndex = -1;

    public static ActivityStackManager getInstance() {
        return INSTANCE;
    }

    public Activity getTopActivity() {
        synchronized (activities) {
            // The last element is the most recently created or resumed activity. Returns null when
            // none is alive.
            return activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }
    }

    public Context getContext() {
        Activity top = getTopActivity();
        // With no live activity this gives the application context, which cannot be used where an
        // activity is required.
        return top != null ? top : ContextHolder.appContext;
    }

    /**
     * Finishes every tracked activity. Removal from the list happens later, in
     * onActivityDestroyed.
     */
    public void exitApp() {
        List<Activity> copy;
        synchronized (activities) {
            // The copy is taken under the lock so that finish() runs without holding it, and
            // removals made by onActivityDestroyed cannot disturb the loop.
            copy = new ArrayList<>(activities);
        }
        // Newest first, from the top of the stack down to the oldest.
        for (int i = copy.size() - 1; i >= 0; i--) {
            copy.get(i).finish();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (activities) {
            activities.add(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The resumed activity becomes the top one.
        synchronized (activities) {
            // Only activities already tracked are moved to the end. One created before
            // registration is not added here.
            if (activities.remove(activity)) {
                activities.add(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
        }
    }
}
