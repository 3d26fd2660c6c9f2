/*
 * Holds a form part's name, file name and MIME type, with no methods.
 */
package com.evvaro.trueshare.model.note.tag;

public class BFormData{
    String name;
    String filename;
    String mimeType;
}
