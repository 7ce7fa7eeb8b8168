/*
 * Maps each supported OriginalSize to a display string resource and a raw icon resource through
 * two fixed lookup tables built once in static initialisers. Portrait and landscape variants of a
 * size share one text ID, while the icon table gives them separate portrait and landscape icons.
 * Callers get either the resolved string or the raw IDs; sizes missing from a table return null
 * from the ID getters.
 */
package jp.co.velralio.advop.simplefax.application;

import android.content.res.Resources;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.simplefax.R;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSize;

public class FaxSizeResource {

    /**
     * サイズと表示文字列ID
     */
    private static final Map<OriginalSize, Integer> SIZE_TABLE;
    static {
        Map<OriginalSize, Integer> temp = new HashMap<OriginalSize, Integer>();
        temp.put(OriginalSize.AUTO, R.string.txid_fax_b_076);
        temp.put(OriginalSize.MIXED, R.string.txid_fax_b_077);
        temp.put(OriginalSize.ISO_A3, R.string.txid_fax_f_088);
        temp.put(OriginalSize.ISO_A3_LANDSCAPE, R.string.txid_fax_f_088);
        temp.put(OriginalSize.JIS_B4, R.string.txid_fax_f_090);
        temp.put(OriginalSize.JIS_B4_LANDSCAPE, R.string.txid_fax_f_090);
        temp.put(OriginalSize.ISO_A4, R.string.txid_fax_f_089);
        temp.put(OriginalSize.ISO_A4_LANDSCAPE, R.string.txid_fax_f_089);
        temp.put(OriginalSize.SIZE_11x17, R.string.txid_fax_f_091);
        temp.put(OriginalSize.SIZE_11x17_LANDSCAPE, R.string.txid_fax_f_091);
        temp.put(OriginalSize.NA_LEGAL, R.string.txid_fax_f_092);
        temp.put(OriginalSize.NA_LEGAL_LANDSCAPE, R.string.txid_fax_f_092);
        temp.put(OriginalSize.MEXICO_OFICIO, R.string.txid_fax_f_original_menu_sz_8d5x13d4);
        temp.put(OriginalSize.MEXICO_OFICIO_LANDSCAPE, R.string.txid_fax_f_original_menu_sz_8d5x13d4);
        temp.put(OriginalSize.NA_LETTER, R.string.txid_fax_f_093);
        temp.put(OriginalSize.NA_LETTER_LANDSCAPE, R.string.txid_fax_f_093);
        // Only the landscape constants of these four sizes are entered, in this table and in
        // ICON_TABLE.
        temp.put(OriginalSize.ISO_A2_LANDSCAPE, R.string.txid_fax_f_org_size_menu_a2);
        temp.put(OriginalSize.JIS_B3_LANDSCAPE, R.string.txid_fax_f_org_size_menu_b3);
        temp.put(OriginalSize.SRA3_LANDSCAPE, R.string.txid_fax_f_org_size_menu_a3_nobi);
        temp.put(OriginalSize.C_LANDSCAPE, R.string.txid_fax_f_org_size_menu_17x22);
        temp.put(OriginalSize.USER1, R.string.txid_fax_b_084);
        temp.put(OriginalSize.USER2, R.string.txid_fax_b_085);

        SIZE_TABLE = Collections.unmodifiableMap(temp);
    }

    /**
     * サイズとアイコンID
     */
    private static final Map<OriginalSize, Integer> ICON_TABLE;
    static {
        Map<OriginalSize, Integer> temp = new HashMap<OriginalSize, Integer>();
        temp.put(OriginalSize.AUTO, 0);
        temp.put(OriginalSize.MIXED, 0);
        temp.put(OriginalSize.ISO_A3, R.raw.com_icon_paperorient_orijinalport);
        temp.put(OriginalSize.ISO_A3_LANDSCAPE, R.raw.com_icon_paperorient_oriinalland);
        temp.put(OriginalSize.JIS_B4, R.raw.com_icon_paperorient_orijinalport);
        temp.put(OriginalSize.JIS_B4_LANDSCAPE, R.raw.com_icon_paperorient_oriinalland);
        temp.put(OriginalSize.ISO_A4, R.raw.com_icon_paperorient_orijinalport);
        temp.put(OriginalSize.ISO_A4_LANDSCAPE, R.raw.com_icon_paperorient_oriinalland);
        temp.put(OriginalSize.SIZE_11x17, R.raw.com_icon_paperorient_orijinalport);
        temp.put(OriginalSize.SIZE_11x17_LANDSCAPE, R.raw.com_icon_paperorient_oriinalland);
        temp.put(OriginalSize.NA_LEGAL, R.raw.com_icon_paperorient_orijinalport);
        temp.put(OriginalSize.NA_LEGAL_LANDSCAPE, R.raw.com_icon_paperorient_oriinalland);
        temp.put(OriginalSize.MEXICO_OFICIO, R.raw.com_icon_paperorient_orijinalport);
        temp.put(OriginalSize.MEXICO_OFICIO_LANDSCAPE, R.raw.com_icon_paperorient_oriinalland);
        temp.put(OriginalSize.NA_LETTER, R.raw.com_icon_paperorient_orijinalport);
        temp.put(OriginalSize.NA_LETTER_LANDSCAPE, R.raw.com_icon_paperorient_oriinalland);
        temp.put(OriginalSize.ISO_A2_LANDSCAPE, R.raw.com_icon_paperorient_oriinalland);
        temp.put(OriginalSize.JIS_B3_LANDSCAPE, R.raw.com_icon_paperorient_oriinalland);
        temp.put(OriginalSize.SRA3_LANDSCAPE, R.raw.com_icon_paperorient_oriinalland);
        temp.put(OriginalSize.C_LANDSCAPE, R.raw.com_icon_paperorient_oriinalland);
        temp.put(OriginalSize.USER1, 0);
        temp.put(OriginalSize.USER2, 0);

        ICON_TABLE = Collections.unmodifiableMap(temp);
    }

    /**
     * サイズ文字列を取得する。
     * @param resource リソース
     * @param size サイズ
     * @return 文字列
     */
    public static String getSizeText(Resources resource, OriginalSize size) {
        Integer textId = SIZE_TABLE.get(size);
        String text = resource.getString(textId);
        if (text == null) {
            text =  "";
        }
        return text;
    }

    /**
     * サイズ表示用のリソースIDを取得する。
     * @param size
     * @return 文字列のリソースID
     */
    public static Integer getSizeTextId(OriginalSize size) {
        // Returns the raw ID without resolving it, or null for a size not in SIZE_TABLE.
        return SIZE_TABLE.get(size);
    }

    /**
     * サイズ表示用のアイコンIDを取得する。
     * @param size
     * @return アイコンのID
     */
    public static Integer getSizeIcon(OriginalSize size) {
        // Returns the raw icon ID: 0 for the four sizes entered without an icon, and null for a
        // size not in ICON_TABLE.
        return ICON_TABLE.get(size);
    }

}
