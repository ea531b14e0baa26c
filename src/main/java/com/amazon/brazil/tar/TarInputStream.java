package com.amazon.brazil.tar;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a tar archive entry by entry: after getNextEntry, the read methods give that entry's bytes
 * and then -1.
 */
public class TarInputStream extends InputStream {
    private final org.apache.tools.tar.TarInputStream tar;

    public TarInputStream(InputStream in) {
        tar = new org.apache.tools.tar.TarInputStream(in);
    }

    /**
     * @return the next entry, or null after the last one
     */
    public TarEntry getNextEntry() throws IOException {
        org.apache.tools.tar.TarEntry entry = tar.getNextEntry();
        return (null == entry) ? null : new TarEntry(entry);
    }

    @Override
    public int read() throws IOException {
        return tar.read();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return tar.read(buffer, offset, length);
    }

    @Override
    public void close() throws IOException {
        tar.close();
    }
}
