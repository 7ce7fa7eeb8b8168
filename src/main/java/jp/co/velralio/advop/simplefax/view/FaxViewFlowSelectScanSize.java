/*
 * Shows a popup in which the user picks one fax scan (original) size from the sizes the machine
 * supports, as a child screen of the document settings flow. onCreate reads the job setting holder
 * and the paper size region, picks a default size, shows a fixed-size popup and fills its view
 * flipper with a grid whose adapter reads the list built by createScanSizeList. Tapping a grid row
 * changes mSizeSet and redraws the grid. OK saves mSizeSet to the holder, sends an update
 * broadcast, then onClose releases every view, list and the singleton itself before the parent
 * settings view is closed.
 */
package jp.co.velralio.advop.simplefax.view;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.velralio.advop.simplefax.R;
import jp.co.velralio.advop.simplefax.application.Buzzer;
import jp.co.velralio.advop.simplefax.application.FaxSizeResource;
import jp.co.velralio.advop.simplefax.application.ImageResource;
import jp.co.velralio.advop.simplefax.application.JobSettingDataHolder;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSize;

/**
 * One instance serves as the click and touch listener for the OK button, the popup base view and
 * the grid, so they all share onClick and onTouch below.
 */
public class FaxViewFlowSelectScanSize
implements View.OnClickListener, View.OnTouchListener {

	private static final String TAG = "KF:VW:VwFlwSelScnSz";

	// 単一アクティビティの為、シングルトン
	private static FaxViewFlowSelectScanSize mInstance = null;
	/**
	 * Lazily creates the instance; because onClose sets mInstance back to null, the first
	 * getInstance after a close yields a fresh object with every field null, so its onCreate runs
	 * the full setup again.
	 */
	public static FaxViewFlowSelectScanSize getInstance() {
		if (mInstance == null) {
			setInstance(new FaxViewFlowSelectScanSize());
		}
		return mInstance;
	}
	private static void setInstance(FaxViewFlowSelectScanSize nInstance) {
		mInstance = nInstance;
	}

	// 原稿サイズ選択 モジュール間共通データ
	private Context mContext;
	private LayoutInflater mInflater;
	private PopupWindow mPopupWindow;
	private View mFaxViewBase;
	private JobSettingDataHolder mFaxSettingDataHolder;
	private String mPaperSizeType;
	// 原稿サイズ選択 モジュール間共通処理
	private View mSelectScanSizeView;
	private TextView mSelectScanSizeTitle;
	private RelativeLayout mSelectScanSizeOk;
	private RelativeLayout mSelectScanSizeBack;
	private GridView mSelectScanSizeGridview;
	private ImageView mSelectScanSizeOkBase;

	/**
	 * The single selected size; null before onCreate and after onClose, in which case onClickOk
	 * saves nothing and no grid row shows as selected.
	 */
	private OriginalSize mSizeSet = null;
	/**
	 * Rows shown by the grid, in the order of the holder's supported size list; each row is a map
	 * with the keys "id", "icon" and "text".
	 */
	private List<HashMap<String, Object>> mSelectScanSizeList = null;
    /**
     * Cache of row maps keyed by size, filled once by createScanSizeList and reused while it stays
     * non-empty.
     */
    private HashMap<OriginalSize,HashMap<String, Object>> mSelectScanSizeAllList = null;
	private SelectScanSizeAdapter mSelectScanSizeAdapter;
	private ViewFlipper mViewFlipper;

	public void onCreate(Context context) {
		Log.i(TAG, "[onCreate]");
        // A second onCreate while the popup exists only logs. dismiss and onClose both null
        // mPopupWindow, so after either one a new onCreate builds the screen again.
        if(mPopupWindow == null){
        	mContext = context;
        	FaxViewCommon view_common = FaxViewCommon.getInstance();
        	mFaxSettingDataHolder = view_common.getFaxApplication().getJobSettingHolder();
        	mPaperSizeType = view_common.getFaxApplication().getMachineStatus().getPaperSizeType();
	        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        mSelectScanSizeView = mInflater.inflate(R.layout.fax_view_flipper_largemiddlecolumn,null);

	        List<OriginalSize> supported_size = mFaxSettingDataHolder.getSupportedOriginalSizeList();

	        // 北米の場合はレターサイズ、それ以外はISO A4サイズを選択状態で登録する。
	        if("north_america".equals(mPaperSizeType)){
	        	// Default selection: for the north_america region, Letter if the machine lists it,
	        	// otherwise Letter landscape; any other region gets A4 or, failing that, A4
	        	// landscape.
	        	mSizeSet = supported_size.contains(OriginalSize.NA_LETTER) ? OriginalSize.NA_LETTER : OriginalSize.NA_LETTER_LANDSCAPE;
	        }else{
	        	mSizeSet = supported_size.contains(OriginalSize.ISO_A4) ? OriginalSize.ISO_A4 : OriginalSize.ISO_A4_LANDSCAPE;
	        }
	        mFaxViewBase = mInflater.inflate(R.layout.fax_view_base,null);
	        // Not focusable, fixed at 1024x600 and shown at the top with no offset.
	        mPopupWindow = new PopupWindow(mFaxViewBase, 1024, 600, false);
	        mPopupWindow.setAnimationStyle(R.style.AnimationPopupWindow);
	        mPopupWindow.showAtLocation(mFaxViewBase, Gravity.TOP, 0, 0);
	        mViewFlipper = (ViewFlipper)mFaxViewBase.findViewById(R.id.viewflipper);
	        // Clearing the flipper first leaves this screen's view as its only child.
	        mViewFlipper.removeAllViews();
	        mViewFlipper.addView(mSelectScanSizeView);
	        mFaxViewBase.setOnTouchListener(this);
	        // Must run before the adapter is set, because the adapter counts and reads
	        // mSelectScanSizeList.
	        createScanSizeList();

	        mSelectScanSizeTitle = (TextView)mSelectScanSizeView.findViewById(R.id.title);
	        mSelectScanSizeTitle.setText(mContext.getResources().getString(R.string.txid_fax_t_020));
	        mSelectScanSizeOk = (RelativeLayout)mSelectScanSizeView.findViewById(R.id.ok_button);
	        mSelectScanSizeOkBase = (ImageView) mSelectScanSizeOk.findViewById(R.id.ok_button_base);
	        mSelectScanSizeOkBase.setOnClickListener(this);
	        mSelectScanSizeOkBase.setOnTouchListener(this);
	        mSelectScanSizeBack = (RelativeLayout)mSelectScanSizeView.findViewById(R.id.back_button);
	        mSelectScanSizeBack.setVisibility(View.INVISIBLE);
	        mSelectScanSizeGridview = (GridView)mSelectScanSizeView.findViewById(R.id.gridview);
	        mSelectScanSizeGridview.setVerticalFadingEdgeEnabled(true);
	        mSelectScanSizeGridview.setOnTouchListener(this);
	        mSelectScanSizeAdapter = new SelectScanSizeAdapter();
	        mSelectScanSizeGridview.setAdapter(mSelectScanSizeAdapter);
		}else{
			Log.i(TAG, "[onCreate] duplicate start!");
		}
	}


	/* ========================
	 * Private method
	 * ======================== */
	private void createScanSizeList() {
    	// Builds the cached map of known sizes the machine supports, then the ordered display list
    	// from it; both steps are skipped when their collections are already filled.
    	List<OriginalSize> scan_size = mFaxSettingDataHolder.getSupportedOriginalSizeList();
    	if (scan_size.size() != 0) {

    		// 本機がサポートする原稿サイズから配列を作る
    		if(mSelectScanSizeAllList == null){
    			mSelectScanSizeAllList = new HashMap<OriginalSize,HashMap<String, Object>>();
    		}

    		if(mSelectScanSizeAllList.size()==0){
	            // 本機がサポートしているscan_size対応表を作成
	            HashMap<OriginalSize, Boolean> support_size = new HashMap<OriginalSize, Boolean>();
	    		// Table of the 18 sizes this screen can show; a supported size outside this table
	    		// never gets a row.
	    		support_size.put(OriginalSize.ISO_A4,false);
	    		support_size.put(OriginalSize.ISO_A4_LANDSCAPE,false);
	    		support_size.put(OriginalSize.ISO_A3,false);
	    		support_size.put(OriginalSize.ISO_A3_LANDSCAPE,false);
	    		support_size.put(OriginalSize.JIS_B4,false);
	    		support_size.put(OriginalSize.JIS_B4_LANDSCAPE,false);
	    		support_size.put(OriginalSize.NA_LETTER,false);
	    		support_size.put(OriginalSize.NA_LETTER_LANDSCAPE,false);
	    		support_size.put(OriginalSize.MEXICO_OFICIO,false);
	    		support_size.put(OriginalSize.MEXICO_OFICIO_LANDSCAPE,false);
	    		support_size.put(OriginalSize.NA_LEGAL,false);
	    		support_size.put(OriginalSize.NA_LEGAL_LANDSCAPE,false);
	    		support_size.put(OriginalSize.SIZE_11x17,false);
	    		support_size.put(OriginalSize.SIZE_11x17_LANDSCAPE,false);
	    		support_size.put(OriginalSize.ISO_A2_LANDSCAPE,false);
	    		support_size.put(OriginalSize.JIS_B3_LANDSCAPE,false);
	    		support_size.put(OriginalSize.SRA3_LANDSCAPE,false);
				support_size.put(OriginalSize.C_LANDSCAPE,false);

				// Marks each supported size present in the table; the break is fine since map keys
				// are unique.
				for (int i=0; i<scan_size.size(); i++) {
					for (OriginalSize id_cmp : support_size.keySet()) {
						if (scan_size.get(i).equals(id_cmp)) {
							support_size.put(id_cmp, true);
							break;
						}
					}
				}

				// HashMap iteration order is unspecified, but it does not matter here because
				// display order comes from the second step.
				for (OriginalSize id_cmp : support_size.keySet()) {
					if (support_size.get(id_cmp)) {
			            String size_set_text = FaxSizeResource.getSizeText(mContext.getResources(), id_cmp);
						// Icon and label come from FaxSizeResource for each supported size in the
						// table.
						Integer size_set_icon = FaxSizeResource.getSizeIcon(id_cmp);

	                	HashMap<String,Object> map = new HashMap<String, Object>();
	                	map.put("id", id_cmp);
	                	map.put("icon",size_set_icon);
	                	map.put("text",size_set_text);

	                	mSelectScanSizeAllList.put(id_cmp, map);
					}
				}
    		}

        	if(mSelectScanSizeList == null){
        		mSelectScanSizeList = new ArrayList<HashMap<String, Object>>();
        	}
        	// Walks the supported list in its own order. For example, supported [ISO_A4,
        	// SIZE_11x17, a size not in the table] gives two rows, A4 then 11x17, since the third
        	// size has no cached map.
        	if(mSelectScanSizeList.size()==0){

				for (int i=0; i<scan_size.size(); i++) {
					HashMap<String,Object> map =mSelectScanSizeAllList.get(scan_size.get(i));
					if(map!=null){
						mSelectScanSizeList.add(map);
					}
				}
        	}
    	} else {
    		// With an empty supported list neither collection is built, and the adapter then
    		// reports zero rows.
    		Log.i(TAG, "scan_size is null");
    	}
	}

	public boolean isShowing(){
		return mPopupWindow!=null && mPopupWindow.isShowing();
	}
	/**
	 * Unlike onClose, this only hides the popup; the views, lists, selection and singleton stay in
	 * place.
	 */
	public void dismiss(){
		Log.i(TAG, "[dismiss]");
		if(mPopupWindow != null && mPopupWindow.isShowing()){
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}

	/**
	 * The setting is saved before the broadcast so receivers read the new value, and both happen
	 * before onClose nulls mContext and the holder.
	 */
	public void onClickOk(){
		Log.i(TAG, "[onClickOk]");

        // 取り込みサイズを保存
		if (mSizeSet != null) {
    		// 詳細設定の原稿サイズを保存
    		mFaxSettingDataHolder.setSelectedOriginalSize(mSizeSet);
    		// ブロードキャスト発行
    		mContext.sendBroadcast(new Intent("jp.co.velralio.advop.simplefax.UPDATE_JOB_SETTING"));
    	}
		onClose();

		// 親ViewであるFaxViewFlowDocSettingsをクローズする
		FaxViewFlowDocSettings docSettings = FaxViewFlowDocSettings.getInstance();
		// Closing this screen also closes its parent document settings view.
		docSettings.onClose();

	}
	/**
	 * Undoes everything onCreate set up, including the singleton reference, so the screen can be
	 * rebuilt from scratch.
	 */
	public void onClose() {
		// 終了処理、nullを代入する
		// クローズ処理でポップアップが呼び出し側からdismiss済みとは限らないので
		// もしcloseメソッドがよばれたときにdismissされていなかったら面倒なのでここでdismissを呼ぶ
		Log.i(TAG, "[onClose]");
		if(mPopupWindow!=null){
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
		mContext = null;
		mInflater = null;
		mFaxViewBase = null;
		if(mViewFlipper!=null){
			mViewFlipper.removeAllViews();
			mViewFlipper = null;
		}
		mFaxSettingDataHolder = null;
		mSelectScanSizeView = null;
		mSelectScanSizeTitle = null;
		mSelectScanSizeOk = null;
		mSelectScanSizeBack = null;
		if(mSelectScanSizeOkBase != null) {
			mSelectScanSizeOkBase.setOnClickListener(null);
			mSelectScanSizeOkBase.setOnTouchListener(null);
			mSelectScanSizeOkBase = null;
		}
		mSizeSet = null;
		mPaperSizeType = null;
		if(mSelectScanSizeGridview!=null){
			// Only the rows currently laid out as children of the grid are reached; listeners are
			// detached from each of their base views.
			int count = mSelectScanSizeGridview.getChildCount();
			for(int i=0;i<count;i++){
				View targetView = mSelectScanSizeGridview.getChildAt(i);
				if(targetView!=null && targetView.findViewById(R.id.base)!=null) {
					targetView.findViewById(R.id.base).setOnClickListener(null);
					targetView.findViewById(R.id.base).setOnTouchListener(null);
					targetView.setAnimation(null);
				}
			}
			mSelectScanSizeGridview.setOnTouchListener(null);

			mSelectScanSizeGridview.setAdapter(null);
			mSelectScanSizeGridview = null;
			mSelectScanSizeAdapter = null;
		}
        if(mSelectScanSizeList != null){
        	mSelectScanSizeList.clear();
        	mSelectScanSizeList = null;
        }
        if(mSelectScanSizeAllList != null){
        	mSelectScanSizeAllList.clear();
        	mSelectScanSizeAllList = null;
        }
        mInstance = null;
	}

	/**
	 * Blocks further taps on every laid out row and on OK while a click is being handled.
	 */
	private void buttonDisabled(){
		if(mSelectScanSizeGridview!=null){
			int count = mSelectScanSizeGridview.getChildCount();
			for(int i=0;i<count;i++){
				View targetView = mSelectScanSizeGridview.getChildAt(i);
				if(targetView!=null && targetView.findViewById(R.id.base)!=null) {
					targetView.findViewById(R.id.base).setEnabled(false);
				}
			}
		}
		if(mSelectScanSizeOkBase!=null){
			mSelectScanSizeOkBase.setEnabled(false);
		}
	}
	private void buttonEnabled(){
		if(mSelectScanSizeGridview!=null){
			int count = mSelectScanSizeGridview.getChildCount();
			for(int i=0;i<count;i++){
				View targetView = mSelectScanSizeGridview.getChildAt(i);
				if(targetView!=null && targetView.findViewById(R.id.base)!=null) {
					FaxViewCommon viewCommon = FaxViewCommon.getInstance();
					// Only rows whose animation is the shared normal alpha animation from
					// FaxViewCommon are re-enabled; rows with any other animation, or none, stay
					// disabled. OK is re-enabled in every case.
					if(targetView.getAnimation()==viewCommon.getAlphaAnimationNormal()){
						targetView.findViewById(R.id.base).setEnabled(true);
					}
				}
			}
		}
		if(mSelectScanSizeOkBase!=null){
			mSelectScanSizeOkBase.setEnabled(true);
		}
	}

	/* ========================
	 * onClick
	 * ======================== */
	@Override
	public void onClick(View v) {
		Buzzer.onBuzzer(0);
		// Needs mContext, so this only works between onCreate and onClose.
		Log.i(TAG,"[onClick] id:"+mContext.getResources().getResourceName(v.getId()));

		switch(v.getId()){
		// 「OK」ボタン
		case R.id.ok_button_base:
			// The enabled check together with buttonDisabled stops a second OK tap from saving and
			// closing twice.
			if(v.isEnabled()){
				buttonDisabled();
				v.setSelected(true);
				onClickOk();
			}
			break;

		default:
			break;
		}
	}

	/* ========================
	 * onTouch
	 * ======================== */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// タッチ抑止処理
		FaxViewCommon viewCommon = FaxViewCommon.getInstance();
		viewCommon.onNopJob(event);
		// Returning false leaves the event to the view's normal click handling after FaxViewCommon
		// has seen it.
		return false;
	}

	/* ========================
	 * グリッドビュー
	 * ======================== */
	public class SelectScanSizeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return (mSelectScanSizeList == null) ? 0 : mSelectScanSizeList.size();
		}
		@Override
		public Object getItem(int position) {
			return mSelectScanSizeList.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// リスト内表示に使用する各種ビューの初期化
			ViewHolder holder = new ViewHolder();
	        // A new row is inflated on every call and convertView is never reused, so no row keeps
	        // another position's listeners or selection state.
	        View view = mInflater.inflate(R.layout.fax_bt_largemiddlecolumn_size , null);
	        // Each grid cell is fixed at 420x78.
	        view.setLayoutParams(new AbsListView.LayoutParams(420, 78));

	        holder.rel  = (RelativeLayout) view.findViewById(R.id.rel);
	        holder.text = (TextView) view.findViewById(R.id.text);
	        holder.icon = (ImageView) view.findViewById(R.id.icon);
	        view.setTag(holder);

	        // リスト内の値を設定する
	        final HashMap<String,Object> map = mSelectScanSizeList.get(position);
            holder.text.setText(map.get("text").toString());

    		// icon 画像設定
    		int imgID = mContext.getResources().getIdentifier(map.get("icon").toString(), "raw", mContext.getPackageName());
    		holder.icon.setImageDrawable(ImageResource.getImageDrawable(mContext.getResources(), imgID));

			// 選択状態によって、ラジオ・ボタンの表示を変更する。
			// 原稿サイズは単一選択のみ
			final OriginalSize id = (OriginalSize) map.get("id");
			// Exactly the row whose size equals mSizeSet shows base and radio as selected; with a
			// null mSizeSet no row does.
			if(id.equals(mSizeSet)){
				holder.rel.findViewById(R.id.base).setSelected(true);
				holder.rel.findViewById(R.id.radio).setSelected(true);
			}else{
				holder.rel.findViewById(R.id.base).setSelected(false);
				holder.rel.findViewById(R.id.radio).setSelected(false);
			}

			// アイコン・テキスト押下時の処理
			holder.rel.findViewById(R.id.base).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							// Disabled rows ignore taps, and disabling all buttons first stops a
							// second row tap during handling.
							if(v.isEnabled()){
								buttonDisabled();

								// 未選択のボタンが押下された時のみ選択を切り替える
								if (!v.isSelected()) {
									Buzzer.onBuzzer(0);
									mSizeSet = id ;
									holder.rel.findViewById(R.id.base).setSelected(true);
									holder.rel.findViewById(R.id.radio).setSelected(true);
									mSelectScanSizeAdapter.notifyDataSetChanged();
								}
								// Runs whether or not the selection changed, so the buttons are
								// always re-enabled after a handled tap.
								buttonEnabled();
							}
						}
					}
			);

			// アイコン・テキストタッチ時の処理
			holder.rel.findViewById(R.id.base).setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						FaxViewCommon viewCommon = FaxViewCommon.getInstance();
						// Same touch handling as the outer onTouch: FaxViewCommon sees the event,
						// and false keeps the click listener working.
						viewCommon.onNopJob(event);
						return false;
					}
				}
			);

			// アイコンをtouchした時の選択状態の設定
			FaxViewCommon view_common = FaxViewCommon.getInstance();
			view_common.setButtonState(true, holder.rel, holder.rel.findViewById(R.id.base));

	        return view;
		}

		private class ViewHolder {
			RelativeLayout  rel;
			TextView        text;
			ImageView       icon;
		}
	}


}
