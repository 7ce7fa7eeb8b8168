/*
 * Inspects running tasks through the application to report which activity sits on top of the
 * MainActivity task and whether a given package is in front. A single lazily created instance is
 * shared, and setApplication must be called before either query, since both read tasks through the
 * stored application.
 */
package jp.co.velralio.advop.simplefax.application;

import android.app.ActivityManager;
import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

import jp.co.velralio.advop.simplefax.activity.MainActivity;

public class TaskManager {
    private static final String TAG = "KF:AP:TskMgr";

    private static TaskManager mInstance = null;
    private SimpleFaxApplication mApplication = null;

    /**
     * Lazily creates the instance on first call without locking.
     */
    public static TaskManager getInstance(){
        if(mInstance == null){
            mInstance = new TaskManager();
        }
        return mInstance;
    }

    public void setApplication(SimpleFaxApplication application){
        mApplication = application;
    }

    public String getTopActivity(){
        // Default answer: when no task has MainActivity as its base, MainActivity's own class name
        // is returned.
        String class_name = MainActivity.class.getName();
        List<ActivityManager.RunningTaskInfo> list = mApplication.getRunningTasks();
        Log.i(TAG,"Total tasks:"+list.size());
        Iterator itl = list.iterator();
        while(itl.hasNext()){
            ActivityManager.RunningTaskInfo info =(ActivityManager.RunningTaskInfo) itl.next();
            // Only the first task based on MainActivity is used; its top activity may be another
            // screen stacked above MainActivity.
            if ( info.baseActivity.getClassName().equals(class_name) ){
                Log.i(TAG,"TASK ID:" + info.id + " Base:" + info.baseActivity.getClassName() + " Top:" + info.topActivity.getClassName() + " Num:" + info.numActivities );
                class_name = info.topActivity.getClassName();
                break;
            }
        }
        return class_name;
    }

    public boolean checkFront(String check_package,boolean true_front){
        boolean result = false;
        List<ActivityManager.RunningTaskInfo> list = mApplication.getRunningTasks();
        PowerManager mPowerManager = (PowerManager) mApplication.getSystemService( Context.POWER_SERVICE );
        // With the screen off the check is skipped and false is returned, whatever tasks are
        // running.
        if (mPowerManager.isScreenOn()) {
        	Log.i(TAG,"checkFront() Check Package:"+check_package+" Total Tasks:"+list.size());
        	Iterator itl = list.iterator();
        	while(itl.hasNext()){
        		ActivityManager.RunningTaskInfo info =(ActivityManager.RunningTaskInfo) itl.next();
        		String pkgname = info.baseActivity.getPackageName();
        		Log.i(TAG,"checkFront() pkgname:" + pkgname);

        		// When true_front is false, tasks based in this package are passed over so the
        		// next task in the list is checked instead.
        		if ( pkgname.equals("jp.co.velralio.advop.legacy")
        			&& true_front == false
        		){
        			continue;
        		}

        		if ( pkgname.equals(check_package) ){
        			result = true;
        		}
        		// Only the first task not skipped is compared; an empty list leaves the result
        		// false.
        		break;//only check top
        	}
        } else {
        	Log.i(TAG,"checkFront(): screen off.");
        }
        return result;
    }
}
