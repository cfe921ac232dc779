// Stand-in for com.github.barteksc.pdfviewer.model.LinkTapEvent (barteksc AndroidPdfViewer, not served here): the
// tapped link.
package com.github.barteksc.pdfviewer.model;

import com.shockwave.pdfium.PdfDocument;

public class LinkTapEvent {
    private final PdfDocument.Link link;

    public LinkTapEvent(PdfDocument.Link link) {
        this.link = link;
    }

    public PdfDocument.Link getLink() {
        return link;
    }
}
