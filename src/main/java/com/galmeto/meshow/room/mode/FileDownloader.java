/*
 * Downloads one URL to a local file on its own background thread and reports to an optional
 * DownloadListener. download() stores the URL and path and starts the thread. run() checks for
 * empty inputs, cancellation and a mounted SD card, then copies the response body byte by byte
 * into the file. cancel() sets a flag that is checked before connecting and before each byte is
 * written, and it also drops the listener. Results arrive as onDownloadStart, then onSuccess or
 * onStatus with a numeric code.
 */
package com.galmeto.meshow.room.mode;

import android.os.Process;
import android.text.TextUtils;

import com.galmeto.meshow.util.MeshowUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader extends Thread {
    private static final String TAG = FileDownloader.class.getSimpleName();
    private boolean cancelled;
    private DownloadListener listener;
    private String path;
    private String url;

    /**
     * A Thread can be started only once, so each FileDownloader serves a single download. Call
     * setListener before this, or onDownloadStart may be missed.
     */
    public final void download(String str, String str2) {
        this.url = str;
        this.path = str2;
        start();
    }

    public final void setListener(DownloadListener downloadListener) {
        this.listener = downloadListener;
    }

    public final void cancel() {
        this.listener = null;
        this.cancelled = true;
    }

    @Override
    public void run() {
        // Priority 10 is Process.THREAD_PRIORITY_BACKGROUND, which keeps the copy loop below UI
        // work.
        Process.setThreadPriority(10);
        // A missing URL or path ends the thread without any callback.
        if (TextUtils.isEmpty(this.url) || TextUtils.isEmpty(this.path)) {
            return;
        }
        if (this.cancelled) {
            if (this.listener != null) {
                this.listener.onStatus(this.url, 80);
            }
        } else if (MeshowUtils.isSdCardMounted()) {
            if (this.listener != null) {
                this.listener.onDownloadStart(this.url);
            }
            HttpURLConnection httpURLConnection = null;
            BufferedInputStream bufferedInputStream = null;
            BufferedOutputStream bufferedOutputStream = null;
            try {
                File file = new File(this.path);
                // Creates any missing parent directories so that FileOutputStream can open the
                // target. The mkdirs result is ignored, and if the file still cannot be created
                // this surfaces below as FileNotFoundException, reported as code 3.
                file.getParentFile().mkdirs();
                URL url = new URL(this.url);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                if (this.cancelled) {
                    if (this.listener != null) {
                        this.listener.onStatus(this.url, 80);
                    }
                    return;
                }
                bufferedInputStream = new BufferedInputStream(httpURLConnection.getInputStream(), 8192);
                bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file), 8192);
                int read;
                // Reads one byte at a time. The 8192-byte buffers on both streams keep this from
                // reaching the network or disk on every byte, and checking per byte lets
                // cancellation take effect quickly.
                while ((read = bufferedInputStream.read()) != -1) {
                    if (this.cancelled) {
                        // drop the partly written file
                        file.delete();
                        if (this.listener != null) {
                            this.listener.onStatus(this.url, 80);
                        }
                        return;
                    }
                    bufferedOutputStream.write(read);
                }
                bufferedOutputStream.flush();
                if (this.listener != null) {
                    this.listener.onSuccess(this.url);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                if (this.listener != null) {
                    this.listener.onStatus(this.url, 3);
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (this.listener != null) {
                    this.listener.onStatus(this.url, 92);
                }
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
                try {
                    if (bufferedOutputStream != null) {
                        bufferedOutputStream.close();
                    }
                    if (bufferedInputStream != null) {
                        bufferedInputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (this.listener != null) {
                this.listener.onStatus(this.url, 2);
            }
        }
    }
}
