/*
 * Keeps the scan and fax settings for a job in three tiers of the same nine attributes: factory
 * values, saved defaults read from the app's default SharedPreferences, and the current selection
 * that goes into a request. init asks the FaxService which values the device supports. It then
 * fills the factory tier, resolves the default tier from preferences against those lists, and
 * copies the defaults into the selection. reInit repeats this but keeps each selection that is
 * still supported. Static tables turn attribute values into string resource ids for labels, and
 * the selection can be written into a FaxRequestAttributeSet or exchanged as a string-keyed map.
 * Methods that touch the shared fields mostly synchronize on one lock object.
 */
package jp.co.velralio.advop.simplefax.application;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.simplefax.R;
import jp.co.velralio.advop.ssdk.function.fax.FaxService;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.AutoDensity;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxResolution;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ManualDensity;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalOrientation;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalPreview;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSide;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSize;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalType;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ScanStamp;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.StartFrom;
import jp.co.velralio.advop.ssdk.function.fax.supported.MaxMinSupported;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Capability;

/**
 * The lint suppression covers the HashMap keyed by Integer that the static initializer builds for
 * manual density labels.
 */
@SuppressLint("UseSparseArrays")
public class JobSettingDataHolder {

	/**
	 * These keys name the same settings in SharedPreferences, in the maps read by
	 * updateSettingData and built by createSettingData, and in itemlist. Changing a key string
	 * leaves values already saved under the old key unread.
	 */
	public static final String KEY_ORIGINAL_SIZE = "originalSize";
	public static final String KEY_SCAN_STAMP = "scanStamp";
	public static final String KEY_ORIGINAL_SIDE = "originalSide";
	public static final String KEY_ORIGINAL_ORIENTATION = "originalOrientation";
	public static final String KEY_ORIGINAL_PREVIEW = "originalPreview";
	public static final String KEY_ORIGINAL_TYPE = "originalType";
	public static final String KEY_FAX_RESOLUTION = "faxResolution";
	public static final String KEY_AUTO_DENSITY = "autoDensity";
	public static final String KEY_CLEAR_ADDRESS = "clearAddress";
	public static final String KEY_MANUAL_DENSITY = "manualDensity";

	public static String TAG = "KF:AP:JobDtHldr";

	/**
	 * The DEFAULT_* values seed all three tiers at construction, so the getters return these
	 * values even before init. initFactorySetting then overwrites the factory tier, and there the
	 * orientation can differ from this default.
	 */
	private static final OriginalSize DEFAULT_ORIGINAL_SIZE = OriginalSize.AUTO;
	private static final OriginalSide DEFAULT_ORIGINAL_SIDE = OriginalSide.ONE_SIDE;
	private static final OriginalType DEFAULT_ORIGINAL_TYPE = OriginalType.TEXT;
	private static final OriginalOrientation DEFAULT_ORIGINAL_ORIENTATION = OriginalOrientation.READABLE;
	private static final OriginalPreview DEFAULT_ORIGINAL_PREVIEW = OriginalPreview.OFF;
	private static final ScanStamp DEFAULT_SCAN_STAMP = ScanStamp.OFF;
	private static final FaxResolution DEFAULT_RESOLUTION = FaxResolution.STANDARD;
	private static final AutoDensity DEFAULT_AUTO_DENSITY = AutoDensity.ON;
	private static final Integer DEFAULT_MANUAL_DENSITY_VALUE = 0;

	/**
	 * Third element of each user-size array; any unit the device reports other than "inch" is
	 * stored as "mm".
	 */
	public static final String UNIT_INCH = "inch";
	public static final String UNIT_MM = "mm";

	/**
	 * Upper limits that isEnableDuplexScanning compares with the first field of a user size,
	 * parsed as a float. The limit is picked by whether the supported sizes mark the machine as
	 * A2, A3 or neither.
	 */
	public static final Integer A2_DUPLEX_SCANNING_MAX_LENGTH = 594;
	public static final Integer A3_DUPLEX_SCANNING_MAX_LENGTH = 432;
	public static final Integer A4_DUPLEX_SCANNING_MAX_LENGTH = 356;

	/**
	 * Each table maps an attribute value to a string resource id. Values missing from a table get
	 * no label in the text tables and a null id from the getSelected*Id methods.
	 */
	private static final Map<OriginalSize, Integer> ORIGINAL_SIZE_ID_TABLE;
	private static final Map<OriginalSide, Integer> ORIGINAL_SIDE_ID_TABLE;
	private static final Map<OriginalType, Integer> ORIGINAL_TYPE_ID_TABLE;
	private static final Map<OriginalOrientation, Integer> ORIGINAL_ORIENTATION_ID_TABLE;
	private static final Map<OriginalPreview, Integer> ORIGINAL_PREVIEW_ID_TABLE;
	private static final Map<ScanStamp, Integer> SCAN_STAMP_ID_TABLE;
	private static final Map<FaxResolution, Integer> RESOLUTION_ID_TABLE;
	private static final Map<AutoDensity, Integer> AUTO_DENSITY_ID_TABLE;
	private static final Map<Integer, Integer> MANUAL_DENSITY_VALUE_ID_TABLE;

	/**
	 * Monitor for the three setting tiers, the supported lists and the user-size map. Java
	 * monitors are re-entrant, so a locked method may call the locked setters below.
	 */
	private final Object mLock = new Object();

	/**
	 * Selection tier: applyToRequestAttributeSet and createSettingData read it; init, reInit, the
	 * resets, the setters and updateSettingData write it.
	 */
	private OriginalSize mSelectedOriginalSize = DEFAULT_ORIGINAL_SIZE;
	private OriginalSide mSelectedOriginalSide = DEFAULT_ORIGINAL_SIDE;
	private OriginalType mSelectedOriginalType = DEFAULT_ORIGINAL_TYPE;
	private OriginalOrientation mSelectedOriginalOrientation = DEFAULT_ORIGINAL_ORIENTATION;
	private OriginalPreview mSelectedOriginalPreview = DEFAULT_ORIGINAL_PREVIEW;
	private ScanStamp mSelectedScanStamp = DEFAULT_SCAN_STAMP;
	private FaxResolution mSelectedResolution = DEFAULT_RESOLUTION;
	private AutoDensity mSelectedAutoDensity = DEFAULT_AUTO_DENSITY;
	private Integer mSelectedManualDensityValue = DEFAULT_MANUAL_DENSITY_VALUE;

	/**
	 * Only stored by setFastboot and returned by isFastboot; nothing else in this class reads it.
	 */
	private boolean mFastboot = false;

	/**
	 * Default tier: resolved from preferences in initDefaultSetting and persisted by
	 * setPreference. It is the fallback whenever a selection or an incoming value is not
	 * supported.
	 */
	private OriginalSize mDefOriginalSize = DEFAULT_ORIGINAL_SIZE;
	private OriginalSide mDefOriginalSide = DEFAULT_ORIGINAL_SIDE;
	private OriginalType mDefOriginalType = DEFAULT_ORIGINAL_TYPE;
	private OriginalOrientation mDefOriginalOrientation = DEFAULT_ORIGINAL_ORIENTATION;
	private OriginalPreview mDefOriginalPreview = DEFAULT_ORIGINAL_PREVIEW;
	private ScanStamp mDefScanStamp = DEFAULT_SCAN_STAMP;
	private FaxResolution mDefResolution = DEFAULT_RESOLUTION;
	private AutoDensity mDefAutoDensity = DEFAULT_AUTO_DENSITY;
	private Integer mDefManualDensityValue = DEFAULT_MANUAL_DENSITY_VALUE;

	/**
	 * Factory tier: set in initFactorySetting. It is used when no supported saved preference
	 * exists, and setInitValueByFactory copies it into the defaults.
	 */
	private OriginalSize mFctOriginalSize = DEFAULT_ORIGINAL_SIZE;
	private OriginalSide mFctOriginalSide = DEFAULT_ORIGINAL_SIDE;
	private OriginalType mFctOriginalType = DEFAULT_ORIGINAL_TYPE;
	private OriginalOrientation mFctOriginalOrientation = DEFAULT_ORIGINAL_ORIENTATION;
	private OriginalPreview mFctOriginalPreview = DEFAULT_ORIGINAL_PREVIEW;
	private ScanStamp mFctScanStamp = DEFAULT_SCAN_STAMP;
	private FaxResolution mFctResolution = DEFAULT_RESOLUTION;
	private AutoDensity mFctAutoDensity = DEFAULT_AUTO_DENSITY;
	private Integer mFctManualDensityValue = DEFAULT_MANUAL_DENSITY_VALUE;

	/**
	 * The list objects are created once in the constructor and afterwards only cleared and
	 * refilled. They are therefore never null, but they stay empty until init or reInit has
	 * queried the service.
	 */
	private List<OriginalSize> mSupportedOriginalSizeList;
	private List<OriginalSide> mSupportedOriginalSideList;
	private List<OriginalType> mSupportedOriginalTypeList;
	private List<OriginalOrientation> mSupportedOriginalOrientationList;
	private List<OriginalPreview> mSupportedOriginalPreviewList;
	private List<ScanStamp> mSupportedScanStampList;
	private List<FaxResolution> mSupportedResolutionList;
	private List<AutoDensity> mSupportedAutoDensityList;
	private List<Integer> mSupportedManualDensityValueList;
	private List<StartFrom> mSupportedStartFromList;

