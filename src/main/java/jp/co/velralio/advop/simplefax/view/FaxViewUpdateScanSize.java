/*
 * Reflects the scan-size setting in the main screen's size area, which has two display modes. One
 * is an auto-size text in main_doc_auto; the other is a fixed size text in main_doc_size paired
 * with an orientation icon in main_doc_direction. onChangeFax matches the incoming string against
 * resource strings from the activity, fills in the text (and icon) for the matched entry, then
 * shows one mode while hiding the other. The lazily created shared instance needs setContext and
 * setActivity called first, because every matched branch reads both.
 */
package jp.co.velralio.advop.simplefax.view;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.velralio.advop.simplefax.R;
import jp.co.velralio.advop.simplefax.application.ImageResource;

/**
 * main_doc_auto表示更新クラス
 * 
 */
public class FaxViewUpdateScanSize implements FaxViewUpdateInterface {

	/** TAG */
	private static final String TAG = "KF:VW:VwUpScanSz";
	/** FaxViewUpdateScanSizeクラスインスタンス */
	private static FaxViewUpdateScanSize instance = null;
	/** コンテキスト */
	private Context m_context = null;
	/** アクティビティ */
	private Activity m_activity = null;
	/** main_doc_auto */
	private TextView main_doc_auto = null;
	/** main_doc_size */
	private TextView main_doc_size = null;
	/** main_doc_direction */
	private ImageView main_doc_direction = null;

	/**
	 * シングルトンへのSetter
	 * 
	 * @param nInstance
	 */
	static public void setInstance(FaxViewUpdateScanSize nInstance) {
		// Replacing the instance drops whatever context and activity the previous one held.
		instance = nInstance;
	}

	/**
	 * シングルトンのGetter
	 * 
	 * @return シングルトン
	 */
	static public FaxViewUpdateScanSize getInstance() {
		// Created on first use without context or activity; the setters must follow before
		// onChangeFax.
		if (instance == null) {
			setInstance(new FaxViewUpdateScanSize());
		}
		return instance;
	}

	/**
	 * コンテキストのSetter
	 * 
	 * @param context
	 */
	public void setContext(Context context) {
		// Null is ignored and the earlier context is kept.
		if (context != null) {

			m_context = context;
		}
	}

	/**
	 * アクティビティーのSetter
	 * 
	 * @param activity
	 */
	public void setActivity(Activity activity) {
		// Same rule as setContext: a null activity leaves the stored one in place.
		if (activity != null) {

			m_activity = activity;
		}
	}

