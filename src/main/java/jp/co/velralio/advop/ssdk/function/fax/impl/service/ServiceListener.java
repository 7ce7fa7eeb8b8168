/*
 * Callback contract through which changed fax service attributes and the result of an asynchronous
 * fax service connection are reported.
 */
package jp.co.velralio.advop.ssdk.function.fax.impl.service;

import jp.co.velralio.advop.ssdk.function.common.impl.AsyncConnectState;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttributeSet;

public interface ServiceListener {

	void onChangeFaxServiceAttributes(FaxServiceAttributeSet result);

	void onConnectFaxService(AsyncConnectState result);
}
