/*
 * Links one Note into one Collection under its own boxed id.
 */
package com.evvaro.trueshare.model;

import com.evvaro.trueshare.model.note.Note;

public class CollectionItem {
    public Integer id;
    public Collection collection;
    public Note note;
}
