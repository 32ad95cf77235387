// Stand-in for ftp4j (it.sauronsoftware.ftp4j), which no registry serves.
package it.sauronsoftware.ftp4j;

public class FTPDataTransferException extends Exception {
    public FTPDataTransferException(String msg) {
        super(msg);
    }
}
