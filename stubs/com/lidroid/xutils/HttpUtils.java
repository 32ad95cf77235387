// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: file downloads over HTTP on a thread pool,
// resuming a partial file with a Range request; the callbacks run on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
    private static ExecutorService pool = Executors.newFixedThreadPool(3);
    private static final Handler main = new Handler(Looper.getMainLooper());

    public HttpUtils configRequestThreadPoolSize(int size) {
        pool = Executors.newFixedThreadPool(size);
        return this;
    }

    /**
     * autoRename is ignored, so the file always keeps the target name; xUtils renames it after the
     * file name the server sends.
     */
    public HttpHandler<File> download(final String url, final String target, final boolean autoResume,
                                      boolean autoRename, final RequestCallBack<File> callBack) {
        final HttpHandler<File> handler = new HttpHandler<File>();
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = new File(target);
                    long have = autoResume && file.exists() ? file.length() : 0;
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(20000);
                    conn.setReadTimeout(20000);
                    if (have > 0) {
                        conn.setRequestProperty("Range", "bytes=" + have + "-");
                    }
                    int code = conn.getResponseCode();
                    if (code == 416) {
                        conn.disconnect();
                        finish(file);
                        return;
                    }
                    if (code != 200 && code != 206) {
                        throw new HttpException("HTTP " + code);
                    }
                    if (code == 200) {
                        have = 0;
                    }
                    final long total = have + conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file, have > 0);
                    byte[] buf = new byte[8192];
                    long current = have;
                    long lastReport = 0;
                    int n;
                    try {
                        while ((n = in.read(buf)) > 0) {
                            if (handler.isCancelled()) {
                                main.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callBack.onCancelled();
                                    }
                                });
                                return;
                            }
                            out.write(buf, 0, n);
                            current += n;
                            long now = System.currentTimeMillis();
                            if (now - lastReport > 100 || current == total) {
                                lastReport = now;
                                final long cur = current;
                                main.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callBack.onLoading(total, cur, false);
                                    }
                                });
                            }
                        }
                    } finally {
                        out.close();
                        in.close();
                        conn.disconnect();
                    }
                    finish(file);
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e instanceof HttpException ? (HttpException) e : new HttpException(String.valueOf(e)), e.getMessage());
                        }
                    });
                }
            }

            private void finish(final File file) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess(new ResponseInfo<File>(file));
                    }
                });
            }
        });
        return handler;
    }
}
