/*
 * Shows the original-type setting in the main_doc_orginal label. onChangeFax matches the incoming
 * string against resource strings read through the activity and writes the chosen label, read
 * through the context, into the TextView. One shared instance is created on the first getInstance
 * call and can be replaced through setInstance. setContext and setActivity must both run before
 * onChangeFax, since it uses both.
 */
package jp.co.velralio.advop.simplefax.view;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import jp.co.velralio.advop.simplefax.R;

/**
 * main_doc_orginal表示更新クラス
 *
 */
public class FaxViewUpdateOriginal implements FaxViewUpdateInterface {

	/** TAG */
	private static final String TAG = "KF:VW:VwUpOrg";
	/** FaxViewUpdateOriginalクラスインスタンス */
	private static FaxViewUpdateOriginal instance = null;
	/** コンテキスト */
	private Context m_context = null;
	/** アクティビティー */
	private Activity m_activity = null;
	/** main_doc_orginal */
	private TextView main_doc_orginal = null;

	/**
	 * シングルトンへの Setter
	 *
	 * @param nInstance
	 */
	static public void setInstance(FaxViewUpdateOriginal nInstance) {
		// Replaces the shared instance outright; passing null makes the next getInstance build a
		// fresh one with no context or activity.
		instance = nInstance;
	}

	/**
	 * シングルトンの Getter
	 *
	 * @return
	 */
	static public FaxViewUpdateOriginal getInstance() {
		if (instance == null) {
			setInstance(new FaxViewUpdateOriginal());
		}
		return instance;
	}

	/**
	 * コンテキストの Setter
	 *
	 * @param context
	 */
	public void setContext(Context context) {
		// A null argument is ignored, so the context stored earlier stays in place.
		if (context != null) {
			m_context = context;
		}
	}

	/**
	 * アクティビティーの Setter
	 *
	 * @param activity
	 */
	public void setActivity(Activity activity) {
		if (activity != null) {
			m_activity = activity;
		}
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see jp.co.velralio.advop.simplefax.view.FaxViewUpdateInterface#onChangeFax (java.lang.String)
	 */
	@Override
	public void onChangeFax(String value) {

		if (value != null) {
			// The view is looked up on every call rather than kept, so it follows whichever
			// activity is currently set.
			main_doc_orginal = (TextView) m_activity.findViewById(R.id.main_doc_orginal);

			// Only the txid_fax_f_049 value gets the f_004 label; the four other recognised values
			// all show f_005.
			if (value.equals(m_activity.getString(R.string.txid_fax_f_049))) {
				// 文字
				main_doc_orginal.setText(m_context.getResources().getString(R.string.txid_fax_f_004));
			}
			else if (value.equals(m_activity.getString(R.string.txid_fax_f_050))) {
				// 文字/写真
				main_doc_orginal.setText(m_context.getResources().getString(R.string.txid_fax_f_005));
			}
			else if (value.equals(m_activity.getString(R.string.txid_fax_f_051))) {
				// 屋外混在
				main_doc_orginal.setText(m_context.getResources().getString(R.string.txid_fax_f_005));
			}
			else if (value.equals(m_activity.getString(R.string.txid_fax_f_052))) {
				// 写真
				main_doc_orginal.setText(m_context.getResources().getString(R.string.txid_fax_f_005));
			}
			else if (value.equals(m_activity.getString(R.string.txid_fax_f_053))) {
				// 鉛筆原稿
				main_doc_orginal.setText(m_context.getResources().getString(R.string.txid_fax_f_005));
			}
			else {
				// Unmatched values change nothing on screen, and the label keeps its previous
				// text.
				Log.i(TAG, "[onChangeFax] illegal value! = " + value);
			}
		}
	}
}
