// Stand-in for ftp4j (it.sauronsoftware.ftp4j), which no registry serves.
package it.sauronsoftware.ftp4j;

public class FTPIllegalReplyException extends Exception {
    public FTPIllegalReplyException(String msg) {
        super(msg);
    }
}
