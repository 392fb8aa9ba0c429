/*
 * Scans a QR code with the camera and returns its text to the caller as a "result" extra with
 * RESULT_OK. A QRCodeReaderView is added to the frame either at once, when the camera permission
 * is already held, or after EasyPermissions reports the permission granted. A denial finishes the
 * activity without setting a result, and the first decoded code ends the scan.
 */
package com.zendavik.linuxcontrolcenterbase.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.zendavik.linuxcontrolcenterbase.R;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class QrCodeScanActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks, QRCodeReaderView.OnQRCodeReadListener {

    /**
     * Container that receives the reader view once camera access is available.
     */
    FrameLayout frame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_scan);

        frame = (FrameLayout) findViewById(R.id.qrdecoderview);

        String[] perms = {Manifest.permission.CAMERA};
        // The reader view is created only after the permission check, so the camera is never
        // opened without the permission.
        if (EasyPermissions.hasPermissions(QrCodeScanActivity.this, perms)) {
            QRCodeReaderView decoderView = new QRCodeReaderView(this);
            decoderView.setOnQRCodeReadListener(this);
            frame.addView(decoderView);
        } else {
            // Ask for the camera permission
            EasyPermissions.requestPermissions(QrCodeScanActivity.this, getString(R.string.camera_permission),
                    1006, perms);
        }
    }

    /**
     * EasyPermissions learns the outcome only through this forwarding, so without this override
     * onPermissionsGranted and onPermissionsDenied would never run.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Same reader setup as the granted branch of onCreate, run once the user grants the camera
        // permission.
        QRCodeReaderView decoderView = new QRCodeReaderView(this);
        decoderView.setOnQRCodeReadListener(this);
        frame.addView(decoderView);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Finishing without setResult leaves the caller with the default RESULT_CANCELED.
        finish();
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        // The caller reads the scanned text from the "result" extra.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("result", text);
        setResult(Activity.RESULT_OK, resultIntent);
        // Finishing right after setResult returns the first decoded code and stops further
        // scanning.
        finish();
    }

    @Override
    public void cameraNotFound() {

    }

    @Override
    public void QRCodeNotFoundOnCamImage() {

    }
}
