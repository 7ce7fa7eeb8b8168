/*
 * Holds device facts from a start-up info response and answers questions about them: the
 * destination region, the paper size type and whether extended security applies. getStartUpInfo
 * fetches the response through a REST call with an application ID header, and init must be given
 * that result before the getters return real values. Until init receives non-null info,
 * getDestination and getPaperSizeType return an empty string and the extended security flag stays
 * false. Request failures other than HTTP 400, 401 and 403 are only logged, so callers get null
 * rather than an exception.
 */
package jp.co.velralio.advop.simplefax.application;

import android.util.Log;

import java.io.IOException;
import java.util.Iterator;

import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.ErrorResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.ErrorResponseBody.Errors;
import jp.co.velralio.ssdk.sample.wrapper.common.ErrorResponseBody.ErrorsArray;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.rws.property.DeviceProperty;
import jp.co.velralio.ssdk.sample.wrapper.rws.property.GetDeviceInfoResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.property.GetDeviceInfoResponseBody.DeviceDescription;
import jp.co.velralio.ssdk.sample.wrapper.rws.property.GetStartUpInfoResponseBody;

/** シンプルファクス用マシンステータス */
public class MachineStatus {
	/** ログ用TAG */
	private static final String TAG = "KF:AP:MSt";

	/** 米国タイプ */
	public static final String PAPER_SIZE_TYPE_AMERICA = "north_america";

	/** 欧州タイプ */
	public static final String PAPER_SIZE_TYPE_EUROPE = "europe";

	/** 中国タイプ */
	public static final String PAPER_SIZE_TYPE_CHINA = "china";

	/** 日本タイプ */
	public static final String PAPER_SIZE_TYPE_JAPAN = "japan";

	/** 中国用目的地 */
	public static final String DEST_NORTH_CHINA = "china";
	/** アジア用目的地 */
	public static final String DEST_NORTH_ASIA = "asia";
	/** 台湾用目的地 */
	public static final String DEST_NORTH_TAIWAN = "taiwan";
	/** 欧州用目的地 */
	public static final String DEST_NORTH_EUROPE = "europe";
	/** ドメスティック用目的地 */
	public static final String DEST_JAPAN = "japan";
	/** 北アメリカ用目的地 */
	public static final String DEST_NORTH_AMERICA = "north_america";
	/** 韓国用目的地 */
	public static final String DEST_NORTH_KOREA = "korea";


	/** スタートアップ情報のレスポンスボディ */
	private GetStartUpInfoResponseBody mStartUpInfo = null;

	/**
	 * コンストラクタ
	 */
	public MachineStatus(AuthSettingDataHolder authSettingDataHolder) {
		// Only stored here; getExtendedSecurity reads the admin auth flag through a static call
		// instead of this field.
		mAuthSettingDataHolder = authSettingDataHolder;
	}

	/**
	 * 本機情報の初期化処理。<br>
	 * @param startUpInfo スタートアップ情報
	 */
	public void init(GetStartUpInfoResponseBody startUpInfo) {
		Log.i("KF:SEQ","(16)  Get startUpInfo : start");
		mStartUpInfo = startUpInfo;
		Log.i("KF:SEQ","(16)  Get startUpInfo : end");
		// A null startUpInfo still replaces mStartUpInfo but leaves the earlier machineInfo and
		// extendedSecurity values untouched.
		if(startUpInfo != null){
			machineInfo = mStartUpInfo.getDeviceRoot();
			// Reads the fax destination address use limit setting; getExtendedSecurity reports it
			// only when the admin auth setting is also on.
			extendedSecurity = mStartUpInfo.getExtendedSecurityRoot().getDestAddressUseLimitFax();
		}
	}

	/** デバイス情報のレスポンスボディ */
	private GetDeviceInfoResponseBody machineInfo = null;

	/** 認証情報保持するクラス */
	private AuthSettingDataHolder mAuthSettingDataHolder = null;


	/** 拡張セキュリティー *管理者 */
	private boolean extendedSecurity = false;

	/**
	 * 目的地の取得
	 * @return 目的地
	 * <ul>
	 *   <li>china(中国用)</li>
	 *   <li>asia(アジア用)</li>
	 *   <li>taiwan(台湾用)</li>
	 *   <li>europe(欧州用)</li>
	 *   <li>japan(ドメスティック用)</li>
	 *   <li>north_america(北アメリカ用)</li>
	 *   <li>korea(韓国用)</li>
	 * </ul>
	 */
	public String getDestination() {
		String destination = "";
		try {
			// A null machineInfo (before init) or a null description throws here and is caught, so
			// the empty default is returned.
			DeviceDescription deviceDescription = machineInfo.getDeviceDescription();
			destination = deviceDescription.getDestination();
		} catch (NullPointerException e) {
		}
		return destination;
	}

