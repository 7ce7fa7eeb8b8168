package jp.co.velralio.advop.ssdk.function.fax.attribute;

import java.util.HashMap;
import java.util.Map;

/**
 * Job attribute set backed by a HashMap keyed by category.
 */
public class HashFaxJobAttributeSet implements FaxJobAttributeSet {

	private final Map<Class<?>, FaxJobAttribute> mAttributes = new HashMap<Class<?>, FaxJobAttribute>();

	/**
	 * Create an empty set.
	 */
	public HashFaxJobAttributeSet() {
	}

	@Override
	public boolean add(FaxJobAttribute attribute) {
		// The old attribute of the category is replaced; re-adding the same attribute changes
		// nothing.
		FaxJobAttribute old = mAttributes.put(attribute.getCategory(), attribute);
		return !attribute.equals(old);
	}

	@Override
	public FaxJobAttribute get(Class<?> category) {
		return mAttributes.get(category);
	}

	@Override
	public int size() {
		return mAttributes.size();
	}
}
