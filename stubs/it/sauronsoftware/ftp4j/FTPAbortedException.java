// Stand-in for ftp4j (it.sauronsoftware.ftp4j), which no registry serves.
package it.sauronsoftware.ftp4j;

public class FTPAbortedException extends Exception {
    public FTPAbortedException(String msg) {
        super(msg);
    }
}
