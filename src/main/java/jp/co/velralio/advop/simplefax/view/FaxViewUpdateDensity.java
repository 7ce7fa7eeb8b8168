/*
 * Updates the main screen's density title and icon when the fax density setting changes.
 * onChangeFax compares the value it is given with the seven manual density labels, light3 through
 * dark3, and shows the matching one of seven icons. Views are looked up through the stored
 * activity, so setActivity must be called before any update.
 */
package jp.co.velralio.advop.simplefax.view;

import android.app.Activity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.velralio.advop.simplefax.R;

public class FaxViewUpdateDensity implements FaxViewUpdateInterface {

    private static final String TAG = "KF:VW:VwUpDens";

    private static FaxViewUpdateDensity instance = null;

    /**
     * Set by setActivity, which ignores null, so a previous activity stays in place.
     */
    private Activity m_activity = null;

    ImageView main_density_icon = null;
    TextView main_density_title = null;

    public static FaxViewUpdateDensity getInstance() {
        if (instance == null) {
            setInstance(new FaxViewUpdateDensity());
        }
        return instance;
    }

    public static void setInstance(FaxViewUpdateDensity nInstance) {
        instance = nInstance;
    }

    public void setActivity(Activity activity) {
        if (activity != null) {
            m_activity = activity;
        }
    }

    @Override
    public void onChangeFax(String value) {
        // A null value changes nothing, not even the title.
        if (value != null) {
            main_density_title = (TextView) m_activity.findViewById(R.id.main_density_title);
            main_density_title.setText(m_activity.getString(R.string.txid_cmn_b_density));
            main_density_icon = (ImageView) m_activity.findViewById(R.id.main_density_icon);

            // The match is on the displayed label from the same string resources. Labels from
            // light3 to dark3 map to icons 01 to 07 in order; for example the normal label picks
            // icon 04.
            if (value.equals(m_activity.getString(R.string.txid_fax_b_manual_density_light3))) {
                // Density 1
                main_density_icon.setImageResource(R.drawable.sim_icon_faxdensitytop7_01);
            } else if (value.equals(m_activity.getString(R.string.txid_fax_b_manual_density_light2))) {
                // Density 2
                main_density_icon.setImageResource(R.drawable.sim_icon_faxdensitytop7_02);
            } else if (value.equals(m_activity.getString(R.string.txid_fax_b_manual_density_light1))) {
                // Density 3
                main_density_icon.setImageResource(R.drawable.sim_icon_faxdensitytop7_03);
            } else if (value.equals(m_activity.getString(R.string.txid_fax_b_manual_density_normal))) {
                // Density 4
                main_density_icon.setImageResource(R.drawable.sim_icon_faxdensitytop7_04);
            } else if (value.equals(m_activity.getString(R.string.txid_fax_b_manual_density_dark1))) {
                // Density 5
                main_density_icon.setImageResource(R.drawable.sim_icon_faxdensitytop7_05);
            } else if (value.equals(m_activity.getString(R.string.txid_fax_b_manual_density_dark2))) {
                // Density 6
                main_density_icon.setImageResource(R.drawable.sim_icon_faxdensitytop7_06);
            } else if (value.equals(m_activity.getString(R.string.txid_fax_b_manual_density_dark3))) {
                // Density 7
                main_density_icon.setImageResource(R.drawable.sim_icon_faxdensitytop7_07);
            } else {
                // The title has already been reset, but the icon keeps whatever image it showed
                // before.
                Log.i(TAG, "[onChangeFax] illegal value! = " + value);
            }
        }
    }
}
