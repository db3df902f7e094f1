// Stand-in for Code Scanner (com.budiyev.android.codescanner): the scanner that runs the camera
// preview of a CodeScannerView and hands each decoded code to its DecodeCallback. There is no
// camera, so it decodes nothing by itself. Test hook: decodeForTest(text) hands that text, as a
// decoded QR code, to the scanner whose preview runs; as in the single-scan mode, the preview
// then stops until startPreview is called again.
package com.budiyev.android.codescanner;

import android.content.Context;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

public final class CodeScanner {

    private static CodeScanner previewing;

    private DecodeCallback decodeCallback;
    private boolean flashEnabled;

    /**
     * Both arguments are ignored; the library's scanner attaches to the view for its preview.
     */
    public CodeScanner(Context context, CodeScannerView scannerView) {
    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    public void startPreview() {
        previewing = this;
    }

    public void releaseResources() {
        if (previewing == this) previewing = null;
    }

    public boolean isFlashEnabled() {
        return flashEnabled;
    }

    public void setFlashEnabled(boolean flashEnabled) {
        // Only stored; the library's scanner switches the torch.
        this.flashEnabled = flashEnabled;
    }

    /** Set by a test only: decodes text on the previewing scanner; false when no preview runs. */
    public static boolean decodeForTest(String text) {
        CodeScanner scanner = previewing;
        if (scanner == null || scanner.decodeCallback == null) return false;
        previewing = null;
        scanner.decodeCallback.onDecoded(new Result(text, null, null, BarcodeFormat.QR_CODE));
        return true;
    }
}
