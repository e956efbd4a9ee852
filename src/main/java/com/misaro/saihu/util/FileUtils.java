/*
 * Creates the folder at FusionField.headerCachePath, including any missing parents.
 */
package com.misaro.saihu.util;

import java.io.File;

public class FileUtils {

    public static void initFileDirs() {
        new File(FusionField.headerCachePath).mkdirs();
    }
}
