package jp.co.velralio.advop.ssdk.function.fax.attribute;

import java.util.HashMap;
import java.util.Map;

/**
 * Service attribute set backed by a HashMap keyed by category.
 */
public class HashFaxServiceAttributeSet implements FaxServiceAttributeSet {

	private final Map<Class<?>, FaxServiceAttribute> mAttributes = new HashMap<Class<?>, FaxServiceAttribute>();

	/**
	 * Create an empty set.
	 */
	public HashFaxServiceAttributeSet() {
	}

	/**
	 * Create a set holding the attributes of another set. Later changes to either set do not show
	 * in the other.
	 *
	 * @param attributes
	 *            a set made by this class
	 */
	public HashFaxServiceAttributeSet(FaxServiceAttributeSet attributes) {
		mAttributes.putAll(((HashFaxServiceAttributeSet) attributes).mAttributes);
	}

	/**
	 * A null attribute, which fromString gives for a status string the library does not know, is
	 * not added.
	 */
	@Override
	public boolean add(FaxServiceAttribute attribute) {
		if (attribute == null) {
			return false;
		}
		FaxServiceAttribute old = mAttributes.put(attribute.getCategory(), attribute);
		return !attribute.equals(old);
	}

	@Override
	public FaxServiceAttribute get(Class<?> category) {
		return mAttributes.get(category);
	}

	@Override
	public int size() {
		return mAttributes.size();
	}
}
