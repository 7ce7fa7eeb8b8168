package jp.co.velralio.advop.ssdk.function.fax.event;

/**
 * FAXのサービス立ち上げ、立ち下げに関するイベントを受け取るリスナーです。
 */
public interface FaxServiceAttributeListener {
	/**
	 * FAXサービスの属性が変更されたときに呼び出されます。
	 * @param event FAXサービス立ち上げ、立ち下げに関するイベント
	 */
	void attributeUpdate(final FaxServiceAttributeEvent event);
}
