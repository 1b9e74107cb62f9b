/*
 * Stand-in for com.photoselector.model.PhotoModel of a photo picker library that is not served.
 * Written from the calls IGGQRCodeScannerActivity makes: one chosen photo, by its file path.
 */
package com.photoselector.model;

import java.io.Serializable;

public class PhotoModel implements Serializable {

    private String originalPath;

    public PhotoModel(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
