/*
 * Holds the start and end times and the failed, passed, relearned and skipped counts of one
 * session. It has setters only, and each count stays zero until set.
 */
package com.evnofen.amemorize.model;

import java.util.Date;

/**
 * Plain data holder for one learning session read from a lesson file.
 */
public class Session {
	private Date start;
	private Date end;
	private int failed = 0;
	private int passed = 0;
	private int relearned = 0;
	private int skipped = 0;

	public void setStart(Date start) {
		this.start = start;
	}
	public void setEnd(Date end) {
		this.end = end;
	}
	public void setFailed(int failed) {
		this.failed = failed;
	}
	public void setPassed(int passed) {
		this.passed = passed;
	}
	public void setRelearned(int relearned) {
		this.relearned = relearned;
	}
	public void setSkipped(int skipped) {
		this.skipped = skipped;
	}
}
