package com.galvarex.imagepdf.model;

/**
 * One image found on the device, or a cropped copy of one.
 */
public class PhotoData {
    private String filePath;
    private String fileName;
    private long size;
    private long dateValue;
    private String folder;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDateValue(long dateValue) {
        this.dateValue = dateValue;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }
}
