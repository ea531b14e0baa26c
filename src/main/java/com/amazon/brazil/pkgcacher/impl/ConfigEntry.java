/*
 * Caches the single Config file of a package version for one platform, stored at
 * <platform>/<pkg>/<version>/Config under the key "<pv>-<platform>-Config".
 */
package com.amazon.brazil.pkgcacher.impl;

import com.amazon.brazil.common.PackageFullVersion;
import com.amazon.brazil.common.Platform;

import java.io.File;

/**
 * An entry for the Config file.
 */
class ConfigEntry extends PackageVersionEntry {
    
    public ConfigEntry(File root, PackageFullVersion pv, Platform platform) {        
        super(root, pv, platform);
        
        setPath(createPath(pv, platform).append(File.separator).append("Config").toString());
        setS3Key(createS3Key(pv, platform).append("-Config").toString());
    }


}
