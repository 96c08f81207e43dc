package com.welmerex.gaea.client.html.view;

import java.io.File;

/**
 * Wraps a File so that an array of them sorts by file name. Photo names begin with a
 * yyyyMMddHHmmssSSS timestamp, so after sorting the newest photo is last.
 */
public class FileWrapper implements Comparable<FileWrapper> {

    private File file;

    public FileWrapper(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    @Override
    public int compareTo(FileWrapper another) {
        int res = file.getName().compareTo(another.file.getName());
        if (res == 0) {
            res = Long.valueOf(file.lastModified()).compareTo(another.file.lastModified());
        }
        return res;
    }
}
