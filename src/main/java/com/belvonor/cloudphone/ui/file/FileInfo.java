package com.belvonor.cloudphone.ui.file;

import java.io.File;

/**
 * One local file or folder shown in the upload lists.
 */
public class FileInfo {
    public String name;
    public String filePath;
    /**
     * The folder that holds this entry; going back from an entered folder lists this one.
     */
    public String fileParentPath;
    public boolean isDir;
    public boolean isSelected;
    public long size;

    public FileInfo(File file) {
        name = file.getName();
        filePath = file.getPath();
        fileParentPath = file.getParent();
        isDir = file.isDirectory();
        size = isDir ? 0 : file.length();
    }
}
