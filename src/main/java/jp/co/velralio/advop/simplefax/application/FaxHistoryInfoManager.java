/*
 * Builds a history record for a fax send job as an Android Bundle. saveData gathers job metadata
 * and converts the request's destinations into maps through createDestinationSettingData. It turns
 * the first of those destinations into a JSON display summary via createJobListDsp. It then stores
 * the scan settings and the destination maps together as JSON under KEY_JOBSETTING and
 * KEY_DESTSETTING. createJobListDsp looks address book entries up again through the application's
 * DestinationSettingDataHolder, and getStringLeft trims each label to a width budget in which
 * full-width characters count double.
 */
package jp.co.velralio.advop.simplefax.application;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.simplefax.R;
import jp.co.velralio.advop.simplefax.activity.LaunchActivity;
import jp.co.velralio.advop.ssdk.function.common.impl.HistoryInfoManager;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.AutoDensity;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxResolution;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ManualDensity;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalOrientation;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalPreview;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSide;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSize;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalType;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ScanStamp;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;

public class FaxHistoryInfoManager extends HistoryInfoManager {

    /**
     * ログに表示するためのタグ.（クラス名）
     */
    private static final String TAG = "KF:AP:FaxHistInfoMgr";
    /**
     * Key names inside the INFO_JOB_DATA JSON object, next to KEY_DESTSETTING.
     */
    public static final String KEY_JOBSETTING = "JOB_SETTING";
    public static final String KEY_DESTSETTING = "DEST_SETTING";
    /**
     * Upper limit on destination labels in the summary; it also limits which address book IDs the
     * first pass of createJobListDsp collects.
     */
    private static final int MAX_DISP_DATA_NUM = 15;
    /**
     * Width budget for one label, in the units counted by getStringLeft, where a full-width
     * character costs 2.
     */
    private static final int MAX_ADDRESS_BYTE = 60;

    public FaxHistoryInfoManager(SimpleFaxApplication application) {
        super(application);
    }

    /**
     * Returns the filled bundle, or null when JSON encoding throws EncodedException, so a null
     * result means no history entry.
     */
    public Bundle saveData(FaxRequestAttributeSet request) {
        Bundle historyDataBundle = new Bundle();
        try {
            // データ保存
            // カスタムアプリのアクティビティクラス名
            historyDataBundle.putString("INFO_ACTIVITY_NAME", LaunchActivity.class.getName());
            SimpleFaxApplication app = (SimpleFaxApplication) getApplication();
            {// JOBが開始したユーザID
                AuthSettingDataHolder auth = app.getAuthSettingDataHolder();
                // The login user ID is recorded only when user authentication is enabled and
                // user-code authentication is not in use.
                if (AuthSettingDataHolder.getDataAuthSetting("USER_AUTH") && !auth.getUserCodeAuth()) {
                    // ユーザー認証が有効でユーザーコード認証ではないとき
                    historyDataBundle.putString("INFO_LOGIN_USRID", auth.getLoginUserID());
                }
            }
            // The recorded start time is the moment saveData runs.
            historyDataBundle.putLong("INFO_JOB_START_TIME", System.currentTimeMillis());
            // JOB区分
            historyDataBundle.putString("INFO_JOB_TYPE", "send_job");

            // 一覧表示データの作成
            Map<String, Object> destinationMap = createDestinationSettingData(request);
            // The list read here is the same object stored under KEY_DESTSETTING, so the summary
            // and the saved job data come from one conversion.
            ArrayList<Map<String, Object>> dispList =
                    (ArrayList<Map<String, Object>>) destinationMap.get("destinationSetting");
            String jobListDsp = createJobListDsp(dispList);
            historyDataBundle.putString("INFO_JOB_LIST_DSP", jobListDsp);

            // JOB設定データの作成
            HashMap<String, Object> jobSetting = new HashMap<String, Object>();
            jobSetting.put(KEY_JOBSETTING, createJobSettingData(request));
            jobSetting.put(KEY_DESTSETTING, destinationMap);
            historyDataBundle.putString("INFO_JOB_DATA",
                    JsonUtils.getEncoder().encode(jobSetting));

            Log.d(TAG, "saveData");

        } catch (EncodedException e) {
            // 例外処理
            Log.e(TAG, "Can't save history data.");
            e.printStackTrace();
            // jsonデータ生成に失敗した場合は履歴データとして取り扱わない
            historyDataBundle = null;
        }

        return historyDataBundle;
    }

