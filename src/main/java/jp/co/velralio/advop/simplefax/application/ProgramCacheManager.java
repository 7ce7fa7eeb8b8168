/*
 * Keeps up to ten program caches keyed by program number, ordered by when each was last set,
 * evicting the oldest set entry when an eleventh is added. updateCache drops entries whose
 * generation number differs from the given one. Every method locks the map, so callers on
 * different threads see a consistent map.
 */
package jp.co.velralio.advop.simplefax.application;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * プログラムのキャッシュを管理するクラス
 */
public class ProgramCacheManager {
	/** プログラム番号とプログラムキャッシュの対応 */
	private Map<Integer, ProgramCache> mProgramMap;
	/** プログラムキャッシュの保存件数(最大数) */
	private static int PROGRAM_CACHE_MAX = 10;

	/**
	 * コンストラクタ
	 */
	public ProgramCacheManager() {
		// LinkedHashMap keeps insertion order, which set relies on to find the oldest entry.
		mProgramMap = new LinkedHashMap<Integer, ProgramCache>();
	}

	/**
	 * プログラムキャッシュを取得します。
	 * @param programNo プログラム番号
	 *
	 * @return プログラムキャッシュ
	 */
	public ProgramCache get(int programNo) {
		synchronized(mProgramMap) {
			return mProgramMap.get(programNo);
		}
	}

	/**
	 * プログラムキャッシュを設定します。
	 * @param programNo プログラム番号
	 * @param program プログラムキャッシュ
	 */
	public void set(int programNo, ProgramCache program) {
		synchronized(mProgramMap) {
			//既に登録されている場合は、一度削除が必要
			if(mProgramMap.containsKey(programNo)) {
				// Removing before put moves the key to the end of the insertion order; a plain put
				// would keep its old position and leave it first in line for eviction.
				mProgramMap.remove(programNo);
			}

			mProgramMap.put(programNo, program);

			// 保存数が最大を超えたら一番初めの要素を削除
			if(PROGRAM_CACHE_MAX < mProgramMap.size()) {
				Iterator<Integer> keyIterator = mProgramMap.keySet().iterator();
				if(keyIterator.hasNext()) {
					int key = keyIterator.next();
					mProgramMap.remove(key);
				}
			}
		}
	}

	/**
	 * プログラムキャッシュを削除します。
	 * @param programNo プログラム番号
	 */
	public void delete(int programNo) {
		synchronized(mProgramMap) {
			mProgramMap.remove(programNo);
		}
	}

	/**
	 * 世代番号が一致しないプログラムキャッシュを削除します。
	 * @param generationNum ネットワーク設定の世代番号
	 */
	public void updateCache(String generationNum) {
		synchronized(mProgramMap) {
			// Keys are collected first and removed after the loop, because removing during the
			// keySet iteration would throw ConcurrentModificationException.
			List<Integer> deleteList = new ArrayList<Integer>();
			for(Integer key : mProgramMap.keySet()) {
				ProgramCache cache = mProgramMap.get(key);
				String oldGenerationNum = cache.getGenerationNum();
                // Entries with a null generation number are kept; delete is safe to call here
                // since the lock on mProgramMap is reentrant.
                if (oldGenerationNum != null && !(oldGenerationNum.equals(generationNum))){
					deleteList.add(key);
				}
			}
			for(Integer key : deleteList) {
				delete(key);
			}
		}
	}

	/**
	 * 保持しているプログラムキャッシュを全て削除します。
	 */
	public void clear() {
		synchronized(mProgramMap) {
			mProgramMap.clear();
		}
	}

}
