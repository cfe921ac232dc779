// Stand-in for com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle (barteksc AndroidPdfViewer, not served here):
// a plain view; the stand-in PDFView draws no pages to scroll.
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;
import android.widget.RelativeLayout;

public class DefaultScrollHandle extends RelativeLayout implements ScrollHandle {
    public DefaultScrollHandle(Context context) {
        super(context);
    }
}
