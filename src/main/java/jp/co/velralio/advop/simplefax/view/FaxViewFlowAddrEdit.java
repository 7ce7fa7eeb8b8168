/*
 * Shows a popup with the details of one fax destination, chosen by id, and lets the user close it,
 * open a modify subscreen for it, or delete it after a confirmation dialog. A caller takes the
 * shared instance from getInstance, calls onCreate with a context and setActivity with the
 * activity and destination id, then calls initialize. initialize inflates and shows the window and
 * fills it through refreshAddrUpdate. Destination data is read and deleted through the
 * FaxViewUpdateDestination singleton, and the dialog's answer comes back through onClickDialog.
 * onClose closes any open modify subscreen and this popup, detaches listeners and clears the
 * shared instance, so the next getInstance builds a fresh object.
 */
package jp.co.velralio.advop.simplefax.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.simplefax.R;
import jp.co.velralio.advop.simplefax.activity.MainActivity;
import jp.co.velralio.advop.simplefax.application.Buzzer;
import jp.co.velralio.advop.simplefax.application.DestinationSettingDataHolder;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting;

/**
 * Serves as the click, touch and dialog listener for its own views; all popup state lives in the
 * one shared instance.
 */
public class FaxViewFlowAddrEdit implements FaxViewDialogListener, View.OnClickListener, View.OnTouchListener ,EventListener{

	/** Tag. */
	private static final String TAG = "KF:VW:VwFlwAddrEdit";

	/** The instance. */
	private static FaxViewFlowAddrEdit instance = null;

    /**
     * Set by onCreate and needed by initialize, which loads the animations and the inflater from
     * it, and by the delete path, which broadcasts through it.
     */
    Context context;
    LayoutInflater inflater;
    PopupWindow popupWindow = null;

    /**
     * Modify subscreen opened by the change button; performOkay and onClose forward to it while
     * its window is showing.
     */
    FaxViewFlowAddrModify objFaxViewFlowAddrModify = null;
    /**
     * Set in refreshAddrUpdate; it picks which top layout is inflated and whether the change
     * button gets listeners.
     */
    private boolean bChengeButtonVisible = true;

	/** The Constant LINE_TEXT_TABLE. */
	public final static Map<String,Integer> LINE_TEXT_TABLE = Collections.unmodifiableMap(new HashMap<String,Integer>() {
		private static final long serialVersionUID = 1L;

	    {
	    	put("G3",Integer.valueOf(R.string.txid_fax_b_032));
	    	put("EXT",Integer.valueOf(R.string.txid_fax_b_033));
	    	put("G3_1",Integer.valueOf(R.string.txid_fax_b_034));
	    	put("G3_1_EXT",Integer.valueOf(R.string.txid_fax_b_035));
	    	put("G3_2",Integer.valueOf(R.string.txid_fax_b_036));
	    	put("G3_2_EXT",Integer.valueOf(R.string.txid_fax_b_037));
	    	put("G3_3",Integer.valueOf(R.string.txid_fax_b_038));
	    	put("G3_3_EXT",Integer.valueOf(R.string.txid_fax_b_039));
	    	put("G3_AUTO",Integer.valueOf(R.string.txid_fax_b_040));
	    	put("EXT_AUTO",Integer.valueOf(R.string.txid_fax_b_041));
	    	put("IG3",Integer.valueOf(R.string.txid_fax_b_042));
	    	put("IG3_EXT",Integer.valueOf(R.string.txid_fax_b_108));
	    	put("G4",Integer.valueOf(R.string.txid_fax_b_043));
	    	put("H323",Integer.valueOf(R.string.txid_fax_b_044));
	    	put("SIP",Integer.valueOf(R.string.txid_fax_b_045));
	    	put("CLOUD_FAX",Integer.valueOf(R.string.txid_fax_b_107));
	    }
	});

	/** The popin. */
	AnimationSet popin;

	/** The popout. */
	AnimationSet popout;

	/** The popup. */
	View popup;

	/** The addresscheck close. */
	ImageView addresscheck_close;

	/** The addresscheck frame. */
	FrameLayout addresscheck_frame;

