/*
 * Supplies drawables for resource IDs: each ID is first parsed as SVG and turned into a picture
 * drawable, and the ordinary resource loader is used when parsing fails. Parsed drawables for a
 * fixed list of icon IDs are kept in a static cache that lives until clearCache is called. The
 * selector helpers build a two-state drawable from a normal image and a pressed image, taken
 * either as IDs through the same lookup or as ready drawables.
 */
package jp.co.velralio.advop.simplefax.application;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.velralio.advop.simplefax.R;

public class ImageResource {

	private static final String TAG = "KF:AP:ImgRes";

    /**
     * Holds only IDs found in SVG_CACHE_ITEMS; a cached ID returns the same Drawable object to
     * every caller until clearCache runs.
     */
    private static final HashMap<Integer, Drawable> mSvgCache = new HashMap<Integer, Drawable>();
    /**
     * Whitelist of raw SVG IDs allowed into the cache; other IDs are parsed again on every call.
     */
    private static final ArrayList<Integer> SVG_CACHE_ITEMS = new ArrayList<Integer>();

    static {
        SVG_CACHE_ITEMS.add(R.raw.com_icon_paperorient_oriinalland);
        SVG_CACHE_ITEMS.add(R.raw.com_icon_paperorient_orijinalport);
        SVG_CACHE_ITEMS.add(R.raw.sim_icon_orgmenu_fborgset_readable);
        SVG_CACHE_ITEMS.add(R.raw.sim_icon_orgmenu_fborgset_unreadable);
        SVG_CACHE_ITEMS.add(R.raw.sim_icon_orgmenu_fborgset_unreadable_02);
        SVG_CACHE_ITEMS.add(R.raw.sim_icon_orgmenu_fborgside_1);
        SVG_CACHE_ITEMS.add(R.raw.sim_icon_orgmenu_fborgside_bottom);
        SVG_CACHE_ITEMS.add(R.raw.sim_icon_orgmenu_fborgside_top);
        SVG_CACHE_ITEMS.add(R.raw.sim_icon_orgmenu_orgset);
        SVG_CACHE_ITEMS.add(R.raw.sim_icon_orgmenu_orgset_02);
        SVG_CACHE_ITEMS.add(R.raw.sim_icon_orgmenu_orgside);
        SVG_CACHE_ITEMS.add(R.raw.sim_icon_orgmenu_orgtype);
        SVG_CACHE_ITEMS.add(R.raw.sim_icon_orgmenu_size);
        SVG_CACHE_ITEMS.add(R.raw.sim_icon_other_default);
        SVG_CACHE_ITEMS.add(R.raw.sim_icon_other_preview);
        SVG_CACHE_ITEMS.add(R.raw.sim_icon_other_stamp);
        SVG_CACHE_ITEMS.add(R.raw.sim_icon_sendtype_fax);
        SVG_CACHE_ITEMS.add(R.raw.sim_icon_sendtype_faxgroup);
        SVG_CACHE_ITEMS.add(R.raw.sim_icon_sendtype_faxip);
        SVG_CACHE_ITEMS.add(R.raw.sim_icon_sendtype_faxcloud);
    }

    /**
	 * resId に対応する{@link Drawable}オブジェクトを返します。<br>
     * まず SVGParser で取得し、失敗した場合は通常のリソースとして取得します。
	 *
	 * @param res {@link Resources}
	 * @param resId 画像リソースID
	 * @return resIdに対応する{@link Drawable}オブジェクト
	 */
    public static Drawable getImageDrawable(Resources res, int resId) {
        Drawable svgDrawable = null;
        // A cache hit skips both the parse and the resource fallback, so a cached entry is always
        // an SVG picture drawable.
        if (mSvgCache.containsKey(resId)) {
            svgDrawable = mSvgCache.get(resId);
        } else {
            try {
                SVG svg = SVGParser.getSVGFromResource(res, resId);
                svgDrawable = svg.createPictureDrawable();
                // Only a successful parse reaches this line, so a failed parse or a non-listed ID
                // never adds a cache entry.
                if (SVG_CACHE_ITEMS.contains(resId)) {
                    mSvgCache.put(resId, svgDrawable);
                }
            } catch (Exception e) {
                Log.i(TAG, "SVGParser.getSVGFromResource Failure!!");
            }

            // Fallback for IDs that are not SVG, such as bitmap drawables; this result is never
            // cached.
            if (svgDrawable == null) {
                svgDrawable = res.getDrawable(resId);
            }
        }
        return svgDrawable;
    }

    /**
     * *.svg画像のキャッシュを全て削除する
     */
    public static void clearCache() {
        Log.i(TAG, "Clear image catsh");
        mSvgCache.clear();
    }

    /**
     * セレクタを生成する.
     *
     * @param res {@link Resources}
     * @param resIdn 通常状態の画像のリソースID
     * @param resIdw 押下状態の画像のリソースID
     * @return セレクタ
     */
    public static StateListDrawable createSelector(Resources res, int resIdn, int resIdw) {
        Drawable n = getImageDrawable(res, resIdn);
        Drawable w = getImageDrawable(res, resIdw);

        return createSelector(n, w);
    }

    /**
     * セレクタを生成する.
     *
     * @param n 通常状態の画像
     * @param w 押下状態の画像
     * @return セレクタ
     */
    public static StateListDrawable createSelector(Drawable n, Drawable w) {
        StateListDrawable selector = new StateListDrawable();

        // The not-pressed state is added first; when pressed it does not match, so the pressed
        // entry below is used, and in any other state n is shown.
        selector.addState(new int[] {-android.R.attr.state_pressed }, n);
        selector.addState(new int[] {android.R.attr.state_pressed }, w);

        return selector;
    }
}
