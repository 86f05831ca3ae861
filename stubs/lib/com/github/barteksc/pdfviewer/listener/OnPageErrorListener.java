package com.github.barteksc.pdfviewer.listener;

/** Stand-in for AndroidPdfViewer's page error listener (see PDFView). */
public interface OnPageErrorListener {
    void onPageError(int page, Throwable t);
}
