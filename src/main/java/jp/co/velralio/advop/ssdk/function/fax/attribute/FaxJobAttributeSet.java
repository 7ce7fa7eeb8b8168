package jp.co.velralio.advop.ssdk.function.fax.attribute;

/**
 * A set of job attributes keyed by category: adding an attribute replaces the one of the same
 * category.
 */
public interface FaxJobAttributeSet {

	/**
	 * Add an attribute, replacing the attribute of the same category.
	 *
	 * @param attribute
	 *            attribute to add
	 * @return true if the set changed
	 */
	boolean add(FaxJobAttribute attribute);

	/**
	 * Get the attribute of a category.
	 *
	 * @param category
	 *            category of the attribute
	 * @return the attribute, or null if the set has none of the category
	 */
	FaxJobAttribute get(Class<?> category);

	/**
	 * Get the number of attributes.
	 *
	 * @return number of attributes
	 */
	int size();
}
