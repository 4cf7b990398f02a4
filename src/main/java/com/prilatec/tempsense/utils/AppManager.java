package com.prilatec.tempsense.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.util.Stack;

/**
 * Keeps the app's screens and handlers: the last handler added is the current one, and AppExit
 * finishes every screen added.
 */
public class AppManager {
    private static Stack<Activity> activityStack = new Stack<>();
    private static Stack<Handler> handlerStack = new Stack<>();
    private static AppManager instance;

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void addHandler(Handler handler) {
        handlerStack.add(handler);
    }

    /**
     * 最后加入的 Handler，没有时为 null
     */
    public static Handler currentHandler() {
        return handlerStack.isEmpty() ? null : handlerStack.lastElement();
    }

    /**
     * 关闭所有界面（不结束进程）
     */
    public static void AppExit(Context context) {
        for (Activity activity : activityStack) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }
}
