/*
 * Builds and shows the original-size choice page inside a ViewFlipper that it shares with the
 * other document-settings pages, as one shared instance. The expected call order is getInstance,
 * then setViewFlipper, then onCreate, then update. onCreate loads the job setting holder and the
 * paper size type, and setSize turns the supported sizes into row maps. update inflates the page,
 * slides it into the flipper and attaches SizeAdapter, which draws one row for each map. Taps on
 * rows store a pending choice in mSize or open the standard-size or user-size child page. The back
 * button applies mSize through performOkay, and the end of each slide animation releases whichever
 * page was left.
 */
package jp.co.velralio.advop.simplefax.view;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.simplefax.R;
import jp.co.velralio.advop.simplefax.application.Buzzer;
import jp.co.velralio.advop.simplefax.application.FaxSizeResource;
import jp.co.velralio.advop.simplefax.application.ImageResource;
import jp.co.velralio.advop.simplefax.application.JobSettingDataHolder;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSide;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSize;

/**
 * 原稿設定画面 [設定] - [サイズ]設定画面クラス。
 *
 */
public class FaxViewFlowDocSettingsSize implements View.OnClickListener, View.OnTouchListener,
		Animation.AnimationListener {

	// ログ出力用タグ
	private static final String TAG = "KF:VW:VwFlwDocSz";

	/**
	 * Created lazily by getInstance and set back to null only by onClose, so isPopupWindow is true
	 * from the first getInstance until onClose.
	 */
	private static FaxViewFlowDocSettingsSize mInstance = null;

	/**
	 * Keys of the per-row maps that setSize builds and SizeAdapter.getView reads; the two enable
	 * keys hold Boolean values that decide whether a row's button may be enabled.
	 */
	private static final String KEY_TEXT = "text";
	private static final String KEY_ID = "id";
	private static final String KEY_RIGHT1 = "right1";
	private static final String KEY_RIGHT2 = "right2";
	private static final String KEY_ICON = "icon";
	private static final String KEY_ENABLE_NOTDETECT_SIZE = "enable_notdetect_size";
	private static final String KEY_ENABLE_DUPLEX_SIDE = "enable_duplex_side";

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Source of the supported sizes, the current selection and the duplex and undetected-size
	 * checks; set in onCreate and cleared in onClose.
	 */
	private JobSettingDataHolder mFaxSettingDataHolder = null;

	private ViewFlipper mViewFlipper = null;

	/**
	 * Tells onAnimationEnd which child page to close after a BACK transition;
	 * DOC_SETTINGS_SIZE_TOP closes none.
	 */
	private int mDocSettingsSizeKind = 0;
	/**
	 * IN picks the right-side slide and, when it ends, releases the document settings page; BACK
	 * picks the left-side slide and, when it ends, closes the child page named by
	 * mDocSettingsSizeKind.
	 */
	private int mViewFlipperMode = VIEW_FLIPPER_MODE_IN;
	public static final int VIEW_FLIPPER_MODE_IN = 0;
	public static final int VIEW_FLIPPER_MODE_BACK = 1;
	public static final int DOC_SETTINGS_SIZE_TOP = 0;
	public static final int DOC_SETTINGS_SIZE_SET = 1;
	public static final int DOC_SETTINGS_SIZE_LOGIN = 2;
	/**
	 * Pending choice: setSize loads it from the holder, a row tap replaces it, and only
	 * performOkay writes it back to the holder.
	 */
	private OriginalSize mSize = null;
	/**
	 * A value of "north_america" makes letter the default standard size in setSize; any other
	 * value, including null, makes it A4.
	 */
	private String mPaperSizeType = null;
	/**
	 * Gates updateList, which uses mDocSizeAdapter, so setView sets it true only after the adapter
	 * exists.
	 */
	private boolean mScreenUpdateEnable = false;
	/**
	 * True once a row has been tapped since the last update or release; while true, updateList
	 * does not rebuild, because setSize would reload mSize from the holder and lose the tap.
	 */
	private boolean mSetting = false;

	// 画面項目
	private View mDocSizeView;
	private TextView mDocSizeTitle;
	private RelativeLayout mDocSizeBack;
	private ListView mDocSizeListView;
	private SizeAdapter mDocSizeAdapter;
	private ImageView mDocSizeBackBase;
	/**
	 * Parallel lists in which one index is one row; getView reads both by position, so setSize
	 * always appends to them in pairs.
	 */
	private List<HashMap<String, Object>> mDocSizeList = null;
	private List<HashMap<String, Integer>> mDocSizeIconList = null;

	// アニメーション
	private Animation mAlphaAnimeNormal;
	private Animation mAlphaAnimeDisabled;
	private Animation mInAnimationRight;
	private Animation mOutAnimationRight;
	private Animation mInAnimationLeft;
	private Animation mOutAnimationLeft;

	/**
	 * インスタンスが生成済か調べる。
	 *
	 * @return boolean 画面のインスタンスが生成済かどうかを表す<br>
	 *         true : 生成済 / false : 未生成
	 */
	public static boolean isPopupWindow() {
		if (mInstance == null) {
			return false;
		}
		return true;
	}

	/**
	 * 原稿設定画面 [設定] - [サイズ]設定画面のインスタンスを設定する。
	 */
	private static void setInstance(FaxViewFlowDocSettingsSize nInstance) {
		mInstance = nInstance;
	}

	/**
	 * 画面のインスタンスを返す。<br>
	 * インスタンスが未生成の場合は、新規に生成して返す。
	 *
	 * @return FaxViewFlowDocSettingsSize 画面のインスタンス
	 */
	public static FaxViewFlowDocSettingsSize getInstance() {
		if (mInstance == null) {
			// A new instance starts with every field at its default, so onCreate must run before
			// update or setSize can use it.
			setInstance(new FaxViewFlowDocSettingsSize());
		}
		return mInstance;
	}

	/**
	 * ViewFlipperをセットする。<br>
	 *
	 * @param flipper ViewFlipper
	 */
	public void setViewFlipper(ViewFlipper flipper) {
		// A null argument is ignored and the previous flipper is kept.
		if (flipper != null) {
			mViewFlipper = flipper;
		}
	}

	/**
	 * 原稿設定画面 [設定] - [サイズ]設定画面を生成する。<br>
	 *
	 * @param context コンテキスト
	 */
	public void onCreate(Context context) {
		Log.i(TAG, "[onCreate]");

		mContext = context;
		FaxViewCommon view_common = FaxViewCommon.getInstance();
		mFaxSettingDataHolder = view_common.getFaxApplication().getJobSettingHolder();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Read before setSize, which needs mContext, the holder and this value to pick the default
		// standard size.
		mPaperSizeType = view_common.getFaxApplication().getMachineStatus().getPaperSizeType();

		// サイズのデータ作成
		setSize();

		// Each animation is loaded only once per instance; only the two in-animations get this
		// listener, so onAnimationEnd fires once per slide, when the incoming page finishes.
		if (mAlphaAnimeDisabled == null) {
			mAlphaAnimeDisabled = AnimationUtils.loadAnimation(context, R.anim.alpha_animation_disabled);
		}
		if (mAlphaAnimeNormal == null) {
			mAlphaAnimeNormal = AnimationUtils.loadAnimation(context, R.anim.alpha_animation_normal);
		}
		if(mInAnimationRight == null){
			mInAnimationRight = AnimationUtils.loadAnimation(context, R.anim.translate_animation_in_right);
			mInAnimationRight.setAnimationListener(this);
		}
		if(mOutAnimationRight == null){
			mOutAnimationRight = AnimationUtils.loadAnimation(context, R.anim.translate_animation_out_right);
		}
		if(mInAnimationLeft == null){
			mInAnimationLeft = AnimationUtils.loadAnimation(context, R.anim.translate_animation_in_left);
			mInAnimationLeft.setAnimationListener(this);
		}
		if(mOutAnimationLeft == null){
			mOutAnimationLeft = AnimationUtils.loadAnimation(context, R.anim.translate_animation_out_left);
		}
	}

	/**
	 * サイズのデータ作成。<br>
	 * サイズのリストを作成する。
	 */
	private void setSize() {

		OriginalSize size_id = null;
		String size_right1 = null;
		String size_right2 = null;
		Integer size_icon = 0;
		StringBuilder sb = null;

		// サイズ情報管理用
		List<OriginalSize> original_size_list = mFaxSettingDataHolder.getSupportedOriginalSizeList();
		// With an empty supported list nothing is rebuilt: the lists keep their old contents (null
		// on first use, so getCount returns 0) and mSize is not loaded.
		if (original_size_list.size() != 0) {
			Boolean no_regular_sizes = false;
			Boolean regular_sizes = false;
			// Marks which of the four special sizes appear in the supported list; each starts
			// false.
			HashMap<OriginalSize, Boolean> table = new HashMap<OriginalSize, Boolean>();
			table.put(OriginalSize.AUTO, false);
			table.put(OriginalSize.MIXED, false);
			table.put(OriginalSize.USER1, false);
			table.put(OriginalSize.USER2, false);

			// Ⅰ）サイズリストの選択項目を決める
			Boolean tmp_flag;
			// Each supported size is matched against the four keys; a size matching none sets
			// no_regular_sizes. Example: [AUTO, ISO_A4, USER1] marks AUTO and USER1 true, and
			// ISO_A4 sets the flag.
			for (int i = 0; i < original_size_list.size(); i++) {
				tmp_flag = true;
				for (OriginalSize s : table.keySet()) {
					if (original_size_list.get(i).equals(s)) {
						table.put(s, true);
						tmp_flag = false;
						break;
					}
				}
				// 定形サイズが含まれる場合
				if (tmp_flag){
					no_regular_sizes = true;
				}
			}

			// Reloads the pending choice from the holder on every rebuild, which discards any
			// unapplied tap.
			mSize = mFaxSettingDataHolder.getSelectedOriginalSize();

			// Both lists are rebuilt from scratch, so row order is AUTO, MIXED, standard, user,
			// each only when supported.
			mDocSizeList = new ArrayList<HashMap<String, Object>>();
			mDocSizeIconList = new ArrayList<HashMap<String, Integer>>();

			// OriginalSize.AUTOの場合
			if (table.get(OriginalSize.AUTO)) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(KEY_ID, OriginalSize.AUTO);

				map.put(KEY_TEXT, mContext.getResources().getString(R.string.txid_fax_b_076));
				map.put(KEY_RIGHT1, "");
				map.put(KEY_RIGHT2, "");
				map.put(KEY_ENABLE_NOTDETECT_SIZE, false);
				map.put(KEY_ENABLE_DUPLEX_SIDE, true);
				mDocSizeList.add(map);

				HashMap<String, Integer> map_icon = new HashMap<String, Integer>();
				map_icon.put(KEY_ICON, 0);
				mDocSizeIconList.add(map_icon);
			}
			// OriginalSize.MIXEDの場合
			if (table.get(OriginalSize.MIXED)) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(KEY_ID, OriginalSize.MIXED);

				map.put(KEY_TEXT, mContext.getResources().getString(R.string.txid_fax_b_077));
				map.put(KEY_RIGHT1, "");
				map.put(KEY_RIGHT2, "");
				map.put(KEY_ENABLE_NOTDETECT_SIZE, false);
				map.put(KEY_ENABLE_DUPLEX_SIDE, true);
				mDocSizeList.add(map);

				HashMap<String, Integer> map_icon = new HashMap<String, Integer>();
				map_icon.put(KEY_ICON, 0);
				mDocSizeIconList.add(map_icon);
			}
			// regular_sizes simply takes the flag's value.
			if (no_regular_sizes){
				regular_sizes = true;
			}
			// サイズ設定を2行で表示
			if (regular_sizes) {
				// When a special size is selected, the standard row carries a default size.
				// Example: type "north_america" with NA_LETTER unsupported gives
				// NA_LETTER_LANDSCAPE; any other type with ISO_A4 supported gives ISO_A4.
				if (mSize.equals(OriginalSize.AUTO) || mSize.equals(OriginalSize.MIXED) || mSize.equals(OriginalSize.USER1)
						|| mSize.equals(OriginalSize.USER2)) {

					if ("north_america".equals(mPaperSizeType)) {
						if (original_size_list.contains(OriginalSize.NA_LETTER))
							size_id = OriginalSize.NA_LETTER;
						else
							size_id = OriginalSize.NA_LETTER_LANDSCAPE;
					} else {
						if (original_size_list.contains(OriginalSize.ISO_A4))
							size_id = OriginalSize.ISO_A4;
						else
							size_id = OriginalSize.ISO_A4_LANDSCAPE;
					}
					
					size_right1 = FaxSizeResource.getSizeText(mContext.getResources(), size_id);
					size_icon = FaxSizeResource.getSizeIcon(size_id);
				} else {
					// 選択中のものを設定
					size_id = mSize;
					size_icon = FaxSizeResource.getSizeIcon(size_id);
					size_right1 = FaxSizeResource.getSizeText(mContext.getResources(), size_id);
				}

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(KEY_ID, size_id);
				String sub_text = mContext.getResources().getString(R.string.txid_fax_t_020);
				map.put(KEY_TEXT, sub_text);

				map.put(KEY_RIGHT1, size_right1);
				map.put(KEY_RIGHT2, "");
				// The standard row is always allowed while the size is undetected and always
				// allowed for duplex.
				map.put(KEY_ENABLE_NOTDETECT_SIZE, true);
				map.put(KEY_ENABLE_DUPLEX_SIDE, true);
				mDocSizeList.add(map);

				HashMap<String, Integer> map_icon = new HashMap<String, Integer>();
				map_icon.put(KEY_ICON, size_icon);
				mDocSizeIconList.add(map_icon);
			}
			// One row stands for both user sizes: it is USER2 when USER2 is selected or USER1 is
			// unsupported, and USER1 otherwise. Example: both supported and mSize AUTO gives
			// USER1.
			if (table.get(OriginalSize.USER1) || table.get(OriginalSize.USER2)) {
				Map<String, String[]> size_map = mFaxSettingDataHolder.getSupportedOriginalUserSizeTextTable(mContext.getResources());
				if (mSize.equals(OriginalSize.USER2) || !table.get(OriginalSize.USER1)) {
					size_id = OriginalSize.USER2;
					size_right1 = mContext.getResources().getString(R.string.txid_fax_f_095);
				} else {
					size_id = OriginalSize.USER1;
					size_right1 = mContext.getResources().getString(R.string.txid_fax_f_094);
				}

				// My SizeのX、Y表示
				sb = new StringBuilder();
				// The table must hold an entry for the chosen id. Elements 0 and 1 are printed
				// joined by " X ", each followed by element 2; a value of "0" becomes a fixed
				// resource text. Example: ["100","0",s] gives "100"+s+" X " plus that text.
				String[] size_array = size_map.get(size_id.getValue());
				if (size_array[0].equals("0")) {
					sb.append(mContext.getResources().getString(R.string.txid_fax_f_100));
				} else {
					sb.append(size_array[0]);
					sb.append(size_array[2]);
				}
				sb.append(" X ");
				if (size_array[1].equals("0")) {
					sb.append(mContext.getResources().getString(R.string.txid_fax_f_100));
				} else {
					sb.append(size_array[1]);
					sb.append(size_array[2]);
				}
				size_right2 = sb.toString();

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(KEY_ID, size_id);
				map.put(KEY_TEXT, mContext.getResources().getString(R.string.txid_fax_t_019));
				map.put(KEY_RIGHT1, size_right1);
				map.put(KEY_RIGHT2, size_right2);
				boolean enable1 = true;
				boolean enable2 = true;
				// Duplex capability is checked only when the selected side is not ONE_SIDE; for
				// one-sided originals both flags stay true.
				if (!OriginalSide.ONE_SIDE.equals(mFaxSettingDataHolder.getSelectedOriginalSide())) {
					enable1 = mFaxSettingDataHolder.isEnableDuplexScanning(OriginalSize.USER1);
					enable2 = mFaxSettingDataHolder.isEnableDuplexScanning(OriginalSize.USER2);
				}
				// The row passes the duplex check when either user size passes it.
				map.put(KEY_ENABLE_DUPLEX_SIDE, enable1 || enable2);
				// The row may be used with an undetected size when at least one user size both
				// allows that and passed the duplex check.
				if ((mFaxSettingDataHolder.isEnableNotDetectSize(OriginalSize.USER1) && enable1)
						|| (mFaxSettingDataHolder.isEnableNotDetectSize(OriginalSize.USER2) && enable2)) {
					map.put(KEY_ENABLE_NOTDETECT_SIZE, true);
				} else {
					map.put(KEY_ENABLE_NOTDETECT_SIZE, false);
				}
				mDocSizeList.add(map);

				HashMap<String, Integer> map_icon = new HashMap<String, Integer>();
				map_icon.put(KEY_ICON, 0);
				mDocSizeIconList.add(map_icon);
			}
		}
	}

	/**
	 * 原稿設定画面 [設定] - [サイズ]設定画面を更新する。<br>
	 *
	 * @param view_flipper_mode ViewFlipperのモード
	 * @param doc_settings_size_kind サイズ設定種
	 */
	public void update(int view_flipper_mode, int doc_settings_size_kind) {
		Log.i(TAG, "[update] mode:" + view_flipper_mode);
		Log.i(TAG, "[update] kind:" + doc_settings_size_kind);

		mViewFlipperMode = view_flipper_mode;
		mDocSettingsSizeKind = doc_settings_size_kind;
		// A fresh visit clears any earlier pending tap so updateList may refresh the rows again.
		mSetting = false;
		Log.i(TAG, "[update] setting:" + mSetting);

		// Needs onCreate and setViewFlipper to have run first, since it uses mInflater and
		// mViewFlipper.
		setView();
	}

	/**
	 * 画面部品を設定する。
	 */
	private void setView() {
		// A new page is inflated on every update, and old row views are never reused.
		mDocSizeView = mInflater.inflate(R.layout.fax_view_flipper_largemiddle, null);
		// The flipper is expected to hold exactly the previous page at index 0: the new page is
		// added at index 1 and shown, which runs the slide, and the old page is removed so the new
		// one sits at index 0 for the next change.
		if (mViewFlipperMode == VIEW_FLIPPER_MODE_IN) {
			mViewFlipper.setInAnimation(mInAnimationRight);
			mViewFlipper.setOutAnimation(mOutAnimationRight);
			mViewFlipper.addView(mDocSizeView);
			mViewFlipper.setDisplayedChild(1);
			mViewFlipper.removeViewAt(0);

		} else if (mViewFlipperMode == VIEW_FLIPPER_MODE_BACK) {
			// BACK uses the left-side pair so the slide runs the other way.
			mViewFlipper.setInAnimation(mInAnimationLeft);
			mViewFlipper.setOutAnimation(mOutAnimationLeft);
			mViewFlipper.addView(mDocSizeView);
			mViewFlipper.setDisplayedChild(1);
			mViewFlipper.removeViewAt(0);
		}

		// タイトル
		mDocSizeTitle = (TextView) mDocSizeView.findViewById(R.id.title);
		mDocSizeTitle.setText(mContext.getResources().getString(R.string.txid_fax_t_018));

		// 戻る
		mDocSizeBack = (RelativeLayout) mDocSizeView.findViewById(R.id.back_button);
		mDocSizeBackBase = (ImageView) mDocSizeBack.findViewById(R.id.back_button_base);
		// The back button gets both click handling and touch forwarding to onNopJob through this
		// class.
		mDocSizeBackBase.setOnClickListener(this);
		mDocSizeBackBase.setOnTouchListener(this);

		// リスト
		mDocSizeListView = (ListView) mDocSizeView.findViewById(R.id.listview);
		mDocSizeListView.setVerticalFadingEdgeEnabled(true);
		mDocSizeListView.setOnTouchListener(this);
		// A fresh adapter each time; it reads mDocSizeList by reference, so setSize plus
		// notifyDataSetChanged is enough to refresh it.
		mDocSizeAdapter = new SizeAdapter();
		mDocSizeListView.setAdapter(mDocSizeAdapter);

		// Turned on last so updateList never runs before the adapter exists.
		setScreenUpdateEnable(true);
	}

	/**
	 * アップデート可不可を設定する。
	 *
	 * @param enable アップデート可不可
	 */
	public void setScreenUpdateEnable(boolean enable) {
		Log.i(TAG, "[setScreenUpdateEnable] enable:" + enable);
		mScreenUpdateEnable = enable;
	}

	/**
	 * リスト項目を更新する。
	 */
	public void updateList() {
		Log.i(TAG, "[updateList] enable:" + mScreenUpdateEnable);
		Log.i(TAG, "[updateList] setting:" + mSetting);
		// Example: with mSetting false and updates enabled, a call re-reads the holder and
		// redraws; after a row tap, the call does nothing.
		if (mSetting == false) {
			if (mScreenUpdateEnable == true) {
				setSize();
				mDocSizeAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 原稿設定画面 [設定] - [サイズ]設定画面の表示を消去する。
	 */
	public void onClose() {
		Log.i(TAG, "[onClose]");
		// Views are released first, then data, animations and the shared instance.
		transitionMemoryRelease();

		mContext = null;
		mInflater = null;
		mViewFlipper = null;
		mFaxSettingDataHolder = null;
		mSize = null;
		mPaperSizeType = null;
		if(mDocSizeList != null){
			mDocSizeList.clear();
			mDocSizeList = null;
		}
		if(mDocSizeIconList != null){
			mDocSizeIconList.clear();
			mDocSizeIconList = null;
		}

		mAlphaAnimeNormal = null;
		mAlphaAnimeDisabled = null;
		if(mInAnimationRight != null){
			mInAnimationRight.setAnimationListener(null);
			mInAnimationRight = null;
		}
		mOutAnimationRight = null;
		mInAnimationLeft = null;
		mOutAnimationLeft = null;

		// After this, getInstance builds a new instance and isPopupWindow returns false.
		setInstance(null);
	}

	/**
	 * 画面の入力内容を適用する。
	 */
	public void performOkay() {
		// Nothing is applied when no selection was ever loaded, as with an empty supported list or
		// after onClose.
		if (mSize != null) {
			// The old value is read before the write so the broadcast below is sent only when the
			// size actually changes.
			OriginalSize old_org_size = mFaxSettingDataHolder.getSelectedOriginalSize();
			mFaxSettingDataHolder.setSelectedOriginalSize(mSize);
			if (!old_org_size.equals(mSize)) {
				// Broadcast to the application so receivers of this action can refresh the job
				// settings.
				mContext.sendBroadcast(new Intent("jp.co.velralio.advop.simplefax.UPDATE_JOB_SETTING"));
			}
		}
	}

	/**
	 * 画面遷移後のメモリ解放。
	 */
	public void transitionMemoryRelease() {
		Log.i(TAG, "[transitionMemoryRelease]");
		mDocSizeView = null;
		mDocSizeTitle = null;
		mDocSizeBack = null;
		if (mDocSizeBackBase != null) {
			mDocSizeBackBase.setOnClickListener(null);
			mDocSizeBackBase.setOnTouchListener(null);
			mDocSizeBackBase = null;
		}
		if (mDocSizeListView != null) {
			// Only row views currently attached to the list are visited; their per-row listeners
			// and animations from getView are cleared before the adapter is detached.
			int count = mDocSizeListView.getChildCount();
			for (int i = 0; i < count; i++) {
				View view = mDocSizeListView.getChildAt(i);
				if (view != null) {
					if (view.findViewById(R.id.base) != null) {
						view.findViewById(R.id.base).setOnClickListener(null);
						view.findViewById(R.id.base).setOnTouchListener(null);
						view.setAnimation(null);
					}
				}
			}
			mDocSizeListView.setOnTouchListener(null);
			mDocSizeListView.setAdapter(null);
			mDocSizeListView = null;
			mDocSizeAdapter = null;
		}
		// Also clears the pending-tap flag so later updateList calls are not blocked.
		mSetting = false;
		Log.i(TAG, "[transitionMemoryRelease] setting:" + mSetting);
	}

	/**
	 * サイズ設定画面へ遷移する。
	 */
	private void showSizeSet() {
		// The child page reuses the same flipper and context; this page stays in place until the
		// child's slide ends.
		FaxViewFlowDocSettingsSizeSet fax_view_flow_doc_size_set = FaxViewFlowDocSettingsSizeSet.getInstance();
		fax_view_flow_doc_size_set.setViewFlipper(mViewFlipper);
		fax_view_flow_doc_size_set.onCreate(mContext);
	}

	/**
	 * My Sizeサイズ設定画面へ遷移する。
	 */
	private void showSizeLogin() {
		FaxViewFlowDocSettingsSizeLogin fax_view_flow_doc_size_login = FaxViewFlowDocSettingsSizeLogin.getInstance();
		fax_view_flow_doc_size_login.setViewFlipper(mViewFlipper);
		fax_view_flow_doc_size_login.onCreate(mContext);
	}

	/**
	 * ボタンの無効表示とする。
	 */
	private void buttonDisabled() {
		// Disables every visible row and the back button so further taps are ignored during a
		// transition, since each handler checks isEnabled.
		if (mDocSizeListView != null) {
			int count = mDocSizeListView.getChildCount();
			for (int i = 0; i < count; i++) {
				View view = mDocSizeListView.getChildAt(i);
				if (view != null) {
					if (view.findViewById(R.id.base) != null) {
						view.findViewById(R.id.base).setEnabled(false);
					}
				}
			}
		}
		if (mDocSizeBackBase != null) {
			mDocSizeBackBase.setEnabled(false);
		}
	}

	/**
	 * ボタンの有効表示とする。
	 */
	private void buttonEnabled() {
		if (mDocSizeListView != null) {
			int count = mDocSizeListView.getChildCount();
			for (int i = 0; i < count; i++) {
				View view = mDocSizeListView.getChildAt(i);
				if (view != null) {
					if (view.findViewById(R.id.base) != null) {
						FaxViewCommon view_common = FaxViewCommon.getInstance();
						// 画面ボタンが有効の場合
						if (view.getAnimation() == view_common.getAlphaAnimationNormal()) {
							view.findViewById(R.id.base).setEnabled(true);
						}
					}
				}
			}
		}
		if (mDocSizeBackBase != null) {
			mDocSizeBackBase.setEnabled(true);
		}
	}

	/**
	 * 戻るボタンを押下された場合に戻る。
	 */
	public void onClickBack() {
		Log.i(TAG, "[onClickBack]");


		// The choice is applied before the document settings page is rebuilt, so that page shows
		// the new size; it is rebuilt in BACK mode with kind DOC_SETTINGS_SCAN_SIZE and its list
		// refreshed.
		performOkay();
		FaxViewFlowDocSettings doc_settings = FaxViewFlowDocSettings.getInstance();
		doc_settings.update(FaxViewFlowDocSettings.VIEW_FLIPPER_MODE_BACK, FaxViewFlowDocSettings.DOC_SETTINGS_SCAN_SIZE);
		doc_settings.updateList();
	}

	@Override
	public boolean onTouch(View view, MotionEvent motion_event) {
		// 受付可能な状態かを判定
		FaxViewCommon fax_view_common = FaxViewCommon.getInstance();
		// Every touch is passed to onNopJob, and returning false lets the event go on to click
		// handling.
		fax_view_common.onNopJob(motion_event);
		return false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_button_base:
			// ★前の画面へ戻る
			if (view.isEnabled()) {
				Buzzer.onBuzzer(0);
				// Buttons are disabled before leaving so a second tap during the slide cannot
				// start a second transition.
				buttonDisabled();
				onClickBack();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// 処理なし
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// After a forward slide the document settings page is off screen, so its updates are
		// turned off and its views released; after a backward slide the child page named by
		// mDocSettingsSizeKind is closed, and TOP closes nothing.
		if (mViewFlipperMode == VIEW_FLIPPER_MODE_IN) {
			FaxViewFlowDocSettings instance = FaxViewFlowDocSettings.getInstance();
			instance.setScreenUpdateEnable(false);
			instance.transitionMemoryRelease();
		} else if (mViewFlipperMode == VIEW_FLIPPER_MODE_BACK) {
			if (mDocSettingsSizeKind == DOC_SETTINGS_SIZE_SET) {
				FaxViewFlowDocSettingsSizeSet viewDocSizeSet = FaxViewFlowDocSettingsSizeSet.getInstance();
				viewDocSizeSet.onClose();
			} else if(mDocSettingsSizeKind == DOC_SETTINGS_SIZE_LOGIN){
				FaxViewFlowDocSettingsSizeLogin viewDocSizeLogin = FaxViewFlowDocSettingsSizeLogin.getInstance();
				viewDocSizeLogin.onClose();
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// 処理なし
	}

	/**
	 * サイズの設定値のリストアダプタ
	 */
	public class SizeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Zero when the row list has not been built yet.
			return (mDocSizeList == null) ? 0 : mDocSizeList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDocSizeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are not used, so every row reports 0.
			return 0;
		}

		private class ViewHolder {
			private RelativeLayout rel;
			private TextView text;
			private ImageView base;
			private ImageView radio;
			private ImageView bar;
			private TextView right1;
			private TextView right2;
			private ImageView icon;
			private ImageView slide;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A new row is inflated on every call; the recycled view passed in is replaced, and
			// the holder is only stored as a tag.
			HashMap<String, Object> map = mDocSizeList.get(position);
			HashMap<String, Integer> map_icon = mDocSizeIconList.get(position);
			OriginalSize id = (OriginalSize) map.get(KEY_ID);

			ViewHolder holder = new ViewHolder();
			// The layout depends on the row kind: AUTO and MIXED get a radio row, the user row
			// gets two right-hand texts, and the standard row gets one right-hand text and an
			// icon.
			if (id.equals(OriginalSize.AUTO) || id.equals(OriginalSize.MIXED)) {
				view = mInflater.inflate(R.layout.fax_bt_largemiddle_radio, null);
				// Each row is fixed at 844 by 78 pixels.
				view.setLayoutParams(new AbsListView.LayoutParams(844, 78));
				holder.rel = (RelativeLayout) view.findViewById(R.id.rel);
				holder.text = (TextView) view.findViewById(R.id.text);
				holder.base = (ImageView) view.findViewById(R.id.base);
				holder.radio = (ImageView) view.findViewById(R.id.radio);
				view.setTag(holder);
			} else if (id.equals(OriginalSize.USER1) || id.equals(OriginalSize.USER2)) {
				view = mInflater.inflate(R.layout.fax_bt_largemiddle_fb2_radioslide, null);
				view.setLayoutParams(new AbsListView.LayoutParams(844, 78));
				holder.rel = (RelativeLayout) view.findViewById(R.id.rel);
				holder.text = (TextView) view.findViewById(R.id.text);
				holder.base = (ImageView) view.findViewById(R.id.base);
				holder.radio = (ImageView) view.findViewById(R.id.radio);
				holder.bar = (ImageView) view.findViewById(R.id.bar);
				holder.right1 = (TextView) view.findViewById(R.id.right1);
				holder.right2 = (TextView) view.findViewById(R.id.right2);
				holder.slide = (ImageView) view.findViewById(R.id.slide);
				view.setTag(holder);
			} else {
				view = mInflater.inflate(R.layout.fax_bt_largemiddle_size, null);
				view.setLayoutParams(new AbsListView.LayoutParams(844, 78));
				holder.rel = (RelativeLayout) view.findViewById(R.id.rel);
				holder.text = (TextView) view.findViewById(R.id.text);
				holder.base = (ImageView) view.findViewById(R.id.base);
				holder.radio = (ImageView) view.findViewById(R.id.radio);
				holder.bar = (ImageView) view.findViewById(R.id.bar);
				holder.right1 = (TextView) view.findViewById(R.id.right);
				holder.icon = (ImageView) view.findViewById(R.id.icon);
				holder.slide = (ImageView) view.findViewById(R.id.slide);
				view.setTag(holder);
			}
			holder.text.setText(map.get(KEY_TEXT).toString());
			// A row shows as selected only when its id equals mSize. Example: mSize USER2 makes
			// setSize give the user row the id USER2, so that row is selected.
			if (id.equals(mSize)) {
				holder.base.setSelected(true);
				holder.radio.setSelected(true);
			} else {
				holder.base.setSelected(false);
				holder.radio.setSelected(false);
			}

			if (id.equals(OriginalSize.AUTO) || id.equals(OriginalSize.MIXED)) {
			} else if (id.equals(OriginalSize.USER1) || id.equals(OriginalSize.USER2)) {
				// The user row shows its name and dimensions only while a user size is selected.
				if (mSize.equals(OriginalSize.USER1) || mSize.equals(OriginalSize.USER2)) {
					holder.right1.setVisibility(View.VISIBLE);
					holder.right1.setText(map.get(KEY_RIGHT1).toString());
					holder.right2.setVisibility(View.VISIBLE);
					((NoWordWrapTextView) holder.right2).setTextWithWrap(map.get(KEY_RIGHT2).toString());
				} else {
					holder.right1.setVisibility(View.INVISIBLE);
					holder.right2.setVisibility(View.INVISIBLE);
				}
			} else {
				// The standard row hides its text and icon while a special size is selected, so
				// the default letter or A4 entry from setSize is never displayed.
				if (mSize.equals(OriginalSize.AUTO) || mSize.equals(OriginalSize.MIXED) || mSize.equals(OriginalSize.USER1)
						|| mSize.equals(OriginalSize.USER2)) {
					holder.right1.setVisibility(View.INVISIBLE);
					holder.icon.setVisibility(View.INVISIBLE);
				} else {
					holder.right1.setVisibility(View.VISIBLE);
					holder.right1.setText(map.get(KEY_RIGHT1).toString());
					holder.icon.setVisibility(View.VISIBLE);
					holder.icon.setImageDrawable(ImageResource.getImageDrawable(mContext.getResources(), map_icon.get(KEY_ICON)));
				}
			}

			// A new listener is attached on each getView call; it captures the row's id.
			holder.rel.findViewById(R.id.base).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (view.isEnabled()) {
						// The tap only records the choice in mSize and blocks list rebuilds; the
						// holder is unchanged until performOkay runs.
						mSize = id;
						mSetting = true;
						Log.i(TAG, "[setOnClickListener] setting:" + mSetting);
						if (id.equals(OriginalSize.AUTO) || id.equals(OriginalSize.MIXED)) {
							// Tapping the AUTO or MIXED row that is already selected does nothing;
							// otherwise the rows are redrawn to move the selection and then
							// re-enabled.
							if (!view.isSelected()) {
								buttonDisabled();
								Buzzer.onBuzzer(0);
								mDocSizeAdapter.notifyDataSetChanged();
								buttonEnabled();
							}
						} else if (id.equals(OriginalSize.USER1) || id.equals(OriginalSize.USER2)) {
							// The user row and the standard row open their child pages, and the
							// buttons stay disabled while the child page slides in.
							buttonDisabled();
							Buzzer.onBuzzer(0);
							showSizeLogin();
							mDocSizeAdapter.notifyDataSetChanged();
						} else {
							buttonDisabled();
							Buzzer.onBuzzer(0);
							showSizeSet();
							mDocSizeAdapter.notifyDataSetChanged();
						}
					}
				}
			});
			holder.rel.findViewById(R.id.base).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motion_event) {
					// 受付可能な状態かを判定
					FaxViewCommon fax_view_common = FaxViewCommon.getInstance();
					fax_view_common.onNopJob(motion_event);
					return false;
				}
			});

			// ボタンの有効無効制御
			Boolean enable = true;
			FaxViewCommon view_common = FaxViewCommon.getInstance();
			// MIXEDサイズはジョブ中に設定不可の場合、無効とする
			// 選択済みな場合、ジョブがIDLE以外でも無効にしない
			if (id.equals(OriginalSize.MIXED) && !view_common.isFaxStateIdle() && !id.equals(mSize)) {
				enable = false;
			} else {
				// 2面原稿スキャン不可の場合、無効とする
				if (Boolean.FALSE.equals(map.get(KEY_ENABLE_DUPLEX_SIDE))) {
					enable = false;
				} else {
					if (Boolean.FALSE.equals(map.get(KEY_ENABLE_NOTDETECT_SIZE))) {
						if (view_common.isJobStateUnknownSize()) {
							enable = false;
						}
					}
				}
			}
			// The computed enable state is handed to FaxViewCommon, which applies it to the row
			// and its base button.
			view_common.setButtonState(true, enable, holder.rel, holder.rel.findViewById(R.id.base));

			return view;
		}
	}
}
