/*
 * Holds the fax destination state: the lines and limits the fax service reports, the list of
 * chosen destinations, and conversion of that list to and from plain maps of nested HashMaps. init
 * or reInit calls getSupportedValues, which fills the supported and available line lists, the
 * default line, the outside-access codes and the broadcast limit that the line and limit accessors
 * read. Destinations enter through updateSettingData, which filters them with
 * isSupportedDestinationItem. They leave through applyToRequestAttributeSet into a fax request, or
 * through createSettingData as a map. getSettingDataFromMap rebuilds items from such a map by
 * fetching address book entries over REST in batches of ten and expanding groups through
 * getGroupEntryIdList, which reports failure in the shared mGroupLookupFailed flag.
 */
package jp.co.velralio.advop.simplefax.application;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.simplefax.R;
import jp.co.velralio.advop.ssdk.function.common.EntryKind;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.fax.FaxService;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxInfo;
import jp.co.velralio.advop.ssdk.function.fax.supported.DestinationSettingSupported;
import jp.co.velralio.advop.ssdk.function.fax.supported.FaxInfoSupported;
import jp.co.velralio.advop.ssdk.function.fax.supported.FaxManualDestinationSettingSupported;
import jp.co.velralio.advop.ssdk.function.fax.supported.MaxBroadcastNumberSupported;
import jp.co.velralio.advop.ssdk.function.fax.supported.MaxLengthSupported;
import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestQuery;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Addressbook;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.EntryArray;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.GetEntryListResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.GetGroupResponseBody;

public class DestinationSettingDataHolder {
    /**
     * Every line the device reports, in the device's order and unfiltered. Besides feeding
     * setDefaultLine, it is read only by getAvailableLineTable and the cloud fax check in
     * isSupportedDestinationItem, so it can hold lines such as IG3, G4 or CLOUD_FAX that never
     * reach mSupportedLineList.
     */
    private List<FaxAddressManualDestinationSetting.Line> mAvailableLineList;
    /**
     * Outside-line access codes keyed by circuit id. Rebuilt on each getSupportedValues call, and
     * only rows flagged for automatic addition are stored.
     */
    private HashMap<String, String> mOutsideLineAccessCode;
    /**
     * Initial value of mTagId and the value getDefaultTagid returns.
     */
    public static final int DEFAULT_TAGID = 1;
    private static final String TAG = "KF:AP:DestDtHldr";
    /**
     * Fallback default line, used when the device reports none of the lines in
     * LINE_PRIORITY_TABLE.
     */
    private static final FaxAddressManualDestinationSetting.Line DEFAULT_LINE_G3 = FaxAddressManualDestinationSetting.Line.G3;

    /**
     * Maps each Line to the string resource of its label; setSelectedLine and
     * getSupportedLineTextTable read it, and it covers all sixteen lines put below.
     */
    public static final Map<FaxAddressManualDestinationSetting.Line, Integer> LINE_ID_TABLE;

    /**
     * Keyed by line name text, such as the select-line value of an address book entry, and mapping
     * to a separate set of label resources. A name missing here makes
     * getLineTextFromAddrSelectLine return the raw text.
     */
    public static final Map<String, Integer> LINE_TEXT_TABLE;

    /**
     * Ordered list of the twelve lines that can be offered for selection. IG3, IG3_EXT, G4 and
     * CLOUD_FAX are absent, so they never enter mSupportedLineList, and manual items using them
     * fail isSupportedDestinationItem.
     */
    public static final List<FaxAddressManualDestinationSetting.Line> LINE_PRIORITY_TABLE;

