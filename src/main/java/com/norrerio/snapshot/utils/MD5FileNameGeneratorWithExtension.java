package com.norrerio.snapshot.utils;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

/**
 * UIL's MD5 file names with ".jpg" added, so FilesUtils.getListPaths finds the cached files.
 */
public class MD5FileNameGeneratorWithExtension implements FileNameGenerator {
    private final Md5FileNameGenerator md5FileNameGenerator = new Md5FileNameGenerator();

    @Override
    public String generate(String imageUri) {
        return md5FileNameGenerator.generate(imageUri) + ".jpg";
    }
}
