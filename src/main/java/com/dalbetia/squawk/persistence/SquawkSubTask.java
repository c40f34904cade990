/*
 * Holds one sub task's stored values plus three action flags, all through plain getters and
 * setters. squawkId ties the row to its parent squawk, and position is kept as a string. The flags
 * default to false and matter only when the owning squawk is saved after an edit.
 */
package com.dalbetia.squawk.persistence;

/**
 * One sub task of a task squawk. The to-create, to-delete and to-update flags are not stored: they
 * tell DatabaseHelper.updateSquawk what to do with the row after an edit.
 */
public class SquawkSubTask {

	private int id;
	/**
	 * Matches the id of the owning Squawk.
	 */
	private int squawkId;
	private String description;
	private boolean completed;
	private boolean updated;
	private String position;
	private String googleTaskId;
	private boolean toCreate;
	private boolean toDelete;
	private boolean toUpdate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSquawkId() {
		return squawkId;
	}

	public void setSquawkId(int squawkId) {
		this.squawkId = squawkId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public boolean isUpdated() {
		return updated;
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getGoogleTaskId() {
		return googleTaskId;
	}

	public void setGoogleTaskId(String googleTaskId) {
		this.googleTaskId = googleTaskId;
	}

	public boolean isToCreate() {
		return toCreate;
	}

	public void setToCreate(boolean toCreate) {
		this.toCreate = toCreate;
	}

	public boolean isToDelete() {
		return toDelete;
	}

	public void setToDelete(boolean toDelete) {
		this.toDelete = toDelete;
	}

	public boolean isToUpdate() {
		return toUpdate;
	}

	public void setToUpdate(boolean toUpdate) {
		this.toUpdate = toUpdate;
	}
}
