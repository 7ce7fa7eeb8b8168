package jp.co.velralio.advop.ssdk.function.common.impl;

/**
 * Connect state of the device's event delivery, as reported by its CONNECT_STATE broadcast.
 */
public final class AsyncConnectState {

	public enum STATE {
		CONNECTED,
		DISCONNECTED
	}

	/**
	 * Error codes with the numbers the device sends in ERROR_CODE. BUSY and TIMEOUT may succeed
	 * when tried again; INVALID will not.
	 */
	public enum ERROR_CODE {
		NO_ERROR(0),
		BUSY(2),
		TIMEOUT(3),
		INVALID(1);

		private final int mCode;

		private ERROR_CODE(int code) {
			mCode = code;
		}

		/**
		 * @param code number sent by the device
		 * @return the matching error code; INVALID for an unknown number
		 */
		static ERROR_CODE fromInt(int code) {
			for (ERROR_CODE value : values()) {
				if (value.mCode == code) {
					return value;
				}
			}
			return INVALID;
		}
	}

	private final STATE mState;
	private final ERROR_CODE mErrorCode;

	/**
	 * @param connected STATE of the CONNECT_STATE broadcast
	 * @param errorCode ERROR_CODE of the CONNECT_STATE broadcast
	 */
	public AsyncConnectState(boolean connected, int errorCode) {
		this(connected ? STATE.CONNECTED : STATE.DISCONNECTED, ERROR_CODE.fromInt(errorCode));
	}

	private AsyncConnectState(STATE state, ERROR_CODE errorCode) {
		mState = state;
		mErrorCode = errorCode;
	}

	public static AsyncConnectState valueOf(STATE state, ERROR_CODE errorCode) {
		return new AsyncConnectState(state, errorCode);
	}

	public STATE getState() {
		return mState;
	}

	public ERROR_CODE getErrorCode() {
		return mErrorCode;
	}

	@Override
	public String toString() {
		return mState + "/" + mErrorCode;
	}
}