	/** popup addresscheck_top. */
	View addresscheck_top;

	/** The addresscheck top detail. */
	NoWordWrapTextView addresscheck_top_detail;

	/** The addresscheck top g3. */
	TextView addresscheck_top_g3;

	/** The addresscheck top right. */
	TextView addresscheck_top_right;

	/** The addresscheck top_num. */
	TextView addresscheck_top_num;

	/** The addresscheck top login. */
	TextView addresscheck_top_login;

	/** The addresscheck top_person. */
	ImageView addresscheck_top_person;

	/** The addresscheck top lock. */
	ImageView addresscheck_top_lock;

	/** The main_ add_one_icon. */
	ImageView main_add_one_icon;

	/** The addresscheck top_regist. */
	RelativeLayout addresscheck_top_regist;

	/** The addresscheck top_change. */
	RelativeLayout addresscheck_top_change;

	/** The addresscheck top_delete. */
	RelativeLayout addresscheck_top_delete;

	/** The fax_view_dialog. */
	FaxViewDialog fax_view_dialog = null;

	/**
	 * Id of the destination on display, given through setActivity; it is used to look the entry up
	 * on refresh and on delete, and cleared after a delete.
	 */
	private String selectedId = null;
	Activity activity;

	/**
	 * Gets the single instance of FaxViewFlowAddrEdit.
	 *
	 * @return single instance of FaxViewFlowAddrEdit
	 */
	public static FaxViewFlowAddrEdit getInstance() {
        // Builds the object on the first call, and again after onClose has set the static field
        // back to null.
        if ( instance == null )
        {
            setInstance( new FaxViewFlowAddrEdit() );
        }
        return instance;
    }

    /**
     * Sets the single instance of FaxViewFlowAddrEdit.
     *
     * @param nInstance the new single instance of FaxViewFlowAddrEdit
     */
    public static void setInstance( FaxViewFlowAddrEdit nInstance )
    {
        instance = nInstance;
    }

