package jp.co.velralio.advop.simplefax.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import java.util.Map;
import java.util.Set;
import jp.co.velralio.advop.simplefax.application.AccessRoles;
import jp.co.velralio.advop.simplefax.application.AuthSettingDataHolder;
import jp.co.velralio.advop.simplefax.application.FaxStateMachine;
import jp.co.velralio.advop.simplefax.application.JobSettingDataHolder;
import jp.co.velralio.advop.simplefax.application.SimpleFaxApplication;
import jp.co.velralio.advop.simplefax.view.FaxViewCommon;
import jp.co.velralio.advop.simplefax.view.FaxViewDialog;
import jp.co.velralio.advop.simplefax.view.FaxViewDialogListener;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowAllAddrConfirm;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowDensity;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowDestinationCtl;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowDocSettings;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowOther;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowResolution;
import jp.co.velralio.advop.simplefax.view.FaxViewUpdateDestination;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceState;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceStateReason;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

public class MainActivity extends AbstractActivity {

    private Set<FaxServiceStateReason> mFaxStateReasonsSet;
    private FaxServiceState mFaxState;

    private SimpleFaxApplication mApplication;
    private AuthSettingDataHolder mAuthSettingDataHolder;
    private FaxViewFlowDestinationCtl destinationCtl;
    private boolean mRequestCallProgram;
    private int mRequestProgramNo;
    private String mRequestHistoryJobSetting;
    
    private Context context;

    /**
     * Runs removeProgramAddress on a background thread. onPostExecute runs on the UI thread and
     * only after that work has finished, so ProgramActivity never opens before it. Each instance
     * can be executed only once, so every menu action creates a new one.
     */
    class RemoveProgramAddressTask extends AsyncTask<Void, Void, Void> {
        String type;
        String data;
        String address;
        Boolean isRegistHome;

        public RemoveProgramAddressTask(String type, String data,
                String address, Boolean isRegistHome) {
            this.type = type;
            this.data = data;
            this.address = address;
            this.isRegistHome = isRegistHome;
        }

        @Override
        protected Void doInBackground(Void... params) {
            removeProgramAddress(this);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            startProgramActivity(type, data, address, isRegistHome);
        }
    }

    private void onProgramRegist() {
        Log.i("KF:AC:MainAct", "Menu click program regist");
        
        // Check role
        boolean isCan = AccessRoles.canProgramEdit(mApplication.getAuthSettingDataHolder(), mApplication.getConfigurationDataHolder());
        if (!isCan) {
            FaxViewDialog dialog = FaxViewDialog.getInstance();
            dialog.show(21);
            dialog.setListener(null);
            enableTouchDisplay();
            
        } else {
            // Create data to regist
            Map<String, Object> jobSetting = mApplication.getJobSettingHolder().createSettingData();
            Map<String, Object> destSetting = mApplication.getDestinationSettingHolder().createSettingData(true);
            // If encoding fails, getJsonData returns "{}", so a program can be registered with
            // empty settings.
            final String programData = getJsonData(jobSetting);
            String programAddress = getJsonData(destSetting);
            // Both values are computed before the dialog opens and are captured as finals, so the
            // listener uses the settings as they were when the menu was clicked.
            final boolean isRegistHome = AccessRoles.canProgramRegistHome(mApplication.getAuthSettingDataHolder(), mApplication.getConfigurationDataHolder());
    
            // Check extended security
            if (mApplication.getMachineStatus().getExtendedSecurity() && mApplication.getDestinationSettingHolder().exists()) {
                FaxViewDialog dialog = FaxViewDialog.getInstance();
                dialog.show(35);
                dialog.setListener(new FaxViewDialogListener() {
                    @Override
                    public void onClickDialog(int id) {
                        switch (id) {
                        case 5:
                                // With extended security on and destinations set, confirming the
                                // dialog (id 5) registers the program with an empty destination
                                // list, so no addresses are stored. Any other button registers
                                // nothing.
                                String programNoAddress = "{\"destinationSetting\":[]}";
                                RemoveProgramAddressTask mRemoveProgramAddressTask = new RemoveProgramAddressTask("regist", programData, programNoAddress, isRegistHome);
                                mRemoveProgramAddressTask.execute();
                            break;
                        default:
                            break;
                        }
                    }
                });
                // Touch is re-enabled as soon as the dialog is shown. Registration waits for the
                // listener.
                enableTouchDisplay();
            } else {
                RemoveProgramAddressTask mRemoveProgramAddressTask = new RemoveProgramAddressTask("regist", programData, programAddress, isRegistHome);
                mRemoveProgramAddressTask.execute();
            }
            
        }
    }