    static {
        Map<FaxAddressManualDestinationSetting.Line, Integer> lineIdTable = new HashMap<>();
        lineIdTable.put(FaxAddressManualDestinationSetting.Line.G3, R.string.txid_fax_b_032);
        lineIdTable.put(FaxAddressManualDestinationSetting.Line.EXT, R.string.txid_fax_b_033);
        lineIdTable.put(FaxAddressManualDestinationSetting.Line.G3_1, R.string.txid_fax_b_034);
        lineIdTable.put(FaxAddressManualDestinationSetting.Line.G3_1_EXT, R.string.txid_fax_b_035);
        lineIdTable.put(FaxAddressManualDestinationSetting.Line.G3_2, R.string.txid_fax_b_036);
        lineIdTable.put(FaxAddressManualDestinationSetting.Line.G3_2_EXT, R.string.txid_fax_b_037);
        lineIdTable.put(FaxAddressManualDestinationSetting.Line.G3_3, R.string.txid_fax_b_038);
        lineIdTable.put(FaxAddressManualDestinationSetting.Line.G3_3_EXT, R.string.txid_fax_b_039);
        lineIdTable.put(FaxAddressManualDestinationSetting.Line.G3_AUTO, R.string.txid_fax_b_040);
        lineIdTable.put(FaxAddressManualDestinationSetting.Line.EXT_AUTO, R.string.txid_fax_b_041);
        lineIdTable.put(FaxAddressManualDestinationSetting.Line.IG3, R.string.txid_fax_b_042);
        lineIdTable.put(FaxAddressManualDestinationSetting.Line.IG3_EXT, R.string.txid_fax_b_108);
        lineIdTable.put(FaxAddressManualDestinationSetting.Line.G4, R.string.txid_fax_b_043);
        lineIdTable.put(FaxAddressManualDestinationSetting.Line.H323, R.string.txid_fax_b_044);
        lineIdTable.put(FaxAddressManualDestinationSetting.Line.SIP, R.string.txid_fax_b_045);
        lineIdTable.put(FaxAddressManualDestinationSetting.Line.CLOUD_FAX, R.string.txid_fax_b_107);
        // Wrapped as unmodifiable so code using the public constant cannot change it.
        LINE_ID_TABLE = Collections.unmodifiableMap(lineIdTable);

        Map<String, Integer> lineTextTable = new HashMap<>();
        lineTextTable.put("G3", R.string.txid_fax_f_032);
        lineTextTable.put("EXT", R.string.txid_fax_f_033);
        lineTextTable.put("G3_1", R.string.txid_fax_f_034);
        lineTextTable.put("G3_1_EXT", R.string.txid_fax_f_035);
        lineTextTable.put("G3_2", R.string.txid_fax_f_036);
        lineTextTable.put("G3_2_EXT", R.string.txid_fax_f_037);
        lineTextTable.put("G3_3", R.string.txid_fax_f_038);
        lineTextTable.put("G3_3_EXT", R.string.txid_fax_f_039);
        lineTextTable.put("G3_AUTO", R.string.txid_fax_f_040);
        lineTextTable.put("EXT_AUTO", R.string.txid_fax_f_041);
        lineTextTable.put("IG3", R.string.txid_fax_f_042);
        lineTextTable.put("IG3_EXT", R.string.txid_fax_f_106);
        lineTextTable.put("G4", R.string.txid_fax_f_043);
        lineTextTable.put("H323", R.string.txid_fax_f_044);
        lineTextTable.put("SIP", R.string.txid_fax_f_045);
        lineTextTable.put("CLOUD_FAX", R.string.txid_fax_f_103);
        LINE_TEXT_TABLE = Collections.unmodifiableMap(lineTextTable);

        List<FaxAddressManualDestinationSetting.Line> lineListTable = new ArrayList<>();
        lineListTable.add(FaxAddressManualDestinationSetting.Line.G3);
        lineListTable.add(FaxAddressManualDestinationSetting.Line.EXT);
        lineListTable.add(FaxAddressManualDestinationSetting.Line.G3_1);
        lineListTable.add(FaxAddressManualDestinationSetting.Line.G3_1_EXT);
        lineListTable.add(FaxAddressManualDestinationSetting.Line.G3_2);
        lineListTable.add(FaxAddressManualDestinationSetting.Line.G3_2_EXT);
        lineListTable.add(FaxAddressManualDestinationSetting.Line.G3_3);
        lineListTable.add(FaxAddressManualDestinationSetting.Line.G3_3_EXT);
        lineListTable.add(FaxAddressManualDestinationSetting.Line.G3_AUTO);
        lineListTable.add(FaxAddressManualDestinationSetting.Line.EXT_AUTO);
        lineListTable.add(FaxAddressManualDestinationSetting.Line.H323);
        lineListTable.add(FaxAddressManualDestinationSetting.Line.SIP);
        // The order here sets both the order of the supported line list and the fallback default:
        // the first supported entry becomes the default when neither auto line is present.
        LINE_PRIORITY_TABLE = Collections.unmodifiableList(lineListTable);
    }

    private final SimpleFaxApplication mApplication;
    /**
     * Working destination list. setDestinationSetting replaces it, initDestination clears it, and
     * updateSettingData appends to it.
     */
    private DestinationSetting mDestSetting = new DestinationSetting();
    /**
     * Current tag id, starting at DEFAULT_TAGID and changed only through setTagId.
     */
    private int mTagId = DEFAULT_TAGID;
    /**
     * Static counter behind the ids of items built by both static factories, so it is shared by
     * every instance.
     */
    private static Integer id_number;

    /**
     * Set by setAddressbookSetting and setFaxNumber; whichever ran last decides what
     * getDisplayName returns.
     */
    private String mDisplayName;

    /**
     * Destination item currently set by the caller; cleared by initDestination.
     */
    private DestinationSettingItem mDestSettingItem;

    /**
     * Label of the selected line, set only by setSelectedLine and cleared by initDestination.
     */
    private String mDisplayLine;

    /**
     * Chosen by setDefaultLine; init and resetCurrentSetting copy it into mSelectedLine.
     */
    private FaxAddressManualDestinationSetting.Line mDefaultLine;
    private FaxAddressManualDestinationSetting.Line mSelectedLine;

    private MaxLengthSupported mSupportedFaxNumberLength;

    /**
     * Device lines that also appear in LINE_PRIORITY_TABLE, kept in table order. The same list
     * object is cleared and refilled on each refresh rather than replaced.
     */
    List<FaxAddressManualDestinationSetting.Line> mSupportedLineList;
    private MaxBroadcastNumberSupported mMaxBroadcastNumberSupported;
    /**
     * Re-enter count reported by the manual fax destination support.
     */
    private int mReEnterCountSupported;
    private FaxInfoSupported mFaxInfoSupported;
    /** Set when the last getGroupEntryIdList call could not fetch the group members. */
    private boolean mGroupLookupFailed;

    /**
     * Supported values stay unset here; init or reInit must run before the line, limit and fax
     * info accessors return anything other than null, zero or an empty list.
     */
    public DestinationSettingDataHolder(SimpleFaxApplication application) {
        mOutsideLineAccessCode = new HashMap<>();
        mApplication = application;
        // Restarts the shared id counter, so the next item built by either static factory gets id
        // "0".
        id_number = 0;
        mDisplayName = null;
        mDestSettingItem = null;
        mDisplayLine = null;
        mSupportedLineList = new ArrayList<FaxAddressManualDestinationSetting.Line>();
    }

