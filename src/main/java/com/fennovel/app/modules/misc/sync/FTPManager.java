/*
 * Wraps ftp4j FTPClient calls against a server whose host, ports and media folders are kept in
 * mutable static fields. getFTPClientInstance opens a new client with connectFtp and logs in with
 * the fixed account. Most remaining helpers take that client, run one FTP command, and turn a
 * library exception into a printed stack trace plus a false, null or default result, so callers
 * learn of failure only through the return value. getRtspUrlPrefix builds a stream address from
 * the same SERVER field.
 */
package com.fennovel.app.modules.misc.sync;

import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferException;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPFile;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;
import it.sauronsoftware.ftp4j.FTPListParseException;

import java.io.IOException;

/**
 * FTP 操作助手类
 */
public class FTPManager{

	/**
	 * Empty until assigned, and read by both connectFtp and getRtspUrlPrefix, so it must be set
	 * before connecting.
	 */
	public static String SERVER = "";// 服务器地址
	public static int PORT = 10011;// ftp 端口
	public static int FIRPORT = 0;
	public static String PHOTO_DIRS = "";// 照片目录
	public static String VIDEO_DIRS = "";// 视频目录
	public static int RTSP_PORT = 8091;// rtsp 端口
	public static final String USER1 = "admin";// ftp账号
	public static final String PWD1 = "admin";// ftp密码

	/**
	 * Created lazily without locking; the instance holds no state of its own, since every field it
	 * reads is static.
	 */
	private static FTPManager instance;

	private FTPManager() {

	}

	public static FTPManager getInstance() {
		if (instance == null) {
			instance = new FTPManager();
		}
		return instance;
	}

	/**
	 * 获取FTP客户端
	 * 
	 * @return
	 */
	public FTPClient getFtpClient() {
		return new FTPClient();

	}

	/**
	 * 判断ftp服务器上是否存在目录（始终返回 true）
	 * 
	 * @param ftpClient
	 * @return
	 */
	public boolean isDirExist(FTPClient ftpClient, String DirName) {
		return true;

	}

	/**
	 * A connection failure surfaces as a generic Exception, while a failed login is not caught
	 * here, so ftp4j's own exception reaches the caller.
	 */
	public static FTPClient getFTPClientInstance() throws Exception {
		FTPClient ftpClient = new FTPClient();
		if (connectFtp(ftpClient)) {
			ftpClient.login(USER1, PWD1);
		} else {
			throw new Exception("ftp 连接失败");
		}
		return ftpClient;
	}

	/**
	 * The finally block closes the connection whenever it is still open, including after logout
	 * threw, and that logout exception is then rethrown.
	 */
	public void logout(FTPClient ftpClient) throws Exception {
		if (ftpClient != null) {
			try {
				ftpClient.logout();
			} catch (Exception e) {
				throw e;
			} finally {
				if (ftpClient.isConnected()) {
					ftpClient.disconnect(true);
				}
			}

		}

	}