	/**
	 * Maps a user size id to {sizeY, sizeX, unit}; the id is the key looked up with an
	 * OriginalSize's getValue.
	 */
	private HashMap<String, String[]> mSupportedOriginalUserSizeList;

	/**
	 * App-wide default preferences from the context; they hold the default tier between runs.
	 */
	private SharedPreferences mPref;

	/**
	 * Set only at the end of init; reInit leaves it unchanged.
	 */
	private boolean mInitialized = false;

	static {
		// Built once when the class loads and wrapped as unmodifiable, so the tables are read
		// without taking the lock.
		HashMap<OriginalSize, Integer> originalSizeIdTable = new HashMap<OriginalSize, Integer>();
		originalSizeIdTable.put(OriginalSize.AUTO, R.string.txid_fax_f_054);
		originalSizeIdTable.put(OriginalSize.MIXED, R.string.txid_fax_f_055);
		originalSizeIdTable.put(OriginalSize.ISO_A4, R.string.txid_fax_f_061);
		originalSizeIdTable.put(OriginalSize.ISO_A4_LANDSCAPE, R.string.txid_fax_f_060);
		originalSizeIdTable.put(OriginalSize.ISO_A3, R.string.txid_fax_b_size_a3);
		originalSizeIdTable.put(OriginalSize.ISO_A3_LANDSCAPE, R.string.txid_fax_f_058);
		originalSizeIdTable.put(OriginalSize.JIS_B4, R.string.txid_fax_b_size_b4);
		originalSizeIdTable.put(OriginalSize.JIS_B4_LANDSCAPE, R.string.txid_fax_f_059);
		originalSizeIdTable.put(OriginalSize.NA_LETTER, R.string.txid_fax_f_064);
		originalSizeIdTable.put(OriginalSize.NA_LETTER_LANDSCAPE, R.string.txid_fax_f_065);
		originalSizeIdTable.put(OriginalSize.MEXICO_OFICIO, R.string.txid_fax_f_original_menu_sz_8d5x13d4_portrait);
		originalSizeIdTable.put(OriginalSize.MEXICO_OFICIO_LANDSCAPE, R.string.txid_fax_f_original_menu_sz_8d5x13d4_landscape);
		originalSizeIdTable.put(OriginalSize.NA_LEGAL, R.string.txid_fax_b_size_legal);
		originalSizeIdTable.put(OriginalSize.NA_LEGAL_LANDSCAPE, R.string.txid_fax_f_063);
		originalSizeIdTable.put(OriginalSize.SIZE_11x17, R.string.txid_fax_b_size_11x17);
		originalSizeIdTable.put(OriginalSize.SIZE_11x17_LANDSCAPE, R.string.txid_fax_f_062);
		originalSizeIdTable.put(OriginalSize.ISO_A2_LANDSCAPE, R.string.txid_fax_f_top_sz_a2);
		originalSizeIdTable.put(OriginalSize.JIS_B3_LANDSCAPE, R.string.txid_fax_f_top_sz_b3);
		originalSizeIdTable.put(OriginalSize.SRA3_LANDSCAPE, R.string.txid_fax_f_top_sz_a3_nobi);
		originalSizeIdTable.put(OriginalSize.C_LANDSCAPE, R.string.txid_fax_f_top_sz_17x22);
		originalSizeIdTable.put(OriginalSize.USER1, R.string.txid_fax_f_056);
		originalSizeIdTable.put(OriginalSize.USER2, R.string.txid_fax_f_057);
		ORIGINAL_SIZE_ID_TABLE = Collections.unmodifiableMap(originalSizeIdTable);

		HashMap<OriginalSide, Integer> originalSideIdTable = new HashMap<OriginalSide, Integer>();
		originalSideIdTable.put(OriginalSide.ONE_SIDE, R.string.txid_fax_f_049);
		originalSideIdTable.put(OriginalSide.TOP_TO_TOP, R.string.txid_fax_f_050);
		originalSideIdTable.put(OriginalSide.TOP_TO_TOP_SECOND, R.string.txid_fax_f_051);
		originalSideIdTable.put(OriginalSide.TOP_TO_BOTTOM, R.string.txid_fax_f_052);
		originalSideIdTable.put(OriginalSide.TOP_TO_BOTTOM_SECOND, R.string.txid_fax_f_053);
		ORIGINAL_SIDE_ID_TABLE = Collections.unmodifiableMap(originalSideIdTable);

		HashMap<OriginalType, Integer> originalTypeIdTable = new HashMap<OriginalType, Integer>();
		originalTypeIdTable.put(OriginalType.TEXT, R.string.txid_fax_f_066);
		originalTypeIdTable.put(OriginalType.TEXT_LINEART, R.string.txid_fax_f_068);
		originalTypeIdTable.put(OriginalType.TEXT_PHOTO, R.string.txid_fax_f_067);
		originalTypeIdTable.put(OriginalType.PHOTO, R.string.txid_fax_f_069);
		originalTypeIdTable.put(OriginalType.USER1, R.string.txid_fax_f_070);
		originalTypeIdTable.put(OriginalType.USER2, R.string.txid_fax_f_071);
		ORIGINAL_TYPE_ID_TABLE = Collections.unmodifiableMap(originalTypeIdTable);

		HashMap<OriginalOrientation, Integer> originalOrientationIdTable = new HashMap<OriginalOrientation, Integer>();
		originalOrientationIdTable.put(OriginalOrientation.READABLE, R.string.txid_cmn_f_orgdir_readable);
		originalOrientationIdTable.put(OriginalOrientation.UNREADABLE, R.string.txid_cmn_f_orgdir_unreadable);
		ORIGINAL_ORIENTATION_ID_TABLE = Collections.unmodifiableMap(originalOrientationIdTable);

		HashMap<OriginalPreview, Integer> originalPreviewIdTable = new HashMap<OriginalPreview, Integer>();
		originalPreviewIdTable.put(OriginalPreview.ON, R.string.txid_cmn_b_on);
		originalPreviewIdTable.put(OriginalPreview.OFF, R.string.txid_cmn_b_off);
		ORIGINAL_PREVIEW_ID_TABLE = Collections.unmodifiableMap(originalPreviewIdTable);

		HashMap<ScanStamp, Integer> scanStampIdTable = new HashMap<ScanStamp, Integer>();
		scanStampIdTable.put(ScanStamp.ON, R.string.txid_cmn_b_on);
		scanStampIdTable.put(ScanStamp.OFF, R.string.txid_cmn_b_off);
		SCAN_STAMP_ID_TABLE = Collections.unmodifiableMap(scanStampIdTable);

		HashMap<FaxResolution, Integer> resolutionIdTable = new HashMap<FaxResolution, Integer>();
		resolutionIdTable.put(FaxResolution.STANDARD, R.string.txid_fax_f_001);
		resolutionIdTable.put(FaxResolution.DETAIL, R.string.txid_fax_f_002);
		resolutionIdTable.put(FaxResolution.SUPER_FINE, R.string.txid_fax_f_003);
		RESOLUTION_ID_TABLE = Collections.unmodifiableMap(resolutionIdTable);

		HashMap<AutoDensity, Integer> autoDensityIdTable = new HashMap<AutoDensity, Integer>();
		autoDensityIdTable.put(AutoDensity.ON, R.string.txid_cmn_b_on);
		autoDensityIdTable.put(AutoDensity.OFF, R.string.txid_cmn_b_off);
		AUTO_DENSITY_ID_TABLE = Collections.unmodifiableMap(autoDensityIdTable);

		// Only levels -3 to 3 have labels. If the device range is wider, the extra supported
		// values are skipped by getSupportedTextTable and give a null id.
		HashMap<Integer, Integer> manualDensityValueIdTable = new HashMap<Integer, Integer>();
		manualDensityValueIdTable.put(-3, R.string.txid_fax_b_manual_density_light3);
		manualDensityValueIdTable.put(-2, R.string.txid_fax_b_manual_density_light2);
		manualDensityValueIdTable.put(-1, R.string.txid_fax_b_manual_density_light1);
		manualDensityValueIdTable.put(0, R.string.txid_fax_b_manual_density_normal);
		manualDensityValueIdTable.put(1, R.string.txid_fax_b_manual_density_dark1);
		manualDensityValueIdTable.put(2, R.string.txid_fax_b_manual_density_dark2);
		manualDensityValueIdTable.put(3, R.string.txid_fax_b_manual_density_dark3);
		MANUAL_DENSITY_VALUE_ID_TABLE = Collections.unmodifiableMap(manualDensityValueIdTable);
	}

