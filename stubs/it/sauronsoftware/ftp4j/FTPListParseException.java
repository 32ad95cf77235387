// Stand-in for ftp4j (it.sauronsoftware.ftp4j), which no registry serves.
package it.sauronsoftware.ftp4j;

public class FTPListParseException extends Exception {
    public FTPListParseException(String msg) {
        super(msg);
    }
}
