/*
 * Drives the destination area of a fax main screen. It binds the add, append and total buttons
 * from the activity's layout and redraws them from the destination list held by
 * FaxViewUpdateDestination. It also opens or refreshes the all-destinations popup through
 * FaxViewFlowAllAddrConfirm. A single shared instance comes from getInstance, and callers must
 * call onCreate with a context and setActivity before initialize, because initialize reads the
 * context and initialize_top looks views up through the activity. refreshView shows nothing for
 * zero destinations, a single row for one, and a CheckedAdapter list for two or more. onClose
 * drops all view and context references, while the tab, dialog-kind and direct-address values
 * survive it.
 */
package jp.co.velralio.advop.simplefax.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.velralio.advop.simplefax.R;
import jp.co.velralio.advop.simplefax.activity.MainActivity;
import jp.co.velralio.advop.simplefax.application.Buzzer;
import jp.co.velralio.advop.simplefax.application.ImageResource;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting;

/**
 * One object serves as both click and touch listener for the three buttons wired in
 * initialize_top: touch events swap pressed and normal backgrounds, and clicks are acted on only
 * for the total button.
 */
public class FaxViewFlowDestinationCtl implements View.OnClickListener, View.OnTouchListener {
	private static final String TAG = "KF:VW:VwFlwDestCtl";

	/**
	 * Created lazily by getInstance and replaceable through setInstance; every field below belongs
	 * to this one shared object.
	 */
	private static FaxViewFlowDestinationCtl instance = null;

	public static FaxViewFlowDestinationCtl getInstance() {
		if (instance == null) {
			setInstance(new FaxViewFlowDestinationCtl());
		}
		return instance;
	}

	/**
	 * Passing null makes the next getInstance build a fresh object with every field back at its
	 * default.
	 */
	public static void setInstance(FaxViewFlowDestinationCtl nInstance) {
		instance = nInstance;
	}

	/**
	 * Set by showAllAddrConfirm and cleared by onClose; while null, isShowAllAddrConfirm reports
	 * false and refreshAllView skips the popup.
	 */
	private FaxViewFlowAllAddrConfirm selectedAllAddrConfirm = null;

	private String selectTab = "TAB_DIRECT";
	private String directAddr = null;
	/**
	 * Holds one of the DIALOG_KIND_* values; this class only stores and returns it.
	 */
	private int m_dialogOpenKind = DIALOG_KIND_NONE;

	Context context;
	Activity activity;

	// ----- resource ----- START
	LayoutInflater inflater;
	/**
	 * Both are loaded in initialize and set to null in onClose.
	 */
	AnimationSet popin;
	AnimationSet popout;

	// main_add
	RelativeLayout main_add_one;
	/**
	 * The view fields are null until initialize_top runs and again after onClose, so refreshView
	 * and setEnableButton throw NullPointerException if called outside that window.
	 */
	RelativeLayout main_add_more;
	ListView main_add_more_listview;
	RelativeLayout main_add_total;
	RelativeLayout main_add_total_btn;
	RelativeLayout main_add;
	RelativeLayout main_apend;
	NoWordWrapTextView main_add_one_detail;
	TextView main_add_total_num;
	ImageView main_add_one_icon;

	public static final int DIALOG_KIND_NONE = 0;
	public static final int DIALOG_KIND_SELECT_TAB_CONFIRM = 1;
	public static final int DIALOG_KIND_SELECT_HISTORY_CONFIRM = 2;
	public static final int DIALOG_KIND_SELECT_TWICE_CONFIRM = 3;
	public static final int DIALOG_KIND_SELECT_ADDRESS_MAX = 4;
	public static final int DIALOG_KIND_SELECT_SELECT_MAX = 5;

	/**
	 * Builds the rows of the multi-destination list; it passes resource id 0 to ArrayAdapter
	 * because getView inflates its own row layout with the outer inflater, so it only works after
	 * initialize.
	 */
	public class CheckedAdapter extends ArrayAdapter {

