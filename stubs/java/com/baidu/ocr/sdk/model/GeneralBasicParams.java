// Stand-in for Baidu OCR SDK's GeneralBasicParams (com.baidu.ocr.sdk.model), which no registry serves:
// the picture to read.
package com.baidu.ocr.sdk.model;

import java.io.File;

public class GeneralBasicParams {
    private File imageFile;

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public File getImageFile() {
        return imageFile;
    }
}