	/**
	 * Only binds the preferences and creates empty containers. The device is not queried here, so
	 * init must run before the supported lists hold anything.
	 */
	public JobSettingDataHolder(Context context) {

		mPref = PreferenceManager.getDefaultSharedPreferences(context);
		mSelectedOriginalSize = DEFAULT_ORIGINAL_SIZE;
		mSelectedOriginalSide = DEFAULT_ORIGINAL_SIDE;
		mSelectedOriginalType = DEFAULT_ORIGINAL_TYPE;
		mSelectedOriginalOrientation = DEFAULT_ORIGINAL_ORIENTATION;
		mSelectedOriginalPreview = DEFAULT_ORIGINAL_PREVIEW;
		mSelectedScanStamp = DEFAULT_SCAN_STAMP;
		mSelectedResolution = DEFAULT_RESOLUTION;
		mSelectedAutoDensity = DEFAULT_AUTO_DENSITY;
		mSelectedManualDensityValue = DEFAULT_MANUAL_DENSITY_VALUE;

		mSupportedOriginalSizeList = new ArrayList<OriginalSize>();
		mSupportedOriginalSideList = new ArrayList<OriginalSide>();
		mSupportedOriginalTypeList = new ArrayList<OriginalType>();
		mSupportedOriginalOrientationList = new ArrayList<OriginalOrientation>();
		mSupportedOriginalPreviewList = new ArrayList<OriginalPreview>();
		mSupportedScanStampList = new ArrayList<ScanStamp>();
		mSupportedResolutionList = new ArrayList<FaxResolution>();
		mSupportedAutoDensityList = new ArrayList<AutoDensity>();
		mSupportedManualDensityValueList = new ArrayList<Integer>();
		mSupportedStartFromList = new ArrayList<StartFrom>();

		mSupportedOriginalUserSizeList = new HashMap<String, String[]>();
	}

	/**
	 * Replaces the contents under the lock rather than the list object, so the reference other
	 * methods hold stays valid. A null result from the service leaves the list empty; the setters
	 * below follow the same rule.
	 */
	private void setSupportedOriginalSizeList(List<OriginalSize> originalSizeList) {
		synchronized (mLock) {
			mSupportedOriginalSizeList.clear();
			if (originalSizeList != null) {
				mSupportedOriginalSizeList.addAll(originalSizeList);
			}
		}
	}

	private void setSupportedOriginalSideList(List<OriginalSide> originalSideList) {
		synchronized (mLock) {
			mSupportedOriginalSideList.clear();
			if (originalSideList != null) {
				mSupportedOriginalSideList.addAll(originalSideList);
			}
		}
	}

	private void setSupportedOriginalTypeList(List<OriginalType> originalTypeList) {
		synchronized (mLock) {
			mSupportedOriginalTypeList.clear();
			if (originalTypeList != null) {
				mSupportedOriginalTypeList.addAll(originalTypeList);
			}
		}
	}

	private void setSupportedOriginalOrientationList(List<OriginalOrientation> originalOrientationList) {
		synchronized (mLock) {
			mSupportedOriginalOrientationList.clear();
			if (originalOrientationList != null) {
				mSupportedOriginalOrientationList.addAll(originalOrientationList);
			}
		}
	}

	private void setSupportedOriginalPreviewList(List<OriginalPreview> originalPreviewList) {
		synchronized (mLock) {
			mSupportedOriginalPreviewList.clear();
			if (originalPreviewList != null) {
				mSupportedOriginalPreviewList.addAll(originalPreviewList);
			}
		}
	}

	private void setSupportedScanStampList(List<ScanStamp> scanStampList) {
		synchronized (mLock) {
			mSupportedScanStampList.clear();
			if (scanStampList != null) {
				mSupportedScanStampList.addAll(scanStampList);
			}
		}
	}

	/**
	 * StartFrom values are only kept and returned by getSupportedStartFromList; they take no part
	 * in the default or selection tiers.
	 */
	private void setSupportedStartFromList(List<StartFrom> startFromList) {
		synchronized (mLock) {
			mSupportedStartFromList.clear();
			if (startFromList != null) {
				mSupportedStartFromList.addAll(startFromList);
			}
		}
	}

	private void setSupportedResolutionList(List<FaxResolution> originalResolutionList) {
		synchronized (mLock) {
			mSupportedResolutionList.clear();
			if (originalResolutionList != null) {
				mSupportedResolutionList.addAll(originalResolutionList);
			}
		}
	}

	private void setSupportedAutoDensityList(List<AutoDensity> autoDensityList) {
		synchronized (mLock) {
			mSupportedAutoDensityList.clear();
			if (autoDensityList != null) {
				mSupportedAutoDensityList.addAll(autoDensityList);
			}
		}
	}

	private void setSupportedManualDensityValueList(List<Integer> manualDensityList) {
		synchronized (mLock) {
			mSupportedManualDensityValueList.clear();
			if (manualDensityList != null) {
				mSupportedManualDensityValueList.addAll(manualDensityList);
			}
		}
	}

	/**
	 * Looks for a supported attribute whose getValue string equals the saved preference string. A
	 * null string (key never saved) or a value the device no longer offers falls back to the
	 * factory value; for example, a saved resolution missing from the supported list yields
	 * mFctResolution. The factory value is returned even when it is not in the list.
	 */
	private <T> T getDefaultSetting(List<T> attrList, final String data, T fctAttr) {
		T attr;
		if (data != null) {
			for (Iterator<T> iterator = attrList.iterator(); iterator
					.hasNext();) {
				attr = iterator.next();
				String value = (String) ((FaxRequestAttribute) attr).getValue();
				if (value.equals(data)) {
					return attr;
				}
			}
		}
		attr = fctAttr;

		return attr;
	}

	/**
	 * Boolean variant. The Boolean is unboxed for the == test, so values are compared, not
	 * references. There is no null case because initDefaultSetting reads the boolean with the
	 * factory value as its fallback.
	 */
	private <T> T getDefaultSetting(List<T> attrList, final boolean data, T fctAttr) {
		T attr;
		for (Iterator<T> iterator = attrList.iterator(); iterator
				.hasNext();) {
			attr = iterator.next();
			Boolean value = (Boolean) ((FaxRequestAttribute) attr).getValue();
			if (value == data) {
				return attr;
			}
		}
		attr = fctAttr;

		return attr;
	}

	/**
	 * Int variant. With a supported range of -3..3, a saved 5 matches nothing and the factory
	 * value 0 is returned.
	 */
	private Integer getDefaultSetting(List<Integer> attrList, final int data, Integer fctAttr) {
		Integer attr;
		for (Iterator<Integer> iterator = attrList.iterator(); iterator
				.hasNext();) {
			attr = iterator.next();
			if (attr.intValue() == data) {
				return attr;
			}
		}
		attr = fctAttr;

		return attr;
	}

	/**
	 * Keeps the current value when the list contains an equal element; otherwise the default is
	 * used, whether or not the default itself is supported. An empty list therefore always gives
	 * the default.
	 */
	private <T> T getSelectedSetting(List<T> attrList, T data, T defAttr) {
		T attr;
		for (Iterator<T> iterator = attrList.iterator(); iterator
				.hasNext();) {
			attr = iterator.next();
			if (attr.equals(data)) {
				return attr;
			}
		}
		attr = defAttr;

		return attr;
	}

	/**
	 * Must run after getSupportedValues, because the orientation choice reads the supported size
	 * list through isA3Machine. It is READABLE when an A3 size is supported and UNREADABLE
	 * otherwise.
	 */
	private void initFactorySetting(FaxService service) {
		synchronized (mLock) {
			mFctOriginalSize = OriginalSize.AUTO;
			mFctOriginalSide = OriginalSide.ONE_SIDE;
			mFctOriginalType = OriginalType.TEXT;
			if (this.isA3Machine()) {
				mFctOriginalOrientation = OriginalOrientation.READABLE;
			} else {
				mFctOriginalOrientation = OriginalOrientation.UNREADABLE;
			}
			mFctOriginalPreview = OriginalPreview.OFF;
			mFctScanStamp = ScanStamp.OFF;
			mFctResolution = FaxResolution.STANDARD;
			mFctAutoDensity = AutoDensity.ON;
			mFctManualDensityValue = 0;
		}
	}

	/**
	 * The A2 class is recognised only by ISO_A2_LANDSCAPE in the supported sizes.
	 */
	private boolean isA2Machine() {
		return mSupportedOriginalSizeList.contains(OriginalSize.ISO_A2_LANDSCAPE);
	}

	/**
	 * Either A3 orientation counts. A machine whose list also holds A2 sizes passes this test too,
	 * which is why isEnableDuplexScanning checks A2 first.
	 */
	private boolean isA3Machine() {
		return mSupportedOriginalSizeList.contains(OriginalSize.ISO_A3)
				|| mSupportedOriginalSizeList.contains(OriginalSize.ISO_A3_LANDSCAPE);
	}

