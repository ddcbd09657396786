// Stand-in for ThinDownloadManager: fetches each request's Uri over HTTP on its own thread into
// the destination file, and tells the listener of progress, completion or failure (HTTP status,
// or -1 and the exception's message) on the main looper. After cancel(id) the download stops and
// nothing more is told.
package com.thin.downloadmanager;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ThinDownloadManager {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<Integer, DownloadRequest> requests = new HashMap<>();
    private int lastId;

    public int add(DownloadRequest request) {
        int id;
        synchronized (requests) {
            id = ++lastId;
            requests.put(id, request);
        }
        new Thread(() -> fetch(id, request), "download-" + id).start();
        return id;
    }

    public void cancel(int id) {
        synchronized (requests) {
            DownloadRequest request = requests.remove(id);
            if (request != null) request.cancelled = true;
        }
    }

    // A failed or cancelled download leaves no file behind. A destination without a scheme is a
    // plain path, taken whole (a '#' or '?' in a file name is no fragment or query).
    private void fetch(int id, DownloadRequest request) {
        Uri to = request.destination;
        File file = new File(to.getScheme() == null ? to.toString() : to.getPath());
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                String message = "HTTP " + status + " " + connection.getResponseMessage();
                tell(request, l -> l.onDownloadFailed(request, status, message));
                return;
            }
            long total = connection.getContentLengthLong(), done = 0;
            int told = -2;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1 && !request.cancelled; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    long downloaded = done;
                    int progress = total > 0 ? (int) (downloaded * 100 / total) : -1;
                    if (progress != told) tell(request, l -> l.onProgress(request, total, downloaded, progress));
                    told = progress;
                }
            }
            if (request.cancelled) {
                file.delete();
            } else {
                tell(request, l -> l.onDownloadComplete(request));
            }
        } catch (Exception e) {
            file.delete();
            tell(request, l -> l.onDownloadFailed(request, -1, String.valueOf(e)));
        } finally {
            synchronized (requests) {
                requests.remove(id);
            }
        }
    }

    private interface Event {
        void to(DownloadStatusListenerV1 listener);
    }

    // Posts the event unless the request is cancelled by the time it runs.
    private void tell(DownloadRequest request, Event event) {
        main.post(() -> {
            if (!request.cancelled && request.listener != null) event.to(request.listener);
        });
    }
}
