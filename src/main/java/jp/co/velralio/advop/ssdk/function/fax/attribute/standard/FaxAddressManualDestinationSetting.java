package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

/**
 * This class implements the manual fax destination setting
 *
 */
public final class FaxAddressManualDestinationSetting implements
		DestinationSettingItem {

	/**
	 * Define the DestinationType name
	 */
	private static final String DESTINATION_TYPE_MANUAL = "manual";

	/**
	 * Define the DestinationKind name
	 */
	private static final String DESTINATION_KIND_FAX = "fax";

	/**
	 * List of line type
	 *
	 */
	public enum Line {

		/**
		 * The strings are the line values sent and received; fromString matches only these, not
		 * the constant names.
		 */
		G3("g3"), 
		EXT("ext"), 
		G3_1("g3_1"), 
		G3_1_EXT("g3_1_ext"), 
		G3_2("g3_2"), 
		G3_2_EXT("g3_2_ext"), 
		G3_3("g3_3"), 
		G3_3_EXT("g3_3_ext"), 
		G3_AUTO("g3_auto"), 
		EXT_AUTO("ext_auto"), 
		IG3("ig3"), 
		IG3_EXT("ig3_ext"), 
		G4("g4"), 
		H323("h323"), 
		SIP("sip"), 
		CLOUD_FAX("cloud");

		private final String value;

		/**
		 * Constructor of Line
		 * @param value string value of line
		 */
		private Line(String value) {
			this.value = value;
		}

		/**
		 * Get string representing value
		 * @return the value string
		 */
		public String getValue() {
			return this.value;
		}

		/**
		 * List of line type
		 * key: the line type
		 * value: value from Line
		 */
		private static volatile Map<String, Line> types = null;

		/**
		 * Built lazily. Threads that race may each build an identical map. The map is filled in a
		 * local variable before it is published through the volatile field, so a reader never sees
		 * it half filled.
		 */
		private static Map<String, Line> getTypes() {
			if (types == null) {
				Map<String, Line> t = new HashMap<String, Line>();
				for (Line line : Line.values()) {
					t.put(line.getValue().toString(), line);
				}
				types = t;
			}
			return types;
		}

		/**
		 * Get the line for a string value
		 * @return the matching line, or null
		 */
		private static Line fromString(String value) {
			// Exact, case-sensitive match on the line value; unknown strings and null give null.
			return getTypes().get(value);
		}

		/**
		 * Get the list of supported type
		 * @return the list of supported type
		 */
		public static List<Line> getSupportedValue(List<String> values) {
			// A null list gives an empty, immutable list. Unknown strings are dropped silently,
			// while input order and duplicates are kept. For example ["g3", "x", "g3"] gives [G3,
			// G3].
			List<Line> list;
			if (values == null) {
				list = Collections.emptyList();
			} else {
				list = new ArrayList<Line>();
				for (String value : values) {
					Line line = fromString(value);
					if (line != null) {
						list.add(line);
					}
				}
			}
			return list;
		}

		/**
		 * Get the supported line for a string value
		 * @return the matching line, or null
		 */
		public static Line getSupportedValue(String value) {
			// Null gives null without a lookup; otherwise the result is the same as fromString.
			return (value == null) ? null : fromString(value);
		}

		/**
		 * Check if line type is IP fax
		 * @return true if it is IP fax, false if not
		 */
		public static boolean isIpFax(String circuitSetting) {
			// Compares with the constant name ignoring case, so "h323", "H323" and "SIP" return
			// true; null returns false.
			boolean ret = false;
			if (H323.toString().equalsIgnoreCase(circuitSetting)
					|| SIP.toString().equalsIgnoreCase(circuitSetting)) {
				ret = true;
			}
			return ret;
		}

		/**
		 * Check if line type is cloud fax
		 * @return true if it is cloud fax, false if not
		 */
		public static boolean isCloudFax(String circuitSetting) {
			boolean ret = false;
			// Matches the constant name ignoring case, so "cloud_fax" returns true; null returns
			// false.
			if (CLOUD_FAX.toString().equalsIgnoreCase(circuitSetting)) {
				ret = true;
			}
			return ret;
		}
	}

	/**
	 * JSON attribute
	 */
	private static final String NAME_DESTINATION_TYPE = "destinationType";

	/**
	 * JSON attribute
	 */
	private static final String NAME_MANUAL_DESTINATION_SETTING = "manualDestinationSetting";

	/**
	 * JSON attribute
	 */
	private static final String NAME_DESTINATION_KIND = "destinationKind";

	/**
	 * JSON attribute: object containing fax information
	 */
	private static final String NAME_FAX_ADDRESS_INFO = "faxAddressInfo";

	/**
	 * JSON attribute: fax number
	 */
	private static final String NAME_FAX_NUMBER = "faxNumber";

	/**
	 * JSON attribute: subCode
	 */
	private static final String NAME_SUB_CODE = "subCode";

	/**
	 * JSON attribute: sidPassword
	 */
	private static final String NAME_SID_PASSWORD = "sidPassword";

	/**
	 * JSON attribute: sepCode
	 */
	private static final String NAME_SEP_CODE = "sepCode";

	/**
	 * JSON attribute: pwdPassword
	 */
	private static final String NAME_PWD_PASSWORD = "pwdPassword";

	/**
	 * JSON attribute: line
	 */
	private static final String NAME_LINE = "line";

	/**
	 * Stores id
	 */
	private String id = null;

	/**
	 * Stores fax number
	 */
	private String faxNumber = null;

	/**
	 * Stores subCode
	 */
	private String subCode = null;

	/**
	 * Stores sidPassword
	 */
	private String sidPassword = null;

	/**
	 * Stores sepCode
	 */
	private String sepCode = null;

	/**
	 * Stores pwdPassword
	 */
	private String pwdPassword = null;

	/**
	 * Stores line
	 */
	private Line line = null;

	/**
	 * Get value of id
	 * @return value of id
	 */
	@Override
	public String getId() {
		return this.id;
	}

	/**
	 * Set value of id
	 * @param id value of id
	 */
	@Override
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Get value of fax number
	 * @return value of fax number
	 */
	public String getFaxNumber() {
		return this.faxNumber;
	}

	/**
	 * Set value of fax number
	 * @param faxNumber value of fax number
	 */
	public void setFaxNumber(String faxNumber) {
		this.faxNumber = faxNumber;
	}

	/**
	 * Get value of subCode
	 * @return value of subCode
	 */
	public String getSubCode() {
		return this.subCode;
	}

	/**
	 * Set value of subCode
	 * @param subCode value of subCode
	 */
	public void setSubCode(String subCode) {
		this.subCode = subCode;
	}

	/**
	 * Get value of sidPassword
	 * @return value of sidPassword
	 */
	public String getSidPassword() {
		return this.sidPassword;
	}

	/**
	 * Set value of sidPassword
	 * @param sidPassword value of sidPassword
	 */
	public void setSidPassword(String sidPassword) {
		this.sidPassword = sidPassword;
	}

	/**
	 * Get value of sepCode
	 * @return value of sepCode
	 */
	public String getSepCode() {
		return this.sepCode;
	}

	/**
	 * Set value of sepCode
	 * @param sepCode value of sepCode
	 */
	public void setSepCode(String sepCode) {
		this.sepCode = sepCode;
	}

	/**
	 * Get value of pwdPassword
	 * @return value of pwdPassword
	 */
	public String getPwdPassword() {
		return this.pwdPassword;
	}

	/**
	 * Set value of pwdPassword
	 * @param pwdPassword value of pwdPassword
	 */
	public void setPwdPassword(String pwdPassword) {
		this.pwdPassword = pwdPassword;
	}

	/**
	 * Get value of line
	 * @return value of line
	 */
	public Line getLine() {
		return this.line;
	}

	/**
	 * Set value of line
	 * @param line value of line
	 */
	public void setLine(Line line) {
		this.line = line;
	}

	/**
	 * Get map value of manual destination setting
	 * @return manual destination setting
	 */
	@Override
	public Map<String, Object> getValue() {
		// Only non-null fields are written, yet faxAddressInfo is always included even when empty.
		Map<String, Object> faxAddressInfo = new HashMap<String, Object>();
		if (this.faxNumber != null) {
			faxAddressInfo.put(NAME_FAX_NUMBER, this.faxNumber);
		}
		if (this.subCode != null) {
			faxAddressInfo.put(NAME_SUB_CODE, this.subCode);
		}
		if (this.sidPassword != null) {
			faxAddressInfo.put(NAME_SID_PASSWORD, this.sidPassword);
		}
		if (this.sepCode != null) {
			faxAddressInfo.put(NAME_SEP_CODE, this.sepCode);
		}
		if (this.pwdPassword != null) {
			faxAddressInfo.put(NAME_PWD_PASSWORD, this.pwdPassword);
		}
		if (this.line != null) {
			faxAddressInfo.put(NAME_LINE, this.line.getValue());
		}
		// Result shape: {destinationType=manual, manualDestinationSetting={destinationKind=fax,
		// faxAddressInfo={...}}}.
		Map<String, Object> manualDestinationSetting = new HashMap<String, Object>();
		manualDestinationSetting.put(NAME_DESTINATION_KIND, DESTINATION_KIND_FAX);
		manualDestinationSetting.put(NAME_FAX_ADDRESS_INFO, faxAddressInfo);
		Map<String, Object> destinationSetting = new HashMap<String, Object>();
		destinationSetting.put(NAME_DESTINATION_TYPE, DESTINATION_TYPE_MANUAL);
		destinationSetting.put(NAME_MANUAL_DESTINATION_SETTING, manualDestinationSetting);
		return destinationSetting;
	}

	/**
	 * Add this manual destination setting to the job setting
	 * @param jobSetting contains destination setting for job setting 
	 */
	@Override
	public void applyToJobSetting(JobSetting jobSetting) {
		JobSetting.DestinationSetting destinationSetting = new JobSetting.DestinationSetting();
		destinationSetting.setDestinationType(DESTINATION_TYPE_MANUAL);
		destinationSetting.getManualDestinationSetting().setDestinationKind(DESTINATION_KIND_FAX);
		// The same null checks as getValue, so both forms carry the same fields.
		if (this.faxNumber != null) {
			destinationSetting.getManualDestinationSetting().getFaxAddressInfo().setFaxNumber(this.faxNumber);
		}
		if (this.subCode != null) {
			destinationSetting.getManualDestinationSetting().getFaxAddressInfo().setSubCode(this.subCode);
		}
		if (this.sidPassword != null) {
			destinationSetting.getManualDestinationSetting().getFaxAddressInfo().setSidPassword(this.sidPassword);
		}
		if (this.sepCode != null) {
			destinationSetting.getManualDestinationSetting().getFaxAddressInfo().setSepCode(this.sepCode);
		}
		if (this.pwdPassword != null) {
			destinationSetting.getManualDestinationSetting().getFaxAddressInfo().setPwdPassword(this.pwdPassword);
		}
		if (this.line != null) {
			destinationSetting.getManualDestinationSetting().getFaxAddressInfo().setLine(this.line.getValue());
		}
		// Appends; each call adds one more manual destination to the job setting.
		jobSetting.getDestinationSetting().add(destinationSetting);
	}

}
