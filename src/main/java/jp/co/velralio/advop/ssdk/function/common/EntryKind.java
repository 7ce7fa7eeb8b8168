package jp.co.velralio.advop.ssdk.function.common;

/**
 * Kind of an address book entry, as the device names it in entryKind.
 */
public enum EntryKind {

	/**
	 * A single address.
	 */
	ADDRESS("address"),
	/**
	 * A group of addresses.
	 */
	GROUP("group");

	private final String value;

	private EntryKind(String value) {
		this.value = value;
	}

	/**
	 * Get the device string of the kind
	 * @return device string
	 */
	public String getValue() {
		return this.value;
	}
}
