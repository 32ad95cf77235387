// Stand-in for ftp4j (it.sauronsoftware.ftp4j), which no registry serves: the ftp4j calls the app makes,
// handed on to Apache commons-net's FTPClient (passive mode, binary transfers).
package it.sauronsoftware.ftp4j;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FTPClient {
    private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();
    private volatile boolean abort;
    private volatile InputStream transfer;

    public String[] connect(String host, int port) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        ftp.setConnectTimeout(10000);
        ftp.connect(host, port);
        check(ftp.getReplyCode() / 100 == 2);
        return ftp.getReplyStrings();
    }

    public void login(String user, String password) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        check(ftp.login(user, password));
        ftp.enterLocalPassiveMode();
        // Every transfer is binary here, whereas ftp4j starts in its automatic type and picks
        // textual or binary mode by the file's extension.
        ftp.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
    }

    /** ends the user's session (REIN), leaving the connection open */
    public void logout() throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        check(org.apache.commons.net.ftp.FTPReply.isPositiveCompletion(ftp.sendCommand("REIN")));
    }

    public boolean isConnected() {
        return ftp.isConnected();
    }

    public void disconnect(boolean sendQuit) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        if (sendQuit && ftp.isConnected()) {
            ftp.logout();
        }
        ftp.disconnect();
    }

    public void changeDirectory(String path) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        check(ftp.changeWorkingDirectory(path));
    }

    public String currentDirectory() throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        String dir = ftp.printWorkingDirectory();
        check(dir != null);
        return dir;
    }

    public FTPFile[] list() throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException,
            FTPDataTransferException, FTPAbortedException, FTPListParseException {
        List<FTPFile> files = new ArrayList<FTPFile>();
        for (org.apache.commons.net.ftp.FTPFile f : ftp.listFiles()) {
            if (f == null) {
                throw new FTPListParseException("unparsed listing line");
            }
            if (f.getName().equals(".") || f.getName().equals("..")) {
                continue;
            }
            files.add(new FTPFile(f.getName(), f.isDirectory() ? FTPFile.TYPE_DIRECTORY : FTPFile.TYPE_FILE, f.getSize(),
                    f.getTimestamp() == null ? new Date(0) : f.getTimestamp().getTime()));
        }
        return files.toArray(new FTPFile[0]);
    }

    public void deleteFile(String path) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        check(ftp.deleteFile(path));
    }

    public void deleteDirectory(String path) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        check(ftp.removeDirectory(path));
    }

    /** downloads remotePath into local from restartAt on, appending to what local already holds */
    public void download(String remotePath, File local, long restartAt, FTPDataTransferListener listener)
            throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException, FTPDataTransferException, FTPAbortedException {
        abort = false;
        ftp.setRestartOffset(restartAt);
        InputStream in = ftp.retrieveFileStream(remotePath);
        check(in != null);
        transfer = in;
        OutputStream out = new FileOutputStream(local, restartAt > 0);
        if (listener != null) {
            listener.started();
        }
        try {
            byte[] buf = new byte[8192];
            int n;
            while (!abort && (n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                if (listener != null) {
                    listener.transferred(n);
                }
            }
        } catch (IOException e) {
            if (!abort) {
                if (listener != null) {
                    listener.failed();
                }
                throw new FTPDataTransferException(e.getMessage());
            }
        } finally {
            out.close();
            in.close();
            transfer = null;
        }
        if (abort) {
            ftp.abort();
            if (listener != null) {
                listener.aborted();
            }
            throw new FTPAbortedException("aborted");
        }
        ftp.completePendingCommand();
        if (listener != null) {
            listener.completed();
        }
    }

    /**
     * The sendAborCommand flag is ignored here: this only marks the abort and closes the data
     * stream, and download then always sends ABOR. ftp4j sends ABOR only when the flag is true,
     * and otherwise just closes the data connection.
     */
    public void abortCurrentDataTransfer(boolean sendAborCommand) throws IOException, FTPIllegalReplyException {
        abort = true;
        InputStream in = transfer;
        if (in != null) {
            in.close();
        }
    }

    private void check(boolean ok) throws FTPException {
        if (!ok) {
            throw new FTPException(ftp.getReplyCode() + " " + ftp.getReplyString());
        }
    }
}
