/*
 * Links the app to the SDK service through broadcasts: it sends command intents and reads their
 * ordered-broadcast results, and it receives status broadcasts and hands them to registered
 * SystemEventListeners. Incoming broadcasts land in the static Receiver. Receiver copies the
 * extras, updates cached state on the application's SystemEventReceiver, then posts dispatch to
 * the application handler. When the first power-mode reply is negative, the request is retried in
 * an AsyncTask polling loop. The foreground-app notification is synchronous: a worker thread waits
 * for the ordered-broadcast reply, then the caller waits on the shared ForegroundAppRes mailbox
 * for the follow-up NOTIFY_FOREGROUND_APP_RES broadcast.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.advop.simplefax.application.SimpleFaxApplication;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.common.impl.SystemEventListener.SystemEvent;

/**
 * Receiver and getShutdownREADY reach state and listeners through
 * SimpleFaxApplication.getSystemEventReceiver(), so events go to that instance even if another one
 * was constructed.
 */
public class SystemEventReceiver {

	private static final String TAG = "KF:FC:CM:IM:SysEvRcvr";

	/**
	 * Polls the power-mode request in the background until the SDK answers true or the retries run
	 * out; reqPowerModeAct starts it after a negative reply.
	 */
	class SystemPowerModeReqTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean ret = false;

            // Intent作成
            Intent sendIntent = new Intent(SystemEventReceiver.REQ_POWER_MODE_ACTION);
            AbstractEventReceiver.SDKServiceResultReceiver resultReceiver = new AbstractEventReceiver.SDKServiceResultReceiver();
            // SDK参照用にパッケージ名をIntentに付加
            sendIntent.putExtra(REQ_POWER_MODE_ACT_PKG_NAME, SmartSDKApplication.getContext().getPackageName());
            // 機能を使用可能にする
            sendIntent.putExtra(REQ_POWER_MODE_ACT_STATE, 0);

