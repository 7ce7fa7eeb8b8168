package jp.co.velralio.advop.ssdk.function.fax.attribute;

/**
 * An attribute of a fax job's status. A job attribute set holds one attribute per category.
 */
public interface FaxJobAttribute {

	/**
	 * Get the category of the attribute, the key of the attribute set.
	 *
	 * @return category of the attribute
	 */
	Class<?> getCategory();

	/**
	 * Get the name of the category.
	 *
	 * @return name of the category
	 */
	String getName();
}