	/**
	 * 利用可能な設定値リストの中から指定された設定値を検索し、存在すればそれを初期値とし、
	 * なければ工場出荷時の値を使う
	 */
	private void initDefaultSetting() {
		synchronized (mLock) {
			// String keys are read with a null fallback so getDefaultSetting can tell a missing
			// key from a saved one. Boolean and int keys fall back to the factory value, so a
			// missing key resolves to the factory value when the device supports it. The factory
			// tier must therefore be filled first.
			String size = mPref.getString(KEY_ORIGINAL_SIZE, null);
			String side = mPref.getString(KEY_ORIGINAL_SIDE, null);
			String type = mPref.getString(KEY_ORIGINAL_TYPE, null);
			String orientation = mPref.getString(KEY_ORIGINAL_ORIENTATION, null);
			boolean preview = mPref.getBoolean(
					KEY_ORIGINAL_PREVIEW, mFctOriginalPreview.getValue());
			boolean stamp = mPref.getBoolean(KEY_SCAN_STAMP,
					mFctScanStamp.getValue());
			String resolution = mPref.getString(KEY_FAX_RESOLUTION, null);
			boolean autoDensity = mPref.getBoolean(KEY_AUTO_DENSITY,
					mFctAutoDensity.getValue());
			int manualDensity = mPref.getInt(KEY_MANUAL_DENSITY, mFctManualDensityValue);

			// Each default is the supported element that matches the saved value, or else the
			// factory value.
			mDefOriginalSize = getDefaultSetting(mSupportedOriginalSizeList, size, mFctOriginalSize);
			mDefOriginalSide = getDefaultSetting(mSupportedOriginalSideList, side, mFctOriginalSide);
			mDefOriginalType = getDefaultSetting(mSupportedOriginalTypeList, type, mFctOriginalType);
			mDefOriginalOrientation = getDefaultSetting(mSupportedOriginalOrientationList, orientation, mFctOriginalOrientation);
			mDefOriginalPreview = getDefaultSetting(mSupportedOriginalPreviewList, preview, mFctOriginalPreview);
			mDefScanStamp = getDefaultSetting(mSupportedScanStampList, stamp, mFctScanStamp);
			mDefResolution = getDefaultSetting(mSupportedResolutionList, resolution, mFctResolution);
			mDefAutoDensity = getDefaultSetting(mSupportedAutoDensityList, autoDensity, mFctAutoDensity);
			mDefManualDensityValue = getDefaultSetting(mSupportedManualDensityValueList, manualDensity, mFctManualDensityValue);
		}
	}

	/**
	 * 初期値を選択値にする
	 */
	private void initSelectedSetting() {
		// Called by init and resetCurrentSetting; any user change to the selection is discarded.
		synchronized (mLock) {
			mSelectedOriginalSize = mDefOriginalSize;
			mSelectedOriginalSide = mDefOriginalSide;
			mSelectedOriginalType = mDefOriginalType;
			mSelectedOriginalOrientation = mDefOriginalOrientation;
			mSelectedOriginalPreview = mDefOriginalPreview;
			mSelectedScanStamp = mDefScanStamp;
			mSelectedResolution = mDefResolution;
			mSelectedAutoDensity = mDefAutoDensity;
			mSelectedManualDensityValue = mDefManualDensityValue;
		}
	}

	/**
	 * 選択値を補正する 設定変更時用 選択値の設定値リスト内に選択値が存在しなければ、選択可能な初期値を使う
	 */
	private void fixedSelectedSetting() {
		// For example, if the selection is DETAIL and, after a device change, the resolution list
		// lacks DETAIL, the selection becomes the default resolution. Selections still in their
		// lists are kept.
		synchronized (mLock) {
			mSelectedOriginalSize = getSelectedSetting(mSupportedOriginalSizeList, mSelectedOriginalSize, mDefOriginalSize);
			mSelectedOriginalSide = getSelectedSetting(mSupportedOriginalSideList, mSelectedOriginalSide, mDefOriginalSide);
			mSelectedOriginalType = getSelectedSetting(mSupportedOriginalTypeList, mSelectedOriginalType, mDefOriginalType);
			mSelectedOriginalOrientation = getSelectedSetting(mSupportedOriginalOrientationList, mSelectedOriginalOrientation, mDefOriginalOrientation);
			mSelectedOriginalPreview = getSelectedSetting(mSupportedOriginalPreviewList, mSelectedOriginalPreview, mDefOriginalPreview);
			mSelectedScanStamp = getSelectedSetting(mSupportedScanStampList, mSelectedScanStamp, mDefScanStamp);
			mSelectedResolution = getSelectedSetting(mSupportedResolutionList, mSelectedResolution, mDefResolution);
			mSelectedAutoDensity = getSelectedSetting(mSupportedAutoDensityList, mSelectedAutoDensity, mDefAutoDensity);
			mSelectedManualDensityValue = getSelectedSetting(mSupportedManualDensityValueList, mSelectedManualDensityValue, mDefManualDensityValue);
		}
	}

	/**
	 * The order matters: supported lists first, then factory values that depend on them, then
	 * defaults that need both, then the selection built from the defaults.
	 */
	public void init(FaxService service) {

		getSupportedValues(service);
		initFactorySetting(service);
		initDefaultSetting();
		initSelectedSetting();
		
		mInitialized = true;
	}

	/**
	 * 設定変更時用
	 */
	public void reInit(FaxService service) {
		// Same sequence as init, except the last step keeps supported selections instead of
		// overwriting them with defaults.
		getSupportedValues(service);
		initFactorySetting(service);
		initDefaultSetting();
		fixedSelectedSetting();
	}

	private void getSupportedValues(FaxService service) {

		// Each list is cast from the service's return value; a null return leaves the matching
		// stored list empty.
		List<OriginalSize> originalSizeList = (List<OriginalSize>) service.getSupportedAttributeValues(OriginalSize.class);
		setSupportedOriginalSizeList(originalSizeList);

		List<OriginalSide> originalSideList = (List<OriginalSide>) service.getSupportedAttributeValues(OriginalSide.class);
		setSupportedOriginalSideList(originalSideList);

		List<OriginalType> originalTypeList = (List<OriginalType>) service.getSupportedAttributeValues(OriginalType.class);
		setSupportedOriginalTypeList(originalTypeList);

		List<OriginalOrientation> originalOrientationList = (List<OriginalOrientation>) service.getSupportedAttributeValues(OriginalOrientation.class);
		setSupportedOriginalOrientationList(originalOrientationList);

		List<OriginalPreview> originalPreviewList = (List<OriginalPreview>) service.getSupportedAttributeValues(OriginalPreview.class);
		setSupportedOriginalPreviewList(originalPreviewList);

		List<ScanStamp> scanStampList = (List<ScanStamp>) service.getSupportedAttributeValues(ScanStamp.class);
		setSupportedScanStampList(scanStampList);

		List<StartFrom> startFromList = (List<StartFrom>) service.getSupportedAttributeValues(StartFrom.class);
		setSupportedStartFromList(startFromList);

		List<FaxResolution> resolutionList = (List<FaxResolution>) service.getSupportedAttributeValues(FaxResolution.class);
		setSupportedResolutionList(resolutionList);

		List<AutoDensity> autoDensityList = (List<AutoDensity>) service.getSupportedAttributeValues(AutoDensity.class);
		setSupportedAutoDensityList(autoDensityList);

		// Manual density comes as a min/max/step range and is expanded into discrete values; for
		// example, min -3, max 3, step 1 gives -3, -2, -1, 0, 1, 2, 3. Any exception while reading
		// or converting the range, including a null range, is swallowed. Only the values added
		// before it are kept, which is none when the failure is in reading the bounds.
		MaxMinSupported maxMinRange = (MaxMinSupported) service.getSupportedAttributeValues(ManualDensity.class);
		List<Integer> manualDensityValueList = new ArrayList<Integer>();
		try{
			int minValue = Integer.valueOf(maxMinRange.getMinValue());
			int maxValue = Integer.valueOf(maxMinRange.getMaxValue());
			int step = Integer.valueOf(maxMinRange.getStep());
			for (int i = minValue; i <= maxValue ; i += step) {
				manualDensityValueList.add(Integer.valueOf(i));
			}
		}catch (Exception e){

		}
		setSupportedManualDensityValueList(manualDensityValueList);

		// The raw Class cast lets the Capability list class be passed where a FaxRequestAttribute
		// class is expected.
		Capability.OriginalUserSizeList originalUserSizeList = (Capability.OriginalUserSizeList) service.getSupportedAttributeValues((Class<? extends FaxRequestAttribute>) (Class) Capability.OriginalUserSizeList.class);
		synchronized (mLock) {
			mSupportedOriginalUserSizeList.clear();
			if (originalUserSizeList != null) {
				for(int i = 0 ; i < originalUserSizeList.size() ; i++) {
					Capability.OriginalUserSize originalUserSize = originalUserSizeList.get(i);
					// The array order is sizeY, sizeX, unit; getSupportedOriginalUserSizeTextTable
					// and isEnableDuplexScanning rely on index 0 being the Y size. A duplicate id
					// keeps the later entry.
					String[] array = new String[]
							{originalUserSize.getSizeY(), originalUserSize.getSizeX(), UNIT_INCH.equals(originalUserSize.getUnit()) ? UNIT_INCH : UNIT_MM};
					mSupportedOriginalUserSizeList.put(originalUserSize.getId(), array);
				}
			}
		}
	}

