// Stand-in for ftp4j (it.sauronsoftware.ftp4j), which no registry serves.
package it.sauronsoftware.ftp4j;

public class FTPException extends Exception {
    public FTPException(String msg) {
        super(msg);
    }
}
