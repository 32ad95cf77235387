/*
 * Converts between strings and UDP packets using UTF-8.
 */
package com.fennovel.app.modules.misc.sync;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.nio.charset.Charset;

/** 文本与UDP数据报的转换 */
public class Dgram {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static DatagramPacket toDatagram(String s, InetAddress destIA, int destPort) {
		byte[] buf = s.getBytes(UTF8);
		return new DatagramPacket(buf, buf.length, destIA, destPort);
	}

	public static String toString(DatagramPacket p) {
		// Offset and length limit decoding to the received bytes, not the whole receive buffer.
		return new String(p.getData(), p.getOffset(), p.getLength(), UTF8);
	}
}