    /**
     * Picks the default line: G3_AUTO if supported, else EXT_AUTO, else the first supported line
     * in priority order, else G3. Example: device lines [SIP, EXT] filter to [EXT, SIP], with no
     * auto line present, so EXT becomes the default.
     */
    private void setDefaultLine(
            List<FaxAddressManualDestinationSetting.Line> lineList) {
        // The clear also covers a null argument, which leaves the list empty so the G3 fallback
        // applies.
        mSupportedLineList.clear();
        if (lineList != null)
            setSupportedLineList(lineList);
        if (mSupportedLineList.size() > 0) {
            if (mSupportedLineList.contains(FaxAddressManualDestinationSetting.Line.G3_AUTO))
                mDefaultLine = FaxAddressManualDestinationSetting.Line.G3_AUTO;
            else if (mSupportedLineList.contains(FaxAddressManualDestinationSetting.Line.EXT_AUTO))
                mDefaultLine = FaxAddressManualDestinationSetting.Line.EXT_AUTO;
            else
                mDefaultLine = mSupportedLineList.get(0);
        } else {
            mDefaultLine = DEFAULT_LINE_G3;
        }
    }

    /**
     * Output follows LINE_PRIORITY_TABLE order, not the input order. Example: device lines [SIP,
     * G4, G3] give [G3, SIP], because G4 is not in the table.
     */
    private void setSupportedLineList(List<FaxAddressManualDestinationSetting.Line> lineList) {
        mSupportedLineList.clear();
        if (lineList != null) {
            for (FaxAddressManualDestinationSetting.Line line : LINE_PRIORITY_TABLE) {
                if (lineList.contains(line))
                    mSupportedLineList.add(line);
            }
        }
    }

    /**
     * Returns the element of attrList equal to data, or defAttr when no element matches. A null
     * data therefore yields defAttr, since no element equals null.
     */
    private <T> T getSelectedSetting(List<T> attrList, T data, T defAttr) {
        T wkAttr = defAttr;
        for (T attr : attrList) {
            if (attr.equals(data)) {
                wkAttr = attr;
                break;
            }
        }
        return wkAttr;
    }

    /**
     * Any earlier selection is discarded in favour of the freshly computed default.
     */
    public void init(FaxService service) {
        getSupportedValues(service);
        mSelectedLine = mDefaultLine;
    }

    /**
     * Keeps the current selection only if the refreshed supported list still contains it. Example:
     * SIP was selected and the device no longer reports SIP, so the selection falls back to the
     * new default.
     */
    public void reInit(FaxService service) {
        getSupportedValues(service);
        mSelectedLine = getSelectedSetting(mSupportedLineList, mSelectedLine, mDefaultLine);
    }

    /**
     * Only the line selection is reset; the destination list and display fields stay as they are.
     */
    public void resetCurrentSetting() {
        mSelectedLine = mDefaultLine;
    }

    /**
     * Reads the device's supported values for destinations and fax info and derives every line,
     * limit and access-code field from them.
     */
    private void getSupportedValues(FaxService service) {

        DestinationSettingSupported destinationSetting = (DestinationSettingSupported) service
                .getSupportedAttributeValues(DestinationSetting.class);
        // Must be assigned before setOutsideLineAccessCode runs below, because that method reads
        // this field.
        mFaxInfoSupported = (FaxInfoSupported) service.getSupportedAttributeValues(FaxInfo.class);

        setOutsideLineAccessCode();

        FaxManualDestinationSettingSupported manualDestSetting = destinationSetting
                .getManualSetting().getFax();

        // Converts the raw supported-line values into Line constants. They are stored unfiltered,
        // and setDefaultLine then derives the filtered list from them.
        mAvailableLineList = FaxAddressManualDestinationSetting.Line
        		.getSupportedValue(manualDestSetting.getSupportedLine());
        setDefaultLine(mAvailableLineList);
        mReEnterCountSupported = manualDestSetting.getSupportedReEnterCount();
        mMaxBroadcastNumberSupported = destinationSetting.getMaxBroadcastNumbers();
        mSupportedFaxNumberLength = manualDestSetting.getSupportedFaxNumberLength();
    }

    /**
     * Reads the fax info fetched by getSupportedValues, so it needs init or reInit first.
     */
    public boolean getTwoSidedAndStampExclusion() {
        return mFaxInfoSupported.getTwoSidedAndStampExclusion();
    }

    /**
     * Like the method above, this depends on mFaxInfoSupported set by getSupportedValues.
     */
    public boolean getCloudFaxAvailable() {
        return mFaxInfoSupported.getCloudFaxAvailable();
    }

