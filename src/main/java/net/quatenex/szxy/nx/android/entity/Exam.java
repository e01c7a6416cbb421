/*
 * A plain bean used in three shapes: an exam fills classList, a quiz fills clazz, and a score
 * record fills startTime and score, leaving the unused fields null. startTime and score are text
 * as received, so nothing here parses or compares them.
 */
package net.quatenex.szxy.nx.android.entity;

import java.io.Serializable;
import java.util.List;

/**
 * An exam with its classes, or a quiz with its one class; for a student's scores, one result with
 * its start time and score.
 */
public class Exam implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/**
	 * classList and clazz can both be set; no getter chooses between them, so the reader decides
	 * which shape it holds.
	 */
	private List<Clazz> classList;
	private Clazz clazz;
	private String startTime;
	private String score;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Clazz> getClassList() {
		return classList;
	}

	public void setClassList(List<Clazz> classList) {
		this.classList = classList;
	}

	public Clazz getClazz() {
		return clazz;
	}

	public void setClazz(Clazz clazz) {
		this.clazz = clazz;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
