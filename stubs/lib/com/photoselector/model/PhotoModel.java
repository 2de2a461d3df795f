// Stand-in for the photo picker's PhotoModel: one photo, by file path or URL, passed between the
// picker screens and the app. Written from the app's calls, not the library's code.
package com.photoselector.model;

import java.io.Serializable;

public class PhotoModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String originalPath;
    private boolean checked;
    private boolean isSD;

    /**
     * @param originalPath a file path on the device, or a URL
     * @param checked      whether the photo is ticked in the picker
     * @param isSD         true for a file on the device, false for a photo already on the server
     */
    public PhotoModel(String originalPath, boolean checked, boolean isSD) {
        this.originalPath = originalPath;
        this.checked = checked;
        this.isSD = isSD;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isSD() {
        return isSD;
    }
}
