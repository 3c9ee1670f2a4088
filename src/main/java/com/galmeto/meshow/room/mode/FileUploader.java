/*
 * Uploads one local file as a multipart/form-data POST on a background thread and feeds the
 * server's JSON reply into a caller-supplied BaseParser. upload() records the URL, file path and
 * parser, then starts the thread. run() checks the file, appends its size to the URL, streams a
 * fixed-length body made of a part header, the file bytes and a closing boundary, then parses the
 * response. An optional UploadListener hears onStart, percentage onProgress, then onSuccess or
 * onFailed with a numeric code. cancel() sets a flag checked before connecting, after opening the
 * output stream, on each chunk and after the response arrives; it also clears the listener.
 */
package com.galmeto.meshow.room.mode;

import android.os.Process;

import com.galmeto.meshow.dynamic.ApiRequests;
import com.galmeto.meshow.response.BaseParser;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.UUID;

public class FileUploader extends Thread {
    private static final String TAG = FileUploader.class.getSimpleName();
    private boolean cancelled;
    private String filePath;
    private UploadListener listener;
    private BaseParser result;
    private String uploadUrl;

    public final void setListener(UploadListener uploadListener) {
        this.listener = uploadListener;
    }

    public final void cancel() {
        this.cancelled = true;
        this.listener = null;
    }

    /**
     * The URL comes first and the file path second. The thread can be started only once, so each
     * instance performs a single upload, and the listener should be set before calling this.
     */
    public final void upload(String str, String str2, BaseParser baseParser) {
        this.filePath = str2;
        this.uploadUrl = str;
        this.result = baseParser;
        start();
    }

    @Override
    public void run() {
        // Priority 10 is the Android background thread priority.
        Process.setThreadPriority(10);
        if (this.filePath != null) {
            File file = new File(this.filePath);
            if (file.exists()) {
                // Each callback first copies the listener into this local, so the null check and
                // the call use the same reference even if cancel() clears the field on another
                // thread.
                UploadListener uploadListener = this.listener;
                if (this.cancelled) {
                    if (uploadListener != null) {
                        uploadListener.onFailed(this.filePath, 80);
                    }
                    return;
                }
                if (uploadListener != null) {
                    uploadListener.onStart(this.filePath);
                }
                // The size is appended with '&', so the given URL must already contain a query
                // string. For example, a 2048-byte file turns "…/up?a=1" into
                // "…/up?a=1&size=2048".
                this.uploadUrl += "&size=" + file.length();
                // The random UUID is the multipart boundary, 36 characters long. It is used in the
                // Content-Type header and in both the opening and closing boundary lines.
                String uuid = UUID.randomUUID().toString();
                HttpURLConnection httpURLConnection = null;
                DataOutputStream dataOutputStream = null;
                FileInputStream fileInputStream = null;
                // failure code reported to the listener once the streams are closed
                int failCode = -1;
                try {
                    URL url = new URL(this.uploadUrl);
                    httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setReadTimeout(30000);
                    httpURLConnection.setConnectTimeout(30000);
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setUseCaches(false);
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setRequestProperty("Charset", "utf-8");
                    // This sets a JVM-wide system property, so it affects every later
                    // HttpURLConnection in the process, not only this one.
                    System.setProperty("http.keepAlive", "false");
                    httpURLConnection.setRequestProperty("connection", "close");
                    httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + uuid);
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append("--").append(uuid).append("\r\n");
                    stringBuffer.append("Content-Disposition: form-data; name=\"inputFile\"; filename=\"" + file.getName() + "\"\r\n");
                    stringBuffer.append("Content-Type: application/octet-stream; charset= utf-8\r\n");
                    stringBuffer.append("\r\n");
                    // 44 is the length of the closing "\r\n--<uuid>--\r\n"
                    byte[] headerBytes = stringBuffer.toString().getBytes();
                    // Fixed-length streaming sends the body without buffering it in memory, so the
                    // declared total must match the bytes actually written. The closing bytes are
                    // 2 + 2 + 36 + 2 + 2, which is 44. For a 150-byte header and a 1000-byte file,
                    // the declared length is 1194.
                    httpURLConnection.setFixedLengthStreamingMode((int) (((long) headerBytes.length) + (file.length() + 44)));
                    // getOutputStream opens the connection, so cancellation is checked again here
                    // before any body bytes are sent.
                    dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                    if (this.cancelled) {
                        httpURLConnection.disconnect();
                        uploadListener = this.listener;
                        if (uploadListener != null) {
                            uploadListener.onFailed(this.filePath, 80);
                        }
                        return;
                    }
                    dataOutputStream.write(headerBytes);
                    fileInputStream = new FileInputStream(file);
                    byte[] bArr = new byte[4096];
                    // For an empty file, read returns -1 on the first pass, so the division by
                    // length below never runs with zero.
                    int length = (int) file.length();
                    int sent = 0;
                    while (true) {
                        int read = fileInputStream.read(bArr);
                        if (read == -1) {
                            break;
                        } else if (this.cancelled) {
                            failCode = 80;
                            break;
                        } else {
                            dataOutputStream.write(bArr, 0, read);
                            dataOutputStream.flush();
                            sent += read;
                            // Progress is cumulative, and 100L keeps sent * 100 in long
                            // arithmetic. For example, a 10000-byte file reports 40 after the
                            // first 4096-byte chunk and 81 after the second.
                            int percent = (int) (sent * 100L / length);
                            uploadListener = this.listener;
                            if (uploadListener != null) {
                                uploadListener.onProgress(this.filePath, percent);
                            }
                        }
                    }
                    dataOutputStream.write("\r\n".getBytes());
                    dataOutputStream.write(("--" + uuid + "--\r\n").getBytes());
                    dataOutputStream.flush();
                    // getInputStream completes the request and waits for the reply, bounded by the
                    // 30-second read timeout.
                    InputStream inputStream = httpURLConnection.getInputStream();
                    if (this.cancelled) {
                        uploadListener = this.listener;
                        if (uploadListener != null) {
                            uploadListener.onFailed(this.filePath, 80);
                        }
                    } else {
                        // parseJsonStream fills this.result and returns a code. A code of 0 leads
                        // to onSuccess with the filled parser; any other code is passed to
                        // onFailed unchanged.
                        int code = ApiRequests.parseJsonStream(inputStream, this.result);
                        uploadListener = this.listener;
                        if (uploadListener != null) {
                            if (code == 0) {
                                uploadListener.onSuccess(this.filePath, this.result);
                            } else {
                                uploadListener.onFailed(this.filePath, code);
                            }
                        }
                        inputStream.close();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    failCode = 93;
                } catch (SocketException e) {
                    e.printStackTrace();
                    failCode = 90;
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    failCode = 91;
                } catch (IOException e) {
                    e.printStackTrace();
                    failCode = 92;
                } finally {
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                    try {
                        if (dataOutputStream != null) {
                            dataOutputStream.close();
                        }
                        if (fileInputStream != null) {
                            fileInputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The recorded code is reported only after the connection and streams are
                    // closed. It stays -1 on success and when a branch above has already reported.
                    uploadListener = this.listener;
                    if (failCode != -1 && uploadListener != null) {
                        uploadListener.onFailed(this.filePath, failCode);
                    }
                }
                return;
            }
        }
        // Reached when filePath is null or the file does not exist; both cases report code 3.
        UploadListener uploadListener = this.listener;
        if (uploadListener != null) {
            uploadListener.onFailed(this.filePath, 3);
        }
    }
}
