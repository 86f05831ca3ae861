package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;

/** Stand-in for AndroidPdfViewer's scroll handle (see PDFView); the stand-in does not scroll. */
public class DefaultScrollHandle {
    public DefaultScrollHandle(Context context) {
    }
}