    /**
     * Each row of the supported outside-access list is read as circuit id, access number and
     * auto-add flag at indexes 0, 1 and 2. A row is stored only when the flag is true and both
     * strings are non-null. A later row with the same id overwrites an earlier one.
     */
    private void setOutsideLineAccessCode() {
        mOutsideLineAccessCode.clear();
        if (mFaxInfoSupported.getSupportedOutsideAccess() != null) {
            List<Object[]> array = mFaxInfoSupported.getSupportedOutsideAccess()
                    .getSupportedOutsideAccess();
            Log.i(TAG, "setOutsideLineAccessCode() length = " + array.size());
            for (Object[] object : array) {
                Boolean autoAdd = (Boolean) object[2];
                if (autoAdd) {
                    String outsideAccessNumber = (String) object[1];
                    if (outsideAccessNumber != null) {
                        String id = (String) object[0];
                        if (id != null) {
                            mOutsideLineAccessCode.put(id, outsideAccessNumber);
                        }
                    }
                }
            }
        }else {
            Log.d(TAG, "setOutsideLineAccessCode() array is null!");
        }
    }

    /**
     * Returns an empty string instead of null when the circuit has no stored code, for example an
     * unknown id or a row not flagged for automatic addition.
     */
    public String getOutsideLineAccessCode(String circuit) {
        String outsideLineAccessCode = mOutsideLineAccessCode.get(circuit);
        if (outsideLineAccessCode == null) {
            outsideLineAccessCode = "";
        }
        return outsideLineAccessCode;
    }




    /************************************************
     * 宛先操作
     ***********************************************/

    public void initDestination() {
        // Clears the name, the line label, the list contents and the current item. The line
        // selection and the supported values are kept.
        mDisplayName = null;
        mDisplayLine = null;
        mDestSetting.clear();
        mDestSettingItem = null;
    }

    /**
     * True as soon as the list holds any item, whether address book or manual.
     */
    public boolean exists() {
        return (mDestSetting.size() != 0);
    }

    public String getDisplayName() {
        // An empty name is treated the same as an unset one, so callers only need a null check.
        if(mDisplayName != null && !"".equals(mDisplayName)) {
            return mDisplayName;
        }
        return null;
    }

    public String getDisplayLine() {
        return mDisplayLine;
    }

    public void setDestinationSetting(DestinationSetting dest){
        // Replaces the list object itself, so later updateSettingData calls append to the object
        // passed in here.
        mDestSetting = dest;
    }

    public DestinationSetting getDestinationSetting(){
        return mDestSetting;
    }

    public void deleteDestinationSettingItem(DestinationSettingItem item){
        mDestSetting.remove(item);
    }

    public void setDestinationSettingItem(DestinationSettingItem destItem){
        mDestSettingItem = destItem;
    }

    public DestinationSettingItem getDestinationSettingItem(){
        return mDestSettingItem;
    }

    /**
     * The id comes from the shared counter, which then advances. Example: after construction the
     * first item built gets "0" and the next "1". entryIdList holds the usable member ids, which
     * for a single address is just its own entry id.
     */
    public static DestinationSettingItem createAddressbookDestinationSetting(String entryId,
                                                                             Integer registrationNumber, String keyDisplay, String faxNumber,
                                                                             String selectLine, boolean groupEntry, List<String> entryIdList) {
        AddressbookDestinationSetting dest = new AddressbookDestinationSetting();
        dest.setId(id_number.toString());
        id_number++;
        dest.setEntryId(entryId);
        dest.setRegistrationNo(registrationNumber);
        dest.setKeyDisplay(keyDisplay);
        dest.setFaxNumber(faxNumber);
        dest.setSelectLine(selectLine);
        dest.setGroupEntry(groupEntry);
        dest.setEntryIdList(entryIdList);
        return dest;
    }

    /**
     * Uses the same counter as the address book factory, so manual and address book items share
     * one id sequence.
     */
    public static DestinationSettingItem createFaxAddressManualDestinationSetting(String faxNumber, FaxAddressManualDestinationSetting.Line line) {
        FaxAddressManualDestinationSetting dest = new FaxAddressManualDestinationSetting();
        dest.setId(id_number.toString());
        id_number++;
        dest.setFaxNumber(faxNumber);
        dest.setLine(line);
        return dest;
    }


    public void setAddressbookSetting(String entryId, int registrationNumber, String keyDisplay) {
        AddressbookDestinationSetting addressbookSetting = new AddressbookDestinationSetting();
        addressbookSetting.setEntryId(entryId);
        addressbookSetting.setRegistrationNo(registrationNumber);
        // keyDisplay becomes the name getDisplayName returns.
        mDisplayName = keyDisplay;
    }

    public void setFaxNumberSetting(String faxNumber, FaxAddressManualDestinationSetting.Line line) {
        FaxAddressManualDestinationSetting manualSetting = new FaxAddressManualDestinationSetting();
        manualSetting.setFaxNumber(faxNumber);
        manualSetting.setLine(line);
    }

    public void setFaxNumber(String faxNumber) {
        // Shares mDisplayName with setAddressbookSetting, so the latest call of either method
        // wins.
        mDisplayName = faxNumber;
    }

    /**
     * Adds a new DestinationSetting filled with the same item objects, rather than adding
     * mDestSetting itself to the request.
     */
    public void applyToRequestAttributeSet(FaxRequestAttributeSet attributes) {
        DestinationSetting destSet = new DestinationSetting();
        for (DestinationSettingItem destSetItem : mDestSetting.getItems()) {
            destSet.add(destSetItem);
        }
        attributes.add(destSet);
    }

    public FaxAddressManualDestinationSetting.Line getDefaultSelectedLine() {
        return mDefaultLine;
    }

    public FaxAddressManualDestinationSetting.Line getSelectedLine() {
        return mSelectedLine;
    }