	/**
	 * 改变到指定文件夹
	 * 
	 * @param dirPath
	 */
	public void changeDir(String dirPath) {

		try {
			this.getFtpClient().changeDirectory(dirPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取父文件夹 如： /A/B/C/D --> /A/B/C
	 * 
	 * @param fileAbsPath
	 * @return
	 */
	public String getParentDir(String fileAbsPath) {// A:/B/C/D

		// Splits on / and treats the last piece as the name; for pics/a.jpg the piece is a.jpg and
		// removing /a.jpg yields pics, while a path with no slash comes back unchanged.
		String[] array = fileAbsPath.split("/");
		String fName = array[array.length - 1];
		return fileAbsPath.replace("/" + fName, "");
	}

	/**
	 * 连接ftp服务器
	 * 
	 * @return
	 */
	public static boolean connectFtp(FTPClient ftpClient) {
		// Reads SERVER and PORT at call time, so changes to those static fields apply to the next
		// connection.
		return connectFtp(ftpClient, SERVER, PORT);
	}


	/**
	 * 连接ftp服务器
	 * 
	 * @param ftpClient
	 * @param server
	 * @param port
	 */
	private static boolean connectFtp(FTPClient ftpClient, String server, int port) {
		// Becomes true only if connect returned without throwing; every failure is printed and
		// reported as false.
		boolean isOk = false;

		try {
			ftpClient.connect(server, port);
			isOk = true;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (FTPIllegalReplyException e) {
			e.printStackTrace();
		} catch (FTPException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

		}
		return isOk;
	}

	/**
	 * 获取ftp服务上当前路径
	 * 
	 * @param ftpClient
	 * @return
	 */
	public String currentDir(FTPClient ftpClient) {
		return currentDirToLun(ftpClient, null);
	}

	/**
	 * 获取ftp服务上当前路径
	 * 
	 * @param ftpClient
	 * @return
	 */
	public String currentDirToLun(FTPClient ftpClient, String pDefultPath) {
		// The default path, or / when none is given, is returned only when currentDirectory
		// throws; on success the server's answer replaces it.
		String path = "/";
		if (pDefultPath != null) {
			path = pDefultPath;
		}
		try {
			path = ftpClient.currentDirectory();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (FTPIllegalReplyException e) {
			e.printStackTrace();
		} catch (FTPException e) {
			e.printStackTrace();
		} finally {
		}
		return path;
	}

	/**
	 * 登录ftp
	 * 
	 * @param ftpClient
	 * @return
	 */
	private boolean loginFtp(FTPClient ftpClient, String username, String password) {
		boolean isOk = false;

		try {
			ftpClient.login(username, password);
			isOk = true;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (FTPIllegalReplyException e) {
			e.printStackTrace();
		} catch (FTPException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

		}

		return isOk;
	}

	/**
	 * Uses the fixed USER1 and PWD1 account; false means the login failed for any reason.
	 */
	public boolean loginFtp(FTPClient ftpClient) {

		return loginFtp(ftpClient, USER1, PWD1);

	}

	/**
	 * Returns false instead of throwing when the change fails, so callers must check the result
	 * before relying on the new directory.
	 */
	public boolean changeDirectory(FTPClient ftpClient, String directoryName) {
		boolean isOk = false;
		try {
			ftpClient.changeDirectory(directoryName);
			isOk = true;
		} catch (IllegalStateException e) {
			isOk = false;
			e.printStackTrace();
		} catch (IOException e) {
			isOk = false;
			e.printStackTrace();
		} catch (FTPIllegalReplyException e) {
			isOk = false;
			e.printStackTrace();
		} catch (FTPException e) {
			isOk = false;
			e.printStackTrace();
		} finally {

		}
		return isOk;
	}

	/**
	 * 删除文件夹或文件
	 * 
	 * @param ftpClient
	 * @param filename
	 * @param filetype
	 * @return
	 */
	public boolean deleteDirOrFile(FTPClient ftpClient, String filename, int filetype) {

		return delete(ftpClient, filename, filetype);

	}


	/**
	 * 删除文件夹或文件
	 * 
	 * @param ftpClient
	 * @param filename
	 * @param filetype
	 * @return
	 */
	private boolean delete(FTPClient ftpClient, String filename, int filetype) {
		boolean isOk = false;
		try {

			// Only FTPFile.TYPE_DIRECTORY selects deleteDirectory; any other value is deleted as a
			// file.
			if (filetype == FTPFile.TYPE_DIRECTORY) {// 删除文件夹
				ftpClient.deleteDirectory(filename);
			} else {// 删除文件
				ftpClient.deleteFile(filename);
			}
			isOk = true;
		} catch (IllegalStateException e) {
			isOk = false;
			e.printStackTrace();
		} catch (IOException e) {
			isOk = false;
			e.printStackTrace();
		} catch (FTPIllegalReplyException e) {
			isOk = false;
			e.printStackTrace();
		} catch (FTPException e) {
			isOk = false;
			e.printStackTrace();
		} finally {

		}
		return isOk;
	}

	/**
	 * 列出当前目录下面的所有目录
	 * 
	 * @param ftpClient
	 * @return
	 */
	public FTPFile[] listFiles(FTPClient ftpClient) {
		// Stays null when list fails, so callers must check for null before using the result.
		FTPFile[] ftpFile = null;
		try {
			ftpFile = ftpClient.list();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (FTPIllegalReplyException e) {
			e.printStackTrace();
		} catch (FTPException e) {
			e.printStackTrace();
		} catch (FTPDataTransferException e) {
			e.printStackTrace();
		} catch (FTPAbortedException e) {
			e.printStackTrace();
		} catch (FTPListParseException e) {
			e.printStackTrace();
		} finally {

		}
		return ftpFile;
	}

	/**
	 * 获取RTSP 地址
	 * 
	 * @return
	 */
	public String getRtspUrlPrefix() {
		return "rtsp://" + SERVER + ":" + RTSP_PORT + "/";
	}

}
