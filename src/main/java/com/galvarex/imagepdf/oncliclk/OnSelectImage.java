/*
 * Single no-argument callback; ImageActivity implements it to refresh its strip of selected
 * photos.
 */
package com.galvarex.imagepdf.oncliclk;

public interface OnSelectImage {
    void OnSelected();
}
