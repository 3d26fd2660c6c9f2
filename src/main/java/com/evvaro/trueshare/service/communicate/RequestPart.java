/*
 * Base for one multipart/form-data section. writeTo emits, in order, a --boundary line, a
 * Content-Disposition header, a Content-Type header followed by a blank line, the subclass body,
 * and a boundary line after it. setBoundary must be called before writeTo, and setLastPart(true)
 * turns that trailing line into the closing --boundary--.
 */
package com.evvaro.trueshare.service.communicate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class RequestPart {

    String name;
    String contentType;

    String boundary;

    /**
     * Starts false, so a part written without setLastPart never emits the closing marker.
     */
    boolean lastPart = false;

    public RequestPart(String contentType, String paramName) {
        this.contentType = contentType;
        this.name = paramName;
    }

    private void writeBoundaryEnd(ByteArrayOutputStream out) throws IOException {
        out.write("--".getBytes());
        out.write(boundary.getBytes());
        // The extra dashes produce --boundary--, which ends the whole multipart body.
        if (lastPart) {
            // if this is the last boundary, finish it
            out.write("--".getBytes());
        }
        out.write("\r\n".getBytes());
    }

    public String getContentType() {
        return contentType;
    }

    void writeContentDisposition(ByteArrayOutputStream out) throws IOException {
        StringBuffer sb = new StringBuffer();
        sb.append("Content-Disposition: form-data; ")
                .append("name=\"")
                .append(name)
                .append("\"")
                .append("\r\n");
        out.write(sb.toString().getBytes());
    }

    public void setBoundary(String boundary) {
        this.boundary = boundary;
    }

    public void setLastPart(boolean lastPart) {
        this.lastPart = lastPart;
    }

    /**
     * Each shown subclass writes its payload followed by CRLF, so the next boundary line starts on
     * a new line.
     */
    public abstract void writeBody(ByteArrayOutputStream out) throws IOException;


    /**
     * write boundary start notation
     * always fixed
     */
    void writeBoundaryStart(ByteArrayOutputStream out) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("--")
                .append(boundary)
                .append("\r\n");
        out.write(sb.toString().getBytes());
    }

    void writeContentType(ByteArrayOutputStream out) throws IOException {
        StringBuilder sb = new StringBuilder();
        // The blank line from the second CRLF ends the part's headers; the body follows it
        // directly.
        sb.append("Content-Type")
                .append(":")
                .append(getContentType())
                .append("\r\n")
                .append("\r\n");
        out.write(sb.toString().getBytes());
    }


    public void writeTo(ByteArrayOutputStream out) throws IOException {
        writeBoundaryStart(out);
        writeContentDisposition(out);
        writeContentType(out);
        writeBody(out);
        writeBoundaryEnd(out);
    }

}
