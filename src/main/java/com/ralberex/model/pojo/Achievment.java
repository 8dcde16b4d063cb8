/*
 * Plain data holder for one achievement record: every value, including counts, days and the ID, is
 * kept as a String, and each has a matching getter and setter that does no checks or conversion.
 */
package com.ralberex.model.pojo;

public class Achievment {
	/**
	 * Every field starts as an empty string, so getters return "" rather than null until a setter
	 * stores something else; a setter given null stores null.
	 */
	protected String days = "";

	protected String Id = "";

	protected String noOfTimes = "";
	protected String position = "";
	protected String ticktocks = "";
	protected String completed = "";

	protected String name = "";
	protected String description = "";

	protected String rewards = "";
	protected String count = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public String getId() {
		return Id;
	}

	/**
	 * Writes the capitalised field Id, which getId reads back.
	 */
	public void setId(String id) {
		Id = id;
	}

	public String getNoOfTimes() {
		return noOfTimes;
	}

	public void setNoOfTimes(String noOfTimes) {
		this.noOfTimes = noOfTimes;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getTicktocks() {
		return ticktocks;
	}

	public void setTicktocks(String ticktocks) {
		this.ticktocks = ticktocks;
	}

	public String getCompleted() {
		return completed;
	}

	public void setCompleted(String completed) {
		this.completed = completed;
	}

	public String getRewards() {
		return rewards;
	}

	public void setRewards(String rewards) {
		this.rewards = rewards;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
