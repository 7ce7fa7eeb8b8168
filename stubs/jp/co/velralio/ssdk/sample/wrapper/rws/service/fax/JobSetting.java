/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The job settings of a create or update request. Only the members that were set are sent.
 */
public class JobSetting {

	private final Map<String, Object> mValues = new LinkedHashMap<String, Object>();
	private final DestinationSettingList mDestinationSetting = new DestinationSettingList();

	public JobSetting() {
	}

	public DestinationSettingList getDestinationSetting() {
		return mDestinationSetting;
	}

	public void setAutoCorrectJobSetting(boolean autoCorrectJobSetting) {
		mValues.put("autoCorrectJobSetting", Boolean.valueOf(autoCorrectJobSetting));
	}

	public void setOriginalSize(String originalSize) {
		mValues.put("originalSize", originalSize);
	}

	public void setOriginalSide(String originalSide) {
		mValues.put("originalSide", originalSide);
	}

	public void setOriginalType(String originalType) {
		mValues.put("originalType", originalType);
	}

	public void setOriginalOrientation(String originalOrientation) {
		mValues.put("originalOrientation", originalOrientation);
	}

	public void setFaxResolution(String faxResolution) {
		mValues.put("faxResolution", faxResolution);
	}

	public void setOriginalPreview(Boolean originalPreview) {
		mValues.put("originalPreview", originalPreview);
	}

	public void setScanStamp(Boolean scanStamp) {
		mValues.put("scanStamp", scanStamp);
	}

	public void setAutoDensity(Boolean autoDensity) {
		mValues.put("autoDensity", autoDensity);
	}

	public void setManualDensity(Integer manualDensity) {
		mValues.put("manualDensity", manualDensity);
	}

	public void setStartFrom(String startFrom) {
		mValues.put("startFrom", startFrom);
	}

	public void setJobStoppedTimeoutPeriod(Integer jobStoppedTimeoutPeriod) {
		mValues.put("jobStoppedTimeoutPeriod", jobStoppedTimeoutPeriod);
	}

	/**
	 * @return the JSON object of the settings, or null when nothing was set
	 */
	Map<String, Object> toMap() {
		Map<String, Object> map = dropNulls(mValues);
		if (!mDestinationSetting.isEmpty()) {
			List<Object> list = new ArrayList<Object>();
			for (DestinationSetting destination : mDestinationSetting) {
				list.add(destination.toMap());
			}
			map.put("destinationSetting", list);
		}
		return map.isEmpty() ? null : map;
	}

	static Map<String, Object> dropNulls(Map<String, Object> values) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			if (entry.getValue() != null) {
				map.put(entry.getKey(), entry.getValue());
			}
		}
		return map;
	}

	/**
	 * The destinations of a job.
	 */
	public static class DestinationSettingList extends ArrayList<DestinationSetting> {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * One destination: {destinationType, addressbookDestinationSetting | manualDestinationSetting}.
	 */
	public static class DestinationSetting {
		private String mDestinationType;
		private AddressbookDestinationSetting mAddressbook;
		private ManualDestinationSetting mManual;

		public DestinationSetting() {
		}

		public void setDestinationType(String destinationType) {
			mDestinationType = destinationType;
		}

		public AddressbookDestinationSetting getAddressbookDestinationSetting() {
			if (mAddressbook == null) {
				mAddressbook = new AddressbookDestinationSetting();
			}
			return mAddressbook;
		}

		public ManualDestinationSetting getManualDestinationSetting() {
			if (mManual == null) {
				mManual = new ManualDestinationSetting();
			}
			return mManual;
		}

		Map<String, Object> toMap() {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			if (mDestinationType != null) {
				map.put("destinationType", mDestinationType);
			}
			if (mAddressbook != null) {
				map.put("addressbookDestinationSetting", dropNulls(mAddressbook.mValues));
			}
			if (mManual != null) {
				map.put("manualDestinationSetting", mManual.toMap());
			}
			return map;
		}
	}

	/**
	 * {destinationKind, entryId, registrationNo, mailToCcBcc}
	 */
	public static class AddressbookDestinationSetting {
		private final Map<String, Object> mValues = new LinkedHashMap<String, Object>();

		public void setDestinationKind(String destinationKind) {
			mValues.put("destinationKind", destinationKind);
		}

		public void setEntryId(String entryId) {
			mValues.put("entryId", entryId);
		}

		public void setRegistrationNo(Integer registrationNo) {
			mValues.put("registrationNo", registrationNo);
		}

		public void setMailToCcBcc(String mailToCcBcc) {
			mValues.put("mailToCcBcc", mailToCcBcc);
		}
	}

	/**
	 * {destinationKind, faxAddressInfo{...}}
	 */
	public static class ManualDestinationSetting {
		private String mDestinationKind;
		private FaxAddressInfo mFaxAddressInfo;

		public void setDestinationKind(String destinationKind) {
			mDestinationKind = destinationKind;
		}

		public FaxAddressInfo getFaxAddressInfo() {
			if (mFaxAddressInfo == null) {
				mFaxAddressInfo = new FaxAddressInfo();
			}
			return mFaxAddressInfo;
		}

		Map<String, Object> toMap() {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			if (mDestinationKind != null) {
				map.put("destinationKind", mDestinationKind);
			}
			if (mFaxAddressInfo != null) {
				map.put("faxAddressInfo", dropNulls(mFaxAddressInfo.mValues));
			}
			return map;
		}
	}

	/**
	 * {faxNumber, subCode, sidPassword, sepCode, pwdPassword, line}
	 */
	public static class FaxAddressInfo {
		private final Map<String, Object> mValues = new LinkedHashMap<String, Object>();

		public void setFaxNumber(String faxNumber) {
			mValues.put("faxNumber", faxNumber);
		}

		public void setSubCode(String subCode) {
			mValues.put("subCode", subCode);
		}

		public void setSidPassword(String sidPassword) {
			mValues.put("sidPassword", sidPassword);
		}

		public void setSepCode(String sepCode) {
			mValues.put("sepCode", sepCode);
		}

		public void setPwdPassword(String pwdPassword) {
			mValues.put("pwdPassword", pwdPassword);
		}

		public void setLine(String line) {
			mValues.put("line", line);
		}
	}
}
