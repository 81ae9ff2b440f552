package com.bokecc.sdk.mobile.live.util;

import android.text.TextUtils;

import io.a.b.e_2;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SocketIOPool {
	private static List<io.a.b.e_2> sockets = new ArrayList<e_2>();

	/**
	 * A null or empty url returns null and adds nothing; every other call adds a new entry, even
	 * for a repeated url.
	 */
	public static io.a.b.e_2 getSocketIO(String url, io.a.b.b_2.a_2 callback) throws URISyntaxException {
		io.a.b.e_2 socket = null;
		if (TextUtils.isEmpty(url)) {
			socket = null;
		} else {
			socket = io.a.b.b_2.a(url, callback);
			sockets.add(socket);
		}
		return socket;
	}

	public static void disConnectSocket() {
		closeAllSockets();
	}

	private static void closeAllSockets() {
		for (Iterator iterator = sockets.iterator(); iterator.hasNext();) {
			io.a.b.e_2 socket = (io.a.b.e_2) iterator.next();
			socket.d();
			// Removing through the iterator avoids ConcurrentModificationException and leaves the
			// list empty.
			iterator.remove();
		}
	}
}
