// Stand-in for com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener (barteksc AndroidPdfViewer, not served here).
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