    /**
     * line must be a key of LINE_ID_TABLE, since its label resource is looked up there to fill
     * mDisplayLine.
     */
    public void setSelectedLine(Resources resources, FaxAddressManualDestinationSetting.Line line) {
        mSelectedLine = line;
        mDisplayLine = resources.getString(LINE_ID_TABLE.get(line));
    }

    /**
     * The LinkedHashMap keeps LINE_PRIORITY_TABLE order for display. A line without a label would
     * be skipped, but every line in the priority table has one.
     */
    public Map<FaxAddressManualDestinationSetting.Line, String> getSupportedLineTextTable(Resources resources) {
        final Map<FaxAddressManualDestinationSetting.Line, String> labels = new LinkedHashMap<FaxAddressManualDestinationSetting.Line, String>();
        for (FaxAddressManualDestinationSetting.Line value : mSupportedLineList) {
            Integer id = LINE_ID_TABLE.get(value);
            if (id != null) {
                labels.put(value, resources.getString(id));
            }
        }

        return labels;
    }

    /**
     * Value strings of the filtered, priority-ordered lines.
     */
    public List<String> getSupportedLineTable() {
        List<String> labels = new ArrayList<String>();
        for (FaxAddressManualDestinationSetting.Line value : mSupportedLineList) {
            labels.add(value.getValue());
        }
        return labels;
    }

    /**
     * Value strings of all device lines, including those outside the priority table.
     */
    public List<String> getAvailableLineTable() {
        List<String> labels = new ArrayList<String>();
        for (FaxAddressManualDestinationSetting.Line value : mAvailableLineList) {
            labels.add(value.getValue());
        }
        return labels;
    }

    /**
     * Returns a string resource id, or null when the text is not a known line name.
     */
    public Integer getLineFromAddrSelectLine(String lineText) {
        return LINE_TEXT_TABLE.get(lineText);
    }

    /**
     * Example: "G3" returns the label string of its resource, while an unknown text such as "XYZ"
     * is returned unchanged.
     */
    public String getLineTextFromAddrSelectLine(Resources resources, String lineText) {
        Integer line = getLineFromAddrSelectLine(lineText);
        return (line != null ? resources.getString(line) : lineText);
    }

    public MaxBroadcastNumberSupported getMaxBroadcastNumberSupported() {
        return mMaxBroadcastNumberSupported;
    }

    /**
     * Counts distinct address ids after group expansion plus every manual item, with no
     * de-duplication of manual items. Example: a group with members a and b, a single entry a and
     * one manual number give 2 + 1 = 3.
     */
    public int getDestinationNum() {
        int destNum = getDestinationAddressbookList().size();
        destNum += getDestinationManualNum();
        return destNum;
    }