	/**
	 * A LinkedHashMap keeps the device's order of values for display. Values with no resource id
	 * are left out. When two values resolve to the same text, the later one replaces the earlier
	 * under that key.
	 */
	private <T> Map<String, T> getSupportedTextTable(Resources resources,
			List<T> supportedValues, Map<T, Integer> idTable) {
		LinkedHashMap<String, T> labels = new LinkedHashMap<String, T>();
		for (T value : supportedValues) {
			// Looking up an unknown value gives null rather than an exception, which is what
			// allows the skip.
			Integer id = idTable.get(value);
			if (id != null) {
				labels.put(resources.getString(id), value);
			}
		}
		return labels;
	}

	/**
	 * Returns a newly built map, so callers may keep or modify it without affecting the holder.
	 */
	public Map<String, OriginalSize> getSupportedOriginalSizeTextTable(Resources resources) {
		synchronized (mLock) {
			return getSupportedTextTable(resources, mSupportedOriginalSizeList, ORIGINAL_SIZE_ID_TABLE);
		}
	}

	public Map<String, OriginalSide> getSupportedOriginalSideTextTable(Resources resources) {
		synchronized (mLock) {
			return getSupportedTextTable(resources, mSupportedOriginalSideList, ORIGINAL_SIDE_ID_TABLE);
		}
	}

	public Map<String, OriginalType> getSupportedOriginalTypeTextTable(Resources resources) {
		synchronized (mLock) {
			return getSupportedTextTable(resources, mSupportedOriginalTypeList, ORIGINAL_TYPE_ID_TABLE);
		}
	}

	public Map<String, OriginalOrientation> getSupportedOriginalOrientationTextTable(Resources resources) {
		synchronized (mLock) {
			return getSupportedTextTable(resources, mSupportedOriginalOrientationList, ORIGINAL_ORIENTATION_ID_TABLE);
		}
	}

	public Map<String, OriginalPreview> getSupportedOriginalPreviewTextTable(Resources resources) {
		synchronized (mLock) {
			return getSupportedTextTable(resources, mSupportedOriginalPreviewList, ORIGINAL_PREVIEW_ID_TABLE);
		}
	}

	public Map<String, ScanStamp> getSupportedScanStampTextTable(Resources resources) {
		synchronized (mLock) {
			return getSupportedTextTable(resources, mSupportedScanStampList, SCAN_STAMP_ID_TABLE);
		}
	}

	public Map<String, FaxResolution> getSupportedResolutionTextTable(Resources resources) {
		synchronized (mLock) {
			return getSupportedTextTable(resources, mSupportedResolutionList, RESOLUTION_ID_TABLE);
		}
	}

	public Map<String, AutoDensity> getSupportedAutoDensityTextTable(Resources resources) {
		synchronized (mLock) {
			return getSupportedTextTable(resources, mSupportedAutoDensityList, AUTO_DENSITY_ID_TABLE);
		}
	}

	public Map<String, Integer> getSupportedManualDensityValueTextTable(Resources resources) {
		synchronized (mLock) {
			return getSupportedTextTable(resources, mSupportedManualDensityValueList, MANUAL_DENSITY_VALUE_ID_TABLE);
		}
	}

	/**
	 * Each array is cloned so the stored entry is never changed. For inch entries both sizes are
	 * converted with one decimal: "25.40" gives 2540 hundredths, and (2540 + 127) / 254 = 10,
	 * formatted as "1.0". Other entries are returned as stored.
	 */
	public Map<String, String[]> getSupportedOriginalUserSizeTextTable(Resources resources) {
		synchronized (mLock) {
			Map<String, String[]> supportedOriginalUserSizeList = new HashMap<String, String[]>();

			if (mSupportedOriginalUserSizeList != null) {
				for(String userSizeId : mSupportedOriginalUserSizeList.keySet()) {
					String[] originalUserSize = mSupportedOriginalUserSizeList.get(userSizeId);
					String[] convertUserSize = originalUserSize.clone();

					if (UNIT_INCH.equals(originalUserSize[2])) {
						convertUserSize[0] = convertMEM2INCH(originalUserSize[0],1);
						convertUserSize[1] = convertMEM2INCH(originalUserSize[1],1);
					}

					supportedOriginalUserSizeList.put(userSizeId, convertUserSize);
				}
			}

			return supportedOriginalUserSizeList;
		}
	}

	/**
	 * Looks up the user size by the attribute's value. Returns false when there is no entry or
	 * when either dimension is exactly the string "0".
	 */
	public Boolean isEnableNotDetectSize(OriginalSize user_id) {
		String[] array = mSupportedOriginalUserSizeList.get(user_id.getValue());

		if (array == null || array[0].equals("0") || array[1].equals("0")) {
			return false;
		}

		return true;
	}

	/**
	 * Sizes other than USER1 and USER2 are always allowed. For user sizes the Y size must not
	 * exceed the machine's limit: on an A3 machine a Y of "500" is above 432, so the result is
	 * false. A missing or empty entry also gives false.
	 */
	public boolean isEnableDuplexScanning(OriginalSize user_id) {

		if (!(OriginalSize.USER1.equals(user_id) || OriginalSize.USER2.equals(user_id))) {
			return true;
		}

		String[] array = mSupportedOriginalUserSizeList.get(user_id.getValue());
		Integer duplexScanningMaxLength;

		if (isA2Machine()) {
			duplexScanningMaxLength = A2_DUPLEX_SCANNING_MAX_LENGTH;
		} else if (isA3Machine()) {
			duplexScanningMaxLength = A3_DUPLEX_SCANNING_MAX_LENGTH;
		} else {
			duplexScanningMaxLength = A4_DUPLEX_SCANNING_MAX_LENGTH;
		}

		return (array != null && array.length != 0) &&
				(Float.parseFloat(array[0]) <= duplexScanningMaxLength);
	}

	/**
	 * Callers pass Integer ids that are unboxed to int, so the selected value must have a table
	 * entry. A null string from resources becomes "".
	 */
	private String getText(Resources resources, int id) {
		String text = resources.getString(id);
		if (text == null) {
			text = "";
		}
		return text;
	}

	public String getSelectedOriginalSizeText(Resources resources) {
		synchronized (mLock) {
			return getText(resources, ORIGINAL_SIZE_ID_TABLE.get(mSelectedOriginalSize));
		}
	}

	public String getSelectedOriginalSideText(Resources resources) {
		synchronized (mLock) {
			return getText(resources, ORIGINAL_SIDE_ID_TABLE
					.get(mSelectedOriginalSide));
		}
	}

	public String getSelectedOriginalTypeText(Resources resources) {
		synchronized (mLock) {
			return getText(resources, ORIGINAL_TYPE_ID_TABLE
					.get(mSelectedOriginalType));
		}
	}

	public String getSelectedOriginalOrientationText(Resources resources) {
		synchronized (mLock) {
			return getText(resources, ORIGINAL_ORIENTATION_ID_TABLE
					.get(mSelectedOriginalOrientation));
		}
	}

	public String getSelectedOriginalPreviewText(Resources resources) {
		synchronized (mLock) {
			return getText(resources, ORIGINAL_PREVIEW_ID_TABLE
					.get(mSelectedOriginalPreview));
		}
	}

	public String getSelectedScanStampText(Resources resources) {
		synchronized (mLock) {
			return getText(resources, SCAN_STAMP_ID_TABLE.get(mSelectedScanStamp));
		}
	}

	public String getSelectedResolutionText(Resources resources) {
		synchronized (mLock) {
			return getText(resources,
					RESOLUTION_ID_TABLE.get(mSelectedResolution));
		}
	}

	public String getSelectedAutoDensityText(Resources resources) {
		synchronized (mLock) {
			return getText(resources,
					AUTO_DENSITY_ID_TABLE.get(mSelectedAutoDensity));
		}
	}

	public String getSelectedManualDensityValueText(Resources resources) {
		synchronized (mLock) {
			return getText(resources, MANUAL_DENSITY_VALUE_ID_TABLE.get(mSelectedManualDensityValue));
		}
	}

	/**
	 * Reads only the static table, so no lock is taken.
	 */
	public String getSpecifiedOriginalSizeText(Resources resources, OriginalSize size) {
		return getText(resources, ORIGINAL_SIZE_ID_TABLE.get(size));
	}

	/**
	 * Null when the selected value has no table entry, for example after a setter stored null.
	 */
	public Integer getSelectedOriginalSizeId() {
		synchronized (mLock) { return ORIGINAL_SIZE_ID_TABLE.get(mSelectedOriginalSize); }
	}

	public Integer getSelectedOriginalSideId() {
		synchronized (mLock) { return ORIGINAL_SIDE_ID_TABLE.get(mSelectedOriginalSide); }
	}

	public Integer getSelectedOriginalTypeId() {
		synchronized (mLock) { return ORIGINAL_TYPE_ID_TABLE.get(mSelectedOriginalType); }
	}

	public Integer getSelectedOriginalOrientationId() {
		synchronized (mLock) { return ORIGINAL_ORIENTATION_ID_TABLE.get(mSelectedOriginalOrientation); }
	}

	public Integer getSelectedOriginalPreviewId() {
		synchronized (mLock) { return ORIGINAL_PREVIEW_ID_TABLE.get(mSelectedOriginalPreview); }
	}

	public Integer getSelectedScanStampId() {
		synchronized (mLock) { return SCAN_STAMP_ID_TABLE.get(mSelectedScanStamp); }
	}

