/*
 * Keeps a fax request's attributes in a HashMap keyed by each attribute's category, so adding one
 * replaces any earlier attribute of that category; getList copies the current values into a new
 * list whose order the HashMap leaves unspecified.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Request attribute set backed by a HashMap keyed by category.
 */
public class HashFaxRequestAttributeSet implements FaxRequestAttributeSet {

	private final Map<Class<?>, FaxRequestAttribute> mAttributes = new HashMap<Class<?>, FaxRequestAttribute>();

	/**
	 * Create an empty set.
	 */
	public HashFaxRequestAttributeSet() {
	}

	@Override
	public boolean add(FaxRequestAttribute attribute) {
		FaxRequestAttribute old = mAttributes.put(attribute.getCategory(), attribute);
		// A first add compares with null and returns true; re-adding an equal attribute returns
		// false.
		return !attribute.equals(old);
	}

	@Override
	public FaxRequestAttribute get(Class<?> category) {
		return mAttributes.get(category);
	}

	@Override
	public List<FaxRequestAttribute> getList() {
		return new ArrayList<FaxRequestAttribute>(mAttributes.values());
	}
}
