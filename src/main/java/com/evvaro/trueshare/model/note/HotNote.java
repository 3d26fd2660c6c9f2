/*
 * Pairs an int id with a Note and has no behaviour of its own.
 */
package com.evvaro.trueshare.model.note;

public class HotNote {
	public int id;
	public Note note;
}
