package com.galvarex.imagepdf.oncliclk;

/**
 * Posted on RxBus when a PDF has been written, so the main list can show it.
 */
public class AddPdfEvent {
    private final String filePath;

    public AddPdfEvent(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