    /**
     * JOBデータを作成する。
     * @param request リクエスト情報
     * @return JOBデータ
     */
    public Map<String, Object> createJobSettingData(FaxRequestAttributeSet request) {
        // Each attribute is dereferenced directly with getValue(), so the request is expected to
        // carry all nine of them.
        HashMap<String, Object> jobSetting = new HashMap<String, Object>();

        jobSetting.put("originalSize", request.get(OriginalSize.class).getValue());
        jobSetting.put("scanStamp", request.get(ScanStamp.class).getValue());
        jobSetting.put("originalSide", request.get(OriginalSide.class).getValue());
        jobSetting.put("originalOrientation", request.get(OriginalOrientation.class).getValue());
        jobSetting.put("originalPreview", request.get(OriginalPreview.class).getValue());
        jobSetting.put("originalType", request.get(OriginalType.class).getValue());
        jobSetting.put("faxResolution", request.get(FaxResolution.class).getValue());
        jobSetting.put("autoDensity", request.get(AutoDensity.class).getValue());
        jobSetting.put("manualDensity", request.get(ManualDensity.class).getValue());

        return jobSetting;
    }

    /**
     * 宛先リストデータを作成する。
     * @param request リクエスト情報
     */
    public Map<String, Object> createDestinationSettingData(FaxRequestAttributeSet request) {

        Log.i(TAG, "createDestinationSettingData start");

        // アドレス帳エントリID一時保存用リスト
        List<String> addedEntryIdList = new ArrayList<String>();

        HashMap<String, Object> destSetting = new HashMap<String, Object>();
        ArrayList<Object> list = new ArrayList<Object>();

        // リクエストパラメータから宛先設定情報を取得する。
        DestinationSetting setting =
                (DestinationSetting) request.get(DestinationSetting.class);
        // With no DestinationSetting in the request, the returned map is empty and has no
        // "destinationSetting" key.
        if (setting != null) {
            // 宛先設定情報から宛先設定情報アイテムのリストを取得する。
            List<DestinationSettingItem> items = setting.getItems();
            for (DestinationSettingItem item : items) {
                if (item instanceof AddressbookDestinationSetting) {
                    // アドレス帳
                    AddressbookDestinationSetting temp =
                            (AddressbookDestinationSetting) item;
                    // アドレス帳の宛先設定情報IDのリストを取得する。
                    List<String> entryIdList = temp.getEntryIdList();
                    for (String subEntryId : entryIdList) {
                        // Address book IDs are deduplicated across all address book items, keeping
                        // first-seen order; for example, items [A,B] and [B,C] produce A, B, C.
                        // Manual destinations are never deduplicated.
                        if (!addedEntryIdList.contains(subEntryId)) {
                            // 既にリストに登録されていないとき
                            // DestinationSettingDataHolderの
                            // createAddressbookDestinationItemを呼び出す。
                            list.add(DestinationSettingDataHolder
                                    .createAddressbookDestinationItem(subEntryId));
                            addedEntryIdList.add(subEntryId);
                        }
                    }
                } else if (item instanceof FaxAddressManualDestinationSetting) {
                    // 手動入力宛先設定した項目から取得
                    FaxAddressManualDestinationSetting temp =
                            (FaxAddressManualDestinationSetting) item;
                    list.add(DestinationSettingDataHolder
                            .createManualDestinationItem(temp.getFaxNumber(),
                                    temp.getLine()));
                } else {
                    // Item types other than address book or manual are logged and left out of the
                    // list.
                    Log.e(TAG, "Unknown destination setting item"
                            + String.valueOf(item.getClass()));
                }
            }
            destSetting.put("destinationSetting", list);

            Log.i(TAG, "createDestinationSettingData end");
        }
        return destSetting;
    }

