package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.List;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttribute;

/**
 * The restriction panel ids of a fax job's status.
 */
public final class RestrictionPanelId implements FaxJobAttribute {

	private final List<String> mRestrictionPanelId;

	/**
	 * Get the restriction panel ids of a job status
	 *
	 * @param panelIds if <code>null</code> returns <code>null</code>.
	 */
	public static RestrictionPanelId getInstance(List<String> panelIds) {
		return (panelIds == null) ? null : new RestrictionPanelId(panelIds);
	}

	RestrictionPanelId(List<String> panelIds) {
		mRestrictionPanelId = panelIds;
	}

	@Override
	public Class<?> getCategory() {
		return RestrictionPanelId.class;
	}

	@Override
	public String getName() {
		return RestrictionPanelId.class.getSimpleName();
	}
}
