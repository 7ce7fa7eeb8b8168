package jp.co.velralio.advop.simplefax.activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.ConditionVariable;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.Map;

import jp.co.velralio.advop.simplefax.R;
import jp.co.velralio.advop.simplefax.application.AuthSettingDataHolder;
import jp.co.velralio.advop.simplefax.application.Buzzer;
import jp.co.velralio.advop.simplefax.application.CachedAddressbook;
import jp.co.velralio.advop.simplefax.application.DestinationSettingDataHolder;
import jp.co.velralio.advop.simplefax.application.FaxStateMachine;
import jp.co.velralio.advop.simplefax.application.ImageResource;
import jp.co.velralio.advop.simplefax.application.ProgramCache;
import jp.co.velralio.advop.simplefax.application.ProgramCacheManager;
import jp.co.velralio.advop.simplefax.application.SimpleFaxApplication;
import jp.co.velralio.advop.simplefax.view.FaxViewDialog;
import jp.co.velralio.advop.simplefax.view.FaxViewDialogListener;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting;
import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestQuery;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Addressbook;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.GetStartUpAddResponseBody;

public class MainActivity extends AbstractActivity {

	private SimpleFaxApplication mApplication;
	private RelativeLayout mRootLayout;
	private ImageView mImageAppTitle;
	private TextView mTextAppTitle;
	private ImageView mImageProgramIcon;
	private TextView mTextProgramTitle;
	private RelativeLayout mButtonReset;
	private TextView mTextReset;
	private Context context;

	/* Restrict authentication values */
	private AuthSettingDataHolder mAuthSettingDataHolder;

	/* touch lock */
	private boolean mIsTouchable;
	private long mTouchLockTime;
	/**
	 * When true, getIsTouchable unlocks touch 2000 ms after disableTouchDisplay.
	 */
	private boolean mFaleSafe;

	/**
	 * Open once the fax service is connected. It is tested without waiting.
	 */
	private ConditionVariable mConnectState;

	private ReloadTask mReloadTask;
	private FaxServiceInitTask mFaxServiceInitTask;
	private boolean mLoaded;

	private FaxGetRestrictTask mFaxGetRestrictTask;

	/**
	 * 0 with a null name when not in program mode.
	 */
	private int mSaveProgramNo;
	private String mSaveProgramName;

	public static String getRestrictMsgId(String panelInfo) {
		String ret = null;
		// Plain and "_func" device names map to the same message. Any other value, including null,
		// gives null.
		if ("user_code_func".equals(panelInfo)
				|| "user_code".equals(panelInfo)) {
			ret = "msg_scn_input_user_code_func";
		} else if ("key_counter_func".equals(panelInfo)
				|| "key_counter".equals(panelInfo)) {
			ret = "msg_scn_set_key_counter_func";
		} else if ("key_card_func".equals(panelInfo)
				|| "key_card".equals(panelInfo)) {
			ret = "msg_scn_set_key_card_func";
		} else if ("coin_box_func".equals(panelInfo)
				|| "coin_box".equals(panelInfo)) {
			ret = "msg_scn_put_fee_coin_box_func";
		}
		return ret;
	}

