/*
 * Keeps every socket it creates in one static list so disConnectSocket can disconnect and drop
 * them all at once; an empty or null url yields null and nothing is stored.
 */
package com.bokecc.sdk.mobile.live.util;

import android.text.TextUtils;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SocketIOPool {
	private static List<Socket> sockets = new ArrayList<Socket>();

	public static Socket getSocketIO(String url, IO.Options options) throws URISyntaxException {
		Socket socket = null;
		if (TextUtils.isEmpty(url)) {
			socket = null;
		} else {
			socket = IO.socket(url, options);
			sockets.add(socket);
		}
		return socket;
	}

	public static void disConnectSocket() {
		closeAllSockets();
	}

	private static void closeAllSockets() {
		for (Iterator<Socket> iterator = sockets.iterator(); iterator.hasNext();) {
			Socket socket = iterator.next();
			socket.disconnect();
			// Removing through the iterator avoids ConcurrentModificationException and leaves the
			// list empty for sockets created later.
			iterator.remove();
		}
	}
}
