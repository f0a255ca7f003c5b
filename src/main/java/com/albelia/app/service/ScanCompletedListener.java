package com.albelia.app.service;

import android.media.MediaScannerConnection;
import android.net.Uri;

/** Called when the MediaScanner finishes processing a scanned file. */
public final class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
    @Override
    public final void onScanCompleted(String str, Uri uri) {
        // Passes the scanned path and its content Uri on to DownloadManager.
        DownloadManager.onMediaScanned(str, uri);
    }
}
