/*
 * Mutable holder for one activity summary: step and calorie goals, steps, distance, calories, and
 * active and inactive time.
 */
package com.cynerix.goup.model;

public class ActivityInfo {

	public int goal;
	public int goalCalories;
	public int steps;
	public int distance;
	public long activeTime;
	public long noActiveTime;
	public int calories;

	/**
	 * Takes calories before the inactive time, unlike the field order.
	 */
	public ActivityInfo(int goal, int goalCalories, int steps, int distance, long activeTime, int calories, long nonactiveTime) {
		this.goal = goal;
		this.goalCalories = goalCalories;
		this.steps = steps;
		this.distance = distance;
		this.activeTime = activeTime;
		this.calories = calories;
		this.noActiveTime = nonactiveTime;
	}
}
