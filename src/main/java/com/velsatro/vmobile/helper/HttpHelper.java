/*
 * Offers two ways to send HTTP requests that share one header-building step. request() uses
 * HttpURLConnection and reads the whole reply itself. getHttpClient() builds an Apache HttpClient
 * whose requests get the same headers through addHeaders and whose replies become a Response
 * through getResponse. Both paths give a Response whose body is null instead of empty, so callers
 * test for content the same way. getHeaders rebuilds its table on every call from the app instance
 * and the current UserSession, so the headers reflect the session at send time.
 */
package com.velsatro.vmobile.helper;

import com.velsatro.vmobile.Constant;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.to.To;
import com.velsatro.vmobile.api.to.auth.UserSession;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Requisições HTTP do aplicativo. Toda requisição leva o User-Agent do aplicativo, o header de
 * balanceamento de carga e, havendo parâmetros externos na sessão, o header extprops; os headers
 * passados pelo chamador vêm por último e prevalecem.
 */
public final class HttpHelper {

	/**
	 * Each constant's name() is passed verbatim to setRequestMethod, so the names must stay valid
	 * HTTP verbs.
	 */
	public enum RequestMethod {
		GET,
		POST,
		PUT,
		DELETE
	}

	/**
	 * Código HTTP e corpo da resposta. O corpo é null quando a resposta não traz conteúdo.
	 */
	public static class Response {
		private int code;
		/**
		 * For codes of 400 and up from request(), holds the bytes of the error stream.
		 */
		private byte[] data;

		public Response(int code, byte[] data) {
			this.code = code;
			this.data = data;
		}

		public int getCode() {
			return code;
		}

		public byte[] getData() {
			return data;
		}
	}

	private HttpHelper() {}

	public static Response request(String url, RequestMethod method, Hashtable<String, String> headers, String data) throws IOException {
		// Uses HTTP_SOCKET_TIMEOUT as the read timeout, the same limit getHttpClient sets as its
		// socket timeout.
		return request(url, method, headers, data, Constant.HTTP_SOCKET_TIMEOUT);
	}

