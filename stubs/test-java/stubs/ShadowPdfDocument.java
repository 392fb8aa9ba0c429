package stubs;

import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the phone's PDF writer (the native side of android.graphics.pdf.PdfDocument),
 * which Robolectric lacks: without it every document is closed from the start. Pages are accepted
 * (what is drawn on them is not kept) and writeTo writes a real PDF file with one empty page of
 * the finished size per finished page.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    @RealObject
    private PdfDocument document;

    @Implementation
    protected long nativeCreateDocument() {
        return 1;
    }

    /**
     * The canvases behind the pages: each one's native handle is the one its page's canvas takes
     * over and frees when the page is finished. They stay reachable so that under native graphics
     * the collector never frees a handle a second time.
     */
    private static final List<Canvas> pageCanvases = new ArrayList<>();

    @Implementation
    protected static long nativeStartPage(long doc, int width, int height, int left, int top, int right, int bottom) {
        Canvas pageCanvas = new Canvas();
        pageCanvases.add(pageCanvas);
        return ReflectionHelpers.<Long>callInstanceMethod(pageCanvas, "getNativeCanvasWrapper");
    }

    @Implementation
    protected void nativeFinishPage(long doc) {
    }

    @Implementation
    protected void nativeClose(long doc) {
    }

    @Implementation
    protected void nativeWriteTo(long doc, OutputStream out, byte[] chunk) throws IOException {
        List<PdfDocument.PageInfo> pages = document.getPages();
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(i + 3).append(" 0 R ");
        }
        objects.add("<</Type/Catalog/Pages 2 0 R>>");
        objects.add("<</Type/Pages/Kids[" + kids + "]/Count " + pages.size() + ">>");
        for (PdfDocument.PageInfo page : pages) {
            objects.add("<</Type/Page/Parent 2 0 R/MediaBox[0 0 " + page.getPageWidth() + " " + page.getPageHeight() + "]>>");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xrefOffset = pdf.length();
        pdf.append(xref).append("trailer\n<</Size ").append(objects.size() + 1).append("/Root 1 0 R>>\nstartxref\n")
                .append(xrefOffset).append("\n%%EOF\n");
        out.write(pdf.toString().getBytes(StandardCharsets.US_ASCII));
    }
}
