// Test stand-in for the network path to Google Drive: a Robolectric shadow of the Drive client's
// AndroidHttp whose transport sends every https://www.googleapis.com request to FakeDriveServer
// (plain http on 127.0.0.1, same path and query). The Drive client, the credential and
// HttpURLConnection stay the real ones. Use it with
//   @Config(shadows = ShadowAndroidHttp.class)
// (Robolectric then instruments AndroidHttp by itself) and FakeDriveServer.start().
package com.cyterix.allinone.stubs.drive;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.ConnectionFactory;
import com.google.api.client.http.javanet.NetHttpTransport;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.URL;

@Implements(AndroidHttp.class)
public class ShadowAndroidHttp {

	private static final String DRIVE_HOST = "www.googleapis.com";

	/**
	 * Unlike the real AndroidHttp, whose transport reaches any host, this one connects only to
	 * loopback and reroutes Drive requests there.
	 */
	@Implementation
	protected static HttpTransport newCompatibleTransport() {
		return new NetHttpTransport.Builder().setConnectionFactory(new ConnectionFactory() {
			@Override
			public HttpURLConnection openConnection(URL url) throws IOException {
				String loopback = InetAddress.getLoopbackAddress().getHostAddress();
				if (url.getHost().equals(DRIVE_HOST)) {
					int port = FakeDriveServer.getPort();
					if (port < 0) {
						throw new ConnectException("FakeDriveServer is not running (call FakeDriveServer.start())");
					}
					url = new URL("http", loopback, port, url.getFile());
				} else if (!url.getHost().equals(loopback)) {
					// Session URLs come back from the server itself; nothing else is reachable.
					throw new ConnectException("Only " + DRIVE_HOST + " is served in tests, not " + url.getHost());
				}
				return (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
			}
		}).build();
	}
}
