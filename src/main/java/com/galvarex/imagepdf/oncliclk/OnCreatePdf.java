package com.galvarex.imagepdf.oncliclk;

public interface OnCreatePdf {
    /**
     * Callback for the end of a PDF build; status and message report the outcome, with path and
     * logo size alongside.
     */
    void OnCreatePdf(String path, boolean status, String message, boolean fileDelete, int heightLogo, int widthLogo);
}
