/*
 * Stand-in for the maker's analytics library, which no registry serves: it sends nothing.
 */
package jp.co.fieldsystem.analytics;

public class MyAnalytics {

	public void startAnalytics() {
	}

	public void stopAnalytics() {
	}

	public void checkEvent() {
	}
}
