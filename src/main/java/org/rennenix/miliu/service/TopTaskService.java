/*
 * Accessibility service that logs each time the package of the newest window differs from the last
 * one seen. onServiceConnected limits events to window-state changes; onAccessibilityEvent
 * compares each event's package name with the stored one.
 */
package org.rennenix.miliu.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.os.Build;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

@Deprecated
public class TopTaskService extends AccessibilityService {

    private static final String TAG = "TopTaskService";

    private static final long step = 1000L;
    /**
     * Static, so the last package survives across instances; null until the first event.
     */
    private static String lastTask;

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        AccessibilityServiceInfo config = new AccessibilityServiceInfo();
        config.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
        config.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            config.flags = AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
        setServiceInfo(config);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if(event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && event.getPackageName() != null){

            String packageName = event.getPackageName().toString();
            // Only a change of package is logged; repeated events from the same app are ignored.
            if(lastTask == null || !lastTask.equals(packageName)){
                lastTask = packageName;
                //通知栈顶应用发生了变化，这里添加自己的判断逻辑。
                Log.v(TAG, "top task change : " + lastTask);

            }
        }
    }

    @Override
    public void onInterrupt() {
    }
}
