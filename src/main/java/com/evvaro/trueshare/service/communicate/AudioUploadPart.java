/*
 * File part whose Content-Type is audio/ plus the lowercased extension, e.g. clip.AMR gives
 * audio/amr.
 */
package com.evvaro.trueshare.service.communicate;

public class AudioUploadPart extends FilePart {
    public AudioUploadPart(String paramName, String filePath) {
        super(paramName, filePath);

    }

    @Override
    public String getContentType() {
        return "audio/" + getFileExtension().toLowerCase();
    }
}
