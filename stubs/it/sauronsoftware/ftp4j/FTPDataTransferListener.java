// Stand-in for ftp4j (it.sauronsoftware.ftp4j), which no registry serves: a transfer's events, on its thread.
package it.sauronsoftware.ftp4j;

public interface FTPDataTransferListener {
    void started();

    void transferred(int length);

    void completed();

    void aborted();

    void failed();
}
