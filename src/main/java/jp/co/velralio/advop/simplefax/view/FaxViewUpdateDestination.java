/*
 * Keeps what the destination screens share: the controller to refresh and the destination setting
 * holder. It also offers helpers that find or remove a destination item by id. onChangeFax and
 * deletion both end in refreshDestinationList, which asks the registered controller to redraw all
 * its views. The singleton lasts until onClose clears the static reference and both fields.
 */
package jp.co.velralio.advop.simplefax.view;

import java.util.List;

import jp.co.velralio.advop.simplefax.application.DestinationSettingDataHolder;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSettingItem;

public class FaxViewUpdateDestination implements FaxViewUpdateInterface {

    /**
     * Read limit made available through getMaxReadCnt; nothing else in this class uses it.
     */
    private static final int MAX_READ_DATA_CNT = 500;
    private static final String TAG = "KF:VW:VwUpDest";

    private static FaxViewUpdateDestination mInstance = null;
    private FaxViewFlowDestinationCtl targetObj = null;
    private DestinationSettingDataHolder   destinationSettingHolder = null;

    public static FaxViewUpdateDestination getInstance() {
        if (mInstance == null) {
            setInstance(new FaxViewUpdateDestination());
        }
        return mInstance;
    }

    public static void setInstance(FaxViewUpdateDestination nInstance) {
        mInstance = nInstance;
    }



    public void setObject(FaxViewFlowDestinationCtl obj) {
        targetObj = obj;
    }

    public void setDestinationSettingHolder(DestinationSettingDataHolder dest) {
        destinationSettingHolder = dest;
    }


    public DestinationSettingDataHolder getDestinationSettingHolder(){
        return destinationSettingHolder;
    }

    /**
     * Needs setDestinationSettingHolder to have been called; it delegates directly to the holder.
     */
    public DestinationSetting getDestinationSetting() {
        return destinationSettingHolder.getDestinationSetting();
    }

    /**
     * Synchronized on this instance so two refreshes never run at once; does nothing while no
     * controller is registered.
     */
    public synchronized void refreshDestinationList() {
        if (targetObj != null) {
            targetObj.refreshAllView();
        }
    }

    public static int getMaxReadCnt() {
        return MAX_READ_DATA_CNT;
    }

    @Override
    public void onChangeFax(String value) {
        // Address list refresh
        refreshDestinationList();
    }

    /**
     * Clears the static reference first, so the next getInstance creates a new, empty instance
     * with no controller.
     */
    public void onClose() {
        setInstance(null);
        targetObj = null;
        destinationSettingHolder = null;
    }


    /**
     * Linear scan that returns the first non-null item whose id equals selectId, or null when none
     * matches or the list is empty.
     */
    public DestinationSettingItem getDestinationEntryContents(DestinationSetting destinationSetting, String selectId) {
        DestinationSettingItem target = null;

        List<DestinationSettingItem> listData = destinationSetting.getItems();
        for(int i = 0; i < listData.size(); i++) {
            target = listData.get(i);
            if (target != null) {
                if ( target.getId().equals(selectId) ) {
                    return target;
                }
            }
        }

        return null;
    }

    /**
     * Calls destinationSetting.remove with the index of each matching item, then refreshes the
     * list through the current singleton.
     */
    public void deleteDestinationEntryContents(DestinationSetting destinationSetting, String selectId){
        List<DestinationSettingItem> listData = destinationSetting.getItems();

        // This is the current singleton, not necessarily this object; after onClose it is a new
        // instance with no controller, so the refresh below does nothing.
        FaxViewUpdateDestination obj = getInstance();

        DestinationSettingItem target = null;
        for(int i = 0; i < listData.size(); i++) {
            target = listData.get(i);

            if (target != null) {
                if ( target.getId().equals(selectId) ) {
                    destinationSetting.remove(i);
                }
            }
        }

        obj.refreshDestinationList();
    }
}
