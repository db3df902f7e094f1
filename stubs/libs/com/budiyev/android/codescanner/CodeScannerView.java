// Stand-in for Code Scanner (com.budiyev.android.codescanner): the camera preview view, an empty
// FrameLayout (no camera).
package com.budiyev.android.codescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Shows no camera preview or viewfinder frame, unlike the library's view.
 */
public class CodeScannerView extends FrameLayout {

    public CodeScannerView(Context context) {
        super(context);
    }

    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
