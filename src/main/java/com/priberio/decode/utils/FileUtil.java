package com.priberio.decode.utils;

import java.io.File;
import java.io.IOException;

public class FileUtil {

    /**
     * Creates the folder when it is missing and returns the (new, empty) file in it.
     */
    public static File createFile(String path, String fileName) throws IOException {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        file.createNewFile();
        return file;
    }
}
