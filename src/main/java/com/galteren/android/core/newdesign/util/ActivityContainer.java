/*
 * Keeps one eagerly created, process-wide list of activities in the order they were added. Callers
 * add and remove activities themselves. finishAllActivity walks the list, finishes each activity,
 * clears the list and then ends the whole process.
 */
package com.galteren.android.core.newdesign.util;

import android.app.Activity;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

public class ActivityContainer {

    private List<Activity> activityStack = new LinkedList<>();
    private static ActivityContainer instance = new ActivityContainer();

    private ActivityContainer() {
    }

    public static ActivityContainer getInstance() {
        return instance;
    }

    /**
     * 添加 Activity 到容器中
     */
    public void addActivity(Activity aty) {
        Log.e("addActivity", "addActivity" + activityStack.size() + "  个" + aty);
        activityStack.add(aty);
    }

    public void removeActivity(Activity aty) {
        Log.e("removeActivity", "removeActivity" + aty);
        activityStack.remove(aty);
    }

    /**
     * activity 堆栈
     */
    public List<Activity> getActivityStack() {
        // Returns the live list, not a copy, so changes callers make to it change the container's
        // contents.
        return activityStack;
    }

    public void cleanActivityStack(){
        if(activityStack!=null){
            activityStack.clear();
        }
    }

    /**
     * 遍历所有 Activity 并 finish，然后结束进程
     */
    public void finishAllActivity() {
        for (Activity activity : activityStack) {
            activity.finish();
            Log.e("finishAllActivity", "finishAllActivity" + activityStack.size() + activity);
        }
        // The list is cleared after the loop rather than inside it, because removing entries while
        // the for-each iterates the LinkedList would throw ConcurrentModificationException.
        activityStack.clear();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
