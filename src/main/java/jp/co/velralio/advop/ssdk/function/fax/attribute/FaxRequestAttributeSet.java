package jp.co.velralio.advop.ssdk.function.fax.attribute;

import java.util.List;

/**
 * A set of request attributes keyed by category: adding an attribute replaces the one of the same
 * category.
 */
public interface FaxRequestAttributeSet {

	/**
	 * Add an attribute, replacing the attribute of the same category.
	 *
	 * @param attribute
	 *            attribute to add
	 * @return true if the set changed
	 */
	boolean add(FaxRequestAttribute attribute);

	/**
	 * Get the attribute of a category.
	 *
	 * @param category
	 *            category of the attribute
	 * @return the attribute, or null if the set has none of the category
	 */
	FaxRequestAttribute get(Class<?> category);

	/**
	 * Get all attributes of the set.
	 *
	 * @return a new list of the attributes
	 */
	List<FaxRequestAttribute> getList();
}
