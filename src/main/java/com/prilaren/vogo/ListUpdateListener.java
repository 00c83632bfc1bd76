package com.prilaren.vogo;

/**
 * External listener to retrieve candidate word or phrase information from
 * candidate list view
 */
public interface ListUpdateListener {

	/**
	 * Notification for candidate display order changes
	 * @param order	updated display order
	 */
	public void onOrderChanged(int id, Integer[] order);

	/**
	 * Notification for candidate display range changes
	 * @param begin begin offset
	 * @param end end offset
	 */
	public void onRangeChanged(int begin, int end);
}
