package com.evvaro.trueshare.model.note;

/**
 * The image of a post before stickers and tags are laid on it; PostImage holds it as a field.
 */
public class PlainImage {
}
