package jp.co.velralio.advop.simplefax.application;

import java.util.Map;

import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSettingItem;

/**
 * プログラムのキャッシュを保持するクラス
 */
public class ProgramCache {
	/** プログラム名 */
	private String mProgramName;
	/** 世代番号 */
	private String mGenerationNum;
	/** プログラム内の機能設定 */
	private Map<String, Object> mJobSetting;
	/** 宛先設定(宛先リスト) */
	private DestinationSetting mDestSetting;
	/** 宛先設定が完了したかどうか True:完了 False:未完了 */
	private boolean mCompleted;


	/**
	 * コンストラクタ
	 * @param programName プログラム名
	 * @param generationNum 世代番号
	 * @param jobSetting プログラム内の機能設定(キャッシュ用)
	 * @param destSetting 宛先設定(キャッシュ用)
	 * @param completed 宛先設定が完了したかどうか True:完了 False:未完了
	 */
	public ProgramCache(String programName, String generationNum, 
			Map<String, Object> jobSetting, DestinationSetting destSetting,
			boolean completed) {
		super();
		this.mProgramName = programName;
		this.mGenerationNum = generationNum;
		// The map is kept by reference, so later changes made by the caller show up in this cache.
		this.mJobSetting = jobSetting;
		// The destination list is copied into a new container, so adding or removing items on the
		// caller's list leaves the cache unchanged. The items themselves are shared. destSetting
		// must not be null.
		mDestSetting = new DestinationSetting();
		for(DestinationSettingItem destItem : destSetting.getItems()) {
			this.mDestSetting.add(destItem);
		}
		// The completed flag has no setter; it is fixed for the life of this cache entry.
		this.mCompleted = completed;
	}

	/**
	 * プログラム名を取得します。
	 * @return プログラム名
	 */
	public String getProgramName() {
		return mProgramName;
	}

	/**
	 * プログラム名を設定します。
	 * @param programName プログラム名
	 */
	public void setProgramName(String programName) {
		mProgramName = programName;
	}

	/**
	 * 世代番号を取得します。
	 * @return 世代番号
	 */
	public String getGenerationNum() {
		return mGenerationNum;
	}

	/**
	 * 世代番号を設定します。
	 * @param generationNum 世代番号
	 */
	public void setGenerationNum(String generationNum) {
		mGenerationNum = generationNum;
	}

	/**
	 * プログラム内の機能設定を取得します。
	 * @return jobSetting プログラム内の機能設定(キャッシュ用)
	 */
	public Map<String, Object> getJobSetting() {
		return mJobSetting;
	}


	/**
	 * 宛先設定(宛先リスト)を取得します。
	 * @return destSetting 宛先設定(宛先リスト)(キャッシュ用)
	 */
	public DestinationSetting getDestSetting() {
		return mDestSetting;
	}

	/**
	 * 宛先設定が完了したかどうかを取得します。 
	 * @return 宛先設定が完了したかどうか True:完了 False:未完了
	 */
	public boolean isCompleteDestSetting() {
		return mCompleted;
	}
	
}
