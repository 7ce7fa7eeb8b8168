package jp.co.velralio.advop.ssdk.function.common.impl;

/**
 * Listener of the device's settings import/export service. ImExportManager calls it when a
 * request comes in and sends its answer back.
 */
public interface ImExportListener {

	/**
	 * Module of the settings; an item id is the module's value plus the item's number, below
	 * the next module's value.
	 */
	public enum ModuleID {
		QUICK_FAX(1000),
		RESERVED(1100);

		public final int value;

		private ModuleID(int value) {
			this.value = value;
		}
	}

	/**
	 * Whose settings are exported.
	 */
	public enum ImExportTarget {
		USER("user"),
		ADMIN("admin");

		private final String value;

		private ImExportTarget(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return this.value;
		}

		/**
		 * @return matching target, or null
		 */
		public static ImExportTarget fromString(String value) {
			for (ImExportTarget target : values()) {
				if (target.value.equals(value)) {
					return target;
				}
			}
			return null;
		}
	}

	/**
	 * Kind of the items exchanged.
	 */
	public enum ImExportItem {
		SETTING("setting"),
		RESOURCE("resource");

		private final String value;

		private ImExportItem(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return this.value;
		}

		/**
		 * @return matching item, or null
		 */
		public static ImExportItem fromString(String value) {
			for (ImExportItem item : values()) {
				if (item.value.equals(value)) {
					return item;
				}
			}
			return null;
		}
	}

	public static class DefinitionResponse {
		public ModuleID mId;
		public int numItems;
	}

	public static class ExportableResponse {
		public ModuleID mId;
		public boolean ready;
		public int numItems;
	}

	public static class ExportResponse {
		public ModuleID mId;
		public boolean ready;
		public int numItems;
	}

	public static class ImportableResponse {
		public ModuleID mId;
		public boolean ready;
	}

	public DefinitionResponse onReceiveDefinitionRequest();

	public ExportableResponse onReceiveExportableRequest(ImExportTarget target, boolean isNeedSecret,
			boolean isNeedUnique, ImExportItem item);

	public void onReceiveExportFinished();

	public ExportResponse onReceiveExportRequest(ImExportTarget target, boolean isNeedSecret,
			boolean isNeedUnique, ImExportItem item);

	public ImportableResponse onReceiveImportableRequest(boolean isNeedSecret, boolean isNeedUnique,
			ImExportItem item);

	public void onReceiveImportFinished();

	public void onReceiveImportRequest(String filePath, boolean isNeedSecret, boolean isNeedUnique,
			ImExportItem item);
}
