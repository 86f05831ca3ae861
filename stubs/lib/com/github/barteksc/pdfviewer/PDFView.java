package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for AndroidPdfViewer's PDFView (com.github.barteksc:android-pdf-viewer, not served by a
 * registry). It renders nothing: load() opens the asset, counts its page objects and reports the
 * count to the OnLoadCompleteListener, or the error to the OnPageErrorListener, on the main thread.
 */
public class PDFView extends RelativeLayout {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![s\\w])");
    private int pageCount;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    public int getPageCount() {
        return pageCount;
    }

    public class Configurator {
        private final String assetName;
        private OnLoadCompleteListener onLoad;
        private OnPageErrorListener onPageError;

        Configurator(String assetName) {
            this.assetName = assetName;
        }

        /**
         * The page is ignored in this stub, unlike AndroidPdfViewer, which shows that page first
         * once the document has loaded.
         */
        public Configurator defaultPage(int page) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener listener) {
            onPageError = listener;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle handle) {
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        public void load() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try (InputStream in = getContext().getAssets().open(assetName)) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                        // Pages are counted by matching /Type /Page entries in the raw bytes
                        // rather than by parsing the PDF; the lookahead leaves /Pages tree nodes
                        // out of the count.
                        Matcher m = PAGE.matcher(new String(out.toByteArray(), StandardCharsets.ISO_8859_1));
                        int count = 0;
                        while (m.find()) {
                            count++;
                        }
                        pageCount = count;
                        if (onLoad != null) {
                            onLoad.loadComplete(count);
                        }
                    } catch (IOException e) {
                        if (onPageError != null) {
                            onPageError.onPageError(0, e);
                        }
                    }
                }
            });
        }
    }
}