	/**
	 * 拡張セキュリティー設定を取得します。
	 *
	 * @return true : on , false : off
	 */
	public boolean getExtendedSecurity() {
	    // Both conditions must hold: with admin auth off the result is false whatever the device
	    // reported, and the flag is not read at all.
	    return AuthSettingDataHolder.getDataAuthSetting("USER_ADMIN_AUTH")
	            && extendedSecurity;
	}

	/**
	 * スタートアップ情報のレスポンスボデーを取得する。
	 * @return    スタートアップ情報のレスポンスボディ
	 */
	public GetStartUpInfoResponseBody getStartUpInfo() throws InvalidResponseException {
		GetStartUpInfoResponseBody body = null;

		// リクエストヘッダーを生成する。
		RequestHeader reqHeader = getRequestHeader();

		// リクエストを生成する。
		Request request = new Request();
		request.setHeader(reqHeader);

		// スタートアップ情報を取得するためのAPIインタフェースを生成する。
		BasicRestContext context = new BasicRestContext();
		DeviceProperty deviceProperty = new DeviceProperty(context);

		// スタートアップ情報を取得する。
		Response<GetStartUpInfoResponseBody> response = null;
		try {
			response = deviceProperty.getStartUpInfo(request);
		} catch (InvalidResponseException ire) {
			// Only 400, 401 and 403 reach the caller; any other status is logged and then
			// dropped.
			switch (ire.getStatusCode()) {
			case 400:
			case 401:
			case 403:
				throw ire;
			default:
				logOutputErrorResponse(ire);
				break;
			}
		} catch (IOException ioe) {
			// スタートアップ情報の取得に失敗した場合、エラーログを出力する。
			logOutputErrorResponse(ioe);
		} catch (Exception e) {
			// スタートアップ情報の取得に失敗した場合、エラーログを出力する。
			logOutputErrorResponse(e);
		}

		// Null when the call threw an exception that was logged rather than rethrown, in which
		// case null body is returned.
		if (response != null) {
			// スタートアップ情報を解析する。
			body = response.getBody();
		}

		// スタートアップ情報のレスポンスボディを返す。
		return body;
	}

	/**
	 * SmartSDKで使用する、リクエストヘッダーを生成する。<br>
	 * @return リクエストヘッダー
	 */
	private RequestHeader getRequestHeader() {
		// ヘッダーを作成する。
		RequestHeader header = new RequestHeader();

		// ヘッダーを設定する。
		header.put("X-Application-Id", SmartSDKApplication.getProductId());

		// ヘッダーを返す。
		return header;
	}

	/**
	 * エラーレスポンスのログを出力する。<br>
	 * @param e エラーレスポンス
	 */
	private void logOutputErrorResponse(Exception e) {
		// For an HTTP error the log holds the status and each error entry; for example status 500
		// with one error gives "Request failed.", "  Error code = 500" and "    <messageId> :
		// <message>" on separate lines.
		if (e instanceof InvalidResponseException) {
			InvalidResponseException ire = (InvalidResponseException) e;

			// エラーをログに出力する。
			Log.e("", "", ire);

			// エラーログ出力用バッファを生成する。
			StringBuffer buf = new StringBuffer();
			buf.append("Request failed.").append("\n");

			buf.append("  ").append("Error code = ")
				.append(ire.getStatusCode())
				.append("\n");

			if (ire.hasBody()) {
				// エラーレスポンスのエラー情報を取得する。
				ErrorResponseBody errorBody = ire.getBody();
				ErrorsArray errorsArray = errorBody.getErrors();

				// エラー情報をエラーログに出力する。
				Iterator<Errors> itr = errorsArray.iterator();
				while (itr.hasNext()) {
					Errors errors = itr.next();
					buf.append("    ")
						.append(errors.getMessageId())
						.append(" : ").append(errors.getMessage())
						.append("\n");
				}
			}

			// エラーをログに出力する。
			Log.e("", buf.toString());
		} else {
			// IO and other exceptions are logged with their message and stack trace only.
			Log.e("", e.getMessage(), e);
		}
	}


	/**
	 * 用紙サイズ仕様の取得
	 *
	 * @return 用紙サイズ仕様<br>
	 *         <ul>
	 *         <li>japan(日本タイプ)</li>
	 *         <li>china(中国タイプ)</li>
	 *         <li>europe(欧州タイプ)</li>
	 *         <li>north_america(米国タイプ)</li>
	 *         </ul>
	 */
	public String getPaperSizeType() {
		String paperSize = "";
		try {
			DeviceDescription deviceDescription = machineInfo
					.getDeviceDescription();
			// Same null handling as getDestination: an empty string means the device info was
			// unavailable.
			paperSize = deviceDescription.getPaperSizeType();
		} catch (NullPointerException e) {
		}
		return paperSize;
	}


}