    /**
     * Collects member ids from all address book items, keeping first-seen order and dropping
     * repeats. An address that appears both alone and inside a group counts once.
     */
    public List<String> getDestinationAddressbookList() {
        List<String> list = new ArrayList<String>();
        List<DestinationSettingItem> items = mDestSetting.getItems();
        for (DestinationSettingItem item : items) {
            if (item instanceof AddressbookDestinationSetting) {
                List<String> entryIdList = ((AddressbookDestinationSetting) item).getEntryIdList();
                for (String entryId : entryIdList) {
                    if (!list.contains(entryId)) {
                        list.add(entryId);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Counts address book items, so a group counts as one here, unlike in
     * getDestinationAddressbookList.
     */
    public int getDestinationAddressbookNum() {
        int num = 0;
        List<DestinationSettingItem> items = mDestSetting.getItems();
        for (DestinationSettingItem item : items) {
            if (item instanceof AddressbookDestinationSetting) {
                num++;
            }
        }
        return num;
    }

    public int getDestinationManualNum() {
        int num = 0;
        List<DestinationSettingItem> items = mDestSetting.getItems();
        for (DestinationSettingItem item : items) {
            if (item instanceof FaxAddressManualDestinationSetting) {
                num++;
            }
        }
        return num;
    }

    public void setTagId(int id) {
        mTagId = id;
    }

    public int getTagid() {
        return mTagId;
    }

    public int getDefaultTagid() {
        return DEFAULT_TAGID;
    }

    /**
     * Returns the last address book item whose entry id matches, or null when none does. Manual
     * items are ignored, and each address book item needs a non-null entry id.
     */
    public DestinationSettingItem serchItem(Entry entry) {
        DestinationSettingItem rtn = null;
        for (DestinationSettingItem item : getDestinationSetting().getItems()) {
            if (item instanceof AddressbookDestinationSetting) {
                AddressbookDestinationSetting dest = (AddressbookDestinationSetting) item;
                if (dest.getEntryId().equals(entry.getEntryId())) {
                    rtn = dest;
                }
            }
        }
        return rtn;
    }

    public int getReEnterCount() {
        return mReEnterCountSupported;
    }

    public FaxInfoSupported getFaxInfoSupported(){
        return mFaxInfoSupported;
    }
    /************************************************
     * エントリーリスト操作
     ***********************************************/
    public Map<String, Object> createSettingData(boolean expandGroups) {
        Log.i(TAG, "createSettingData start:" + expandGroups);
        List<String> addedEntryIdList = new ArrayList<String>();
        Map<String,Object> destSetting = new HashMap<String,Object>();
        ArrayList<Object> list = new ArrayList<Object>();
        List<DestinationSettingItem> items = mDestSetting.getItems();
        for (DestinationSettingItem item: items) {
            if (item instanceof AddressbookDestinationSetting) {
                String entryId = ((AddressbookDestinationSetting)item).getEntryId();
                if (expandGroups == true) {
                    List<String> entryIdList = ((AddressbookDestinationSetting)item).getEntryIdList();
                    for (String subEntryId : entryIdList) {
                        if (!addedEntryIdList.contains(subEntryId)) {
                            list.add(createAddressbookDestinationItem(subEntryId));
                            addedEntryIdList.add(subEntryId);
                        }
                    }
                } else {
                    if (!addedEntryIdList.contains(entryId)) {
                        list.add(createAddressbookDestinationItem(entryId));
                        addedEntryIdList.add(entryId);
                    }
                }
            } else if (item instanceof FaxAddressManualDestinationSetting) {
                FaxAddressManualDestinationSetting manualItem
                        = (FaxAddressManualDestinationSetting) item;
                list.add(createManualDestinationItem(
                        manualItem.getFaxNumber(), manualItem.getLine()));
            } else {
                // Items of any other type are logged and left out of the output.
                Log.e(TAG, "Unknown destination setting item" + item.getClass());
            }
        }
        destSetting.put("destinationSetting", list);
        Log.i(TAG, "createSettingData end");
        return destSetting;
    }

    /**
     * Same shape as createSettingData returns, but with an empty list.
     */
    public Map<String, Object> createEmptySettingData() {
        Map<String,Object> destSetting = new HashMap<String,Object>();
        ArrayList<Object> list = new ArrayList<Object>();
        destSetting.put("destinationSetting", list);
        return destSetting;
    }

    /**
     * Shape: destinationType "addressbook" plus a nested map holding only the entry id.
     * getSettingDataFromMap recognizes it by the nested key.
     */
    public static HashMap<String, Object> createAddressbookDestinationItem(String entryId) {
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("destinationType", "addressbook");
        HashMap<String, Object> setting = new HashMap<String, Object>();
        setting.put("entryId", entryId);
        values.put("addressbookDestinationSetting", setting);
        return values;
    }

    /**
     * The line is stored as its value text so getSettingDataFromMap can turn it back into a Line
     * with getSupportedValue.
     */
    public static HashMap<String, Object> createManualDestinationItem(String faxNumber,
                                                                      FaxAddressManualDestinationSetting.Line line) {
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("destinationType", "manual");
        HashMap<String, Object> setting = new HashMap<String, Object>();
        setting.put("faxNumber", faxNumber);
        setting.put("line", line.getValue());
        values.put("manualDestinationSetting", setting);
        return values;
    }

    /**
     * Rebuilds items from the map into toSetting. Address book ids are fetched first in one
     * batched lookup, then the list is walked again in its original order. Returns false when the
     * task was cancelled, in which case toSetting is left untouched. It also returns false when an
     * entry could not be fetched or a single entry has no usable fax number, but the other items
     * are still added. A group with no usable members is dropped, and the result is false only
     * when its member lookup failed. A
     * manual item whose line text is not recognized is dropped silently.
     */
    public boolean getSettingDataFromMap(Map<String, Object> destSetting,
                                         DestinationSetting toSetting, AsyncTask<?, ?, ?> task) {
        Log.i(TAG, "getSettingDataFromMap start");
        boolean rtn = false;
        Entry entry = null;
        List<String> entryIdList;
        // Expects the list under "destinationSetting" in the shape createSettingData produces; the
        // casts are unchecked.
        ArrayList<Map<String,Object>> list = (ArrayList<Map<String,Object>>)destSetting.get("destinationSetting");

        entryIdList = new ArrayList<String>();
        // The first pass only collects entry ids, so all lookups happen in getEntryList batches
        // before any item is built. A repeated id is queried again and simply overwrites the same
        // map key.
        for (Map<String,Object> values: list) {
            if (values.containsKey("addressbookDestinationSetting")) {
                HashMap<String, Object> setting = (HashMap<String, Object>)values.get("addressbookDestinationSetting");
                String entryId = (String)setting.get("entryId");
                entryIdList.add(entryId);
            }
        }
        Map<String, Entry> entryMap = getEntryList(entryIdList, task);
        // A null task means the work cannot be cancelled, so the rebuild always proceeds.
        if (task == null || !task.isCancelled()) {
            rtn = true;
            for (Map<String,Object> values: list) {
                if (values.containsKey("addressbookDestinationSetting")) {
                    HashMap<String, Object> setting = (HashMap<String, Object>)values.get("addressbookDestinationSetting");
                    String entryId = (String)setting.get("entryId");
                    // An id missing from the map, because its batch failed or the server did not
                    // return it, marks the result false, and the item is skipped.
                    entry = entryMap.get(entryId);
                    if (entry == null) {
                        rtn = false;
                        continue;
                    }
                    // For a group this makes one more group request per group entry.
                    List<String> enableEntryIdList = getEnableEntryIdList(entry);
                    if (enableEntryIdList.size() > 0) {
                        boolean isGroup=isGroup(entry);
                        DestinationSettingItem item = DestinationSettingDataHolder.createAddressbookDestinationSetting(
                                entry.getEntryId(), entry.getRegistrationNumber(), entry.getName(),
                                entry.getFaxData().getFaxNumber(), entry.getSelectLine(),isGroup,enableEntryIdList);

                        toSetting.add(item);
                    }
                    else {
                        // Reads the flag that getGroupEntryIdList set during the
                        // getEnableEntryIdList call just above. For a non-group entry the first
                        // operand already decides, so a stale flag has no effect.
                        if (isGroup(entry) == false || mGroupLookupFailed)
                            rtn = false;
                    }
                } else if (values.containsKey("manualDestinationSetting")) {
                    HashMap<String, Object> setting = (HashMap<String, Object>)values.get("manualDestinationSetting");
                    String faxNumber = (String)setting.get("faxNumber");
                    String strLine = (String)setting.get("line");
                    FaxAddressManualDestinationSetting.Line line =
                            FaxAddressManualDestinationSetting.Line.getSupportedValue(strLine);
                    if (line != null) {
                        DestinationSettingItem item = DestinationSettingDataHolder
                                .createFaxAddressManualDestinationSetting(faxNumber, line);
                        toSetting.add(item);
                    }
                }
            }
            Log.i(TAG, "getSettingDataFromMap end");
        }
        return rtn;
    }

    /**
     * With onlyUpdate true, the three gates below are skipped and the items are only filtered and
     * appended. The list is appended to, never cleared.
     */
    public boolean updateSettingData(DestinationSetting destSetting, boolean onlyUpdate) {
        boolean isSuccess = false;

        if (!onlyUpdate) {
            // An empty input succeeds at once, and nothing changes.
            if (destSetting.size() == 0) {
                Log.i(TAG, "updateSettingData:" + true + " (dest size is 0)");
                return true;
            }

            // When the machine reports extended security, every item is refused and nothing is
            // added.
            if (mApplication.getMachineStatus().getExtendedSecurity()) {
                Log.i(TAG, "updateSettingData:" + false + " (destAddressUseLimitFax is true)");
                return isSuccess;
            }

            // The limit is checked against the incoming item count only. Example: a fax limit of
            // 100 and 101 incoming items return false with nothing added. A null limit skips the
            // check.
            if (mMaxBroadcastNumberSupported != null && mMaxBroadcastNumberSupported.getSupportedFax() < destSetting.size()) {
                Log.i(TAG, "updateSettingData:" + false + " (maxBroadcastNumberFax is " + mMaxBroadcastNumberSupported.getSupportedFax() + ")");
                return isSuccess;
            }
        }

        isSuccess = true;
        for (DestinationSettingItem destItem : destSetting.getItems()) {
            // An unsupported item makes the result false, but the remaining supported items are
            // still added.
            if (!isSupportedDestinationItem(destItem)) {
                isSuccess = false;
                continue;
            }
            mDestSetting.add(destItem);
        }
        Log.i(TAG, "updateSettingData:" + isSuccess);
        return isSuccess;
    }

    /**
     * An address book item passes unless its select line is IP fax on a link machine, or cloud fax
     * while CLOUD_FAX is not in mAvailableLineList. A manual item needs a non-null line, must not
     * be IP fax on a link machine, and must be in LINE_PRIORITY_TABLE, so a G4 manual item fails.
     * Other item types always fail.
     */
    public boolean isSupportedDestinationItem(DestinationSettingItem item) {
        boolean supported = false;
        if (item instanceof AddressbookDestinationSetting) {
            AddressbookDestinationSetting aitem = (AddressbookDestinationSetting) item;
            String selectLine = aitem.getSelectLine();
            if ((!FaxAddressManualDestinationSetting.Line.isIpFax(selectLine) || !getFaxInfoSupported().isLinkMachine())
                    && (!FaxAddressManualDestinationSetting.Line.isCloudFax(selectLine) || mAvailableLineList.contains(FaxAddressManualDestinationSetting.Line.CLOUD_FAX))) {
                supported = true;
            }
        } else if (item instanceof FaxAddressManualDestinationSetting) {
            FaxAddressManualDestinationSetting mitem = (FaxAddressManualDestinationSetting) item;
            FaxAddressManualDestinationSetting.Line line = mitem.getLine();
            if (line != null) {
                if (!FaxAddressManualDestinationSetting.Line.isIpFax(line.getValue()) || !getFaxInfoSupported().isLinkMachine()) {
                    FaxAddressManualDestinationSetting.Line fine = findLine(LINE_PRIORITY_TABLE, line.getValue());
                    if (fine != null) {
                        supported = true;
                    }
                }
            }
        }
        return supported;
    }

    /**
     * Linear search by value text; when nothing matches, it logs the name and the whole list
     * before returning null.
     */
    private FaxAddressManualDestinationSetting.Line findLine(List<FaxAddressManualDestinationSetting.Line> lineList, String name) {
        for (FaxAddressManualDestinationSetting.Line line : lineList) {
            if (line.getValue().equals(name)) {
                return line;
            }
        }
        Log.e(TAG, "Unsupported line:" + name);
        Log.e(TAG, "Supported line list:" + lineList);
        return null;
    }

    /**
     * Fetches entries in batches of at most ten ids. Example: 23 ids give three requests of 10, 10
     * and 3. A batch that throws is logged and contributes no entries, and the loop moves on.
     * Entries are keyed by their own entry id.
     */
    public Map<String, Entry> getEntryList(List<String> entryIdList,
                                           AsyncTask<?, ?, ?> task) {
        Addressbook addressbook = new Addressbook(new BasicRestContext("https"));
        jp.co.velralio.ssdk.sample.wrapper.common.Request request = new jp.co.velralio.ssdk.sample.wrapper.common.Request();
        jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader header = new RequestHeader();
        header.put("X-Application-Id", SmartSDKApplication.getProductId());
        header.put("X-SS-ApplicationType", "Fax");
        request.setHeader(header);
        jp.co.velralio.ssdk.sample.wrapper.common.Response<GetEntryListResponseBody> response = null;
        Map<String, Entry> entryMap = new HashMap<String, Entry>();
        EntryArray entryArray = null;
        RequestQuery query = new RequestQuery();
        String entryId;
        int count = 0;
        // Batch size per request.
        final int listNum = 10;
        int listCount = entryIdList.size();
        while (count < listCount) {
            // The query object is reused, so it is cleared each round to keep ids from earlier
            // batches out of the request.
            query.clear();
            // count is shared with the outer loop, so each batch resumes where the previous one
            // stopped.
            for (int i = 0; i < listNum && count < listCount; i++,count++) {
                entryId = entryIdList.get(count);
                query.add("entryIds", entryId);
            }
            request.setQuery(query);
            try {
                Log.i(TAG, "getEntryList(" + query + ") ...");
                response = addressbook.getEntryList(request);
                Log.i(TAG, "getEntryList(" + query + ") done");
                entryArray = response.getBody().getEntriesData();
                for (Entry fetchedEntry : entryArray) {
                    entryMap.put(fetchedEntry.getEntryId(), fetchedEntry);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InvalidResponseException e) {
                e.printStackTrace();
            }
            // Cancellation is checked only after a batch completes, so the current request always
            // finishes first.
            if (task != null && task.isCancelled()) {
                break;
            }

        }
        return entryMap;
    }

    /**
     * On any failure this returns an empty list and marks the lookup as failed.
     * getSettingDataFromMap then drops the group and reports failure.
     */
    public List<String> getGroupEntryIdList(String groupId) {
        // Builds a new client and request headers on every call, the same way getEntryList does.
        Addressbook addressbook = new Addressbook(new BasicRestContext("https"));
        jp.co.velralio.ssdk.sample.wrapper.common.Request request = new jp.co.velralio.ssdk.sample.wrapper.common.Request();
        jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader header = new RequestHeader();
        header.put("X-Application-Id", SmartSDKApplication.getProductId());
        header.put("X-SS-ApplicationType", "Fax");
        request.setHeader(header);
        jp.co.velralio.ssdk.sample.wrapper.common.RequestQuery query = new RequestQuery();

        // Restricts the group listing to address-kind members.
        query.put("addressKind","address");

    /*
     * 有効なFAX番号を持っているアドレスのみリスト化させる。
     */
        query.put("hasFaxNum","1");

    /*
     * 配下の group も展開して対象に含める。
     */
        query.put("expandGroups","1");

        request.setQuery(query);

        List<String> entryIdList = new ArrayList<String>();
        // Reset before the request so the flag reflects only this call.
        mGroupLookupFailed = false;
        try {
            jp.co.velralio.ssdk.sample.wrapper.common.Response<GetGroupResponseBody> response =
                    addressbook.getGroup(request, groupId);
            GetGroupResponseBody body = response.getBody();
            List<String> entryList = body.getEntryList();
            // Members returned by the device are added as they come back.
            entryIdList.addAll(entryList);
        } catch (IOException e) {
            e.printStackTrace();
            mGroupLookupFailed = true;
        } catch (InvalidResponseException e) {
            e.printStackTrace();
            mGroupLookupFailed = true;
        }
        return entryIdList;
    }

    /**
     * A group yields its member list from the device. An address with a non-empty fax number
     * yields itself alone. Anything else, including an entry with neither kind, yields an empty
     * list, which getSettingDataFromMap treats as having no usable destination.
     */
    public List<String> getEnableEntryIdList(Entry entry) {
        List<String> entryIdList;
        if (isGroup(entry) == true) {
            entryIdList = getEnableGroupEntryIdList(entry.getEntryId());
        } else {
            entryIdList = new ArrayList<String>();
            if (isEnableAddress(entry) == true) {
                entryIdList.add(entry.getEntryId());
            }
        }
        return entryIdList;
    }

    public List<String> getEnableGroupEntryIdList(String groupId) {
        List<String> entryIdList = getGroupEntryIdList(groupId);
        /* デバイス経由で取得したので有効でないエントリは除外されている */
        return entryIdList;
    }

    /**
     * A null kind list counts as not a group.
     */
    public boolean isGroup(Entry entry) {
        boolean isGroup = false;
        List<String> kindList = entry.getEntryKind();
        if (kindList != null && kindList.contains("group")) {
            isGroup = true;
        }
        return isGroup;
    }

    /**
     * Requires the address kind and a non-empty fax number. A null kind list or a null or empty
     * number gives false.
     */
    public boolean isEnableAddress(Entry entry) {
        boolean enable = false;
        List<String> kindList = entry.getEntryKind();
        if (kindList != null && kindList.contains(EntryKind.ADDRESS.getValue())) {
            String faxNumber = entry.getFaxData().getFaxNumber();
            if (faxNumber != null && faxNumber.isEmpty() == false) {
                enable = true;
            }
        }
        return enable;
    }

    /**
     * Fax number length limit from the manual destination support; null until init or reInit runs.
     */
    public MaxLengthSupported getSupportedFaxNumberLength() {
        return mSupportedFaxNumberLength;
    }
}
