package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import jp.co.velralio.advop.ssdk.function.common.Conversions;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetJobStatusResponseBody;

/**
 * The scanning progress of a fax job: the scanning state and the number of pages scanned.
 */
public final class FaxJobScanningInfo implements FaxJobAttribute {

	private final FaxJobState mScanningState;

	private final int mScannedCount;

	/**
	 * Get the scanning info of a job status
	 *
	 * @param info if <code>null</code> returns <code>null</code>.
	 */
	public static FaxJobScanningInfo getInstance(GetJobStatusResponseBody.ScanningInfo info) {
		return (info == null) ? null : new FaxJobScanningInfo(info);
	}

	FaxJobScanningInfo(GetJobStatusResponseBody.ScanningInfo info) {
		// An unknown state gives null; a missing count gives 0.
		mScanningState = FaxJobState.fromString(info.getJobStatus());
		mScannedCount = Conversions.getIntValue(info.getScannedCount(), 0);
	}

	/**
	 * Get the state of the scanning
	 *
	 * @return the scanning state, or null if unknown
	 */
	public FaxJobState getScanningState() {
		return mScanningState;
	}

	/**
	 * Get the number of pages scanned
	 *
	 * @return the number of pages scanned
	 */
	public int getScannedCount() {
		return mScannedCount;
	}

	@Override
	public Class<?> getCategory() {
		return FaxJobScanningInfo.class;
	}

	@Override
	public String getName() {
		return FaxJobScanningInfo.class.getSimpleName();
	}
}
