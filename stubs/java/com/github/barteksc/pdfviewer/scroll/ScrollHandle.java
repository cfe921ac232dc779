// Stand-in for com.github.barteksc.pdfviewer.scroll.ScrollHandle (barteksc AndroidPdfViewer, not served here).
package com.github.barteksc.pdfviewer.scroll;

/**
 * This interface is empty here, while the library's interface declares the methods that show, hide
 * and position the handle.
 */
public interface ScrollHandle {
}
