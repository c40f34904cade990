/*
 * Holds one squawk's stored values as plain fields with getters and setters; each grouped setter
 * sets two related fields at once. The tests store a squawk with no date range as start 0 and end
 * Long.MAX_VALUE. They read its type back as TASK or REMINDER and its delay type as UNLOCK or
 * TIME.
 */
package com.dalbetia.squawk.persistence;

import java.util.ArrayList;

/**
 * One stored squawk: a reminder or a task, what delays it, when and where it may fire, and its
 * unlock and alert trackers.
 */
public class Squawk {

	private int id;
	private String description;
	private String type;
	private boolean active;
	private boolean alertOpen;
	private String googleTaskId;
	/**
	 * In the tests, delay counts unlocks when delayType is UNLOCK and minutes when it is TIME.
	 */
	private String delayType;
	private int delay;
	/**
	 * Holds the label chosen for the WiFi condition, or null when none is set.
	 */
	private String wifi;
	private String bluetooth;
	/**
	 * Epoch milliseconds; 0 and Long.MAX_VALUE leave the range open at that end.
	 */
	private long start;
	private long end;
	private int unlocksPassed;
	private long lastAlertTime;
	/**
	 * Read back as an empty list for a squawk without sub tasks.
	 */
	private ArrayList<SquawkSubTask> subTasksList;

	public void setGeneralFields(String description, String type) {
		this.description = description;
		this.type = type;
	}

	public void setDateTimeRangeFields(long start, long end) {
		this.start = start;
		this.end = end;
	}

	public void setDelayFields(String delayType, int delay) {
		this.delayType = delayType;
		this.delay = delay;
	}

	public void setConnectivityFields(String wifi, String bluetooth) {
		this.wifi = wifi;
		this.bluetooth = bluetooth;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setAlertOpen(boolean alertOpen) {
		this.alertOpen = alertOpen;
	}

	public String getGoogleTaskId() {
		return googleTaskId;
	}

	public void setGoogleTaskId(String googleTaskId) {
		this.googleTaskId = googleTaskId;
	}

	public String getDelayType() {
		return delayType;
	}

	public void setDelayType(String delayType) {
		this.delayType = delayType;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public String getWifi() {
		return wifi;
	}

	public void setWifi(String wifi) {
		this.wifi = wifi;
	}

	public String getBluetooth() {
		return bluetooth;
	}

	public void setBluetooth(String bluetooth) {
		this.bluetooth = bluetooth;
	}

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public long getEnd() {
		return end;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	public int getUnlocksPassed() {
		return unlocksPassed;
	}

	public void setUnlocksPassed(int unlocksPassed) {
		this.unlocksPassed = unlocksPassed;
	}

	public long getLastAlertTime() {
		return lastAlertTime;
	}

	public void setLastAlertTime(long lastAlertTime) {
		this.lastAlertTime = lastAlertTime;
	}

	/**
	 * Returns the stored list itself, so changes made to it change this squawk.
	 */
	public ArrayList<SquawkSubTask> getSubTasksList() {
		return subTasksList;
	}

	public void setSubTasksList(ArrayList<SquawkSubTask> subTasksList) {
		this.subTasksList = subTasksList;
	}
}