		public CheckedAdapter(Context context, List<DestinationSettingItem> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A new row gets its child views looked up once and cached in a ViewHolder tag; a
			// recycled row reuses the cached holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.main_checkedlistview_item, null);
				holder.rel = (RelativeLayout) convertView.findViewById(R.id.main_add_more);
				holder.icon = (ImageView) convertView.findViewById(R.id.main_add_more_icon);
				holder.detail = (NoWordWrapTextView) convertView.findViewById(R.id.main_add_more_detail);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DestinationSettingItem destItem = (DestinationSettingItem) this.getItem(position);

			// Address book entries pick a group, IP, cloud or plain fax icon in that order and
			// show getKeyDisplay; manual entries only tell IP from plain fax and show the fax
			// number. An item of any other type leaves a recycled row's previous icon and text in
			// place.
			if (destItem instanceof AddressbookDestinationSetting) {
				AddressbookDestinationSetting item = (AddressbookDestinationSetting) destItem;
				if (item.getGroupEntry()) {
					holder.icon.setImageDrawable(ImageResource.getImageDrawable(
							FaxViewFlowDestinationCtl.this.context.getResources(),
							R.raw.sim_icon_sendtype_faxgroup));
				} else {
					if (FaxAddressManualDestinationSetting.Line.isIpFax(item.getSelectLine())) {
						holder.icon.setImageDrawable(ImageResource.getImageDrawable(
								FaxViewFlowDestinationCtl.this.context.getResources(),
								R.raw.sim_icon_sendtype_faxip));
					} else if (FaxAddressManualDestinationSetting.Line.isCloudFax(item.getSelectLine())) {
						holder.icon.setImageDrawable(ImageResource.getImageDrawable(
								FaxViewFlowDestinationCtl.this.context.getResources(),
								R.raw.sim_icon_sendtype_faxcloud));
					} else {
						holder.icon.setImageDrawable(ImageResource.getImageDrawable(
								FaxViewFlowDestinationCtl.this.context.getResources(),
								R.raw.sim_icon_sendtype_fax));
					}
				}

				holder.detail.setTextWithWrap(item.getKeyDisplay());
			} else if (destItem instanceof FaxAddressManualDestinationSetting) {
				FaxAddressManualDestinationSetting item = (FaxAddressManualDestinationSetting) destItem;
				
				// The manual line value goes through toString before the IP test, whereas address
				// book entries pass getSelectLine straight in.
				if (FaxAddressManualDestinationSetting.Line.isIpFax(item.getLine().toString())) {
					holder.icon.setImageDrawable(ImageResource.getImageDrawable(
							FaxViewFlowDestinationCtl.this.context.getResources(),
							R.raw.sim_icon_sendtype_faxip));
				} else {
					holder.icon.setImageDrawable(ImageResource.getImageDrawable(
							FaxViewFlowDestinationCtl.this.context.getResources(),
							R.raw.sim_icon_sendtype_fax));
				}
				holder.detail.setTextWithWrap(item.getFaxNumber());
			}

			return convertView;
		}

		/**
		 * Caches one row's child views so getView can skip findViewById on recycled rows; rel is
		 * filled but never read here.
		 */
		public class ViewHolder {
			RelativeLayout rel;
			ImageView icon;
			NoWordWrapTextView detail;

			public ViewHolder() {
			}
		}
	}

	// ----- resource ----- END