	/**
	 * @param timeout tempo máximo de leitura da resposta, em ms.
	 */
	public static Response request(String url, RequestMethod method, Hashtable<String, String> headers, String data, int timeout) throws IOException {
		// openConnection does not connect yet, so the timeouts, method and headers set below still
		// apply.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(Constant.HTTP_CONNECTION_TIMEOUT);
			connection.setReadTimeout(timeout);
			connection.setRequestMethod(method.name());

			if (data != null) {
				// Set before the merged headers, so a Content-Type passed by the caller replaces
				// it.
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			}
			for (Map.Entry<String, String> header : getHeaders(headers).entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}

			if (data != null) {
				byte[] body = data.getBytes("UTF-8");
				// setDoOutput must come before getOutputStream, which otherwise refuses to open a
				// body; the body is UTF-8 to match the declared charset.
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}

			// getResponseCode sends the request if needed and blocks until the status line
			// arrives, within the timeouts.
			int code = connection.getResponseCode();
			// Codes of 400 or more have their body on the error stream, which may be null, and
			// read() maps that to a null body. E.g. a 404 with a JSON message gives Response(404,
			// bytes), and a 204 gives Response(204, null).
			InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
			return new Response(code, read(in));
		} finally {
			// Runs after the body is read and releases the connection even when reading throws.
			connection.disconnect();
		}
	}

	/**
	 * Coloca na requisição os headers comuns e os do chamador.
	 */
	public static void addHeaders(Hashtable<String, String> headers, HttpRequest request) {
		for (Map.Entry<String, String> header : getHeaders(headers).entrySet()) {
			// setHeader replaces any header of the same name already on the request, so the merged
			// values win.
			request.setHeader(header.getKey(), header.getValue());
		}
	}

	public static HttpClient getHttpClient() {
		// Connection and socket timeouts use the same constants as request().
		RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(Constant.HTTP_CONNECTION_TIMEOUT)
				.setSocketTimeout(Constant.HTTP_SOCKET_TIMEOUT)
				.build();
		// Registro próprio: as classes SSL do httpclient colidem com as org.apache.http.conn.ssl
		// que o Android ainda traz.
		Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory())
				.register("https", new TlsSocketFactory())
				.build();
		// BasicHttpClientConnectionManager keeps one connection at a time, so each client suits a
		// single thread sending one request after another.
		return HttpClientBuilder.create()
				.setConnectionManager(new BasicHttpClientConnectionManager(registry))
				.setDefaultRequestConfig(config)
				.build();
	}

	public static Response getResponse(HttpResponse httpResponse) throws IOException {
		HttpEntity entity = httpResponse.getEntity();
		// EntityUtils reads the whole entity into memory.
		byte[] data = entity != null ? EntityUtils.toByteArray(entity) : null;
		// Empty bodies become null, matching read(), so both request paths return the same shape.
		if (data != null && data.length == 0) {
			data = null;
		}
		return new Response(httpResponse.getStatusLine().getStatusCode(), data);
	}

	/**
	 * Parâmetros externos da sessão em JSON, valor do header extprops.
	 */
	public static String getExtPropsJson() {
		// Serializes the session's external params with the shared Gson from To.
		return To.getGson().toJson(UserSession.getInstance().getExternalParams());
	}

	private static Hashtable<String, String> getHeaders(Hashtable<String, String> headers) {
		// A fresh table per call, so caller headers never carry over into later requests.
		Hashtable<String, String> all = new Hashtable<String, String>();
		all.put("User-Agent", VMApplication.getInstance().getUserAgent());
		all.put(Constant.LoadBalance.VKS_HEADER, Constant.LoadBalance.VKS_VALUE_HEADER);
		// extprops is only added when the session holds external params.
		if (UserSession.getInstance().getExternalParams() != null) {
			all.put("extprops", getExtPropsJson());
		}
		if (headers != null) {
			// putAll runs last, so a caller key such as User-Agent overrides the default;
			// Hashtable rejects null values, so no caller header may map to null.
			all.putAll(headers);
		}
		return all;
	}

	/**
	 * Conexões https para o getHttpClient(), com o SSLSocketFactory padrão da plataforma,
	 * conferindo o nome do host no certificado.
	 */
	private static class TlsSocketFactory implements LayeredConnectionSocketFactory {

		@Override
		public Socket createSocket(HttpContext context) {
			// Returns an unconnected plain socket; TLS is layered on after connectSocket connects
			// it.
			return new Socket();
		}

		@Override
		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
				InetSocketAddress localAddress, HttpContext context) throws IOException {
			// Reuses a socket the connection manager passes in, otherwise creates one.
			Socket sock = socket != null ? socket : createSocket(context);
			if (localAddress != null) {
				sock.bind(localAddress);
			}
			sock.connect(remoteAddress, connectTimeout);
			// Passes the host name, not the resolved address, so the TLS layer can check the
			// certificate against that name.
			return createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
			// autoClose true makes closing the TLS socket also close the plain socket underneath.
			SSLSocket sslSocket = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
			SSLParameters parameters = sslSocket.getSSLParameters();
			// Endpoint identification "HTTPS" makes the handshake check the certificate's host
			// name.
			parameters.setEndpointIdentificationAlgorithm("HTTPS");
			sslSocket.setSSLParameters(parameters);
			// Handshakes now, so certificate and host name failures surface as an IOException from
			// connectSocket rather than on the first write.
			sslSocket.startHandshake();
			return sslSocket;
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		// getErrorStream can return null, e.g. when an error reply has no body.
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Copies 4096 bytes at a time until read returns -1.
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			// A body of zero bytes is returned as null.
			return out.size() > 0 ? out.toByteArray() : null;
		} finally {
			// The stream is closed even when reading fails.
			in.close();
		}
	}
}
