/*
 * Stand-in for com.dlazaro66.qrcodereaderview.QRCodeReaderView (library "qrcodereaderview" by
 * dlazaro66: a camera preview that decodes QR codes with ZXing), which Maven Central does not
 * serve. It opens no camera: it is a plain View, and a decoded text handed to onDecoded (by a test,
 * for example) goes to the OnQRCodeReadListener as the library's decoder would pass it. Only the
 * members QrCodeScanActivity uses are here.
 */
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

public class QRCodeReaderView extends View {

    public interface OnQRCodeReadListener {

        void onQRCodeRead(String text, PointF[] points);

        void cameraNotFound();

        void QRCodeNotFoundOnCamImage();
    }

    private OnQRCodeReadListener mOnQRCodeReadListener;

    public QRCodeReaderView(Context context) {
        super(context);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener onQRCodeReadListener) {
        mOnQRCodeReadListener = onQRCodeReadListener;
    }

    /**
     * Hands a decoded text to the listener, with no corner points.
     */
    public void onDecoded(String text) {
        if (mOnQRCodeReadListener != null) {
            mOnQRCodeReadListener.onQRCodeRead(text, new PointF[0]);
        }
    }
}
