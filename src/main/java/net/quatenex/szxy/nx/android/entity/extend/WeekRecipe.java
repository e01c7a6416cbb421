/*
 * One day's menu: a date, an int weekday and four meal texts, each a nullable String set on its
 * own.
 */
package net.quatenex.szxy.nx.android.entity.extend;

import java.io.Serializable;
import java.util.Date;

/**
 * One day of the school's weekly recipe.
 */
public class WeekRecipe implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * getDate() returns this stored Date itself, not a copy.
	 */
	private Date date;
	/**
	 * Nothing here ties weekDay to date, so the two can disagree if they are set apart.
	 */
	private int weekDay;
	private String breakFast;
	private String lunch;
	private String snack;
	private String dinner;

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public int getWeekDay() {
		return weekDay;
	}

	public void setWeekDay(int weekDay) {
		this.weekDay = weekDay;
	}

	public String getBreakFast() {
		return breakFast;
	}

	public void setBreakFast(String breakFast) {
		this.breakFast = breakFast;
	}

	public String getLunch() {
		return lunch;
	}

	public void setLunch(String lunch) {
		this.lunch = lunch;
	}

	public String getSnack() {
		return snack;
	}

	public void setSnack(String snack) {
		this.snack = snack;
	}

	public String getDinner() {
		return dinner;
	}

	public void setDinner(String dinner) {
		this.dinner = dinner;
	}
}
