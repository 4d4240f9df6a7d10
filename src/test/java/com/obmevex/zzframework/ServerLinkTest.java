/*
 * Exercises three pieces of the server link against real loopback servers under Robolectric:
 * ZZSocketManager's length framing and state notices against a ServerSocket the test writes to by
 * hand, the session's retry timer against a port with nothing listening, and HttpUtil's picture
 * upload against a JDK HttpServer that records each query. The Host rule supplies the app, screen
 * navigation and waitFor polling, which every check relies on instead of fixed sleeps. Each test
 * undoes its changes in finally, either by stopping its server or by resetting the SystemConfig
 * statics it changed.
 */
package com.obmevex.zzframework;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obmevex.base.PathManager;
import com.obmevex.therm.Host;
import com.obmevex.therm.R;
import com.obmevex.zzframework.session.ZZSessionManager;
import com.obmevex.zzframework.session.ZZSocketManager;
import com.obmevex.zzframework.session.ZZSocketManagerInterface;
import com.obmevex.zzframework.session.ZZSocketManagerInterface.SocketState;
import com.obmevex.zzframework.upload.AsyncHandler;
import com.obmevex.zzframework.upload.HttpUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/** The server link: the TCP socket's framing, the session's retries and the picture upload. */
@RunWith(RobolectricTestRunner.class)
public class ServerLinkTest {
	@Rule
	public Host host = new Host();

	/** A length header split over two segments still frames the message; the server closing is reported. */
	@Test
	public void socketFramesASplitHeaderAndReportsTheServerClosing() throws Exception {
		ZZSocketManager socket = new ZZSocketManager();
		// One list takes both kinds of callback, SocketState values and message strings, so each
		// waitFor can check for one item with contains.
		List<Object> heard = Collections.synchronizedList(new ArrayList<>());
		socket.registerObserver(new ZZSocketManagerInterface() {
			public void socketStateNotice(SocketState state) {
				heard.add(state);
			}

			public void socketRecvMessage(String message) {
				heard.add(message);
			}
		});
		// Port 0 lets the system choose a free port, and the server listens on loopback only.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			socket.connectServer("127.0.0.1", server.getLocalPort());
			Socket peer = server.accept();
			host.waitFor(() -> heard.contains(SocketState.SocketState_CONNECTED));
			String message = "{\"messageClass\":\"settingManager\"}";
			OutputStream out = peer.getOutputStream();
			// Only the first two header bytes go out here, so the header reaches the client split
			// in two.
			out.write(new byte[] { 0, 0 });
			out.flush();
			// The client's private m_socket is read by reflection to see how many received bytes
			// are still unread.
			InputStream in = ((Socket) ReflectionHelpers.getField(socket, "m_socket")).getInputStream();
			// Once available() reaches 0, the manager has consumed the partial header, so the next
			// write arrives as a later segment and the split is real.
			host.waitFor(() -> {
				try {
					return in.available() == 0;
				} catch (IOException e) {
					// The lambda cannot throw a checked exception, so the IOException is wrapped.
					throw new IllegalStateException(e);
				}
			});
			// This completes a 4-byte big-endian length that counts itself plus the message bytes.
			// Here the message is 33 ASCII bytes, so the header is 00 00 00 37. Only the low byte
			// is set, which limits the total to 255.
			out.write(new byte[] { 0, (byte) (message.length() + 4) });
			out.write(message.getBytes(UTF_8));
			out.flush();
			host.waitFor(() -> heard.contains(message));
			peer.close();
			// Closing the peer gives the client end-of-stream, which must be reported as
			// CloseByServer.
			host.waitFor(() -> heard.contains(SocketState.SocketState_CloseByServer));
		} finally {
			socket.closeSocket();
		}
	}

	/** A session refused by the server retries; once destroyed, its retry timer ends. */
	@Test
	public void aDestroyedSessionStopsRetrying() throws Exception {
		host.home();
		host.click(R.id.home_imgb_setting);
		// The socket is closed as soon as its port is read, so SERVERPORT names a port where
		// connections are refused and the session has to retry.
		try (ServerSocket closed = new ServerSocket(0)) {
			SystemConfig.SERVERPORT = closed.getLocalPort();
		}
		SystemConfig.protocolType = "TCP";
		// Whatever happens, finally sets protocolType and SERVERPORT back to HTTP and 9001 for
		// later tests.
		try {
			// The Timer- threads alive beforehand are recorded so that only timers started by this
			// session are watched.
			Set<Thread> before = timers();
			// The phone loses its network and gets it back: the session connects.
			ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifi = connectivity.getActiveNetworkInfo();
			// Announcing a lost network and then a restored one, with settle between them, ensures
			// the receiver handles each broadcast in turn.
			shadowOf(connectivity).setActiveNetworkInfo(null);
			host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			host.settle();
			shadowOf(connectivity).setActiveNetworkInfo(wifi);
			host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			host.waitFor(() -> !timers().equals(before));
			Set<Thread> retry = timers();
			// This leaves only the timer threads that appeared after the reconnect.
			retry.removeAll(before);
			ZZSessionManager.distroyZZSessionManager();
			// The test passes only when every such timer thread has ended.
			host.waitFor(() -> retry.stream().noneMatch(Thread::isAlive));
		} finally {
			SystemConfig.protocolType = "HTTP";
			SystemConfig.SERVERPORT = 9001;
		}
	}

	/**
	 * Returns a fresh set on each call, which callers may change. It keeps threads whose names
	 * start with "Timer-", the default name java.util.Timer gives its thread.
	 */
	private static Set<Thread> timers() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-"))
				.collect(Collectors.toSet());
	}

	/** The uploaded picture's name reaches the file server once, as given. */
	@Test
	public void pictureUploadNamesTheFileOnce() throws Exception {
		host.home();
		List<String> queries = Collections.synchronizedList(new ArrayList<>());
		HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The handler records the decoded query, drains the body and answers 200 with exactly the
		// 2 bytes of "{}".
		files.createContext("/", exchange -> {
			queries.add(exchange.getRequestURI().getQuery());
			exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("{}".getBytes(UTF_8));
			exchange.close();
		});
		files.start();
		try {
			// Points the upload at the local server by overwriting PathManager's private address.
			ReflectionHelpers.setField(PathManager.getInstance(), "fileUploadAddress",
					"http://127.0.0.1:" + files.getAddress().getPort() + "/FileUploadPage.jsp");
			File picture = File.createTempFile("picture", ".jpg");
			Files.write(picture.toPath(), new byte[] { 1, 2, 3 });
			// A one-element array lets the anonymous handler hand back its result.
			Object[] uploaded = new Object[1];
			HttpUtil.getInstance().UploadOnePicAsync(picture.getPath(), "photos", "a.jpg", "s1", "disk", new AsyncHandler() {
				@Override
				public void OnResult(Object r) {
					uploaded[0] = r;
				}
			});
			host.waitFor(() -> uploaded[0] != null);
			assertEquals("{}", uploaded[0]);
			// The list holds exactly one request. Its query carries filePath=photos,
			// uploadSessionID=s1, storeWay=disk and fileName=a.jpg, in that order, with the name
			// unchanged.
			assertEquals("[filePath=photos&uploadSessionID=s1&storeWay=disk&fileName=a.jpg]", queries.toString());
		} finally {
			files.stop(0);
		}
	}
}