	public Integer getSelectedResolutionId() {
		synchronized (mLock) { return RESOLUTION_ID_TABLE.get(mSelectedResolution); }
	}

	public Integer getSelectedAutoDensityId() {
		synchronized (mLock) { return AUTO_DENSITY_ID_TABLE.get(mSelectedAutoDensity); }
	}

	public Integer getSelectedManualDensityValueId() {
		synchronized (mLock) { return MANUAL_DENSITY_VALUE_ID_TABLE.get(mSelectedManualDensityValue); }
	}

	/**
	 * Adds every non-null selection without checking the supported lists, and wraps manual density
	 * in a new ManualDensity. Unlike changeRequestAttributeSet, side, orientation, preview and
	 * stamp are included here.
	 */
	public void applyToRequestAttributeSet(FaxRequestAttributeSet attributes) {

		synchronized (mLock) {
			if (mSelectedOriginalSize != null) {
				attributes.add(mSelectedOriginalSize);
			}
			if (mSelectedOriginalSide != null) {
				attributes.add(mSelectedOriginalSide);
			}
			if (mSelectedOriginalType != null) {
				attributes.add(mSelectedOriginalType);
			}
			if (mSelectedOriginalOrientation != null) {
				attributes.add(mSelectedOriginalOrientation);
			}
			if (mSelectedOriginalPreview != null) {
				attributes.add(mSelectedOriginalPreview);
			}
			if (mSelectedScanStamp != null) {
				attributes.add(mSelectedScanStamp);
			}
			if (mSelectedResolution != null) {
				attributes.add(mSelectedResolution);
			}
			if (mSelectedAutoDensity != null) {
				attributes.add(mSelectedAutoDensity);
			}
			if (mSelectedManualDensityValue != null) {
				attributes.add(new ManualDensity(mSelectedManualDensityValue));
			}
		}
	}

	/**
	 * Brings an existing request in line with the selection, for size, type, resolution, auto
	 * density and manual density only. A value is written when it is supported and differs from
	 * the request, and the same value is added to diff, so diff holds just the changes. For
	 * example, if the request has STANDARD and the supported selection is DETAIL, both sets
	 * receive DETAIL. Null sets make the call do nothing.
	 */
	public void changeRequestAttributeSet(
			FaxRequestAttributeSet attributes, FaxRequestAttributeSet diff) {

		if ((attributes == null) || (diff == null)) {
			return;
		}

		if ((mSupportedOriginalSizeList != null)
				&& mSupportedOriginalSizeList.contains(mSelectedOriginalSize)) {
			OriginalSize originalSize = (OriginalSize) attributes.get(OriginalSize.class);
			// These attributes are compared by reference. Manual density, further down, is
			// compared by value because a fresh ManualDensity is created each time.
			if ((originalSize == null) || (originalSize != mSelectedOriginalSize)) {
				attributes.add(mSelectedOriginalSize);
				diff.add(mSelectedOriginalSize);
			}
		}
		if ((mSupportedOriginalTypeList != null)
				&& mSupportedOriginalTypeList.contains(mSelectedOriginalType)) {
			OriginalType originalType = (OriginalType) attributes.get(OriginalType.class);
			if ((originalType == null) || (originalType != mSelectedOriginalType)) {
				attributes.add(mSelectedOriginalType);
				diff.add(mSelectedOriginalType);
			}
		}
		if ((mSupportedResolutionList != null)
				&& mSupportedResolutionList.contains(mSelectedResolution)) {
			FaxResolution resolution = (FaxResolution) attributes.get(FaxResolution.class);
			if ((resolution == null) || (resolution != mSelectedResolution)) {
				attributes.add(mSelectedResolution);
				diff.add(mSelectedResolution);
			}
		}
		if ((mSupportedAutoDensityList != null)
				&& mSupportedAutoDensityList.contains(mSelectedAutoDensity)) {
			AutoDensity autoDensity = (AutoDensity) attributes.get(AutoDensity.class);
			if ((autoDensity == null) || (autoDensity != mSelectedAutoDensity)) {
				attributes.add(mSelectedAutoDensity);
				diff.add(mSelectedAutoDensity);
			}
		}
		if ((mSupportedManualDensityValueList != null)
				&& mSupportedManualDensityValueList
						.contains(mSelectedManualDensityValue)) {
			ManualDensity manualDensity = (ManualDensity) attributes.get(ManualDensity.class);
			if ((manualDensity == null) || !manualDensity.getValue().equals(mSelectedManualDensityValue)) {
				ManualDensity value = new ManualDensity(mSelectedManualDensityValue);
				attributes.add(value);
				diff.add(value);
			}
		}
	}

	/**
	 * Setters store the value as given, without checking the supported lists.
	 */
	public OriginalSize getSelectedOriginalSize() {
		synchronized (mLock) { return mSelectedOriginalSize; }
	}

	public void setSelectedOriginalSize(OriginalSize size) {
		synchronized (mLock) { mSelectedOriginalSize = size; }
	}

	public OriginalSide getSelectedOriginalSide() {
		synchronized (mLock) { return mSelectedOriginalSide; }
	}

	public void setSelectedOriginalSide(OriginalSide side) {
		synchronized (mLock) { mSelectedOriginalSide = side; }
	}

	public OriginalType getSelectedOriginalType() {
		synchronized (mLock) { return mSelectedOriginalType; }
	}

	public void setSelectedOriginalType(OriginalType type) {
		synchronized (mLock) { mSelectedOriginalType = type; }
	}

	public OriginalOrientation getSelectedOriginalOrientation() {
		synchronized (mLock) { return mSelectedOriginalOrientation; }
	}

	public void setSelectedOriginalOrientation(OriginalOrientation orientation) {
		synchronized (mLock) { mSelectedOriginalOrientation = orientation; }
	}

	public OriginalPreview getSelectedOriginalPreview() {
		synchronized (mLock) { return mSelectedOriginalPreview; }
	}

	public void setSelectedOriginalPreview(OriginalPreview preview) {
		synchronized (mLock) { mSelectedOriginalPreview = preview; }
	}

	public ScanStamp getSelectedScanStamp() {
		synchronized (mLock) { return mSelectedScanStamp; }
	}

	public void setSelectedScanStamp(ScanStamp stamp) {
		synchronized (mLock) { mSelectedScanStamp = stamp; }
	}

	public FaxResolution getSelectedResolution() {
		synchronized (mLock) { return mSelectedResolution; }
	}

	public void setSelectedResolution(FaxResolution resolution) {
		synchronized (mLock) { mSelectedResolution = resolution; }
	}

	public AutoDensity getSelectedAutoDensity() {
		synchronized (mLock) { return mSelectedAutoDensity; }
	}

	public void setSelectedAutoDensity(AutoDensity density) {
		synchronized (mLock) { mSelectedAutoDensity = density; }
	}

	public Integer getSelectedManualDensityValue() {
		synchronized (mLock) { return mSelectedManualDensityValue; }
	}

	public void setSelectedManualDensityValue(Integer density) {
		synchronized (mLock) { mSelectedManualDensityValue = density; }
	}

	/**
	 * Returns a copy made under the lock, so the caller gets a snapshot it can iterate or modify
	 * freely.
	 */
	public List<OriginalSize> getSupportedOriginalSizeList() {
		synchronized (mLock) {
			List<OriginalSize> supportedOriginalSizeList = new ArrayList<OriginalSize>();
			supportedOriginalSizeList.addAll(mSupportedOriginalSizeList);
			return supportedOriginalSizeList;
		}
	}

	public List<OriginalSide> getSupportedOriginalSideList() {
		synchronized (mLock) {
			List<OriginalSide> supportedOriginalSideList = new ArrayList<OriginalSide>();
			supportedOriginalSideList.addAll(mSupportedOriginalSideList);
			return supportedOriginalSideList;
		}
	}

	public List<OriginalType> getSupportedOriginalTypeList() {
		synchronized (mLock) {
			List<OriginalType> supportedOriginalTypeList = new ArrayList<OriginalType>();
			supportedOriginalTypeList.addAll(mSupportedOriginalTypeList);
			return supportedOriginalTypeList;
		}
	}

	public List<OriginalOrientation> getSupportedOriginalOrientationList() {
		synchronized (mLock) {
			List<OriginalOrientation> supportedOriginalOrientationList = new ArrayList<OriginalOrientation>();
			supportedOriginalOrientationList.addAll(mSupportedOriginalOrientationList);
			return supportedOriginalOrientationList;
		}
	}

	public List<OriginalPreview> getSupportedOriginalPreviewList() {
		synchronized (mLock) {
			List<OriginalPreview> supportedOriginalPreviewList = new ArrayList<OriginalPreview>();
			supportedOriginalPreviewList.addAll(mSupportedOriginalPreviewList);
			return supportedOriginalPreviewList;
		}
	}

	public List<ScanStamp> getSupportedScanStampList() {
		synchronized (mLock) {
			List<ScanStamp> supportedScanStampList = new ArrayList<ScanStamp>();
			supportedScanStampList.addAll(mSupportedScanStampList);
			return supportedScanStampList;
		}
	}