	private boolean isShowDialogDevice(String panelInfo) {
		boolean ret = false;
		for (String dev : AuthSettingDataHolder.SCANNER_USE_RESTRICT_DEVICE_ARRAY) {
			// panelInfo must not be null.
			if (panelInfo.equals(dev)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	public void showRestrictDialog(String panelInfo, boolean authChecking) {
		Log.i("KF:AC:MainAct", "showRestrictDialog()");
		/* Get a dialog message ID */
		String msgId = getRestrictMsgId(panelInfo);
		// Nothing is shown for an unknown device or while an important message is displayed.
		if (msgId != null
				&& mApplication.getCurrentImportantMessage() == null) {
			mApplication.setApliStatus(16, true);
			Intent intent = new Intent(this, AuthRestrictDialogActivity.class);
			/* Show the dialog by message ID */
			intent.putExtra("message_id", msgId);
			/* Check authentication flag */
			intent.putExtra("auth_checking", authChecking);
			startActivityForResult(intent, 4200);
		}
	}

	/* Show the device array restrict dialog */
	private void showRestrictDeviceSelectDialog(String[] deviceArray,
			boolean authChecking) {
		if (mApplication.getCurrentImportantMessage() == null) {
			// Add '_func' to every device name that does not have it yet.
			for(int i = 0; i < deviceArray.length && null != deviceArray[i]; i++){
				if(-1 == deviceArray[i].indexOf("_func")){
					deviceArray[i] = deviceArray[i].concat("_func");					
				}
			}
			mApplication.setApliStatus(16, true);
			Intent intent = new Intent(this, AuthRestrictDialogActivity.class);
			/* Set next message ID */
			intent.putExtra("message_id", "msg_scn_restrict_device_select");
			/* Set device names */
			intent.putExtra("device_array", deviceArray);
			/* Check authentication flag */
			intent.putExtra("auth_checking", authChecking);
			startActivityForResult(intent, 4300);
		}
	}

	/**
	 * Check authentication
	 * 
	 * @param disable
	 *            Indicate a necessity of display disable
	 */
	public void authRestrictFaxFunc(boolean disable, AuthRestrictDialogActivity activity) {
		Log.i("KF:AC:MainAct", "authRestrictFaxFunc()");
		/* Call FAX service to activate authentication */
		String authDevice = mAuthSettingDataHolder.getCurRestrictDevice();
		// A null device or one of the four "_func" devices queries the fax service. Any other
		// device is marked as checked without a query.
		if (authDevice == null
				|| authDevice.equals("user_code_func")
				|| authDevice.equals("key_counter_func")
				|| authDevice.equals("key_card_func")
				|| authDevice.equals("coin_box_func")) {
			if (disable) {
				/* Display disable */
				setSettingButtons(false);
				disableSettingButtons();
			}

			// Only the newest restrict task is kept. The older one is cancelled without
			// interruption.
			if (mFaxGetRestrictTask != null) {
				mFaxGetRestrictTask.cancel(false);
			}
			mFaxGetRestrictTask = new FaxGetRestrictTask(activity);
			mFaxGetRestrictTask
					.execute(mAuthSettingDataHolder.getUserCode());
		} else {
			/* Get restrict not to call FAX */
			mAuthSettingDataHolder.isAuthRestrictChecked = true;
		}
	}

	/**
	 * Check authentication with reset
	 * 
	 * @param authRestrictFlag
	 *            Indicate a necessity of authentication
	 */
	private void resetAuthRestrictFaxFunc(boolean authRestrictFlag) {
		Log.i("KF:AC:MainAct", "resetAuthRestrictFaxFunc():" + authRestrictFlag
				+ " isAuthRestrictChecked:"
				+ mAuthSettingDataHolder.isAuthRestrictChecked);
		// Runs only in IDLE with authentication required, and only after a check was done or a
		// login user code is in use.
		if ((mAuthSettingDataHolder.isAuthRestrictChecked || mAuthSettingDataHolder.isAuthCheckLoginUserCode)
				&& FaxStateMachine.State.IDLE.equals(mApplication.getStateMachine()
						.getAplState())
				/* Check authentication only when authentication enabled */
				&& mApplication.getConfigurationDataHolder().getAuthenticationRequired()) {

			/* Reset restrict exists */
			mAuthSettingDataHolder.isAuthRestrictChecked = false;
			// Reset clears the user code and asks for the device display to be deleted; the
			// recheck path keeps both.
			mAuthSettingDataHolder.setUserCode(null);
			mAuthSettingDataHolder.setCurRestrictDevice(null);
			mApplication.getAuthDeviceDispInfo().requestDelete();

			/* Check again only when the service is ready */
			if (mConnectState.block(-1L) && authRestrictFlag) {
				/* Check authentication for a user only */
				authRestrictFaxFunc(false, null);
			}
		}
	}

	/**
	 * Re-Check authentication for a user
	 * 
	 * @param authRestrictFlag
	 *            Indicate a necessity of authentication
	 */
	private void recheckAuthRestrictFaxFunc(boolean authRestrictFlag) {
		Log.i("KF:AC:MainAct", "recheckAuthRestrictFaxFunc():" + authRestrictFlag
				+ " isAuthRestrictChecked:"
				+ mAuthSettingDataHolder.isAuthRestrictChecked);
		if ((mAuthSettingDataHolder.isAuthRestrictChecked || mAuthSettingDataHolder.isAuthCheckLoginUserCode)
				&& FaxStateMachine.State.IDLE.equals(mApplication.getStateMachine()
						.getAplState())
				/* Check authentication only when authentication enabled */
				&& mApplication.getConfigurationDataHolder().getAuthenticationRequired()) {

			/* Reset restrict exists */
			mAuthSettingDataHolder.isAuthRestrictChecked = false;
			mAuthSettingDataHolder.setCurRestrictDevice(null);
			mAuthSettingDataHolder.isAuthCheckLoginUserCode = true;

			/* Check again only when the service is ready */
			if (mConnectState.block(-1L) &&
				authRestrictFlag) {
				/* Check authentication for a user only */
				authRestrictFaxFunc(false, null);
			}
		}
	}

	private void checkAuthRestrict() {
		/* Check authentication only when service is ready */
		if (mConnectState.block(-1L)
				/* Check authentication restrict when authentication */
				&& !mAuthSettingDataHolder.isAuthRestrictChecked
				/* No option of restrict to the administrator */
				&& !mAuthSettingDataHolder.isMachineAdministrator()
				/* No option of restrict to the inhibited administrator */
				&& !mAuthSettingDataHolder.isProhibitedAdminUser()
				/* No option of restrict to Authentication cooperation */
				&& !"msg_fax_coop_notuse_usercode"
						.equals(mApplication.getCurrentImportantMessage())) {
			/* Check authentication for a user only */
			authRestrictFaxFunc(true, null);
		}
	}

	private boolean requestCallProgram(final Intent intent) {
		boolean called = false;

		// Every refusal path also reruns the restrict check, so the restriction is re-evaluated
		// even though no program is called.
		if (!readyProgramCallScreen()) {
			// Program call is on unavailable state.
			Log.i("KF:AC:MainAct", "Can't call program, because display other top");
			Buzzer.onBuzzer(1);
			checkAuthRestrict();
		} else if (mApplication.getDestinationSettingHolder()
				.getDestinationSetting().size() > 0) {
			// Destination setting remains.
			Buzzer.onBuzzer(1);
			// Show confirm dialog
			FaxViewDialog dialog = FaxViewDialog.getInstance();
			dialog.show(22);
			dialog.setListener(new FaxViewDialogListener() {
				@Override
				public void onClickDialog(int which) {
					switch (which) {
					case 9: // YES
						mApplication.getDestinationSettingHolder()
								.initDestination();
						callProgram(intent);
						break;
					case 10: // CANCEL
						checkAuthRestrict();
						break;
					default:
						break;
					}
				}
			});
		} else {
			// Call program.
			called = callProgram(intent);
		}

		return called;
	}

	private boolean callProgram(Intent intent) {
		Log.i("KF:AC:MainAct", "Call program");
		boolean result = false;

		// Defaults to 0 when the intent carries no program number.
		int programNo = intent.getIntExtra("PROGRAM_NO", 0);

		FaxStateMachine.State state = mApplication.getStateMachine().getAplState();
		// The cache is used only when IDLE after loading, or FASTBOOT when fastboot is possible.
		// Otherwise the full service init runs.
		if ((FaxStateMachine.State.IDLE.equals(state) && mLoaded)
				|| (FaxStateMachine.State.FASTBOOT.equals(state) && isPossibleFastboot())) {
			ProgramCacheManager manager = mApplication
					.getProgramCacheManager();
			ProgramCache cache = manager.get(programNo);
			if (cache != null) {
				Log.i("KF:AC:MainAct", "Call program by cache");
				checkAuthRestrict();

				Map<String, Object> jobSetting = cache.getJobSetting();
				boolean retJobSetting = mApplication.getJobSettingHolder()
						.updateSettingData(jobSetting);

				DestinationSetting destSetting = new DestinationSetting();
				copyDestinationSetting(cache.getDestSetting(), destSetting);
				// An incomplete cached destination counts as a failure even when the holder update
				// succeeds.
				boolean retDestSetting = cache.isCompleteDestSetting();
				retDestSetting &= mApplication.getDestinationSettingHolder()
						.updateSettingData(destSetting, false);

				setupProgramMode(programNo, cache.getProgramName());

				// The cache entry is stored back under the same number after it has been applied.
				mApplication.getProgramCacheManager().set(programNo, cache);

				// Dialog 33 is for both updates failing, 32 for the job settings only, and 23 for
				// the destinations only. No listener is set, so closing them triggers nothing.
				if (retJobSetting == false && retDestSetting == false) {
					Buzzer.onBuzzer(1);
					FaxViewDialog dialog = FaxViewDialog.getInstance();
					dialog.show(33);
					dialog.setListener(null);
				} else if (retJobSetting == false) {
					Buzzer.onBuzzer(1);
					FaxViewDialog dialog = FaxViewDialog.getInstance();
					dialog.show(32);
					dialog.setListener(null);
				} else if (retDestSetting == false) {
					Buzzer.onBuzzer(1);
					FaxViewDialog dialog = FaxViewDialog.getInstance();
					dialog.show(23);
					dialog.setListener(null);
				}

				// The cached path always returns false, even after applying settings. Only the
				// service init path below reports true.
				return result;
			}
		}

		Log.i("KF:AC:MainAct", "Execute fax service init task");
		if (mReloadTask != null) {
			mReloadTask.cancel(false);
		}
		
		if(mFaxServiceInitTask != null){
			mFaxServiceInitTask.cancel(false);
		}
		
		// Earlier reload and init tasks are cancelled without interruption first, so at most one
		// newly started task follows this call.
		mFaxServiceInitTask = new FaxServiceInitTask(null, null);
		mFaxServiceInitTask.execute(intent);
		mApplication.getStateMachine().procFaxEvent(
				FaxStateMachine.FaxEvent.ACTIVITY_RESTART);
		mApplication.getStateMachine().showPleaseWaitDialog();

		result = true;

		return result;
	}

	private void copyDestinationSetting(DestinationSetting src,
			DestinationSetting dest) {
		// New items are built from the cached fields. Item types other than address book and
		// manual fax number are dropped.
		for (DestinationSettingItem destItem : src.getItems()) {
			if (destItem instanceof AddressbookDestinationSetting) {
				AddressbookDestinationSetting cacheItem = (AddressbookDestinationSetting) destItem;
				AddressbookDestinationSetting newItem = (AddressbookDestinationSetting) DestinationSettingDataHolder
						.createAddressbookDestinationSetting(
								cacheItem.getEntryId(),
								cacheItem.getRegistrationNo(),
								cacheItem.getKeyDisplay(),
								cacheItem.getFaxNumber(),
								cacheItem.getSelectLine(),
								cacheItem.getGroupEntry(),
								cacheItem.getEntryIdList());
				
				dest.add(newItem);
			} else if (destItem instanceof FaxAddressManualDestinationSetting) {
				FaxAddressManualDestinationSetting cacheItem = (FaxAddressManualDestinationSetting) destItem;
				FaxAddressManualDestinationSetting newItem = (FaxAddressManualDestinationSetting) DestinationSettingDataHolder
						.createFaxAddressManualDestinationSetting(
								cacheItem.getFaxNumber(), cacheItem.getLine());
				dest.add(newItem);
			}
		}
	}

	private void setupProgramMode(int programNo, String programName) {
		Log.i("KF:AC:MainAct", "Setup program mode");

		mRootLayout.setBackgroundColor(Color.parseColor("#713c87"));
		mImageAppTitle.setImageResource(R.drawable.sim_icon_title_fax_program);
		mTextAppTitle.setTextColor(Color.parseColor("#ffffff"));
		mImageProgramIcon.setVisibility(View.VISIBLE);

		// For example, program 5 named "Weekly" shows as "<5> Weekly".
		String programTitle = String.format("<%d> %s", programNo, programName);
		mTextProgramTitle.setText(programTitle);
		updateSettingButtons();
		updateSettingButtonsEnabled();
		updateDestinationView();

		mTextReset.setTextColor(Color.parseColor("#ffffff"));
		mButtonReset.setBackgroundDrawable(ImageResource.createSelector(
				context.getResources(), R.drawable.sim_bt_simreset_n,
				R.drawable.sim_bt_simreset_w));

		// Kept so that program mode can be identified later. A program number of 0 means no
		// program, as set in clearProgramMode.
		mSaveProgramNo = programNo;
		mSaveProgramName = programName;
	}

	private void clearProgramMode() {
		Log.i("KF:AC:MainAct", "Clear program mode");

		mRootLayout.setBackgroundColor(Color.parseColor("#e4e4e4"));
		mImageAppTitle.setImageResource(R.drawable.sim_icon_title_fax);
		mTextAppTitle.setTextColor(Color.parseColor("#4a4b4c"));
		mImageProgramIcon.setVisibility(View.GONE);
		mTextProgramTitle.setText(null);
		
		mTextReset.setTextColor(Color.parseColor("#ffffff"));
		mButtonReset.setBackgroundDrawable(ImageResource.createSelector(
				context.getResources(), R.drawable.sim_bt_simreset_n,
				R.drawable.sim_bt_simreset_w));

		mSaveProgramNo = 0;
		mSaveProgramName = null;
	}
	
	public boolean getIsTouchable() {
		boolean result = mIsTouchable;
		if (mFaleSafe) {
			if (!mIsTouchable) {
				long now = SystemClock.uptimeMillis();
				// The fail-safe only unlocks when this getter is called. For example, a lock at
				// uptime 10000 ms reads as touchable once uptime passes 12000 ms.
				if (now > (mTouchLockTime + 2000L)) {
					Log.i("KF:AC:MainAct", "Fail safe: unlock touch");
					mIsTouchable = true;
				}
			}
		}
		result = mIsTouchable;
		return result;
	}

	public void disableTouchDisplay() {
		mFaleSafe = true;
		mIsTouchable = false;
		mTouchLockTime = SystemClock.uptimeMillis();
	}

	/**
	 * With faleSafe false, the lock stays until enableTouchDisplay() runs, however long that
	 * takes.
	 */
	public void disableTouchDisplay(boolean faleSafe) {
		mFaleSafe = faleSafe;
		mIsTouchable = false;
		mTouchLockTime = SystemClock.uptimeMillis();
	}

	private void enableTouchDisplay() {
		mIsTouchable = true;
		mTouchLockTime = 0;
	}

	private void cacheAddressbook() {
		if (!mApplication.getConfigurationDataHolder()
				.getAuthenticationRequired()) {
			CachedAddressbook cachedAddressbook = new CachedAddressbook(new BasicRestContext("https"));
			mApplication.setAddressbook(cachedAddressbook);

			/* Start-up address update */
			Addressbook addressbook = cachedAddressbook.cache();
			Request request;
			Response<GetStartUpAddResponseBody> _response = null;

			// includeGroups depends on the maximum number of broadcast destinations
			int maxselect = mApplication.getDestinationSettingHolder().getMaxBroadcastNumberSupported().getSupportedFax();
			// "0" excludes groups when at most one fax destination can be selected; otherwise it
			// is "1".
			String includeGroups = String.valueOf(maxselect <= 1 ? 0 : 1);
			
			// If null then retry to get addressbook
			for (int i = 0 ; i < 100 ; i++) {
				try {
					request = new Request();
					RequestHeader header = new RequestHeader();
					header.put("X-SS-ApplicationType", "Fax");
					request.setHeader(header);
					RequestQuery query = new RequestQuery();
					query.put("tagId", String.valueOf(1));
					query.put("includeGroups", includeGroups);
					query.put("hasFaxNum", "1");
					query.put("addressKind", "address");
					request.setQuery(query);
					_response = addressbook.getStartupInfo(request);
					if (_response != null) {
						break;
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InvalidResponseException e) {
					e.printStackTrace();
					int statusCode = e.getStatusCode();
					switch (statusCode) {
					// These status codes end the retries at once and leave no address book. Other
					// codes and IOException go on to the next attempt.
					case 400:
					case 401:
					case 403:
						mApplication.setAddressbook(null);
						return ;
					default:
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (_response == null) {
				mApplication.setAddressbook(null);
			}
		} else {
			// When authentication is required, no address book is cached here.
			mApplication.setAddressbook(null);
		}
	}

	private boolean isPossibleFastboot() {
		boolean possible = false;
		// Fastboot needs loaded data, a "normal" fax machine type and no required authentication.
		if (mLoaded) {
			DestinationSettingDataHolder destSettingHolder = mApplication
					.getDestinationSettingHolder();
			String faxMachineType = destSettingHolder.getFaxInfoSupported()
					.getFaxMachineType();
			if ("normal".equals(faxMachineType)
					&& !mApplication.getConfigurationDataHolder()
							.getAuthenticationRequired()) {
				possible = true;
			}
		}
		return possible;
	}

}