    /**
     * 履歴リスト表示データを作成する。
     * @param dispList 宛先リストデータ
     */
    private String createJobListDsp(ArrayList<Map<String, Object>> dispList) throws EncodedException  {
        HashMap<String, Object> data = new HashMap<String, Object>();
        SimpleFaxApplication app = (SimpleFaxApplication) getApplication();
        Resources resources = app.getResources();

        data.put("item_title", resources.getString(R.string.txid_history_appname_fax));

		List<Map<String, String>> dispAdderList = new ArrayList<Map<String, String>>();

        List<String> entryIdList = new ArrayList<String>();
        int dispDataCount = 0;
        // First pass: collects entry IDs from at most the first 15 list positions, and manual
        // destinations count toward the 15. For example, 10 manual items followed by 10 address
        // book items yield only 5 IDs.
        for (Map<String, Object> values : dispList) {
            if (values.containsKey("addressbookDestinationSetting")) {
                // アドレス帳
                HashMap<String, Object> setting =
                        (HashMap<String, Object>) values.get("addressbookDestinationSetting");
                String entryId = (String) setting.get("entryId");
                entryIdList.add(entryId);
            }
            dispDataCount++;
            if (dispDataCount >= MAX_DISP_DATA_NUM) {
                break;
            }
        }

        DestinationSettingDataHolder destinationSettingDataHolder = app.getDestinationSettingHolder();
        // One batch lookup for all collected IDs; the result is keyed by entry ID.
        Map<String, Entry> entryMap = destinationSettingDataHolder.getEntryList(entryIdList, null);

        dispDataCount = 0;
        // Second pass: skipped destinations do not count toward the 15, so the loop can reach
        // positions the first pass never collected.
        for (Map<String, Object> values : dispList) {
            DestinationSettingItem destItem;
            if (values.containsKey("addressbookDestinationSetting")) {
                // アドレス帳
                HashMap<String, Object> setting =
                        (HashMap<String, Object>) values.get("addressbookDestinationSetting");
                String entryId = (String) setting.get("entryId");
                Entry entry = entryMap.get(entryId);
                // Entries not returned by getEntryList are skipped, including any entry whose ID
                // lay beyond the first 15 positions.
                if(entry == null){
                    continue;
                }
                List<String> enableEntryIdList = destinationSettingDataHolder.getEnableEntryIdList(entry);
                // An entry with no enabled destination IDs is left out of the summary.
                if (enableEntryIdList.size() <= 0) {
                    // 有効な宛先が無い時
                    continue;
                }
                // 1ボディ（宛先）扱い
                destItem = DestinationSettingDataHolder
                        .createAddressbookDestinationSetting(entry.getEntryId(),
                                entry.getRegistrationNumber(),
                                entry.getName(),
                                entry.getFaxData().getFaxNumber(),
                                entry.getSelectLine(),
                                destinationSettingDataHolder.isGroup(entry),
                                enableEntryIdList
                                );
            } else if (values.containsKey("manualDestinationSetting")) {
                // 手動入力宛先設定した項目
                HashMap<String, Object> setting =
                        (HashMap<String, Object>) values
                        .get("manualDestinationSetting");
                String faxNumber = (String) setting.get("faxNumber");
                String strLine = (String) setting.get("line");
                // An unrecognised line string gives null, and that destination is skipped.
                FaxAddressManualDestinationSetting.Line line = FaxAddressManualDestinationSetting.Line.getSupportedValue(strLine);
                if(line == null){
                    // 存在しない値
                    continue;
                }
                destItem = DestinationSettingDataHolder.createFaxAddressManualDestinationSetting(faxNumber, line);
            } else {
                Log.e(TAG, "Not supported destination type");
                continue;
            }

            // Either factory method may return null; such items produce no label.
            if(destItem == null){
                continue;
            }

            String keyDiaplay = null;
            String lineType = null;
            if(destItem instanceof AddressbookDestinationSetting){
                AddressbookDestinationSetting address = (AddressbookDestinationSetting)destItem;
                keyDiaplay = address.getKeyDisplay();
                lineType = address.getSelectLine();
            }
            else if(destItem instanceof FaxAddressManualDestinationSetting){
                FaxAddressManualDestinationSetting manual = (FaxAddressManualDestinationSetting) destItem;
                keyDiaplay = ((FaxAddressManualDestinationSetting) destItem).getFaxNumber();
                lineType = manual.getLine().toString();
            }
            if(keyDiaplay == null){
                continue;
            }
            // Example: with the 60-unit budget, a label of 35 full-width characters keeps its
            // first 30.
            keyDiaplay = getStringLeft(keyDiaplay, MAX_ADDRESS_BYTE);

            String iconId;
            // The icon depends only on the line type; anything that is neither IP fax nor cloud
            // fax falls back to the plain FAX icon.
            if(FaxAddressManualDestinationSetting.Line.isIpFax(lineType)){
                iconId = JobListDisp.Icon.Address.IPFAX;
            }
            else if(FaxAddressManualDestinationSetting.Line.isCloudFax(lineType)){
                iconId = JobListDisp.Icon.Address.CLOUDFAX;
            }
            else{
                iconId = JobListDisp.Icon.Address.FAX;
            }

            dispAdderList.add(createIconItem(keyDiaplay, iconId));
            dispDataCount++;
            if (dispDataCount >= MAX_DISP_DATA_NUM) {
                break;
            }
        }
		data.put("item_addr_list", dispAdderList);

        // The count is the total number of destinations, not the number shown; 20 destinations
        // give 15 labels and a count of 20.
        int destinationCount = dispList.size();
		data.put("item_addr_cnt", createValueItem(
				resources.getString(R.string.txid_cmn_b_call_history_number_of_dest),
				String.valueOf(destinationCount)));

		// An encoding failure propagates to saveData, which then returns null.
		String jobListDsp = JsonUtils.getEncoder().encode(data);

        Log.d(TAG, "jobListDsp");

        return jobListDsp;
    }

    /**
     * Walks the characters and adds 2 for each one outside printable ASCII and the half-width
     * katakana range, 1 otherwise. It stops before the first character that would push the total
     * past byteSize. Example: "AB" followed by two full-width characters with a budget of 5 counts
     * 1, 2, 4, then 6 > 5, so three characters are kept.
     */
    private String getStringLeft(String str, int byteSize) {
        int cnt = 0;
        int len = str.length();
        String ret = "";
        for (int i = 0; i < len; i++) {
            char c = str.charAt(i);
            String str_c = String.valueOf(c);
            if (str_c.matches("^[^ -~｡-ﾟ]+$")) {
                // 全角の場合
                cnt += 2;
            } else {
                cnt += 1;
            }
            if (cnt > byteSize) {
                break;
            }
            ret += str_c;
        }
        return ret;
    }
}
