package com.amazon.brazil.pkgcacher.impl;

import com.amazon.brazil.common.PackageFullVersion;
import com.amazon.brazil.common.Platform;

import java.io.File;

/**
 * An entry that belongs to one package version on one platform. Subclasses set its path and key.
 */
class PackageVersionEntry extends CacheEntry {

    protected PackageVersionEntry(File root, PackageFullVersion pv, Platform platform) {
        super(root);
    }
}
