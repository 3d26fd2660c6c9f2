/*
 * Plain-text multipart field whose body is the text bytes followed by CRLF; a null text throws
 * NullPointerException when the body is rendered.
 */
package com.evvaro.trueshare.service.communicate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class FormField extends RequestPart {

    private String text;

    public FormField(String paramName, String text) {
        super("text/plain", paramName);
        this.text = text;
    }

    @Override
    public void writeBody(ByteArrayOutputStream out) throws IOException {

        out.write(this.text.getBytes());
        out.write("\r\n".getBytes());
    }
}