	/**
	 * Initializes the addrUpdate screen.
	 */
	public void initialize(){
		// A non-null window means the popup is already showing, so a repeated call only logs and
		// returns.
		if(popupWindow != null){
			Log.i(TAG, "initialize() duplicate start!");
			return;
		}

		//popup in and popout animation
		popin = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.animation_popupwindow_enter);
		popout = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.animation_popupwindow_exit);
		// Depends on the context passed to onCreate, so onCreate must come before initialize.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popup = inflater.inflate(R.layout.addresscheck, null);
		// Touches on the popup background go to onTouch, which reports them to FaxViewCommon.
		popup.setOnTouchListener(this);

		popupWindow = new FaxViewPopupWindow(popup, 1024, 600);

		popupWindow.setAnimationStyle(R.style.AnimationPopupWindow);
		// The window is shown before the child views are looked up; refreshAddrUpdate then fills
		// addresscheck_frame with the top layout.
		popupWindow.showAtLocation(popup, Gravity.TOP, 0, 0);

		//top
		addresscheck_close = (ImageView)popup.findViewById(R.id.addresscheck_close);
		addresscheck_close.setOnClickListener(this);
		addresscheck_close.setOnTouchListener(this);

		addresscheck_frame = (FrameLayout)popup.findViewById(R.id.addresscheck_frame);

		refreshAddrUpdate();
	}

	/**
	 * Called when create address update popup
	 *
	 * @param context the context
	 */
	public void onCreate(Context context){
		this.context = context;
	}

	/**
	 *  Call when the pop-up screen is closed
	 */
	public void onClose(){
		Log.i(TAG, "onClose()");

		// sub screen close
		if(objFaxViewFlowAddrModify != null){
			if(objFaxViewFlowAddrModify.isPopupWindow()){
				objFaxViewFlowAddrModify.onClose();
			}
		}
		if(popupWindow != null){
			popupWindow.dismiss();
			popupWindow = null;
		}
		// Clears the shared static field through the instance reference, so getInstance creates a
		// new object next time.
		this.instance = null;
		this.context = null;
		this.activity = null;
		this.inflater = null;
		this.popin = null;
		this.popout = null;
		// Listeners are detached before the references are dropped, so the views no longer point
		// back to this object.
		if (this.popup != null) {
			this.popup.setOnTouchListener(null);
		}
		this.popup = null;
		if (this.addresscheck_close != null) {
			this.addresscheck_close.setOnClickListener(null);
			this.addresscheck_close.setOnTouchListener(null);
		}
		this.addresscheck_close = null;
		this.addresscheck_frame = null;
		if (this.addresscheck_top != null) {
			this.addresscheck_top.setOnTouchListener(null);
		}
		this.addresscheck_top = null;
		this.addresscheck_top_detail = null;
		this.addresscheck_top_g3 = null;
		this.addresscheck_top_right = null;
		this.addresscheck_top_num = null;
		this.addresscheck_top_login = null;
		this.addresscheck_top_person = null;
		this.addresscheck_top_lock = null;
		this.main_add_one_icon = null;
		if (this.addresscheck_top_change != null) {
			this.addresscheck_top_change.setOnClickListener(null);
			this.addresscheck_top_change.setOnTouchListener(null);
		}
		if (this.addresscheck_top_delete != null) {
			this.addresscheck_top_delete.setOnClickListener(null);
			this.addresscheck_top_delete.setOnTouchListener(null);
		}

		addresscheck_top_regist = null;
		addresscheck_top_change = null;
		addresscheck_top_delete = null;

		objFaxViewFlowAddrModify = null;
		if (this.fax_view_dialog != null) {
			this.fax_view_dialog.setListener(null);
		}
		this.fax_view_dialog = null;

	}

	/**
	 *  OK click handle
	 *
	 * @return FALSE -still in the pop-up screen
	 */
	public boolean performOkay(){

		// If the modify subscreen is showing and its own performOkay returns false, everything
		// stays open and false is returned; otherwise both popups close and true is returned.
		if(objFaxViewFlowAddrModify != null){
			if(objFaxViewFlowAddrModify.isPopupWindow()){
				if(!objFaxViewFlowAddrModify.performOkay()){
					return false;
				}
			}
		}

		onClose();
		return true;
	}

	/**
	 * Sets the activity to the address updater popup.
	 *
	 * @param act the act
	 * @param id the id
	 */
	public void setActivity(Activity act, String id){
		this.selectedId = id;
		this.activity = act;
	}
	
	/**
	 * Refresh subscreen query according to status.
	 */
	public void refreshAddrUpdate(){
		Log.i(TAG, "refreshAddrUpdate() ");

		FaxViewUpdateDestination obj = FaxViewUpdateDestination.getInstance();
		// Looks the entry up by selectedId; if nothing matches, the frame keeps whatever it showed
		// before.
		DestinationSettingItem selectedData = obj.getDestinationEntryContents(obj.getDestinationSetting(), this.selectedId);
		if (selectedData == null) {
			Log.i(TAG, "refreshAddrUpdate() illegal selectedData is null!!!");
			return;
		}

		int ncount = 0;
		ncount = obj.getDestinationSettingHolder().getReEnterCount();

		// CREATE THE SUBSCREEN
		// If destinationEntry is addressbook, change button is unavailable
		if ((selectedData instanceof AddressbookDestinationSetting) || (ncount != 0)){
			bChengeButtonVisible = false;
		} else {
			bChengeButtonVisible = true;
		}

		if ( bChengeButtonVisible ) {
			//top(include "change" button)
			addresscheck_top = inflater.inflate(R.layout.addresscheck_top, null);
		} else {
			//top(without "change" button)
			addresscheck_top = inflater.inflate(R.layout.addresscheck_top_ext, null);
		}
	    // reset touch-monitoring
		addresscheck_top.setOnTouchListener(null);
		// Cleared first and then set, so the fresh top view reports its touches to onTouch.
		addresscheck_top.setOnTouchListener(this);
		// Removes the previous top view so that repeated refreshes replace the content and do not
		// stack views.
		addresscheck_frame.removeAllViews();
		addresscheck_frame.addView(addresscheck_top);

		// top field
		showAddrUpdateHeader();

		//Middle field
		showAddrUpdateBody();

		// data transfer
		if (selectedData instanceof AddressbookDestinationSetting) {
			// The text and image fields used below were bound to the new top layout by
			// showAddrUpdateHeader just above.
			AddressbookDestinationSetting item = (AddressbookDestinationSetting) selectedData;

			// display name
			addresscheck_top_login.setText(item.getKeyDisplay());

			// ADDRESS NO
			if (item.getRegistrationNo()!= null) {
				// Zero-pads to five digits, so registration number 42 is shown as "00042"; numbers
				// with more digits print in full.
				String addrId = String.format("%1$05d", item.getRegistrationNo());
				addresscheck_top_num.setText(addrId);
			}

			addresscheck_top_detail.setTextWithWrap(item.getFaxNumber());
			// Group entries hide the fax number and line label but keep the person icon; single
			// entries hide the icon and show the line label from LINE_TEXT_TABLE.
			if (item.getGroupEntry()) {
				addresscheck_top_detail.setVisibility(View.GONE);
				addresscheck_top_g3.setVisibility(View.GONE);
			} else {
				addresscheck_top_person.setVisibility(View.GONE);
				addresscheck_top_g3.setText(LINE_TEXT_TABLE.get(item.getSelectLine()). intValue());
			}

		} else if (selectedData instanceof FaxAddressManualDestinationSetting) {
			// Manual entries take their line label from
			// DestinationSettingDataHolder.LINE_ID_TABLE, keyed by getLine; no display name or
			// registration number is set for them.
			FaxAddressManualDestinationSetting item = (FaxAddressManualDestinationSetting) selectedData;

			addresscheck_top_detail.setTextWithWrap(item.getFaxNumber());
			addresscheck_top_g3.setText(DestinationSettingDataHolder.LINE_ID_TABLE.get(item.getLine()).intValue());
			addresscheck_top_person.setVisibility(View.GONE);
		}

	}

	/**
	 * Display top.
	 */
	private void showAddrUpdateHeader(){
		// Binds the views of the top layout that was just inflated; both layout variants are
		// searched for the same ids, and the lock icon is always hidden.
		addresscheck_top_detail = (NoWordWrapTextView)addresscheck_top.findViewById(R.id.addresscheck_top_detail);
		addresscheck_top_g3 = (TextView)addresscheck_top.findViewById(R.id.addresscheck_top_g3);
		addresscheck_top_num = (TextView)addresscheck_top.findViewById(R.id.addresscheck_top_num);
		addresscheck_top_person = (ImageView)addresscheck_top.findViewById(R.id.addresscheck_top_person);
		addresscheck_top_lock = (ImageView)addresscheck_top.findViewById(R.id.addresscheck_top_lock);
		addresscheck_top_lock.setVisibility(View.GONE);
		addresscheck_top_login = (TextView)addresscheck_top.findViewById(R.id.addresscheck_top_login);
	}

	/**
	 * Display middle.
	 */
	private void showAddrUpdateBody(){
		//Edit
		if ( bChengeButtonVisible ) {
			// Looked up only when the layout with the change button was inflated; clicks on it
			// open the modify subscreen through onClick.
			addresscheck_top_change = (RelativeLayout) addresscheck_top.findViewById(R.id.addresscheck_top_change);
			addresscheck_top_change.setOnClickListener(null);
			addresscheck_top_change.setOnClickListener(this);
			addresscheck_top_change.setOnTouchListener(null);
			addresscheck_top_change.setOnTouchListener(this);
		}

		// delete
		addresscheck_top_delete = (RelativeLayout) addresscheck_top.findViewById(R.id.addresscheck_top_delete);
		// Setting the listeners to null and then to this leaves this object as the only click and
		// touch listener on the delete button.
		addresscheck_top_delete.setOnClickListener(null);
		addresscheck_top_delete.setOnClickListener(this);
		addresscheck_top_delete.setOnTouchListener(null);
		addresscheck_top_delete.setOnTouchListener(this);
	}

	/**
	 * Whether the popup window is shown.
	 *
	 * @return true if the popup window exists
	 */
	public boolean isPopupWindow(){
		// True while the window exists; it turns false after onClose, and also after a confirmed
		// delete dismisses the window.
		boolean bret = true;
		if(popupWindow == null){
			bret = false;
		}
		return bret;
	}

	// ************ Dialog
	/**
	 * Show confirm dialog before delete address.
	 */
	private void showDeleteConfirmDialog() {
		// The dialog is shown with the delete-confirmation id, and the user's answer comes back
		// through onClickDialog because this object is registered as its listener.
		fax_view_dialog = FaxViewDialog.getInstance();
		fax_view_dialog.show(FaxViewDialog.FAX_DIALOG_TXID_ADR_DEL);
		fax_view_dialog.setListener(this);

		Log.i(TAG, "showDeleteConfirmDialog() fax_view_dialog:" + fax_view_dialog);
	}

	// ***********
	/**
	 * Call when address updater button is clicked.
	 * @param v the v
	 */
	public void onClick(View v) {

		// With an activity set, clicks are ignored while MainActivity reports the screen is not
		// touchable; otherwise the touch display is disabled before the click is handled. Without
		// an activity, every click is handled.
		if(activity != null){
			if(!((MainActivity) activity).getIsTouchable()){
				return;
			}
			((MainActivity) activity).disableTouchDisplay();
		}
		// The buzzer sounds for every click that gets past the touch check.
		Buzzer.onBuzzer(0);

		switch(v.getId()){
		case R.id.addresscheck_close:
			this.onClose();
			break;
		case R.id.addresscheck_top_change:
			// reenter subscreen
			objFaxViewFlowAddrModify = FaxViewFlowAddrModify.getInstance();
			objFaxViewFlowAddrModify.onCreate(context);
			objFaxViewFlowAddrModify.setActivity(this.activity, this.selectedId);
			objFaxViewFlowAddrModify.initialize();
			break;
		case R.id.addresscheck_top_delete:
			//Call delete dialog
			this.showDeleteConfirmDialog();
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Every touch is passed to FaxViewCommon.onNopJob; returning false lets the event go on to
		// normal click handling.
		FaxViewCommon.getInstance().onNopJob(event);

		return false;
	}

	/** {@inheritDoc} */
	public void onClickDialog(int id){
		switch(id){
		// Confirmed delete: the window is dismissed, the entry is looked up again and deleted by
		// its own id, an update broadcast is sent, and MainActivity refreshes its setting buttons.
		case FaxViewDialog.FAX_DIALOG_ADR_DEL_YES: {
			/**
			 *  DELETE HANDLE
			 */

			//Close the address updater popup
			if(popupWindow != null){
				popupWindow.dismiss();
				popupWindow = null;
			}

			FaxViewUpdateDestination obj = FaxViewUpdateDestination.getInstance();
			DestinationSettingItem selectedData = obj.getDestinationEntryContents(obj.getDestinationSetting(), this.selectedId);
			if (selectedData == null) {
				Log.i(TAG, "refreshAddrUpdate() illegal selectedData is null!!!");
				return;
			}
			// Deletes by the id read from the entry that was found, not by the stored selectedId.
			obj.deleteDestinationEntryContents(obj.getDestinationSetting(), selectedData.getId());
			// Sends the update action so any receivers registered for it can react to the removed
			// destination.
			context.sendBroadcast(new Intent("jp.co.velralio.advop.simplefax.UPDATE_DESTINATION_SETTING"));

			// Cleared because the entry it named has just been deleted.
			this.selectedId = null;
			((MainActivity)activity).updateSettingButtonsEnabled();

			break;
		}
		// Cancel only logs; the popup stays open with the same destination.
		case FaxViewDialog.FAX_DIALOG_ADR_DEL_NO:
			/**
			 * CANCEL DELETE HANDLE
			 */
			Log.i(TAG, "onClickDialog() off id:" + id);
			break;

		default:
			Log.i(TAG, "onClickDialog() illegal id:" + id);
			break;
		}

	}
}
