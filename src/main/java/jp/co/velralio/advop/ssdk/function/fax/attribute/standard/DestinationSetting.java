package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

/**
 * The destinations of a fax job, in the order they were added.
 */
public final class DestinationSetting implements FaxRequestAttribute {

	private final List<DestinationSettingItem> mItems = new ArrayList<DestinationSettingItem>();

	/**
	 * Constructor of an empty destination list
	 */
	public DestinationSetting() {
	}

	/**
	 * Get the destinations
	 * @return the live list of destinations
	 */
	public List<DestinationSettingItem> getItems() {
		return mItems;
	}

	/**
	 * Append a destination
	 * @param item the destination
	 */
	public void add(DestinationSettingItem item) {
		mItems.add(item);
	}

	/**
	 * Remove a destination
	 * @param item the destination
	 */
	public void remove(DestinationSettingItem item) {
		mItems.remove(item);
	}

	/**
	 * Remove the destination at an index
	 * @param index index in getItems
	 */
	public void remove(int index) {
		mItems.remove(index);
	}

	/**
	 * Remove all destinations
	 */
	public void clear() {
		mItems.clear();
	}

	/**
	 * Get the number of destinations
	 * @return number of destinations
	 */
	public int size() {
		return mItems.size();
	}

	/**
	 * Get the destinations in their JSON form
	 * @return a new list of the destinations' maps
	 */
	@Override
	public List<Map<String, Object>> getValue() {
		List<Map<String, Object>> values = new ArrayList<Map<String, Object>>();
		for (DestinationSettingItem item : mItems) {
			values.add(item.getValue());
		}
		return values;
	}

	/**
	 * Append every destination to the job setting, in order
	 * @param jobSetting job setting of the request
	 */
	@Override
	public void applyToJobSetting(JobSetting jobSetting) {
		for (DestinationSettingItem item : mItems) {
			item.applyToJobSetting(jobSetting);
		}
	}

	@Override
	public Class<?> getCategory() {
		return DestinationSetting.class;
	}
}