        	// Sleeps API_RETRY_TIME before every attempt, including the first, so 300 attempts of
        	// 100 ms keep the task alive at least 30 seconds before it returns the last answer.
        	for (int i = 0; i < SystemEventReceiver.API_RETRY_COUNT; i++) {
	            try {
	                Thread.sleep(SystemEventReceiver.API_RETRY_TIME);
	            } catch (InterruptedException ex) {
	            	ex.printStackTrace();
	            }
	            // After cancel(true) the sleep is interrupted and the loop exits here; a cancelled
	            // AsyncTask calls onCancelled rather than onPostExecute, so this null never
	            // reaches the boolean field.
	            if (isCancelled()) {
	            	return null;
	            }

	            // ブロードキャストを送信してSDKからのレスポンスをチェック
	            SmartSDKApplication.getContext().sendOrderedBroadcast(sendIntent, SystemEventReceiver.SDK_SERVICE_SEND_CMD_PERMISSION, resultReceiver, null, Activity.RESULT_OK, null, null);
	            Bundle resultExtras;
				// An interrupt while waiting for the reply ends the polling with false instead of
				// retrying.
				try {
					resultExtras = resultReceiver.getResultExtras();
				} catch (InterruptedException e) {
					e.printStackTrace();
					return false;
				}
	            // A missing reply counts as a failed attempt, and the loop continues with ret
	            // unchanged.
	            if (resultExtras != null) {
	            	ret = resultExtras.getBoolean(SystemEventReceiver.REQ_POWER_MODE_ACT_RESULT, false);
	            	Log.i(TAG, "CONTROLLER_STATE_REQUEST ret = " + ret);
	            	if (ret == true) {
	            		break;
	            	}
	            } else {
	            	Log.i(TAG, "CONTROLLER_STATE_REQUEST resultExtras = null");
	            }
        	}
			return ret;
        }

        @Override
        protected void onPostExecute(Boolean result) {
        	// Runs on the main thread; clearing the reference means reqPowerModeAct finds no task
        	// to cancel once polling has finished.
        	mSystemPowerModeReqTask = null;
        	mSystemPowerModeReqResult = result;
            Log.i(TAG, "SystemPowerModeReqTask:onPostExecute result = " + result);
        }
	}


	/**
	 * Status actions the SDK broadcasts; the constructor subscribes Receiver to them under one of
	 * the two receive permissions.
	 */
	static final String ACTION_POWER_MODE_RESULT = "jp.co.velralio.isdk.sdkservice.system.PowerMode.POWER_MODE_RESULT";
	static final String ACTION_OFFLINE_RESULT = "jp.co.velralio.isdk.sdkservice.system.OfflineManager.OFFLINE_RESULT";
	static final String ACTION_CONNECT_STATE = "jp.co.velralio.isdk.sdkservice.function.fax.AsyncConnection.CONNECT_STATE";
	static final String ACTION_PANEL_STATE_RESULT = "jp.co.velralio.isdk.sdkservice.panel.PANEL_STATE_RESULT";
	static final String ACTION_SYSTEM_RESET_INFO = "jp.co.velralio.isdk.sdkservice.system.SystemManager.SYSTEM_RESET_INFO";
	static final String ACTION_SHUTDOWN_READY = "jp.co.velralio.isdk.sdkservice.system.SystemManager.SHUTDOWN_READY";
	private static final String ACTION_CONTROLLER_REBOOTED = "jp.co.velralio.advop.monitorservice.NOTIFY_CONTROLLER_REBOOT_INFO";
	static final String ACTION_GET_SYSCONFIG_RESULT = "jp.co.velralio.isdk.sdkservice.system.SystemManager.GET_SYSCONFIG_RESULT";
	public static final String ACTION_NOTIFY_FOREGROUND_APP_RES = "jp.co.velralio.isdk.sdkservice.panel.NOTIFY_FOREGROUND_APP_RES";
	/**
	 * Command actions and extra keys; several keys share the value RESULT or PACKAGE_NAME, so the
	 * same extra name is read from different actions.
	 */
	public static final String REQ_POWER_MODE_ACTION = "jp.co.velralio.isdk.sdkservice.system.PowerMode.CONTROLLER_STATE_REQUEST";
	public static final String REQ_POWER_MODE_ACT_PKG_NAME = "PACKAGE_NAME";
	public static final String REQ_POWER_MODE_ACT_STATE = "STATE";
	public static final String REQ_POWER_MODE_ACT_RESULT = "RESULT";
	static final String GET_SHUTDOWN_READY = "jp.co.velralio.isdk.sdkservice.system.SystemManager.GET_SHUTDOWN_READY";
	public static final String GET_SHUTDOWN_READY_RESULT = "RESULT";
	public static final String REQ_GET_SYSCONFIG_ACTION = "jp.co.velralio.isdk.sdkservice.system.SystemManager.GET_SYSCONFIG";
	public static final String REQ_GET_SYSCONFIG_ACT_PKG_NAME = "PACKAGE_NAME";
	public static final String REQ_NOTIFY_FOREGROUND_APP_ACTION = "jp.co.velralio.isdk.sdkservice.panel.NOTIFY_FOREGROUND_APP";
	public static final String REQ_NOTIFY_FOREGROUND_APP_ACT_REQUEST_CMP = "REQUEST_CMP";
	public static final String REQ_NOTIFY_FOREGROUND_APP_ACT_APP_TYPE = "APP_TYPE";
	public static final String REQ_NOTIFY_FOREGROUND_APP_ACT_RESULT = "RESULT";
	public static final String EXTRAS_REBOOT_RESULT = "ready";
    public static final String ACTION_NOTIFY_FOREGROUND_APP_RES_RESULT = "RESULT";
	public static final String ACTION_NOTIFY_FOREGROUND_APP_RES_REQUEST_CMP = "REQUEST_CMP";
	/**
	 * Two permission tiers: the PRIVATE ones guard the foreground-app request, its reply and the
	 * connect state, and the SDK_SERVICE ones guard the rest.
	 */
	private static final String PRIVATE_RECEIVE_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_EVENT_PERMISSION";
	public static final String SDK_SERVICE_RECEIVE_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION";
	private static final String PRIVATE_SEND_CMD_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_CMD_PERMISSION";
	public static final String SDK_SERVICE_SEND_CMD_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION";
	/**
	 * Retry budget for SystemPowerModeReqTask: the number of attempts and the milliseconds slept
	 * before each one.
	 */
	protected static final int API_RETRY_COUNT = 300;
	protected static final int API_RETRY_TIME = 100;

	/**
	 * Duplicates are allowed, so a listener added twice is called twice per event.
	 */
	private final List<SystemEventListener> mListeners;
	/**
	 * Latest answer to the power-mode request, written by the one-shot result receiver and by the
	 * polling task's onPostExecute.
	 */
	private boolean mSystemPowerModeReqResult = false;
	private SystemPowerModeReqTask mSystemPowerModeReqTask;

	private boolean mConnectState;
	private int mConnectError;
	/**
	 * Starts at 1, then takes the HDD_CONNECT value of each GET_SYSCONFIG_RESULT, or -1 when that
	 * extra is missing.
	 */
	private int mHddConnect = 1;
	/**
	 * Monitor and mailbox shared by notifyForegroundAppRes and Receiver; a non-null extras means a
	 * caller is waiting for the foreground-app reply.
	 */
	private ForegroundAppRes mForegroundAppRes = new ForegroundAppRes();


	/**
	 * Sends the power-mode request once with STATE 0; the answer arrives in the ordered-broadcast
	 * result receiver, so this method returns before the answer is known.
	 */
	public void reqPowerModeAct() {
		// Intent作成
		Intent sendIntent = new Intent(REQ_POWER_MODE_ACTION);
		// SDK参照用にパッケージ名をIntentに付加
		sendIntent.putExtra(REQ_POWER_MODE_ACT_PKG_NAME, SmartSDKApplication.getContext().getPackageName());
		// 機能を使用可能にする
		sendIntent.putExtra(REQ_POWER_MODE_ACT_STATE, 0);

		BroadcastReceiver resultReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle resultExtras = getResultExtras(false);
				if (resultExtras != null) {
					mSystemPowerModeReqResult = resultExtras.getBoolean(REQ_POWER_MODE_ACT_RESULT, false);
					Log.i(TAG, "CONTROLLER_STATE_REQUEST result = " + mSystemPowerModeReqResult);
					// On a negative answer, any running polling task is cancelled and replaced, so
					// only one task polls at a time; a null extras bundle starts nothing.
					if (mSystemPowerModeReqResult == false) {
						// 機能が使用できない場合、定期的に機能を使用可能にする
						if (mSystemPowerModeReqTask != null) {
							mSystemPowerModeReqTask.cancel(true);
						}
						mSystemPowerModeReqTask = new SystemEventReceiver.SystemPowerModeReqTask();
						mSystemPowerModeReqTask.execute();
					}
				}
			}
		};
		SmartSDKApplication.getContext().sendOrderedBroadcast(sendIntent, SDK_SERVICE_SEND_CMD_PERMISSION, resultReceiver, null, Activity.RESULT_OK, null, null);
	}

	/**
	 * Asks whether shutdown is ready; only a true RESULT is forwarded, as a SHUTDOWN_READY event
	 * carrying the reply's extras, to listeners of the application's receiver, and a false or
	 * missing reply is only logged.
	 */
	public void getShutdownREADY(){
		Intent sendIntent = new Intent(GET_SHUTDOWN_READY);
		BroadcastReceiver resultReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle resultExtras = getResultExtras(false);
				if (resultExtras != null) {
					boolean ret = resultExtras.getBoolean(GET_SHUTDOWN_READY_RESULT, false);
					Log.i(TAG, "GET_SHUTDOWN_READY_RESULT result = " + ret);
					if (ret==true) {
						SimpleFaxApplication appCtx = (SimpleFaxApplication)SmartSDKApplication.getContext();
						appCtx.getSystemEventReceiver().onRecieveSystemEvent(SystemEvent.SHUTDOWN_READY, resultExtras);
					}
				}
			}
		};
		SmartSDKApplication.getContext().sendOrderedBroadcast(sendIntent, SDK_SERVICE_SEND_CMD_PERMISSION, resultReceiver, null, Activity.RESULT_OK, null, null);
	}

	/**
	 * Registers two Receiver instances, one per permission tier; with no application context
	 * nothing is registered and only the listener list works.
	 */
	public SystemEventReceiver() {
		mListeners = new ArrayList<SystemEventListener>();

		if (SmartSDKApplication.getContext() != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_POWER_MODE_RESULT);
			filter.addAction(ACTION_OFFLINE_RESULT);
			filter.addAction(ACTION_PANEL_STATE_RESULT);
			filter.addAction(ACTION_SYSTEM_RESET_INFO);
			filter.addAction(ACTION_SHUTDOWN_READY);
			filter.addAction(ACTION_GET_SYSCONFIG_RESULT);
			filter.addAction(ACTION_CONTROLLER_REBOOTED);
			SmartSDKApplication.getContext().registerReceiver(new SystemEventReceiver.Receiver(), filter, SDK_SERVICE_RECEIVE_PERMISSION, null);

			IntentFilter filterPrivate = new IntentFilter();
			filterPrivate.addAction(ACTION_NOTIFY_FOREGROUND_APP_RES);
			filterPrivate.addAction(ACTION_CONNECT_STATE);
			SmartSDKApplication.getContext().registerReceiver(new SystemEventReceiver.Receiver(), filterPrivate, PRIVATE_RECEIVE_PERMISSION, null);
		}
	}

	public void addEventListener(SystemEventListener listener) {
		mListeners.add(listener);
	}

	/**
	 * Removes one occurrence, so a listener added twice stays registered once.
	 */
	public void removeEventListener(SystemEventListener listener) {
		if (mListeners.contains(listener)) {
			mListeners.remove(listener);
		}
	}

	/**
	 * Reached from Receiver's posted runnables and from getShutdownREADY's result receiver; every
	 * listener receives the same Bundle in turn.
	 */
	private void onRecieveSystemEvent(SystemEvent event, Bundle resultExtras) {
		for (SystemEventListener listener : mListeners) {
			listener.onReceiveSystemEvent(event, resultExtras);
		}
	}

	/**
	 * Sends without waiting: the answer comes back as GET_SYSCONFIG_RESULT through Receiver, which
	 * updates mHddConnect and emits SYSCONFIG_CHANGE.
	 */
	public void reqGetSysconfig() {
		// Intent作成
		Intent sendIntent = new Intent(REQ_GET_SYSCONFIG_ACTION);
		// SDK参照用にパッケージ名をIntentに付加
		sendIntent.putExtra(REQ_GET_SYSCONFIG_ACT_PKG_NAME, SmartSDKApplication.getContext().getPackageName());

		SmartSDKApplication.getContext().sendBroadcast(sendIntent, SDK_SERVICE_SEND_CMD_PERMISSION);
	}

	/**
	 * Runs on its own thread so it can block while waiting for the ordered-broadcast reply;
	 * mResult stays null on timeout, on interruption or when the extras are missing.
	 */
	private class NotifyForegroundAppReqTask implements Runnable {
		private volatile Integer mResult = null; 

		@Override
		public void run() {
			// Intent作成
			Intent sendIntent = new Intent(REQ_NOTIFY_FOREGROUND_APP_ACTION);
			final class NotifyForegroundAppResultReceiver extends BroadcastReceiver {
			    private Bundle resultExtras = null;
			    @Override
			    public void onReceive(Context context, Intent intent) {
			        // Stores the result and wakes the waiting worker thread; getResultExtras(true)
			        // yields a bundle even when no receiver set one, so a reply without extras
			        // reads as result 0.
			        synchronized (this) {
			            this.resultExtras = getResultExtras(true);
			            this.notifyAll();
			        }
			    }

			    public Bundle getResultExtras() throws InterruptedException {
			        synchronized (this) {
			            if (resultExtras == null) {
			                // Waits at most 60 seconds, with a single check rather than a loop, so
			                // a timeout or an early wakeup returns null.
			                this.wait(60000);
			            }
			            return resultExtras;
			        }
			    }
			};
			NotifyForegroundAppResultReceiver resultReceiver = new NotifyForegroundAppResultReceiver();
			// リクエストしたアプリ名をIntentに付加
			sendIntent.putExtra(REQ_NOTIFY_FOREGROUND_APP_ACT_REQUEST_CMP, SmartSDKApplication.getContext().getPackageName());
			// アプリタイプをIntentに付加
			sendIntent.putExtra(REQ_NOTIFY_FOREGROUND_APP_ACT_APP_TYPE, "FAX");

			// The result receiver runs on the looper from AbstractEventReceiver instead of on this
			// thread, because this thread is blocked in getResultExtras and could not deliver the
			// result.
			Handler mHandler = new Handler(AbstractEventReceiver.getResultReceiverLooper());
			Log.d(TAG, "send:" + sendIntent.toString());
			SmartSDKApplication.getContext().sendOrderedBroadcast(sendIntent, PRIVATE_SEND_CMD_PERMISSION, resultReceiver, mHandler, Activity.RESULT_OK, null, null);
			Bundle resultExtras;
			try {
				resultExtras = resultReceiver.getResultExtras();
				Log.d(TAG, "resp:" + sendIntent.toString());
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
			if (resultExtras != null) {
				// getInt yields 0 when RESULT is absent.
				int result = resultExtras.getInt(ACTION_NOTIFY_FOREGROUND_APP_RES_RESULT);
				mResult = result;
			}
			Log.i(TAG, "notifyForegroundAppReqTask res:" + ((mResult == null)?"null":mResult));
		}

		public Integer getResult() {
			return mResult;
		}

	}

	/**
	 * Blocks the caller until the worker thread ends, up to about 60 seconds; if the join is
	 * interrupted, the result read here may still be null.
	 */
	public Integer reqNotifyForegroundAppAct(){
		Log.i(TAG, "reqNotifyForegroundAppAct");
		NotifyForegroundAppReqTask notifyForegroundAppReqTask = new NotifyForegroundAppReqTask();
		Thread threadNotifyForegroundAppReqTask = new Thread(notifyForegroundAppReqTask);
		threadNotifyForegroundAppReqTask.start();
		try {
			threadNotifyForegroundAppReqTask.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return notifyForegroundAppReqTask.getResult();
	}

	/**
	 * Two-stage handshake: an empty bundle goes into mForegroundAppRes first, so a
	 * NOTIFY_FOREGROUND_APP_RES broadcast arriving any time afterwards is merged into it instead
	 * of being dispatched to listeners. A null or non-zero first-stage result is returned as is.
	 * For example, a first result of 0 followed by a broadcast with RESULT 2 returns 2; if no
	 * broadcast arrives within 60 seconds, the empty bundle yields 0.
	 */
	public Integer notifyForegroundAppRes(){
		Bundle extras = new Bundle();
		mForegroundAppRes.extras = extras;
		Integer ret = reqNotifyForegroundAppAct();
		if(ret != null && ret == 0){
			// SmartSDKのresultReceiverからの制御処理完了通知を待ち、そのリザルトを返す
			synchronized (mForegroundAppRes) {
				try {
					// Skips the wait when Receiver already filled the bundle before this block was
					// entered.
					if(mForegroundAppRes.extras.size() == 0) mForegroundAppRes.wait(60*1000);
					// Clearing extras ends the capture, so later foreground-app replies reach
					// listeners as NOTIFY_FOREGROUND_APP_RESULT.
					mForegroundAppRes.extras = null;
					ret = extras.getInt(REQ_NOTIFY_FOREGROUND_APP_ACT_RESULT);
				} catch (InterruptedException e1) {
					mForegroundAppRes.extras = null;
					ret = null;
				}
			}
		}else{
			synchronized (mForegroundAppRes) {
				mForegroundAppRes.extras = null;
			}
		}
		return ret;
	}

	public boolean getConnectState() {
		return mConnectState;
	}

	public int getConnectError() {
		return mConnectError;
	}

	public int getHddConnect() {
		return mHddConnect;
	}

	public boolean getSystemPowerModeReqResult() {
		return mSystemPowerModeReqResult;
	}
	
	/**
	 * Static, so it reaches state only through the application's SystemEventReceiver; every branch
	 * posts listener dispatch to the application handler instead of calling listeners from
	 * onReceive.
	 */
	public static final class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final SimpleFaxApplication appCtx = (SimpleFaxApplication)SmartSDKApplication.getContext();
			final Bundle resultExtras;
			// The extras are copied so each posted runnable keeps its own bundle after onReceive
			// returns.
			Bundle bund = intent.getExtras();
			if (bund != null) {
				resultExtras = new Bundle(bund);
			} else {
				resultExtras = null;
			}

			String action = intent.getAction();
			if (ACTION_POWER_MODE_RESULT.equals(action)) {
				// A missing POWER_MODE reads as -1 and no event is sent; OFFLINE_MODE and
				// PANEL_STATE below follow the same rule.
				int mode = resultExtras.getInt("POWER_MODE", -1);
				if (mode != -1) {
					appCtx.getHandler().post(new Runnable() {
						@Override
						public void run() {
							appCtx.getSystemEventReceiver().onRecieveSystemEvent(SystemEvent.POWER_MODE_RESULT, resultExtras);
						}
					});
				}
			}
			else if (ACTION_OFFLINE_RESULT.equals(action)) {
				int mode = resultExtras.getInt("OFFLINE_MODE", -1);
				if (mode != -1) {
					appCtx.getHandler().post(new Runnable() {
						@Override
						public void run() {
					        appCtx.getSystemEventReceiver().onRecieveSystemEvent(SystemEvent.OFFLINE_MODE_RESULT, resultExtras);
						}
					});
				}
			}
			else if (ACTION_NOTIFY_FOREGROUND_APP_RES.equals(action)) {
				final int result = resultExtras.getInt(ACTION_NOTIFY_FOREGROUND_APP_RES_RESULT);
				Log.i(TAG, "NOTIFY_FOREGROUND_APP_RES:"+result);
				// Only replies whose REQUEST_CMP equals this package are handled; replies meant
				// for other apps are dropped.
				if(SmartSDKApplication.getContext().getPackageName().equals(resultExtras.getString(ACTION_NOTIFY_FOREGROUND_APP_RES_REQUEST_CMP))){
					ForegroundAppRes foregroundAppRes = appCtx.getSystemEventReceiver().mForegroundAppRes;
					synchronized (foregroundAppRes) {
						// Synchronized on the same object that notifyForegroundAppRes waits on:
						// with a waiting caller, the reply fills that caller's bundle and wakes
						// it; otherwise it becomes an ordinary event.
						if( foregroundAppRes.extras != null){
							foregroundAppRes.extras.putAll(resultExtras);
							foregroundAppRes.notifyAll();
						}else{
							appCtx.getHandler().post(new Runnable() {
								@Override
								public void run() {
							        appCtx.getSystemEventReceiver().onRecieveSystemEvent(SystemEvent.NOTIFY_FOREGROUND_APP_RESULT, resultExtras);
								}
							});
						}
					}
				}
			}

			else if (ACTION_CONNECT_STATE.equals(action)) {
				// The state fields are written here before posting, so getConnectState and
				// getConnectError already show the new values when listeners run; a missing STATE
				// reads as false and a missing ERROR_CODE as -1.
				appCtx.getSystemEventReceiver().mConnectState = resultExtras.getBoolean("STATE");
				appCtx.getSystemEventReceiver().mConnectError = resultExtras.getInt("ERROR_CODE", -1);
				appCtx.getHandler().post(new Runnable() {
					@Override
					public void run() {
				        appCtx.getSystemEventReceiver().onRecieveSystemEvent(SystemEvent.CONNECT_STATE, resultExtras);
					}
				});
			}
			else if (ACTION_PANEL_STATE_RESULT.equals(action)) {
				int result = resultExtras.getInt("PANEL_STATE", -1);
				Log.i(TAG, "NOTIFY_PANEL_STATE:"+result);
				if (result != -1) {
					appCtx.getHandler().post(new Runnable() {
						@Override
						public void run() {
				        	appCtx.getSystemEventReceiver().onRecieveSystemEvent(SystemEvent.PANEL_STATE_RESULT, resultExtras);
						}
					});
				}
			}
			else if (ACTION_SYSTEM_RESET_INFO.equals(action)) {
				// Forwarded with no check on the extras, as are SHUTDOWN_READY and
				// CONTROLLER_REBOOTED below.
				appCtx.getHandler().post(new Runnable() {
					@Override
					public void run() {
			        	appCtx.getSystemEventReceiver().onRecieveSystemEvent(SystemEvent.SYSTEM_RESET_INFO, resultExtras);
					}
				});
			}
			else if (ACTION_SHUTDOWN_READY.equals(action)){
				Log.i(TAG, "SHUTDOWN_READY:");
				appCtx.getHandler().post(new Runnable() {
					@Override
					public void run() {
			        	appCtx.getSystemEventReceiver().onRecieveSystemEvent(SystemEvent.SHUTDOWN_READY, resultExtras);
					}
				});
			}
			else if (ACTION_GET_SYSCONFIG_RESULT.equals(action)) {
				int result = resultExtras.getInt("HDD_CONNECT", -1);
				// Stored before dispatch, so getHddConnect already returns the new value inside
				// SYSCONFIG_CHANGE handlers.
				appCtx.getSystemEventReceiver().mHddConnect = result;
				Log.i(TAG, "GET_SYSCONFIG_RESULT: HDD_CONNECT="+result);
				appCtx.getHandler().post(new Runnable() {
					@Override
					public void run() {
			        	appCtx.getSystemEventReceiver().onRecieveSystemEvent(SystemEvent.SYSCONFIG_CHANGE, resultExtras);
					}
				});
			}
			else if (ACTION_CONTROLLER_REBOOTED.equals(action)) {
				Log.i(TAG, "CONTROLLER_REBOOTED");
				appCtx.getHandler().post(new Runnable() {
					@Override
					public void run() {
			        	appCtx.getSystemEventReceiver().onRecieveSystemEvent(SystemEvent.CONTROLLER_REBOOTED, resultExtras);
					}
				});
			}
		}
	}

	/**
	 * Holds the bundle that a waiting notifyForegroundAppRes call fills; it is null whenever no
	 * call is waiting.
	 */
	private static class ForegroundAppRes {
		Bundle extras;
	}
}
