/*
 * Runs firmware uploads on its own looper thread so network I/O stays off the UI thread. The
 * caller starts the thread, sets the UI handler, then calls tryToUploadFile, which posts a job
 * that builds the firmware path, uploads it over FTP and sends the result text to the UI handler.
 * Jobs run one at a time, in the order they were posted.
 */
package com.fh.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.peldaro.rxdrone.MainApplication;
import com.peldaro.rxdrone.R;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Worker thread that uploads the firmware file to the drone's FTP server and reports the result
 * to the UI handler: what IConstants.MSG_SHOW_MESSAGES, obj the text of upload_file_success or
 * upload_file_failed.
 */
public class FtpHandlerThread extends HandlerThread {
    /** The firmware file, kept in the app's folder: <root>/<appName>/firmware/update.bin. */
    public static final String FIRMWARE_NAME = "update.bin";

    private Context context;
    private MainApplication application;
    private Handler uiHandler;
    private Handler workHandler;

    public FtpHandlerThread(String name, Context context, MainApplication application) {
        super(name);
        this.context = context;
        this.application = application;
    }

    public void setUIHandler(Handler handler) {
        uiHandler = handler;
    }

    /** Uploads the firmware on this thread; the thread must have been started. */
    public void tryToUploadFile(final FTPLoginInfo loginInfo) {
        // Created on first use rather than in the constructor because getLooper needs the thread
        // already started.
        if (workHandler == null) {
            workHandler = new Handler(getLooper());
        }
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                File firmware = new File(AppUtils.splicingFilePath(application.getAppName(),
                        IConstants.FIRMWARE_DIR, FIRMWARE_NAME, null));
                // A missing firmware file short-circuits to failure without opening a connection.
                boolean success = firmware.isFile() && upload(loginInfo, firmware);
                // Without a UI handler the result is dropped silently.
                if (uiHandler != null) {
                    Message msg = uiHandler.obtainMessage(IConstants.MSG_SHOW_MESSAGES,
                            context.getString(success ? R.string.upload_file_success : R.string.upload_file_failed));
                    uiHandler.sendMessage(msg);
                }
            }
        });
    }

    private boolean upload(FTPLoginInfo loginInfo, File file) {
        FTPClient ftp = new FTPClient();
        try {
            ftp.connect(loginInfo.getHost(), loginInfo.getPort());
            // Gives up when the server's greeting is not a 2xx reply or the login is refused; the
            // finally block still disconnects.
            if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())
                    || !ftp.login(loginInfo.getUser(), loginInfo.getPassword())) {
                return false;
            }
            // Binary type keeps the firmware bytes unaltered in transfer; passive mode has the
            // client open the data connection to the server.
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            ftp.enterLocalPassiveMode();
            boolean stored;
            InputStream in = new FileInputStream(file);
            try {
                // Stores under the local file name, update.bin, in the server's current directory;
                // the inner finally closes the file even if the transfer throws.
                stored = ftp.storeFile(file.getName(), in);
            } finally {
                in.close();
            }
            ftp.logout();
            return stored;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on every path, including the early return, so the connection is not left open.
            if (ftp.isConnected()) {
                try {
                    ftp.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
