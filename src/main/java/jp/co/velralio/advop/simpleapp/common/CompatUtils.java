/*
 * Static helpers that choose an older or newer platform call by API level, for reading the display
 * size and for starting an AsyncTask.
 */
package jp.co.velralio.advop.simpleapp.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Display;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class CompatUtils {

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static void getDisplaySize(Display display, Point size) {
		if(Build.VERSION.SDK_INT <= 13) {
			size.x = display.getWidth();
			size.y = display.getHeight();
		} else {
			display.getSize(size);
		}
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("unchecked")
	public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> executeTask(
			AsyncTask<Params, Progress, Result> task, Params... args) {
		// Above API 10, tasks go to the shared thread pool, so they can run in parallel instead of
		// queueing behind each other on the default serial executor.
		return Build.VERSION.SDK_INT <= 10 ?
				task.execute(args) :
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
	}
}