    /* (非 Javadoc)
     * @see jp.co.velralio.advop.simplefax.view.FaxViewUpdateInterface#onChangeFax(java.lang.String)
	 */
	@Override
	public void onChangeFax(String value) {
		// A null value returns without touching any of the three views.
		if (value != null) {

			// All three views are fetched before matching, since each branch sets the visibility
			// of every one of them.
			main_doc_auto = (TextView) m_activity.findViewById(R.id.main_doc_auto);
			main_doc_size = (TextView) m_activity.findViewById(R.id.main_doc_size);
			main_doc_direction = (ImageView) m_activity.findViewById(R.id.main_doc_direction);

			// Branches are tested top to bottom and the first equal resource string wins, so if
			// two resources resolve to the same text in some locale the earlier branch decides.
			if (value.equals(m_activity.getString(R.string.txid_fax_f_054))) {
				// AUTO A4/A3
				main_doc_auto.setText(m_context.getResources().getString(R.string.txid_fax_f_006));
				// Auto mode shows only the auto text; the size text and icon keep whatever content
				// they had but are hidden.
				main_doc_auto.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the hidden views' layout space, so switching
				// modes does not shift the neighbouring layout.
				main_doc_size.setVisibility(View.INVISIBLE);
				main_doc_direction.setVisibility(View.INVISIBLE);
			}
			else if (value.equals(m_activity.getString(R.string.txid_fax_f_055))) {
				// AUTO A4/B4
				main_doc_auto.setText(m_context.getResources().getString(R.string.txid_fax_f_007));
				// Same auto-mode visibility as the first branch; only the label resource differs.
				main_doc_auto.setVisibility(View.VISIBLE);
				main_doc_size.setVisibility(View.INVISIBLE);
				main_doc_direction.setVisibility(View.INVISIBLE);
			}
			else if (value.equals(m_activity.getString(R.string.txid_fax_f_056))) {
				// AUTO A4/11x17
				main_doc_auto.setText(m_context.getResources().getString(R.string.txid_fax_f_008));
				// Auto mode again, with the f_008 label set just above.
				main_doc_auto.setVisibility(View.VISIBLE);
				main_doc_size.setVisibility(View.INVISIBLE);
				main_doc_direction.setVisibility(View.INVISIBLE);
			}
			else if (value.equals(m_activity.getString(R.string.txid_fax_f_057))) {
				// AUTO LT/LD
				main_doc_auto.setText(m_context.getResources().getString(R.string.txid_fax_f_009));
				// This is the last auto entry; every branch after this one uses the fixed-size
				// mode.
				main_doc_auto.setVisibility(View.VISIBLE);
				main_doc_size.setVisibility(View.INVISIBLE);
				main_doc_direction.setVisibility(View.INVISIBLE);
			}
			else if (value.equals(m_activity.getString(R.string.txid_fax_b_size_a3))) {
				// A3(縦)
				main_doc_size.setText(m_context.getResources().getString(R.string.txid_fax_f_010));
				// In fixed-size mode the size text comes from one resource per paper size, and the
				// icon gives the orientation, here the orijinalport drawable loaded from raw
				// resources through ImageResource.
				main_doc_direction.setImageDrawable(
						ImageResource.getImageDrawable(m_context.getResources(), R.raw.com_icon_paperorient_orijinalport));
				// Hiding the auto text and showing the other two is the exact opposite of the auto
				// branches, so each matched value leaves exactly one mode visible.
				main_doc_auto.setVisibility(View.INVISIBLE);
				main_doc_size.setVisibility(View.VISIBLE);
				main_doc_direction.setVisibility(View.VISIBLE);
			}
			else if (value.equals(m_activity.getString(R.string.txid_fax_f_058))) {
				// A3(横)
				main_doc_size.setText(m_context.getResources().getString(R.string.txid_fax_f_010));
				// Trace: a value equal to the txid_fax_f_058 string lands here, so main_doc_size
				// gets the txid_fax_f_010 text, the same as the A3 portrait branch, and only the
				// icon switches to oriinalland.
				main_doc_direction.setImageDrawable(
						ImageResource.getImageDrawable(m_context.getResources(), R.raw.com_icon_paperorient_oriinalland));
				main_doc_auto.setVisibility(View.INVISIBLE);
				main_doc_size.setVisibility(View.VISIBLE);
				main_doc_direction.setVisibility(View.VISIBLE);
			}
			else if (value.equals(m_activity.getString(R.string.txid_fax_b_size_b4))) {
				// B4(縦)
				main_doc_size.setText(m_context.getResources().getString(R.string.txid_fax_f_011));
				// Portrait and landscape of one size share a size text; the icon alone tells them
				// apart.
				main_doc_direction.setImageDrawable(
						ImageResource.getImageDrawable(m_context.getResources(), R.raw.com_icon_paperorient_orijinalport));
				main_doc_auto.setVisibility(View.INVISIBLE);
				main_doc_size.setVisibility(View.VISIBLE);
				main_doc_direction.setVisibility(View.VISIBLE);
			}
			else if (value.equals(m_activity.getString(R.string.txid_fax_f_059))) {
				// B4(横)
				main_doc_size.setText(m_context.getResources().getString(R.string.txid_fax_f_011));
				// Landscape counterpart of the branch above, with the same f_011 text and the
				// oriinalland icon.
				main_doc_direction.setImageDrawable(
						ImageResource.getImageDrawable(m_context.getResources(), R.raw.com_icon_paperorient_oriinalland));
				main_doc_auto.setVisibility(View.INVISIBLE);
				main_doc_size.setVisibility(View.VISIBLE);
				main_doc_direction.setVisibility(View.VISIBLE);
			}
			else if (value.equals(m_activity.getString(R.string.txid_fax_f_061))) {
				// A4(縦)
				main_doc_size.setText(m_context.getResources().getString(R.string.txid_fax_f_012));
				// This A4 portrait branch matches txid_fax_f_061 while the landscape branch below
				// matches f_060, so the resource numbers are not in orientation order.
				main_doc_direction.setImageDrawable(
						ImageResource.getImageDrawable(m_context.getResources(), R.raw.com_icon_paperorient_orijinalport));
				main_doc_auto.setVisibility(View.INVISIBLE);
				main_doc_size.setVisibility(View.VISIBLE);
				main_doc_direction.setVisibility(View.VISIBLE);
			}
			else if (value.equals(m_activity.getString(R.string.txid_fax_f_060))) {
				// A4(横)
				main_doc_size.setText(m_context.getResources().getString(R.string.txid_fax_f_012));
				// Landscape A4 uses the same f_012 size text as the portrait branch above.
				main_doc_direction.setImageDrawable(
						ImageResource.getImageDrawable(m_context.getResources(), R.raw.com_icon_paperorient_oriinalland));
				main_doc_auto.setVisibility(View.INVISIBLE);
				main_doc_size.setVisibility(View.VISIBLE);
				main_doc_direction.setVisibility(View.VISIBLE);
			}
			else if (value.equals(m_activity.getString(R.string.txid_fax_b_size_11x17))) {
				// 11x17(縦)
				main_doc_size.setText(m_context.getResources().getString(R.string.txid_fax_f_013));
				// Matched against a txid_fax_b_size resource like the A3, B4 and legal portrait
				// branches, while the landscape side uses txid_fax_f numbers.
				main_doc_direction.setImageDrawable(
						ImageResource.getImageDrawable(m_context.getResources(), R.raw.com_icon_paperorient_orijinalport));
				main_doc_auto.setVisibility(View.INVISIBLE);
				main_doc_size.setVisibility(View.VISIBLE);
				main_doc_direction.setVisibility(View.VISIBLE);
			}
			else if (value.equals(m_activity.getString(R.string.txid_fax_f_062))) {
				// 11x17(横)
				main_doc_size.setText(m_context.getResources().getString(R.string.txid_fax_f_013));
				// Same f_013 text with the landscape icon.
				main_doc_direction.setImageDrawable(
						ImageResource.getImageDrawable(m_context.getResources(), R.raw.com_icon_paperorient_oriinalland));
				main_doc_auto.setVisibility(View.INVISIBLE);
				main_doc_size.setVisibility(View.VISIBLE);
				main_doc_direction.setVisibility(View.VISIBLE);
			}
			else if (value.equals(m_activity.getString(R.string.txid_fax_b_size_legal))) {
				// LG(縦)
				main_doc_size.setText(m_context.getResources().getString(R.string.txid_fax_f_014));
				// The legal portrait entry is matched against txid_fax_b_size_legal and shown with
				// the f_014 text.
				main_doc_direction.setImageDrawable(
						ImageResource.getImageDrawable(m_context.getResources(), R.raw.com_icon_paperorient_orijinalport));
				main_doc_auto.setVisibility(View.INVISIBLE);
				main_doc_size.setVisibility(View.VISIBLE);
				main_doc_direction.setVisibility(View.VISIBLE);
			}
			else if (value.equals(m_activity.getString(R.string.txid_fax_f_063))) {
				// LG(横)
				main_doc_size.setText(m_context.getResources().getString(R.string.txid_fax_f_014));
				main_doc_direction.setImageDrawable(
						ImageResource.getImageDrawable(m_context.getResources(), R.raw.com_icon_paperorient_oriinalland));
				main_doc_auto.setVisibility(View.INVISIBLE);
				main_doc_size.setVisibility(View.VISIBLE);
				main_doc_direction.setVisibility(View.VISIBLE);
			}
			else if (value.equals(m_activity.getString(R.string.txid_fax_f_original_menu_sz_8d5x13d4_portrait))) {
				// 8d5x13d4(縦)
				main_doc_size.setText(m_context.getResources().getString(R.string.txid_fax_f_top_sz_8d5x13d4));
				// The 8d5x13d4 entries are matched and labelled with their own named resources
				// instead of numbered ones.
				main_doc_direction.setImageDrawable(
						ImageResource.getImageDrawable(m_context.getResources(), R.raw.com_icon_paperorient_orijinalport));
				main_doc_auto.setVisibility(View.INVISIBLE);
				main_doc_size.setVisibility(View.VISIBLE);
				main_doc_direction.setVisibility(View.VISIBLE);
			}
			else if (value.equals(m_activity.getString(R.string.txid_fax_f_original_menu_sz_8d5x13d4_landscape))) {
				// 8d5x13d4(横)
				main_doc_size.setText(m_context.getResources().getString(R.string.txid_fax_f_top_sz_8d5x13d4));
				// Landscape counterpart of the 8d5x13d4 portrait entry.
				main_doc_direction.setImageDrawable(
						ImageResource.getImageDrawable(m_context.getResources(), R.raw.com_icon_paperorient_oriinalland));
				main_doc_auto.setVisibility(View.INVISIBLE);
				main_doc_size.setVisibility(View.VISIBLE);
				main_doc_direction.setVisibility(View.VISIBLE);
			}
			else if (value.equals(m_activity.getString(R.string.txid_fax_f_064))) {
				// LT(縦)
				main_doc_size.setText(m_context.getResources().getString(R.string.txid_fax_f_015));
				// Letter portrait; f_015 is shared with the landscape branch below.
				main_doc_direction.setImageDrawable(
						ImageResource.getImageDrawable(m_context.getResources(), R.raw.com_icon_paperorient_orijinalport));
				main_doc_auto.setVisibility(View.INVISIBLE);
				main_doc_size.setVisibility(View.VISIBLE);
				main_doc_direction.setVisibility(View.VISIBLE);
			}
			else if (value.equals(m_activity.getString(R.string.txid_fax_f_065))) {
				// LT(横)
				main_doc_size.setText(m_context.getResources().getString(R.string.txid_fax_f_015));
				main_doc_direction.setImageDrawable(
						ImageResource.getImageDrawable(m_context.getResources(), R.raw.com_icon_paperorient_oriinalland));
				main_doc_auto.setVisibility(View.INVISIBLE);
				main_doc_size.setVisibility(View.VISIBLE);
				main_doc_direction.setVisibility(View.VISIBLE);
			}
			else if (value.equals(m_activity.getString(R.string.txid_fax_f_top_sz_a2))) {
				// A2
				main_doc_size.setText(m_context.getResources().getString(R.string.txid_fax_f_top_sz_a2));
				// From here on each size has a single entry, and every one shows the oriinalland
				// icon; the matched resource is also the displayed text.
				main_doc_direction.setImageDrawable(
						ImageResource.getImageDrawable(m_context.getResources(), R.raw.com_icon_paperorient_oriinalland));
				main_doc_auto.setVisibility(View.INVISIBLE);
				main_doc_size.setVisibility(View.VISIBLE);
				main_doc_direction.setVisibility(View.VISIBLE);
			}
			else if (value.equals(m_activity.getString(R.string.txid_fax_f_top_sz_b3))) {
				// B3
				main_doc_size.setText(m_context.getResources().getString(R.string.txid_fax_f_top_sz_b3));
				// B3 follows the same pattern: its own resource is both the match key and the
				// label.
				main_doc_direction.setImageDrawable(
						ImageResource.getImageDrawable(m_context.getResources(), R.raw.com_icon_paperorient_oriinalland));
				main_doc_auto.setVisibility(View.INVISIBLE);
				main_doc_size.setVisibility(View.VISIBLE);
				main_doc_direction.setVisibility(View.VISIBLE);
			}
			else if (value.equals(m_activity.getString(R.string.txid_fax_f_top_sz_a3_nobi))) {
				// A3ノビ
				main_doc_size.setText(m_context.getResources().getString(R.string.txid_fax_f_top_sz_a3_nobi));
				// Same pattern with the a3_nobi resource.
				main_doc_direction.setImageDrawable(
						ImageResource.getImageDrawable(m_context.getResources(), R.raw.com_icon_paperorient_oriinalland));
				main_doc_auto.setVisibility(View.INVISIBLE);
				main_doc_size.setVisibility(View.VISIBLE);
				main_doc_direction.setVisibility(View.VISIBLE);
			}
			else if (value.equals(m_activity.getString(R.string.txid_fax_f_top_sz_17x22))) {
				// 17x22
				main_doc_size.setText(m_context.getResources().getString(R.string.txid_fax_f_top_sz_17x22));
				// This is the last recognised size; any other string reaches the else branch,
				// which only logs it and leaves all three views as they were.
				main_doc_direction.setImageDrawable(
						ImageResource.getImageDrawable(m_context.getResources(), R.raw.com_icon_paperorient_oriinalland));
				main_doc_auto.setVisibility(View.INVISIBLE);
				main_doc_size.setVisibility(View.VISIBLE);
				main_doc_direction.setVisibility(View.VISIBLE);
			}
			else {
				// ここに来るのはありえないので対処なし。
				Log.i(TAG, "[onChangeFax] illegal value! = " + value);
			}
		}
	}
}
