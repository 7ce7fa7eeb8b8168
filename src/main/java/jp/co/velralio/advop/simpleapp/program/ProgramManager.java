package jp.co.velralio.advop.simpleapp.program;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;

import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoException;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoManager;

/**
 * The program screens' access to the program-info service. Registering, updating and deleting a
 * program, and making one a home icon, report their result to the parent activity through
 * onProgramInfoManagerResult(method, result) with the METHOD_ codes and RESULT_OK or RESULT_NG.
 */
public class ProgramManager {
    private static final String TAG = "KA:PR:PrgMng";

    /** Method code of a registration. */
    public static final int METHOD_REGIST = 2;
    /** Method code of an update. */
    public static final int METHOD_UPDATE = 3;
    /** Method code of a deletion. */
    public static final int METHOD_DELETE = 4;
    /** Method code of a home icon registration. */
    public static final int METHOD_REGIST_HOMEICON = 7;

    /** The request was done. */
    public static final int RESULT_OK = 0;
    /** The service refused the request or did not answer. */
    public static final int RESULT_NG = -1;

    /**
     * The activity hosting the program screens.
     */
    public interface ParentActivity {
        void onProgramInfoManagerResult(int method, int result);

        void registHomeIcon(int progNo, String name, Bitmap icon, long createTime, long updateTime);

        void updateHomeIcon(int progNo, String oldname, String newname, Bitmap icon, long createTime, long updateTime);

        void deleteHomeIcon(int progNo, String name);

        void callProgram(int progNo);

        /**
         * @return the bytes of the preset icon at this URI, or null
         */
        byte[] getPresetIconData(Uri presetIconUri);

        int getDefaultIcon(int progNo);
    }

    /**
     * A registered program as the lists show it.
     */
    public class ProgramInfo {
        private int mProgNo;
        private Bundle mParams;

        ProgramInfo(int progNo, Bundle params) {
            mProgNo = progNo;
            mParams = params;
        }

        public String getName() {
            return mParams.getString("INFO_NAME");
        }

        /**
         * @return the program's icon, or the default icon of its number when it has none
         */
        public Drawable getIcon() {
            Context context = (Context) mParent;
            Bitmap icon = decodeIcon(mParams);
            if (icon == null) {
                return context.getResources().getDrawable(mParent.getDefaultIcon(mProgNo));
            }
            return new BitmapDrawable(context.getResources(), icon);
        }
    }

    private ParentActivity mParent;
    private ProgramInfoManager mProgramInfoManager;

    public ProgramManager(ParentActivity parent, ProgramInfoManager pim) {
        mParent = parent;
        mProgramInfoManager = pim;
    }

    public void open() {
        try {
            mProgramInfoManager.open();
        } catch (ProgramInfoException e) {
            Log.e(TAG, "open failure", e);
        }
    }

    public void close() {
        try {
            mProgramInfoManager.close();
        } catch (ProgramInfoException e) {
            Log.e(TAG, "close failure", e);
        }
    }

    public int getMaxCount() {
        return mProgramInfoManager.getSaveMaxNum();
    }

    /**
     * @return the program, or null when the slot is empty
     */
    public ProgramInfo getProgramInfo(int progNo) throws ProgramInfoException {
        Bundle params = mProgramInfoManager.getParams(progNo);
        if (params == null || TextUtils.isEmpty(params.getString("INFO_NAME"))) {
            return null;
        }
        return new ProgramInfo(progNo, params);
    }

    public void callProgram(int progNo) {
        mParent.callProgram(progNo);
    }

    /**
     * Puts the registered program on the home screen.
     */
    public void registHomeIcon(int progNo) {
        int result = RESULT_NG;
        try {
            Bundle params = mProgramInfoManager.getParams(progNo);
            if (params != null && !TextUtils.isEmpty(params.getString("INFO_NAME"))) {
                mParent.registHomeIcon(progNo, params.getString("INFO_NAME"), decodeIcon(params),
                        params.getLong("INFO_CREATE_TIME"), params.getLong("INFO_UPDATE_TIME"));
                result = RESULT_OK;
            }
        } catch (ProgramInfoException e) {
            Log.e(TAG, "registHomeIcon failure", e);
        }
        mParent.onProgramInfoManagerResult(METHOD_REGIST_HOMEICON, result);
    }

