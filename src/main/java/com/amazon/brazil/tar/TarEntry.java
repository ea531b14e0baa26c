package com.amazon.brazil.tar;

/**
 * One entry of a tar archive read by TarInputStream.
 */
public class TarEntry {
    private final org.apache.tools.tar.TarEntry entry;

    TarEntry(org.apache.tools.tar.TarEntry entry) {
        this.entry = entry;
    }

    public String getName() {
        return entry.getName();
    }

    public boolean isDirectory() {
        return entry.isDirectory();
    }

    public String getLinkName() {
        return entry.getLinkName();
    }

    /**
     * The permission bits together with the file-type bits of the entry: 0120000 for a symbolic
     * link, 040000 for a directory and 0100000 for anything else, so 0644 on a file gives 0100644.
     */
    public int getMode() {
        int type = entry.isSymbolicLink() ? 0120000 : entry.isDirectory() ? 040000 : 0100000;
        return type | (entry.getMode() & 07777);
    }
}
