// Stand-in for the PDF viewer's view: its renderer (pdfium) has no native library for this JVM, so this one takes the members the app calls.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows a PDF file. This stand-in draws no pages: load() reads the file, counts its pages and
 * reports, on the main thread, the page shown and the finished load. A file that is not a PDF
 * loads nothing.
 */
public class PDFView extends View {

    /**
     * Pages are counted by matching page objects in the raw bytes, where the library has pdfium
     * parse the file, so page objects kept inside compressed object streams are not counted.
     */
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    private final Handler handler = new Handler(Looper.getMainLooper());

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public void recycle() {
        handler.removeCallbacksAndMessages(null);
    }

    public class Configurator {
        private final File file;
        private int defaultPage;
        private OnPageChangeListener onPageChangeListener;
        private OnLoadCompleteListener onLoadCompleteListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChangeListener = listener;
            return this;
        }

        /**
         * The flag is ignored here; in the library, true makes annotations such as comments and
         * form fields render.
         */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoadCompleteListener = listener;
            return this;
        }

        public void load() {
            recycle();
            String text;
            try {
                text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
            } catch (IOException e) {
                return;
            }
            if (!text.startsWith("%PDF-")) {
                return;
            }
            int pages = 0;
            for (Matcher m = PAGE.matcher(text); m.find(); ) {
                pages++;
            }
            final int count = pages;
            final int page = Math.max(0, Math.min(defaultPage, count - 1));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onPageChangeListener != null) {
                        onPageChangeListener.onPageChanged(page, count);
                    }
                    if (onLoadCompleteListener != null) {
                        onLoadCompleteListener.loadComplete(count);
                    }
                }
            });
        }
    }
}
