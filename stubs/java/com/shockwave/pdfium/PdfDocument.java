// Stand-in for com.shockwave.pdfium.PdfDocument (pdfium-android, used by barteksc AndroidPdfViewer; not served here):
// only the link record the app reads.
package com.shockwave.pdfium;

public class PdfDocument {
    public static class Link {
        private final String uri;

        public Link(String uri) {
            this.uri = uri;
        }

        public String getUri() {
            return uri;
        }
    }
}
