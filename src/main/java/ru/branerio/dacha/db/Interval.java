/*
 * Plain mutable holder of an hour, a minute and a text form, with public fields and chainable
 * setters that check no ranges.
 */
package ru.branerio.dacha.db;

public class Interval {

	public int hour;
	public int minute;
	public String intervalStr;

	public int getHour() {
		return hour;
	}

	public Interval setHour(int hour) {
		this.hour = hour;
		return this;
	}

	public int getMinute() {
		return minute;
	}

	public Interval setMinute(int minute) {
		this.minute = minute;
		return this;
	}

	public String getIntervalStr() {
		return intervalStr;
	}

	public Interval setIntervalStr(String intervalStr) {
		this.intervalStr = intervalStr;
		return this;
	}

}