    private void onProgramCall() {
        Log.i("KF:AC:MainAct", "Menu click program call");

        // Case access denied
        boolean isCan = AccessRoles.canProgramCall(mApplication.getAuthSettingDataHolder(), mApplication.getConfigurationDataHolder());
        if (!isCan) {
            FaxViewDialog dialog = FaxViewDialog.getInstance();
            dialog.show(20);
            dialog.setListener(null);
            enableTouchDisplay();
        } else {
            // Call and edit pass nulls. startProgramActivity then leaves out DATA, ADDRESS and
            // IS_REGIST_HOMEICON, and the receiving side sees them as absent.
            RemoveProgramAddressTask mRemoveProgramAddressTask = new RemoveProgramAddressTask("call", null, null, null);
            mRemoveProgramAddressTask.execute();
        }
    }

    private void onProgramEdit() {
        Log.i("KF:AC:MainAct", "Menu click program edit");

        boolean isCan = AccessRoles.canProgramEdit(mApplication.getAuthSettingDataHolder(), mApplication.getConfigurationDataHolder());
        if (!isCan) {
            FaxViewDialog dialog = FaxViewDialog.getInstance();
            dialog.show(21);
            dialog.setListener(null);
            enableTouchDisplay();
        } else {
            RemoveProgramAddressTask mRemoveProgramAddressTask = new RemoveProgramAddressTask("edit", null, null, null);
            mRemoveProgramAddressTask.execute();
        }
    }

    private void onSetDefault() {
        Log.i("KF:AC:MainAct", "Menu click set default");
        FaxViewDialog dialog = FaxViewDialog.getInstance();
        dialog.show(1);
        dialog.setListener(new FaxViewDialogListener() {
            @Override
            public void onClickDialog(int id)
            {
                FaxViewCommon ViewCommon = FaxViewCommon.getInstance();
                SimpleFaxApplication app = ViewCommon.getFaxApplication();
                JobSettingDataHolder holder = app.getJobSettingHolder();
                
                System.out.println("onClickDialog = " + id);
                
                switch (id) {
                case 5:
                {
                    Log.i("KF:AC:MainAct", "Initialize setting by current");
                    
                    boolean res = holder.setInitValueByCurrent();
                    
                    Log.i("KF:AC:MainAct", "Initialize setting by current:" + res);
                    
                    if (res) {
                        dialog.show(9);
                        // The same listener stays attached to the result dialog, so its button ids
                        // are handled by this switch again.
                        dialog.setListener(this);
                    }
                    
                    break;
                }
                default:
                    break;
                }
            }
        });
    }

    private void onSetFactory() {
        Log.i("KF:AC:MainAct", "Menu click set factory");
        FaxViewDialog dialog = FaxViewDialog.getInstance();
        dialog.show(2);
        dialog.setListener(new FaxViewDialogListener() {
            @Override
            public void onClickDialog(int id)
            {
                FaxViewCommon ViewCommon = FaxViewCommon.getInstance();
                SimpleFaxApplication app = ViewCommon.getFaxApplication();
                JobSettingDataHolder holder = app.getJobSettingHolder();
                
                System.out.println("onClickDialog = " + id);
                
                switch (id) {
                case 7:
                {
                    Log.i("KF:AC:MainAct", "Initialize setting by factory");
                    
                    boolean res = holder.setInitValueByFactory();
                    
                    Log.i("KF:AC:MainAct", "Initialize setting by factory:" + res);
                    
                    if (res) {
                        // Only the factory reset calls initSetting() before showing its result
                        // dialog. The reset to current values shows dialog 9 without it.
                        initSetting();
        
                        dialog.show(10);
                        dialog.setListener(this);
                    }
                    
                    break;
                }
                default:
                    break;
                }
            }
        });
    }

    private void startProgramActivity(String type, String data, String address,
            Boolean isRegistHome) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(this,
                "jp.co.velralio.advop.simpleapp.program.ProgramActivity");
        intent.putExtra("OPERATION_TYPE", type);
        if (data != null) {
            intent.putExtra("DATA", data);
        }
        if (address != null) {
            intent.putExtra("ADDRESS", address);
        }
        // A Boolean is used so that null means "do not send". Only register passes a value.
        if (isRegistHome != null) {
            intent.putExtra("IS_REGIST_HOMEICON", isRegistHome.booleanValue());
        }

