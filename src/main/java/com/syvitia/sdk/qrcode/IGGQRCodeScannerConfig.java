package com.syvitia.sdk.qrcode;

import java.io.Serializable;

/**
 * What the caller may set on the scanner screen. It travels to IGGQRCodeScannerActivity as the
 * SCANNER_CONFIG_PARAM extra. A layoutId of 0 keeps the built-in operation panel.
 */
public class IGGQRCodeScannerConfig implements Serializable {

    public int borderMargin;
    public int borderColor;
    public int layoutId;
}
