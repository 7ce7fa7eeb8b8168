/*
 * Describes one fax destination taken from the device address book and turns it into the request
 * form the fax service expects, either as a nested map from getValue or as a
 * JobSetting.DestinationSetting appended by applyToJobSetting. Both paths write the same content:
 * the fixed type "addressbook" and kind "fax", plus entryId, registrationNo and mailToCcBcc when
 * each is non-null. The remaining fields are only read and written through their accessors. The
 * object is mutable and is filled through setters before either output method is called.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

public final class AddressbookDestinationSetting implements DestinationSettingItem {

	private static final String DESTINATION_TYPE_ADDRESSBOOK = "addressbook";

	private static final String DESTINATION_KIND_FAX = "fax";

	/**
	 * Recipient role of the entry; getValue gives the lowercase string written under mailToCcBcc.
	 */
	public enum MailToCcBcc {

		TO("to"), CC("cc"), BCC("bcc");

		private final String value;

		private MailToCcBcc(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}

	// JSON
	private static final String NAME_DESTINATION_TYPE = "destinationType";
	// JSON
	private static final String NAME_ADDRESSBOOK_DESTINATION_SETTING = "addressbookDestinationSetting";
	// JSON
	private static final String NAME_DESTINATION_KIND = "destinationKind";
	// JSON
	private static final String NAME_ENTRY_ID = "entryId";
	// JSON
	private static final String NAME_REGISTRATION_NO = "registrationNo";
	// JSON
	private static final String NAME_MAIL_TO_CC_BCC = "mailToCcBcc";
	// JSON
	private static final String NAME_KEY_DISPLAY = "keyDisplay";

	// default null
	private String id = null;
	// default null
	private String entryId = null;
	// default 0
	private Integer registrationNo = Integer.valueOf(0);
	// mailToCcBcc
	private MailToCcBcc mailToCcBcc = null;
	// default null
	private String keyDisplay = null;
	// default null
	private String faxNumber = null;
	// default null
	private String selectLine = null;
	// default false
	private Boolean groupEntry = Boolean.valueOf(false);
	// default null
	private List<String> entryIdList = null;

	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	public String getEntryId() {
		return this.entryId;
	}

	public void setEntryId(String entryId) {
		this.entryId = entryId;
	}

	public Integer getRegistrationNo() {
		return this.registrationNo;
	}

	/**
	 * Setting null here is the only way to keep registrationNo out of both outputs, since the
	 * field starts at 0 rather than null.
	 */
	public void setRegistrationNo(Integer registrationNo) {
		this.registrationNo = registrationNo;
	}

	public MailToCcBcc getMailToCcBcc() {
		return this.mailToCcBcc;
	}

	public void setMailToCcBcc(MailToCcBcc mailToCcBcc) {
		this.mailToCcBcc = mailToCcBcc;
	}

	public String getKeyDisplay() {
		return this.keyDisplay;
	}

	public void setKeyDisplay(String keyDisplay) {
		this.keyDisplay = keyDisplay;
	}

	public String getFaxNumber() {
		return this.faxNumber;
	}

	public void setFaxNumber(String faxNumber) {
		this.faxNumber = faxNumber;
	}

	public String getSelectLine() {
		return this.selectLine;
	}

	public void setSelectLine(String selectLine) {
		this.selectLine = selectLine;
	}

	public void setGroupEntry(Boolean enabled) {
		this.groupEntry = enabled;
	}

	public Boolean getGroupEntry() {
		return this.groupEntry;
	}

	public List<String> getEntryIdList() {
		return this.entryIdList;
	}

	public void setEntryIdList(List<String> list) {
		this.entryIdList = list;
	}

	/**
	 * Example with only the defaults: the result is {destinationType=addressbook,
	 * addressbookDestinationSetting={destinationKind=fax, registrationNo=0}}, because entryId and
	 * mailToCcBcc are null and registrationNo starts at 0.
	 */
	@Override
	public Map<String, Object> getValue() {
		Map<String, Object> addressbookDestinationSetting = new HashMap<String, Object>();
		// MANDATORY
		addressbookDestinationSetting.put(NAME_DESTINATION_KIND,
				DESTINATION_KIND_FAX);
		// Null fields are omitted rather than written as null, so the key is absent from the map.
		if (this.entryId != null) {
			addressbookDestinationSetting.put(NAME_ENTRY_ID, this.entryId);
		}
		if (this.registrationNo != null) {
			addressbookDestinationSetting
					.put(NAME_REGISTRATION_NO, this.registrationNo);
		}
		if (this.mailToCcBcc != null) {
			addressbookDestinationSetting.put(NAME_MAIL_TO_CC_BCC,
					this.mailToCcBcc.getValue());
		}
		// The inner map is wrapped in an outer map keyed by destination type, giving the same
		// nesting that applyToJobSetting builds on the JobSetting objects.
		Map<String, Object> destinationSetting = new HashMap<String, Object>();
		// MANDATORY
		destinationSetting.put(NAME_DESTINATION_TYPE,
				DESTINATION_TYPE_ADDRESSBOOK);
		// MANDATORY
		destinationSetting.put(NAME_ADDRESSBOOK_DESTINATION_SETTING,
				addressbookDestinationSetting);
		return destinationSetting;
	}

	/**
	 * Each call appends a new entry to the job setting's destination list, so calling it twice
	 * adds this destination twice.
	 */
	@Override
	public void applyToJobSetting(JobSetting jobSetting) {
		JobSetting.DestinationSetting destinationSetting = new JobSetting.DestinationSetting();
		destinationSetting.setDestinationType(DESTINATION_TYPE_ADDRESSBOOK);
		// The nested address-book setting is reached through its getter and filled in place; the
		// null checks below mirror those in getValue so that both outputs carry the same fields.
		destinationSetting.getAddressbookDestinationSetting()
				.setDestinationKind(DESTINATION_KIND_FAX);
		if (this.entryId != null) {
			destinationSetting.getAddressbookDestinationSetting().setEntryId(
					this.entryId);
		}
		if (this.registrationNo != null) {
			destinationSetting
					.getAddressbookDestinationSetting()
					.setRegistrationNo(this.registrationNo);
		}
		if (this.mailToCcBcc != null) {
			destinationSetting.getAddressbookDestinationSetting()
					.setMailToCcBcc(this.mailToCcBcc.getValue());
		}
		jobSetting.getDestinationSetting().add(destinationSetting);
	}

}
