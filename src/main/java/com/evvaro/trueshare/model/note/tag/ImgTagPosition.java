/*
 * Mutable tag position whose setters store any value unchanged, so keeping x and y within 0..1 is
 * left to callers.
 */
package com.evvaro.trueshare.model.note.tag;

/**
 * Where a tag sits on an image, as fractions (0..1) of the image's width and height. Starts at the
 * centre until the user touches the image.
 */
public class ImgTagPosition {
	private float x = 0.5f;
	private float y = 0.5f;

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}
}
