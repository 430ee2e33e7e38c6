/*
 * Writes text to a file as UTF-8, either replacing the file or appending to it.
 */
package com.melsabex.app.hearfun.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileUtil {

    /** Writes content as UTF-8, creating missing parent directories. False on failure. */
    public static boolean writeFile(String path, String content, boolean append) {
        File file = new File(path);
        File parent = file.getParentFile();
        // getParentFile is null for a bare file name, and then the file is written relative to the
        // working directory.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8");
            // With append false, null content truncates the file to empty; with append true, null
            // content leaves the file unchanged.
            writer.write(content == null ? "" : content);
            return true;
        } catch (IOException e) {
            // The error is logged in every build, because AppLog.error does not depend on the
            // debug flag.
            AppLog.error(e);
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