	public void initialize() {
		// The casts require the animation resources to have a set as root; otherwise
		// AnimationUtils returns a plain Animation and the cast fails.
		popin = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.animation_popupwindow_enter);
		popout = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.animation_popupwindow_exit);

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Runs last, after the inflater is ready, and needs setActivity to have been called first.
		initialize_top();
	}

	public void onCreate(Context context) {
		this.context = context;
	}

	public void setActivity(Activity act) {
		this.activity = act;
	}

	/**
	 * Detaching the adapter before dropping the list reference keeps the list from holding the
	 * adapter and its context.
	 */
	public void onClose() {
		context = null;
		activity = null;

		inflater = null;
		popin = null;
		popout = null;

		if (main_add_more_listview != null) {
			main_add_more_listview.setAdapter(null);
			main_add_more_listview = null;
		}

		main_add_one = null;
		main_add_more = null;
		main_add_total = null;
		main_add_total_btn = null;
		main_add = null;
		main_apend = null;
		main_add_one_detail = null;
		main_add_total_num = null;
		main_add_one_icon = null;

		selectedAllAddrConfirm = null;
	}

	//	initialize(本画面の初期化処理を行う)
	private void initialize_top() {
		// main_add, main_apend and main_add_total_btn get both listeners; the other views are only
		// shown, hidden or filled in by refreshView and setEnableButton.
		main_add_one = (RelativeLayout) activity.findViewById(R.id.main_add_one);

		main_add = (RelativeLayout) activity.findViewById(R.id.main_add);
		main_add.setOnClickListener(this);
		main_add.setOnTouchListener(this);

		main_apend = (RelativeLayout) activity.findViewById(R.id.main_apend);
		main_apend.setOnClickListener(this);
		main_apend.setOnTouchListener(this);

		main_add_one_icon = (ImageView) activity.findViewById(R.id.main_add_one_icon);

		main_add_one_detail = (NoWordWrapTextView) activity.findViewById(R.id.main_add_one_detail);

		main_add_more = (RelativeLayout) activity.findViewById(R.id.main_add_more);
		main_add_more_listview = (ListView) activity.findViewById(R.id.main_add_more_listview);
		main_add_more_listview.setVerticalFadingEdgeEnabled(true);

		main_add_total = (RelativeLayout) activity.findViewById(R.id.main_add_total);
		main_add_total_num = (TextView) activity.findViewById(R.id.main_add_total_num);
		main_add_total_btn = (RelativeLayout) activity.findViewById(R.id.main_add_total_btn);
		main_add_total_btn.setOnClickListener(this);
		main_add_total_btn.setOnTouchListener(this);
	}

	//	宛先表示を更新し、宛先一覧画面を表示中であればそれも更新する
	public void refreshAllView() {
		refreshView();

		if(selectedAllAddrConfirm != null && selectedAllAddrConfirm.isPopupWindow()){
			selectedAllAddrConfirm.refreshAllAddrConfirm();
		}
	}

	//	refreshView
	//	宛先のデータ種別、件数等に応じて宛先の状態を描画する。
	private void refreshView() {

		// The branch taken depends on the item list's size, while the total shown comes from the
		// holder's getDestinationNum, so the two counts are read separately.
		FaxViewUpdateDestination obj = FaxViewUpdateDestination.getInstance();
		List<DestinationSettingItem> listData = obj.getDestinationSetting().getItems();

		int kindDestinationNumber = listData.size();
		Log.i(TAG, "refreshView()  kindDestinationNumber=" + kindDestinationNumber);

		// 宛先一覧画面の更新
		main_add_more_listview.setAdapter(null);
		// With no destinations, setEnableButton(true) is what makes main_add visible and enabled,
		// and every destination panel is hidden.
		if(kindDestinationNumber == 0){
			setEnableButton(true);
			main_add_one.setVisibility(View.GONE);
			main_add_more.setVisibility(View.GONE);
			main_add_total.setVisibility(View.GONE);
			main_add_one_icon.setVisibility(View.GONE);
			
		} else {
			main_add_total.setVisibility(View.VISIBLE);
			main_add_total_btn.setVisibility(View.VISIBLE);
			main_add.setVisibility(View.GONE);
			main_apend.setVisibility(View.VISIBLE);

			int maxDataCnt = obj.getDestinationSettingHolder().getDestinationNum();
			main_add_total_num.setText("" + maxDataCnt);

			if (kindDestinationNumber == 1) {
				// 宛先が1件の場合

				main_add_one.setVisibility(View.VISIBLE);
				main_add_more.setVisibility(View.GONE);

				DestinationSettingItem data = listData.get(0);

				// A null first item leaves the single-row icon and text as they were from an
				// earlier refresh.
				if (data != null) {
					main_add_one_detail.setVisibility(View.VISIBLE);
					main_add_one_icon.setVisibility(View.VISIBLE);

					if (data instanceof AddressbookDestinationSetting) {
						AddressbookDestinationSetting item = (AddressbookDestinationSetting) data;
						if (item.getGroupEntry()) {
							main_add_one_icon.setImageDrawable(ImageResource.getImageDrawable(context.getResources(),
									R.raw.sim_icon_sendtype_faxgroup));
						} else {
							if (FaxAddressManualDestinationSetting.Line.isIpFax(item.getSelectLine())) {

								main_add_one_icon.setImageDrawable(ImageResource.getImageDrawable(
										context.getResources(), R.raw.sim_icon_sendtype_faxip));
							} else if (FaxAddressManualDestinationSetting.Line.isCloudFax(item.getSelectLine())) {
								main_add_one_icon.setImageDrawable(ImageResource.getImageDrawable(
										context.getResources(), R.raw.sim_icon_sendtype_faxcloud));
							} else {
								main_add_one_icon.setImageDrawable(ImageResource.getImageDrawable(
										context.getResources(),
										R.raw.sim_icon_sendtype_fax));
							}
						}

						main_add_one_detail.setTextWithWrap(item.getKeyDisplay());
						// Address book names are drawn at 28 px, while manual fax numbers use 40
						// px in the branch below.
						main_add_one_detail.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28);

					} else if (data instanceof FaxAddressManualDestinationSetting) {
						FaxAddressManualDestinationSetting item = (FaxAddressManualDestinationSetting) data;
						if (FaxAddressManualDestinationSetting.Line.isIpFax(item.getLine().toString())) {
							main_add_one_icon.setImageDrawable(ImageResource.getImageDrawable(
									context.getResources(), R.raw.sim_icon_sendtype_faxip));
						} else {
							main_add_one_icon.setImageDrawable(ImageResource.getImageDrawable(
									context.getResources(), R.raw.sim_icon_sendtype_fax));
						}

						main_add_one_detail.setTextWithWrap(item.getFaxNumber());
						main_add_one_detail.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
					}
				}
			} else if(kindDestinationNumber > 1){
				// 宛先が2件以上の場合

				main_add_one.setVisibility(View.GONE);
				main_add_more.setVisibility(View.VISIBLE);
				main_add_one_icon.setVisibility(View.GONE);

				CheckedAdapter cAdapter = new CheckedAdapter(context, listData);
				main_add_more_listview.setAdapter(cAdapter);
				// With three or more rows, the list is asked to select position
				// kindDestinationNumber, one past the last index (for example position 5 for rows
				// 0 to 4); with exactly two, no selection is requested.
				if(kindDestinationNumber > 2) {
					main_add_more_listview.setSelection(kindDestinationNumber);
				}
			}
		}
	}

	//	宛先一覧表示の画面表示を行う
	public void showAllAddrConfirm() {

		// The first and last branches do the same thing: fetch the shared popup, give it the
		// context and activity, then call initialize. Only a popup that is already showing is just
		// refreshed.
		if (selectedAllAddrConfirm == null) {
			// init
			selectedAllAddrConfirm = FaxViewFlowAllAddrConfirm.getInstance();
			selectedAllAddrConfirm.onCreate(context);
			selectedAllAddrConfirm.setActivity(activity);
			selectedAllAddrConfirm.initialize();
		} else if (selectedAllAddrConfirm.isPopupWindow()) {
			// refresh
			selectedAllAddrConfirm.refreshAllAddrConfirm();
		} else {
			// Open
			selectedAllAddrConfirm = FaxViewFlowAllAddrConfirm.getInstance();
			selectedAllAddrConfirm.onCreate(context);
			selectedAllAddrConfirm.setActivity(activity);
			selectedAllAddrConfirm.initialize();
		}
	}

	//	popに確認一覧画面を表示しているか判断する
	public boolean isShowAllAddrConfirm() {
		// Reports true only when a popup controller exists and it says its window is showing.
		if (selectedAllAddrConfirm == null) {
			return false;
		} else {
			return selectedAllAddrConfirm.isPopupWindow();
		}
	}

	//	既に画面を表示しているpopを閉じる処理を行う
	public void closeAllAddrConfirm() {
		// Only calls onClose on a popup that is showing, so calling this twice or before any popup
		// was created does nothing.
		if (isShowAllAddrConfirm()) {
			selectedAllAddrConfirm.onClose();
		}
	}

	//	引数bEnableにfalseの場合は、ボタンの全てをグレーアウトさせる
	public void setEnableButton(boolean bEnable) {

		// The empty-or-not choice below uses getDestinationSetting().size(), not the item list
		// that refreshView uses.
		FaxViewUpdateDestination obj = FaxViewUpdateDestination.getInstance();
		int totalDestinationNumber = obj.getDestinationSetting().size(); // 宛先総数
		Log.i(TAG, "setEnableButton() bEnable = " + bEnable + " totalDestinationNumber=" + totalDestinationNumber);

		// アニメーションクリア処理
		Animation animation;
		// The animation is read from whichever of main_apend and main_add is visible, and the
		// three buttons are cleared only if that animation repeats forever.
		if (main_apend.getVisibility() == View.VISIBLE) {
			animation = main_apend.getAnimation();
		} else {
			animation = main_add.getAnimation();
		}
		if (animation != null) {
			if (animation.getRepeatCount() == Animation.INFINITE) {
				main_apend.setAnimation(null);
				main_add_total_btn.setAnimation(null);
				main_add.setAnimation(null);
			}
		}
		// アニメーション実行処理
		Animation anm;
		if (bEnable == false) {
			anm = AnimationUtils.loadAnimation(context, R.anim.alpha_animation_disabled);
		} else {
			anm = AnimationUtils.loadAnimation(context, R.anim.alpha_animation_normal);
		}
		// An infinite repeat count is what a later call's check above looks for.
		anm.setRepeatCount(Animation.INFINITE);

		// 宛先の有無で表示を切り替える
		if (totalDestinationNumber == 0) {
			main_apend.setVisibility(View.GONE);

			main_add_total_btn.setAnimation(null);
			main_add_total_btn.setVisibility(View.GONE);

			if (bEnable == true) {
				main_add.setBackgroundResource(R.drawable.sim_bt_add0_faxn);
			} else {
				main_add.setBackgroundResource(R.drawable.sim_bt_add0_faxh);
			}
			main_add.setEnabled(bEnable);

			main_add.setVisibility(View.VISIBLE);
		} else {
			// With destinations, main_apend and the total button are shown, both take the enabled
			// state, and the alpha animation runs on the total button.
			main_add.setVisibility(View.GONE);

			main_apend.setVisibility(View.VISIBLE);
			main_add_total_btn.setVisibility(View.VISIBLE);

			main_apend.setEnabled(bEnable);
			main_add_total_btn.setEnabled(bEnable);

			if (bEnable == true) {
				main_apend.setBackgroundResource(R.drawable.sim_bt_add1_faxn);
			} else {
				main_apend.setBackgroundResource(R.drawable.sim_bt_add1_faxh);
			}

			main_add_total_btn.startAnimation(anm);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the total button is handled, and other view ids fall through. When an activity is
		// set and not touchable, the click is ignored; otherwise touch is disabled first. The
		// broadcast at the end signals MainActivity to accept touches again. With no activity, the
		// touch gate is skipped.
		FaxViewCommon viewCommon = FaxViewCommon.getInstance();
		switch (v.getId()) {
		case R.id.main_add_total_btn:
			if (this.activity != null) {
				if (((MainActivity) this.activity).getIsTouchable()) {
					((MainActivity) this.activity).disableTouchDisplay();
				} else {
					break;
				}
			}

			Buzzer.onBuzzer(0);
			viewCommon.setFaxStatusMask(true, main_add_total_btn);

			// 宛先一覧表示の画面表示を呼び出す
			showAllAddrConfirm();

			this.context.sendBroadcast(new Intent("jp.co.velralio.advop.simplefax.activity.MainActivity.touchableDisplay"));

			break;
		}
	}

	// 宛先一覧表示の画面表示を呼び出す
	public void resumeAllAddrConfirm() {
		// Opens or refreshes the popup like a total-button click, but without the buzzer, the
		// touch gate or the broadcast.
		FaxViewCommon viewCommon = FaxViewCommon.getInstance();
		viewCommon.setFaxStatusMask(true, main_add_total_btn);

		showAllAddrConfirm();
	}

	/**
	 * Shows the pressed background; main_add and main_apend change only while clickable, and the
	 * total button always changes.
	 */
	private void actDownState(View v) {
		switch (v.getId()) {
		case R.id.main_add_total_btn:
			main_add_total_btn.setBackgroundResource(R.drawable.sim_bt_addtotal_faxw);
			break;
		case R.id.main_add:
			if (main_add.isClickable()) {
				main_add.setBackgroundResource(R.drawable.sim_bt_add0_faxw);
			}
			break;
		case R.id.main_apend:
			if (main_apend.isClickable()) {
				main_apend.setBackgroundResource(R.drawable.sim_bt_add1_faxw);
			}
			break;
		}
	}

	/**
	 * Restores the normal background under the same clickable checks; cancel takes this path too,
	 * so an aborted press does not leave the pressed image.
	 */
	private void actUpState(View v) {
		switch (v.getId()) {
		case R.id.main_add_total_btn:
			main_add_total_btn.setBackgroundResource(R.drawable.sim_bt_addtotal_faxn);
			break;
		case R.id.main_add:
			if (main_add.isClickable()) {
				main_add.setBackgroundResource(R.drawable.sim_bt_add0_faxn);
			}
			break;
		case R.id.main_apend:
			if (main_apend.isClickable()) {
				main_apend.setBackgroundResource(R.drawable.sim_bt_add1_faxn);
			}
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			actDownState(v);
			break;
		case MotionEvent.ACTION_UP:
			actUpState(v);
			break;
		case MotionEvent.ACTION_CANCEL:
			actUpState(v);
			break;
		}
		// Returning false lets the event go on, so the view's click listener still fires after
		// this visual feedback.
		return false;
	}

	/**
	 * selectTab starts as "TAB_DIRECT" and changes only here; nothing in this class reads it
	 * besides getSelectTab.
	 */
	public void setSelectTab(String tab) {
		Log.i(TAG, "setSelectTab()  tab=" + tab);

		selectTab = tab;
	}

	public String getSelectTab() {
		Log.i(TAG, "getSelectTab()  tab=" + selectTab);

		return selectTab;
	}

	public void setDirectDialogKind(int dialogOpenKind) {
		m_dialogOpenKind = dialogOpenKind;
		Log.i(TAG, "setDirectDialogKind() m_dialogOpenKind:" + m_dialogOpenKind);

	}
	
	public int getDirectDialogKind() {
		Log.i(TAG, "getDirectDialogKind() m_dialogOpenKind:" + m_dialogOpenKind);
		return m_dialogOpenKind;
	}

	/**
	 * Plain storage for a direct address string; like selectTab and the dialog kind, onClose does
	 * not reset it.
	 */
	public void setDirectAddr(String addr) {
		directAddr = addr;
	}

	public String getDirectAddr() {
		return directAddr;
	}
}
