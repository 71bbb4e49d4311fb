/*
 * Counts live activities in one process-wide instance, so code can tell whether any screen is
 * still open; all three methods synchronize on that instance.
 */
package org.rennenix.miliu;

/**
 * 记录当前存活的界面个数(BaseActivity 在 onCreate/onDestroy 中登记), 用于判断应用界面是否已全部退出.
 */
public class AppManager {

    private static final AppManager appManager = new AppManager();

    private int activityCount = 0;

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return appManager;
    }

    public synchronized void addActivity() {
        activityCount++;
    }

    public synchronized void removeActivity() {
        // The guard keeps the count from dropping below zero when removals outnumber additions.
        if (activityCount > 0) activityCount--;
    }

    /**
     * @return 没有存活的界面时为 true, 例如服务被系统单独拉起
     */
    public synchronized boolean isAppExit() {
        return activityCount == 0;
    }
}