	public List<StartFrom> getSupportedStartFromList() {
		synchronized (mLock) {
			List<StartFrom> supportedStartFromList = new ArrayList<StartFrom>();
			supportedStartFromList.addAll(mSupportedStartFromList);
			return supportedStartFromList;
		}
	}

	public List<FaxResolution> getSupportedResolutionList() {
		synchronized (mLock) {
			List<FaxResolution> supportedResolutionList = new ArrayList<FaxResolution>();
			supportedResolutionList.addAll(mSupportedResolutionList);
			return supportedResolutionList;
		}
	}

	public List<AutoDensity> getSupportedAutoDensityList() {
		synchronized (mLock) {
			List<AutoDensity> supportedAutoDensityList = new ArrayList<AutoDensity>();
			supportedAutoDensityList.addAll(mSupportedAutoDensityList);
			return supportedAutoDensityList;
		}
	}

	public List<Integer> getSupportedManualDensityValueList() {
		synchronized (mLock) {
			List<Integer> supportedManualDensityValueList= new ArrayList<Integer>();
			supportedManualDensityValueList.addAll(mSupportedManualDensityValueList);
			return supportedManualDensityValueList;
		}
	}

	/**
	 * Persists the default tier, not the selection, using the same key types that
	 * initDefaultSetting reads back. All defaults must be non-null, since getValue is called on
	 * each and manual density is unboxed.
	 */
	private boolean setPreference() {
		SharedPreferences.Editor editor = mPref.edit();

		synchronized (mLock) {
			editor.putString(KEY_ORIGINAL_SIZE, mDefOriginalSize.getValue());
			editor.putString(KEY_ORIGINAL_SIDE, mDefOriginalSide.getValue());
			editor.putString(KEY_ORIGINAL_TYPE, mDefOriginalType.getValue());
			editor.putString(KEY_ORIGINAL_ORIENTATION, mDefOriginalOrientation.getValue());
			editor.putBoolean(KEY_ORIGINAL_PREVIEW, mDefOriginalPreview.getValue());
			editor.putBoolean(KEY_SCAN_STAMP, mDefScanStamp.getValue());
			editor.putString(KEY_FAX_RESOLUTION, mDefResolution.getValue());
			editor.putBoolean(KEY_AUTO_DENSITY, mDefAutoDensity.getValue());
			editor.putInt(KEY_MANUAL_DENSITY, mDefManualDensityValue);
		}
		// commit writes synchronously and reports whether the write succeeded; that result is what
		// the public callers return.
		boolean ret = editor.commit();

		return ret;
	}

	/**
	 * The in-memory defaults change even when the commit fails; the selection is left as it is.
	 */
	public boolean setInitValueByCurrent() {

		synchronized (mLock) {
			mDefOriginalSize = mSelectedOriginalSize;
			mDefOriginalSide = mSelectedOriginalSide;
			mDefOriginalType = mSelectedOriginalType;
			mDefOriginalOrientation = mSelectedOriginalOrientation;
			mDefOriginalPreview = mSelectedOriginalPreview;
			mDefScanStamp = mSelectedScanStamp;
			mDefResolution = mSelectedResolution;
			mDefAutoDensity = mSelectedAutoDensity;
			mDefManualDensityValue = mSelectedManualDensityValue;
		}
		boolean ret = setPreference();

		return ret;
	}

	/**
	 * Restores the factory tier as the defaults and saves it; the selection is not changed.
	 */
	public boolean setInitValueByFactory() {
		synchronized (mLock) {
			mDefOriginalSize = mFctOriginalSize;
			mDefOriginalSide = mFctOriginalSide;
			mDefOriginalType = mFctOriginalType;
			mDefOriginalOrientation = mFctOriginalOrientation;
			mDefOriginalPreview = mFctOriginalPreview;
			mDefScanStamp = mFctScanStamp;
			mDefResolution = mFctResolution;
			mDefAutoDensity = mFctAutoDensity;
			mDefManualDensityValue = mFctManualDensityValue;
		}
		boolean ret = setPreference();

		return ret;
	}

	public void resetCurrentSetting() {
		// Same as the selection step of init: every selected value returns to the current default.
		initSelectedSetting();
	}

	/**
	 * Resets side, orientation, preview and stamp to their defaults; size, type, resolution and
	 * both density settings keep the user's choice.
	 */
	public void resetPartOfCurrentSetting() {
		synchronized (mLock) {
			mSelectedOriginalSide = mDefOriginalSide;
			mSelectedOriginalOrientation = mDefOriginalOrientation;
			mSelectedOriginalPreview = mDefOriginalPreview;
			mSelectedScanStamp = mDefScanStamp;
		}
	}

	public void setFastboot(boolean fastboot) {
		synchronized (mLock) {
			mFastboot = fastboot;
		}
	}

	public boolean isFastboot() {
		synchronized (mLock) {
			return mFastboot;
		}
	}

