package com.cynerix.goup.model;

import java.util.Date;

/**
 * One run or a period's runs: pace in minutes per km, speed in km/h, distance in metres and
 * exerciseTime in seconds.
 */
public class RunInfo {
	public Date startTime;
	public Date endTime;
	public float pace;
	public float speed;
	public int distance;
	public long exerciseTime;
	public int calories;
	public int steps;
	public int goalDistancePercentage;
	public int goalExercisePercentage;

	public RunInfo(Date startTime, Date endTime, int distance, long exerciseTime, int calories, int steps, int goalDistancePercentage, int goalExercisePercentage) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.distance = distance;
		this.exerciseTime = exerciseTime;
		this.calories = calories;
		this.steps = steps;
		this.goalDistancePercentage = goalDistancePercentage;
		this.goalExercisePercentage = goalExercisePercentage;
		if (distance > 0) {
			// 1800 seconds over 5000 m gives 30 min / 5 km = 6 min per km. With no distance, pace
			// stays 0.
			pace = exerciseTime / 60f / (distance / 1000f);
		}
		if (exerciseTime > 0) {
			// 5 km in 0.5 h gives 10 km/h. With no time, speed stays 0.
			speed = (distance / 1000f) / (exerciseTime / 3600f);
		}
	}
}
