package com.amazon.brazil.www;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.zip.GZIPInputStream;

/**
 * The body of a response from UserAgent. The caller must close it.
 */
public class Response {
    private InputStream inputStream;
    private String contentEncoding;

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public void setContentEncoding(String contentEncoding) {
        this.contentEncoding = contentEncoding;
    }

    /**
     * Returns the body, decoded when the content encoding is gzip.
     */
    public InputStream getInputStream() throws IOException {
        if ("gzip".equalsIgnoreCase(contentEncoding)) {
            return new GZIPInputStream(inputStream);
        }
        return inputStream;
    }

    /**
     * Reads the body as UTF-8 text.
     */
    public Reader createReader() {
        try {
            return new InputStreamReader(getInputStream(), "UTF-8");
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    public void close() throws IOException {
        inputStream.close();
    }
}
