package com.galvarex.imagepdf.model;

/**
 * One PDF row of the main list.
 */
public class PdfModel {
    private String name;
    private String path;
    private long size;
    private boolean isad;
    private long dateValue;
    private String appType;
    private boolean selected;
    private boolean checkboxVisible;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setIsad(boolean isad) {
        this.isad = isad;
    }

    public long getDateValue() {
        return dateValue;
    }

    public void setDateValue(long dateValue) {
        this.dateValue = dateValue;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setCheckboxVisible(boolean checkboxVisible) {
        this.checkboxVisible = checkboxVisible;
    }
}
