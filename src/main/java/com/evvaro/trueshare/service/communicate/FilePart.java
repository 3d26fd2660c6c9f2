/*
 * Multipart part that copies a file from disk into the request body and names it in the
 * Content-Disposition header. The constructor checks the path up front, so a bad path fails when
 * the part is built, not when the body is rendered. Content-Type stays application/octet-stream
 * unless a subclass overrides getContentType.
 */
package com.evvaro.trueshare.service.communicate;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FilePart extends RequestPart {
    File file;

    /**
     *
     * @param paramName the param key
     * @param filePath the request file's path
     */
    public FilePart(String paramName, String filePath) {
        super("application/octet-stream", paramName);
        file = new File(filePath);
        // A missing path or a directory both raise IllegalArgumentException.
        if (!file.exists() || !file.isFile()) {
            throw new IllegalArgumentException("the file of the param "
                    + paramName
                    + " not exist: " + file);
        }

    }

    @Override
    void writeContentDisposition(ByteArrayOutputStream out) throws IOException {
        StringBuffer sb = new StringBuffer();
        sb.append("Content-Disposition: form-data; name=\"")
                .append(name)
                .append("\"; filename=\"")
                .append(getFileName())
                .append("\"")
                .append("\r\n");
        // Header text is encoded with the platform default charset.
        out.write(sb.toString().getBytes());
    }

    public String getFileName() {
        return file.getName();
    }
    @Override
    public void writeBody(ByteArrayOutputStream out) throws IOException {
        InputStream is = null;
        try {
            is = new BufferedInputStream(new FileInputStream(file));
            int len;
            byte[] bytes = new byte[1024];
            while ((len = is.read(bytes)) != -1) {
                out.write(bytes, 0, len);
            }

        } catch (IOException e) {
            throw e;
        } finally {
            if (is != null) {
                is.close();
            }
        }

        out.write("\r\n".getBytes());
    }

    public String getFileExtension(){
        String ext = "";
        String fileName = file.getName();
        // Splits at the first dot: song.v2.mp3 gives v2.mp3; a name with no dot, or only a leading
        // dot such as .hidden, gives an empty extension.
        int dotIndex = fileName.indexOf(".");
        if(dotIndex > 0){
            ext = fileName.substring(dotIndex+1);
        }
        return ext;
    }
}
