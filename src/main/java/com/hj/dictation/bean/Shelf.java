/*
 * Pairs a Program with a lock flag; the constructor stores the given Program reference, not a
 * copy.
 */
package com.hj.dictation.bean;

import java.io.Serializable;

/**
 * 
 * @功能: Shelf Bean
 */
public class Shelf implements Serializable {
	private static final long serialVersionUID = 2831720796286209508L;
	public boolean isLocked;
	public Program pro;

	public Shelf(boolean isLocked, Program pro) {
		this.isLocked = isLocked;
		this.pro = pro;
	}
}
