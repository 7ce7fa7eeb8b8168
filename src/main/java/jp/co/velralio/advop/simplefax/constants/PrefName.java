/*
 * Holds preference keys with their default values, tab identifiers and list-size limits. The three
 * tab strings are also used by the address tab screen as TabHost tab tags and as FragmentManager
 * tags, so changing one changes how that screen finds its child fragments.
 */
package jp.co.velralio.advop.simplefax.constants;

/**
 * PreferenceName
 */
public class PrefName {

    /** 編集中の宛先を保持するキー */
    public static final String PREFVAL_ADDRESS_CUR_EDIT_DESTINATION			=	"PREFVAL_ADDRESS_CUR_EDIT_DESTINATION";
    public static final String PREFVAL_ADDRESS_CUR_EDIT_DESTINATION_DEFVAL	=	"no1";

    /**
     * Used as both the tab tag and the fragment tag of the address-book tab.
     */
    public static final String PREFVAL_ADDRESS_CUR_TAB_ADDRESS			=	"TAB_ADDRESS";
    /**
     * Only looked up by fragment tag when the address tab screen removes its child fragments.
     */
    public static final String PREFVAL_ADDRESS_CUR_TAB_ADDRESS_CAPTION	=	"TAB_ADDRESS_CAPTION";
    public static final String PREFVAL_ADDRESS_CUR_TAB_DIRECT			=	"TAB_DIRECT";

    public static final String PREFVAL_ADDRESS_CUR_TAGSET_DEFVAL=	"no2";
    public static final String PREFVAL_ADDRESS_CUR_TAG_DEFVAL	=	"no1";

    /** EntryKind の FAX を指定します。 */
    public static final String PREFVAL_ADDRESS_ENTRY_KIND					=	"PREFVAL_ADDRESS_ENTRY_KIND";
    /**
     * Same literal as the destination-kind FAX value, so the two values are equal strings even
     * though they belong to different keys.
     */
    public static final String PREFVAL_ADDRESS_ENTRY_KIND_FAX				=	"fax";
    // 送信先種別のデフォルト値
    public static final String PREFVAL_ADDRESS_ENTRY_KIND_DEFVAL			=	PREFVAL_ADDRESS_ENTRY_KIND_FAX;


    /** DestinationKind の FAX を指定します。 */
    public static final String PREFVAL_ADDRESS_DESTKIND					=	"PREFVAL_ADDRESS_DEST_KIND";
    public static final String PREFVAL_ADDRESS_DESTKIND_FAX				=	"fax";
    // 宛先種別のデフォルト値
    public static final String PREFVAL_ADDRESS_DESTKIND_DEFVAL			=	PREFVAL_ADDRESS_DESTKIND_FAX;


    /** アドレス帳から一度に読み込むエントリ数。 */
    public static final int   PREFVAL_READ_ADDR_LIST_NUM		=	50;

    /** 宛先一覧に表示できるエントリ数。 */
    public static final int   PREFVAL_VISIBLE_ADDR_LIST_NUM		=	4;
}
