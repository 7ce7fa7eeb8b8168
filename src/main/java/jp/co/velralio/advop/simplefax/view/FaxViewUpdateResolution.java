/*
 * Shows the resolution setting in the main_resolution_text label. onChangeFax compares the
 * incoming string with three resource strings read through the activity. On a match it writes that
 * same resource, read through the context, into the label. The shared instance is created lazily
 * by getInstance, and both setContext and setActivity have to run before onChangeFax, which uses
 * both.
 */
package jp.co.velralio.advop.simplefax.view;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import jp.co.velralio.advop.simplefax.R;

/**
 * main_resolution_text表示更新クラス
 * 
 */
public class FaxViewUpdateResolution implements FaxViewUpdateInterface {

	/** TAG */
	private static final String TAG = "KF:VW:VwUpReso";
	/** FaxViewUpdateResolutionクラスインスタンス */
	private static FaxViewUpdateResolution instance = null;
	/** コンテキスト */
	private Context m_context = null;
	/** アクティビティ */
	private Activity m_activity = null;

	/** main_resolution_text */
	private TextView main_resolution_text = null;

	/**
	 * シングルトンへのSetter
	 * 
	 * @param nInstance
	 */
	static public void setInstance(FaxViewUpdateResolution nInstance) {
		// Setting null here lets the next getInstance call start over with an empty instance.
		instance = nInstance;
	}

	/**
	 * シングルトンのGetter
	 * 
	 * @return シングルトン
	 */
	static public FaxViewUpdateResolution getInstance() {
		if (instance == null) {
			setInstance(new FaxViewUpdateResolution());
		}
		return instance;
	}

	/**
	 * コンテキストのSetter
	 * 
	 * @param context
	 */
	public void setContext(Context context) {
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
		// Null activities are ignored, keeping the one set before.
		if (activity != null) {
			m_activity = activity;
		}
	}

    /* (非 Javadoc)
     * @see jp.co.velralio.advop.simplefax.view.FaxViewUpdateInterface#onChangeFax(java.lang.String)
	 */
	@Override
	public void onChangeFax(String value) {
		if (value != null) {
			main_resolution_text = (TextView) m_activity.findViewById(R.id.main_resolution_text);

			// The value must equal the activity's localized text, for example whatever
			// R.string.txid_fax_f_001 resolves to in the current locale; a string from another
			// locale falls through to the log branch.
			if (value.equals(m_activity.getString(R.string.txid_fax_f_001))) {
				// 標準
				main_resolution_text.setText(m_context.getResources().getString(R.string.txid_fax_f_001));
			}else if (value.equals(m_activity.getString(R.string.txid_fax_f_002))) {
				// 高画質
				main_resolution_text.setText(m_context.getResources().getString(R.string.txid_fax_f_002));
			}else if (value.equals(m_activity.getString(R.string.txid_fax_f_003))) {
				// 超高画質
				main_resolution_text.setText(m_context.getResources().getString(R.string.txid_fax_f_003));
			}
			else {
				// ここに来るのはありえないので対処なし。
				Log.i(TAG, "[onChangeFax] illegal value! = " + value);
			}
		}
	}
}
