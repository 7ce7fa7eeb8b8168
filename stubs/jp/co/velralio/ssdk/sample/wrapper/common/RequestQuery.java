/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Query parameters in insertion order. put replaces the value of an existing name in place (and
 * drops its repeats); add appends, so a name can repeat.
 */
public class RequestQuery {

	private final List<NameValuePair> mQueries = new ArrayList<NameValuePair>();

	public RequestQuery() {
	}

	public void put(String name, String value) {
		int index = -1;
		Iterator<NameValuePair> it = mQueries.iterator();
		for (int i = 0; it.hasNext(); i++) {
			if (it.next().getName().equals(name)) {
				if (index < 0) {
					index = i;
				} else {
					it.remove();
					i--;
				}
			}
		}
		if (index < 0) {
			mQueries.add(new BasicNameValuePair(name, value));
		} else {
			mQueries.set(index, new BasicNameValuePair(name, value));
		}
	}

	public void add(String name, String value) {
		mQueries.add(new BasicNameValuePair(name, value));
	}

	public void clear() {
		mQueries.clear();
	}

	public List<NameValuePair> getQueries() {
		return new ArrayList<NameValuePair>(mQueries);
	}
}