	/**
	 * Strings are compared with equals and everything else by reference with ==. Used after
	 * findAttribute to detect whether the default fallback was returned instead of a real match.
	 */
	@SuppressWarnings("rawtypes")
	private boolean isSameAttribute(FaxRequestAttribute attr, Object value) {

		// 両方がnullの場合は同一扱いにする
		if ((attr == null) && (value == null)) {
			return true;
		}
		// 一方がnullの場合は異なる
		if ((attr == null) || (value == null)) {
			return false;
		}
		if (value instanceof String) {
			if (!(attr.getValue().equals(value))) {
				return false;
			}
		}
		else {
			if (attr.getValue() != value) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Applies an incoming setting map to the selection. Each known key picks the supported
	 * attribute whose value matches, or else the default tier value, and the method returns false
	 * if any key fell back. For example, a faxResolution value the device does not support sets
	 * the default resolution and makes the result false. Unknown keys are logged and ignored
	 * without affecting the result.
	 */
	public boolean updateSettingData(Map<String, Object> jobSetting) {

		boolean errFlag = false;
		boolean ret = true;

		for (String name : jobSetting.keySet()) {
			Object value = jobSetting.get(name);
			// The lock is taken per key; the setters inside take it again, which the re-entrant
			// monitor allows.
			synchronized (mLock) {
				if (name.equals(KEY_ORIGINAL_SIZE)) {
					OriginalSize attr;
					attr = findAttribute(mSupportedOriginalSizeList, value, mDefOriginalSize);
					// The flag is accumulated with |=, so a single fallback makes the whole call
					// return false while later keys are still applied.
					errFlag |= !isSameAttribute(attr, value);
					setSelectedOriginalSize(attr);
				} else if (name.equals(KEY_SCAN_STAMP)) {
					ScanStamp attr;
					attr = findAttribute(mSupportedScanStampList, value, mDefScanStamp);
					errFlag |= !isSameAttribute(attr, value);
					setSelectedScanStamp(attr);
				} else if (name.equals(KEY_ORIGINAL_SIDE)) {
					OriginalSide attr;
					attr = findAttribute(mSupportedOriginalSideList, value, mDefOriginalSide);
					errFlag |= !isSameAttribute(attr, value);
					setSelectedOriginalSide(attr);
				} else if (name.equals(KEY_ORIGINAL_ORIENTATION)) {
					OriginalOrientation attr;
					attr = findAttribute(mSupportedOriginalOrientationList, value, mDefOriginalOrientation);
					errFlag |= !isSameAttribute(attr, value);
					setSelectedOriginalOrientation(attr);
				} else if (name.equals(KEY_ORIGINAL_PREVIEW)) {
					OriginalPreview attr;
					attr = findAttribute(mSupportedOriginalPreviewList, value, mDefOriginalPreview);
					errFlag |= !isSameAttribute(attr, value);
					setSelectedOriginalPreview(attr);
				} else if (name.equals(KEY_ORIGINAL_TYPE)) {
					OriginalType attr;
					attr = findAttribute(mSupportedOriginalTypeList, value, mDefOriginalType);
					errFlag |= !isSameAttribute(attr, value);
					setSelectedOriginalType(attr);
				} else if (name.equals(KEY_FAX_RESOLUTION)) {
					FaxResolution attr;
					attr = findAttribute(mSupportedResolutionList, value, mDefResolution);
					errFlag |= !isSameAttribute(attr, value);
					setSelectedResolution(attr);
				} else if (name.equals(KEY_AUTO_DENSITY)) {
					AutoDensity attr;
					attr = findAttribute(mSupportedAutoDensityList, value, mDefAutoDensity);
					errFlag |= !isSameAttribute(attr, value);
					setSelectedAutoDensity(attr);
				} else if (name.equals(KEY_MANUAL_DENSITY)) {
					// Manual density is accepted as Integer or BigDecimal; intValue truncates, so
					// 2.7 becomes 2. Any other type sets 0 and is only logged. The value is not
					// checked against the supported range and never sets the error flag.
					int density = 0;
					if(value instanceof Integer) {
						density = ((Integer)value).intValue();
					}
					else if (value instanceof BigDecimal) {
						density = ((BigDecimal)value).intValue();
					}
					else {
						Log.e(TAG, "Unknown density type:" + value);
					}
					setSelectedManualDensityValue(density);
				} else {
					Log.e(TAG, "Unknown attribute type: " + name);
				}
			}
		}
		if (errFlag) {
			ret = false;
		}
		return ret;
	}

	/**
	 * Produces the raw values of the selection under the same keys updateSettingData reads, so
	 * each selection must be non-null. Each getter locks on its own, so the map is not taken as
	 * one atomic snapshot.
	 */
	public Map<String, Object> createSettingData() {

		HashMap<String, Object> jobSetting = new HashMap<String, Object>();
		jobSetting.put(KEY_ORIGINAL_SIZE, getSelectedOriginalSize().getValue());
		jobSetting.put(KEY_SCAN_STAMP, getSelectedScanStamp().getValue());
		jobSetting.put(KEY_ORIGINAL_SIDE, getSelectedOriginalSide().getValue());
		jobSetting.put(KEY_ORIGINAL_ORIENTATION, getSelectedOriginalOrientation().getValue());
		jobSetting.put(KEY_ORIGINAL_PREVIEW, getSelectedOriginalPreview().getValue());
		jobSetting.put(KEY_ORIGINAL_TYPE, getSelectedOriginalType().getValue());
		jobSetting.put(KEY_FAX_RESOLUTION, getSelectedResolution().getValue());
		jobSetting.put(KEY_AUTO_DENSITY, getSelectedAutoDensity().getValue());
		jobSetting.put(KEY_MANUAL_DENSITY, getSelectedManualDensityValue());

		return jobSetting;
	}

	/**
	 * Maps each preference key to the type its value is stored as; it drives both
	 * getPreferenceSetting and setPreferenceSetting.
	 */
	final Map<String, Object> itemlist = new HashMap<String, Object>()
	{
		{
			put(KEY_ORIGINAL_SIZE, String.class);
			put(KEY_ORIGINAL_SIDE, String.class);
			put(KEY_ORIGINAL_TYPE, String.class);
			put(KEY_ORIGINAL_ORIENTATION, String.class);
			put(KEY_ORIGINAL_PREVIEW, Boolean.class);
			put(KEY_SCAN_STAMP, Boolean.class);
			put(KEY_FAX_RESOLUTION, String.class);
			put(KEY_AUTO_DENSITY, Boolean.class);
			put(KEY_MANUAL_DENSITY, int.class);
		}
	};

	/**
	 * Only keys present in the preferences appear in the result, each read with the type listed in
	 * itemlist.
	 */
	public Map<String, Object> getPreferenceSetting() {
		HashMap<String, Object> jobSetting = new HashMap<String, Object>();

		synchronized (mLock) {
			for (Map.Entry<String, Object> item : itemlist.entrySet()) {
				Log.i(TAG, item.getKey() + ":" + item.getValue());

				Object obj = null;
				if (mPref.contains(item.getKey())) {
					if (item.getValue() == String.class) {
						obj = mPref.getString(item.getKey(), null);
					} else if (item.getValue() == Boolean.class) {
						obj = mPref.getBoolean(item.getKey(),false );
					} else if (item.getValue() == int.class) {
						obj = mPref.getInt(item.getKey(), 0);
					}
				}
				if (obj != null) {
					jobSetting.put(item.getKey(), obj);
				}
			}
		}
		return jobSetting;
	}

	/**
	 * Writes the known keys from settingmap into the preferences and removes every known key that
	 * settingmap lacks; keys outside itemlist are ignored. The tiers in memory are not touched;
	 * the saved values take effect when init or reInit next reads them.
	 */
	public boolean setPreferenceSetting(Map<String, Object> settingmap) {
		SharedPreferences.Editor editor;

		synchronized (mLock) {
			editor = mPref.edit();

			for (Map.Entry<String, Object> item : itemlist.entrySet()) {
				String key = item.getKey();
				Object objtype = item.getValue();

				if (settingmap.containsKey(key)) {
					Object obj = settingmap.get(key);
					// A value of the wrong type is skipped and the stored value is left as it was.
					// Manual density is accepted only as a BigDecimal, so an Integer for that key
					// is also skipped.
					if (objtype == String.class && obj instanceof String) {
						editor.putString(key, (String)obj);
						Log.i(TAG, key + ":" + obj.toString());
					}
					else if (objtype == Boolean.class && obj instanceof Boolean) {
						editor.putBoolean(key, (Boolean)obj);
						Log.i(TAG, key + ":" + ((Boolean)obj).toString());
					}
					else if (objtype == int.class && obj instanceof BigDecimal) {
						editor.putInt(key, ((BigDecimal)obj).intValue());
						Log.i(TAG, key + ":" + ((BigDecimal)obj).toString());
					}
				}
				else {
					editor.remove(key);
					Log.i(TAG, key + ":remove");
				}
			}
		}
		// All puts and removes from the loop are committed together in one synchronous write, and
		// its success is returned.
		boolean ret = editor.commit();

		return ret;
	}

	/**
	 * String values match with equals and others by reference with ==. On a miss the log lists the
	 * default's class, the value and the class names of the list entries, and the default is
	 * returned.
	 */
	@SuppressWarnings({ "rawtypes" })
	private <T> T findAttribute(List<T> attrList, Object value, T defAttr) {
		T attr;

		for (Iterator<T> iterator = attrList.iterator(); iterator
				.hasNext();) {
			attr = iterator.next();
			if (value instanceof String) {
				if (((FaxRequestAttribute) attr).getValue().equals(value)) {
					return attr;
				}
			}
			else {
				if (((FaxRequestAttribute) attr).getValue() == value) {
					return attr;
				}
			}
		}

		StringBuffer buf = new StringBuffer();
		buf.append("Not found attribute.");
		buf.append(" Attr:").append(defAttr.getClass().getSimpleName());
		buf.append(" Value:").append(value);
		buf.append(" List:");

		for (Iterator<T> iterator = attrList.iterator(); iterator
				.hasNext();) {
			attr = iterator.next();
			buf.append(attr.getClass().getSimpleName()).append(",");
		}

		Log.i(TAG, buf.toString());

		return defAttr;
	}

	/**
	 * Turns a decimal string into hundredths: "12.5" gives 1200 + 50 = 1250, "12.34" gives 1234
	 * and "12" gives 1200. Three or more decimals are logged and count as 0, so "12.345" gives
	 * 1200. A non-numeric part throws NumberFormatException to the caller.
	 */
	public static int convertStr2Int(String str) {

		int decimal_part = 0;
		String[] split_array = str.split("\\.",0);
		int integer_part = Integer.parseInt(split_array[0]);

		if (split_array.length > 1) {
			int dec_digit = split_array[1].length();
			switch(dec_digit){
				case 1:
					decimal_part = (Integer.parseInt(split_array[1])) * 10;
					break;
				case 2:
					decimal_part = (Integer.parseInt(split_array[1]));
					break;
				default:
					// 数値小数点以下第3位以降の処理（現在0に丸めてる）
					Log.i(TAG, "invaild mem data str:" + str + " dec_digit:" + dec_digit);
			}
		}
		return (integer_part * 100) + decimal_part;
	}

	/**
	 * Converts through convertStr2Int, then divides the hundredths by 254. It rounds half away
	 * from zero by adding or subtracting 127 before the truncating division. A digit_num of 1
	 * gives tenths and 2 gives hundredths.
	 */
	public static String convertMEM2INCH(String mem, int digit_num) {

		int mem_val = convertStr2Int(mem);
		int inch_val = 0;
		String point = ".";
		StringBuilder inch_sb  = new StringBuilder();

		if (mem_val != 0) {
			switch(digit_num){
				case 1:
					// For example, "2.00": 200 + 127 = 327, and 327 / 254 = 1, padded to "01" and
					// given a point as "0.1".
					if (mem_val > 0) {
						inch_val =(mem_val + 127) / 254;
					} else {
						inch_val =(mem_val - 127) / 254;
					}
					inch_sb.append(inch_val);
					if (inch_sb.length() == 1) {
						inch_sb.insert(0, "0");
					}
					inch_sb.insert(inch_sb.length() - 1, point);
					break;
				case 2:
					if (mem_val > 0) {
						// For example, "25.40": 25400 + 127 = 25527, and 25527 / 254 = 100,
						// formatted as "1.00". One- and two-digit results are zero-padded so the
						// point always precedes two digits.
						inch_val =((mem_val * 10) + 127)  / 254;
					} else {
						inch_val =((mem_val * 10) - 127)  / 254;
					}
					inch_sb.append(inch_val);
					if (inch_sb.length() == 1) {
						inch_sb.insert(0, "00");
					} else if (inch_sb.length() == 2) {
						inch_sb.insert(0, "0");
					}
					inch_sb.insert(inch_sb.length() - 2, point);
					break;
				default:
					// Any digit_num other than 1 or 2 returns an empty string.
					break;
			}
		} else {
			// A zero input gives "0" with no decimal point.
			inch_sb.append("0");
		}
		Log.i(TAG, "convertMEM2INCH() mem:" + mem + " digit_num:" + digit_num + " inch_val:" + inch_val);

		return new String(inch_sb);
	}

	/**
	 * Read without the lock; it becomes true once init has finished.
	 */
	public boolean isInitialized() {
		return mInitialized;
	}
}