        // The request code is recorded in the application before the activity starts, so the
        // result can be matched to 9000.
        mApplication.setRequestCode(9000);
        startActivityForResult(intent, 9000);
    }

    private boolean isShowMenu() {
        boolean ret = false;
        
        // State
        FaxStateMachine.State state = this.mApplication.getStateMachine().getAplState();
        // The menu is shown only if the app state is IDLE or FASTBOOT, no alert dialog is open,
        // and the fax service is idle or in an accepted maintenance state.
        if (!FaxStateMachine.State.IDLE.equals(state) && !FaxStateMachine.State.FASTBOOT.equals(state)) {
            Log.i("KF:AC:MainAct", "Status not idle" + state);
        }
        // Dialog
        else if (FaxViewDialog.getInstance().isDialog()) {
            Log.i("KF:AC:MainAct", "Displaying alert dialog");
        } else {
            ret = isIdleOrMaintenance() ;
        }
        
        return ret;
    }

    private boolean isIdleOrMaintenance() {
        // MAINTENANCE counts only with reason OTHER or OFFHOOK. A null state or a null reason set
        // gives false.
        return FaxServiceState.IDLE.equals(mFaxState)
        || (FaxServiceState.MAINTENANCE.equals(mFaxState)
                && mFaxStateReasonsSet != null
                && mFaxStateReasonsSet.contains(FaxServiceStateReason.OTHER))
                || (FaxServiceState.MAINTENANCE.equals(mFaxState)
                        && mFaxStateReasonsSet != null
                        && mFaxStateReasonsSet.contains(FaxServiceStateReason.OFFHOOK));
    }

    /**
     * If one of the setting popups is open, only the first one found in this order is confirmed,
     * and the method returns true without checking state or dialogs. Otherwise it returns true
     * only for IDLE, FASTBOOT or INITIAL with no alert dialog. INITIAL is accepted here but not in
     * isShowMenu.
     */
    private boolean readyProgramCallScreen() {

        boolean ret = true;

        // If All Address Confirm Popup window display is True, close the window.
        if (FaxViewFlowAllAddrConfirm.getInstance().isPopupWindow()) {
            Log.i("KF:AC:MainAct", "Displaying all address confirm");
            FaxViewFlowAllAddrConfirm.getInstance().performOkay();
        }

        // If Density Popup window display is True, close the window.
        else if (FaxViewFlowDensity.getInstance().isPopupWindow()) {
            Log.i("KF:AC:MainAct", "Displaying density");
            FaxViewFlowDensity.getInstance().performOkay();
        } else if (FaxViewFlowResolution.getInstance().isPopupWindow()) {
            Log.i("KF:AC:MainAct", "Displaying resolution");
            FaxViewFlowResolution.getInstance().performOkay();
        } else if (FaxViewFlowDocSettings.getInstance().isPopupWindow()) {
            Log.i("KF:AC:MainAct", "Displaying docsettings");
            FaxViewFlowDocSettings.getInstance().performOkay();
        } else if (FaxViewFlowOther.getInstance().isPopupWindow()) {
            Log.i("KF:AC:MainAct", "Displaying other");
            FaxViewFlowOther.getInstance().performOkay();
        }
        else {
            // State
            FaxStateMachine.State state = this.mApplication.getStateMachine().getAplState();
            if (!FaxStateMachine.State.IDLE.equals(state)
                    && !FaxStateMachine.State.FASTBOOT.equals(state)
                    && !FaxStateMachine.State.INITIAL.equals(state)) {
                Log.i("KF:AC:MainAct", "Status not idle" + state);
                ret = false;
            }
            // Dialog
            else if (FaxViewDialog.getInstance().isDialog()) {
                Log.i("KF:AC:MainAct", "Displaying alert dialog");
                ret = false;
            }
        }
        return ret;
    }

    String getJsonData(Object data) {

        String ret;
        try {
            ret = JsonUtils.getEncoder().encode(data);
        } catch (EncodedException e) {
            Log.e("KF:AC:MainAct", "Json encode error");
            // This fallback keeps callers from ever receiving null.
            ret = "{}";
        }
        return ret;
    }

    private void initialize() {

        FaxViewCommon viewCommon = FaxViewCommon.getInstance();
        viewCommon.setFaxApplication(mApplication);
        viewCommon.setFaxActivity(this);
        viewCommon.initialize(context);

        FaxViewDialog faxViewDialog = FaxViewDialog.getInstance();
        // The dialog is initialized only when an instance exists.
        if (faxViewDialog != null) {
            faxViewDialog.initialize(context);
        }

        initDestination();
    }
    
    /**
     * To set enabled button for destination
     *
     * @param bEnable true to enable the button
     */
    public void setDestinationButton(boolean bEnable) {
        Log.d("KF:AC:MainAct", "setDestinationButton");
    
        if (destinationCtl != null) {
            destinationCtl.setEnableButton(bEnable);
        }
    }

    /**
     * To initialize destination
     */
    public void initDestination() {

        FaxViewUpdateDestination obj = FaxViewUpdateDestination.getInstance();
        Log.i("KF:AC:MainAct", "initDestination ");
        obj.setDestinationSettingHolder(mApplication.getDestinationSettingHolder());
        // On a repeat call the existing controller is re-created against the current context and
        // its list is refreshed, so the entered destinations are kept. Only the first call clears
        // them.
        if(destinationCtl != null){
            Log.d("KF:AC:MainAct", "initDestination restart");
            obj.setObject(destinationCtl);
            destinationCtl.onCreate(context);
            destinationCtl.setActivity(this);
            destinationCtl.initialize();        
            obj.refreshDestinationList();
        }else{
            destinationCtl = FaxViewFlowDestinationCtl.getInstance();
            obj.setObject(destinationCtl);
            destinationCtl.onCreate(context);
            destinationCtl.setActivity(this);
            destinationCtl.initialize();
            clearDestination();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i("KF:AC:MainAct", "onNewIntent:" + intent);

        // setIntent makes later getIntent calls return this intent instead of the one that started
        // the activity.
        setIntent(intent);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A program or history request takes precedence. START_REASON and DO_NOT_COUNT_UP are
            // ignored when either of those keys is present. A missing PROGRAM_NO is stored as 0,
            // which getRequestCallProgram treats as none.
            if (extras.containsKey("PROGRAM_NO") || extras.containsKey("INFO_JOB_DATA")) {
                this.mRequestCallProgram = true;
                this.mRequestProgramNo = extras.getInt("PROGRAM_NO", 0);
                this.mRequestHistoryJobSetting = extras.getString("INFO_JOB_DATA");
            } else if (extras.containsKey("START_REASON") || extras.containsKey("DO_NOT_COUNT_UP")) {
                Log.i("KF:AC:MainAct", "onNewIntent Extras:" + extras);
                String startReason = extras.getString("START_REASON");
                boolean doNotCountUp = extras.getBoolean("DO_NOT_COUNT_UP");
                // These reasons, or DO_NOT_COUNT_UP=true, turn the launch notification off. Other
                // reasons leave the flag unchanged.
                if ("STATE_INFO".equals(startReason) || "HIDE_ALERT_DIALOG".equals(startReason) || doNotCountUp) {
                    mApplication.setNotifyLaunchFlag(false);
                }
            }
        }
        // A new intent while the auth view is shown forces authentication to be checked again.
        if(this.mAuthSettingDataHolder.isAuthViewShow){
        	this.mAuthSettingDataHolder.isAuthChecked = false;
            this.mAuthSettingDataHolder.isAuthViewShow = false;
        }
    }
    

    /**
     * Each stored request is consumed: values are copied and then cleared, so a second call
     * returns an intent with no extras. mRequestCallProgram is not reset here.
     */
    private Intent getRequestCallProgram() {
        Intent intent = new Intent();
        // Program number 0 means no program was requested, so it is never sent.
        if (this.mRequestProgramNo != 0) {
            intent.putExtra("PROGRAM_NO", this.mRequestProgramNo);
            
            // Clear data
            this.mRequestProgramNo = 0;
        }
        if (this.mRequestHistoryJobSetting != null) {
            intent.putExtra("INFO_JOB_DATA", this.mRequestHistoryJobSetting);
            
            // Clear data
            this.mRequestHistoryJobSetting = null;
        }
        return intent;
    }
    
	@Override
    protected void onStart() {
        Log.i("KF:AC:MainAct", "onStart");
        super.onStart();
    }

	@Override
    protected void onRestart() {
        Log.i("KF:AC:MainAct", "onRestart");
        super.onRestart();
    }
}