    /**
     * Registers the settings as a program, replacing the one in the slot.
     * @param params the settings (INFO_DATA, INFO_ADDRESS)
     * @param iconId the preset icon, used when icon is null
     * @param icon the picture chosen, or null
     */
    public void regist(int progNo, String name, int iconId, Bitmap icon, Bundle params) {
        int result = RESULT_OK;
        Bundle newParams = new Bundle();
        newParams.putString("INFO_NAME", name);
        newParams.putString("INFO_DATA", params.getString("INFO_DATA"));
        newParams.putString("INFO_ADDRESS", params.getString("INFO_ADDRESS"));
        newParams.putByteArray("INFO_ICON", getIconData(iconId, icon));
        // The times go with the program's home icon.
        long now = System.currentTimeMillis();
        newParams.putLong("INFO_CREATE_TIME", now);
        newParams.putLong("INFO_UPDATE_TIME", now);
        try {
            mProgramInfoManager.regist(progNo, newParams);
        } catch (ProgramInfoException e) {
            Log.e(TAG, "regist failure", e);
            result = RESULT_NG;
        }
        mParent.onProgramInfoManagerResult(METHOD_REGIST, result);
    }

    /**
     * Changes the name and icon of a program and refreshes its home icon.
     * @param iconId the preset icon, used when icon is null; 0 with a null icon keeps the icon
     * @param icon the picture chosen, or null
     */
    public void update(int progNo, String name, int iconId, Bitmap icon) {
        int result = RESULT_NG;
        try {
            Bundle oldParams = mProgramInfoManager.getParams(progNo);
            if (oldParams != null) {
                Bundle newParams = new Bundle();
                newParams.putString("INFO_NAME", name);
                newParams.putLong("INFO_UPDATE_TIME", System.currentTimeMillis());
                // Without a new icon the program keeps its own.
                if (iconId != 0 || icon != null) {
                    newParams.putByteArray("INFO_ICON", getIconData(iconId, icon));
                }
                mProgramInfoManager.update(progNo, newParams);
                Bundle params = mProgramInfoManager.getParams(progNo);
                mParent.updateHomeIcon(progNo, oldParams.getString("INFO_NAME"), name, decodeIcon(params),
                        params.getLong("INFO_CREATE_TIME"), params.getLong("INFO_UPDATE_TIME"));
                result = RESULT_OK;
            }
        } catch (ProgramInfoException e) {
            Log.e(TAG, "update failure", e);
        }
        mParent.onProgramInfoManagerResult(METHOD_UPDATE, result);
    }

    /**
     * Deletes a program and removes its home icon.
     */
    public void delete(int progNo) {
        int result = RESULT_NG;
        try {
            Bundle oldParams = mProgramInfoManager.getParams(progNo);
            if (oldParams != null) {
                mProgramInfoManager.delete(progNo);
                mParent.deleteHomeIcon(progNo, oldParams.getString("INFO_NAME"));
                result = RESULT_OK;
            }
        } catch (ProgramInfoException e) {
            Log.e(TAG, "delete failure", e);
        }
        mParent.onProgramInfoManagerResult(METHOD_DELETE, result);
    }

    /**
     * @return the PNG of the picture, or the data of the preset icon
     */
    private byte[] getIconData(int iconId, Bitmap icon) {
        if (icon != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            icon.compress(Bitmap.CompressFormat.PNG, 100, bos);
            return bos.toByteArray();
        }
        Context context = (Context) mParent;
        return mParent.getPresetIconData(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                + "://" + context.getPackageName() + "/" + iconId));
    }

    private static Bitmap decodeIcon(Bundle params) {
        byte[] data = params.getByteArray("INFO_ICON");
        if (data == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
