package com.galvarex.imagepdf.oncliclk;

public interface OnCreatePdf {
    /**
     * Asks for a PDF of the chosen photos under the given file name, with the password when
     * isPassword is set and margins when isMargin is set.
     */
    void OnCreatePdf(String name, boolean isPassword, String password, boolean isMargin, int isPages, int quality);
}
