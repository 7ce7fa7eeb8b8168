/*
 * Holds the FaxServiceAttributeSet passed to the constructor so it can be delivered to a listener;
 * getAttributes returns that same reference, which may be null.
 */
package jp.co.velralio.advop.ssdk.function.fax.event;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttributeSet;

/**
 * FAXのサービス立ち上げ、立ち下げに関するイベントです。
 */
public final class FaxServiceAttributeEvent {
	
	FaxServiceAttributeSet mAttributes = null;

	/**
	 * コンストラクタです。
	 * @param attributes FAXサービスの属性
	 */
	public FaxServiceAttributeEvent(final FaxServiceAttributeSet attributes) {
		mAttributes = attributes;
	}

	/**
	 * FAXの状態属性を取得します
	 * @return FAXサービスの属性セット
	 */
	public FaxServiceAttributeSet getAttributes() {
		return mAttributes;
	}
}
