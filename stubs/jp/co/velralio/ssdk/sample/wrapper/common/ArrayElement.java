/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base of the reply array classes: a decoded JSON array of objects, each wrapped by
 * createElement.
 */
public abstract class ArrayElement<T> implements Iterable<T> {

	private final List<T> mElements = new ArrayList<T>();

	@SuppressWarnings("unchecked")
	protected ArrayElement(List<Object> values) {
		if (values != null) {
			for (Object value : values) {
				mElements.add(createElement(value instanceof Map ? (Map<String, Object>) value : null));
			}
		}
	}

	protected abstract T createElement(Map<String, Object> values);

	public int size() {
		return mElements.size();
	}

	public T get(int index) {
		return mElements.get(index);
	}

	@Override
	public Iterator<T> iterator() {
		return mElements.iterator();
	}
}
