/*
 * File part whose Content-Type is image/ plus the lowercased extension, e.g. photo.JPG gives
 * image/jpg.
 */
package com.evvaro.trueshare.service.communicate;

public class ImageUploadPart extends FilePart{
    public ImageUploadPart(String paramName, String filePath) {
        super(paramName, filePath);
    }

    @Override
    public String getContentType() {
        return "image/"+getFileExtension().toLowerCase();
    }
}
