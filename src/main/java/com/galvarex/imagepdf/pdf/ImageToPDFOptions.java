package com.galvarex.imagepdf.pdf;

import java.util.ArrayList;

/**
 * The settings of one image-to-PDF conversion.
 */
public class ImageToPDFOptions {
    private ArrayList<String> imagesUri;
    private String outFileName;
    private boolean passwordProtected;
    private String password;
    private String masterPwd;
    private String qualityString;
    private String pageSize;
    private String imageScaleType;
    private String pageNumStyle;
    private int pageColor;
    private int borderWidth;
    private int marginTop;
    private int marginBottom;
    private int marginRight;
    private int marginLeft;

    public ArrayList<String> getImagesUri() {
        return imagesUri;
    }

    public void setImagesUri(ArrayList<String> imagesUri) {
        this.imagesUri = imagesUri;
    }

    public String getOutFileName() {
        return outFileName;
    }

    public void setOutFileName(String outFileName) {
        this.outFileName = outFileName;
    }

    public boolean isPasswordProtected() {
        return passwordProtected;
    }

    public void setPasswordProtected(boolean passwordProtected) {
        this.passwordProtected = passwordProtected;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMasterPwd() {
        return masterPwd;
    }

    public void setMasterPwd(String masterPwd) {
        this.masterPwd = masterPwd;
    }

    public String getQualityString() {
        return qualityString;
    }

    public void setQualityString(String qualityString) {
        this.qualityString = qualityString;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public String getImageScaleType() {
        return imageScaleType;
    }

    public void setImageScaleType(String imageScaleType) {
        this.imageScaleType = imageScaleType;
    }

    public String getPageNumStyle() {
        return pageNumStyle;
    }

    public void setPageNumStyle(String pageNumStyle) {
        this.pageNumStyle = pageNumStyle;
    }

    public int getPageColor() {
        return pageColor;
    }

    public void setPageColor(int pageColor) {
        this.pageColor = pageColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public void setMargins(int top, int bottom, int right, int left) {
        this.marginTop = top;
        this.marginBottom = bottom;
        this.marginRight = right;
        this.marginLeft = left;
    }
}
