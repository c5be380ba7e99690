/*
 * Wraps a MIDP HttpConnection so that redirects are followed, and opens the real connection only
 * when it is first needed. The request method, the headers and any body written to the buffered
 * output stream are collected beforehand. The first accessor that needs the server calls connect,
 * which replays all of them on each hop until a status other than a redirect arrives. The final
 * connection and its already opened input stream are then kept, and every response accessor reads
 * from them until close resets the state.
 */
package smaato;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

public final class RedirectingHttpConnection implements HttpConnection {
	/**
	 * Counts hops after the first request: with 5, up to six requests are made, and if the sixth
	 * response is still a redirect, connect throws.
	 */
	private static final int MAX_REDIRECTS = 5;
	
	public RedirectingHttpConnection(String url)
	{
		this.url = url;
	}
	
	/**
	 * Copies each key returned by the given table's keys() through setRequestProperty into a table
	 * owned by this connection.
	 */
	public RedirectingHttpConnection(String url, KeyValueBase headers) throws IOException
	{
		this.url = url;

		this.headers = new KeyValueBase();

		Object[] keys = headers.keys();
		for(int i = 0; i<keys.length; i++)
		{
			String key = (String)keys[i];
			this.setRequestProperty(key, (String)headers.get(key));
		}
	}
	
	/**
	 * Synchronized and a no-op once connected, so concurrent first calls open only one connection.
	 * A request that reaches no connection, or one redirected more than MAX_REDIRECTS times, throws
	 * an IOException and leaves the connection unopened.
	 */
	private synchronized void connect() throws IOException {
		if (connection != null)
			return;

		HttpConnection httpConnection = null;
		InputStream in = null;

		int numRedirects = 0;
		
		String urlLocation = url;
		
		try
		{
			// Each pass opens the current location and replays the method, the headers and the
			// buffered body, because a redirect needs a fresh request.
			do
			{
				httpConnection = (HttpConnection)Connector.open(urlLocation,  Connector.READ_WRITE, true);
				httpConnection.setRequestMethod(requestMethod);

				if (headers != null)
				{
					Object[] keys = headers.keys();
					if (keys != null)
						for(int i = 0; i<keys.length; i++)
						{
							String key = (String)keys[i];
							httpConnection.setRequestProperty(key, (String)headers.get(key));
						}
				}
		
				// The whole body is written before the input stream is opened, since opening the
				// input is what moves a MIDP connection from setup to connected.
				if (outputBuffer != null) {
					byte[] output = outputBuffer.toByteArray();
					if (output != null && output.length > 0)
					{
						OutputStream out = ((OutputConnection)httpConnection).openOutputStream();
						out.write(output);
						out.close();
					}
				}
		
				in = ((InputConnection)httpConnection).openInputStream();
	
				int code = httpConnection.getResponseCode();
				
				// Only these four redirect codes are followed; any other status, error codes
				// included, ends the loop with this connection kept.
				if (code == HttpConnection.HTTP_MOVED_TEMP || code == HttpConnection.HTTP_MOVED_PERM || code == HttpConnection.HTTP_SEE_OTHER || code == HttpConnection.HTTP_TEMP_REDIRECT)
				{
					// The next hop targets the Location header. The old stream and connection are
					// closed, and the null reference records that no final connection exists yet.
					urlLocation = httpConnection.getHeaderField("Location");
					in.close();
					((Connection)httpConnection).close();
					httpConnection = null;
				}
				else break;
			}
			while (++numRedirects <= MAX_REDIRECTS);
		}
		catch(IOException ex)
		{
			// with no connection reached the caller gets the error; otherwise keep whatever
			// connection and stream were reached before the failure, so an error status is answered
			if (httpConnection == null)
				throw ex;
		}
		// Reached when the loop ran out of hops while the last response was still a redirect.
		if (httpConnection == null)
			throw new IOException("more than " + MAX_REDIRECTS + " redirects: " + url);

		// Stored only after success, so a failed connect leaves connection null and the next call
		// starts again from the original URL.
		connection = httpConnection;
		inputStream = in;
	}

	/**
	 * connect for the accessors that cannot throw IOException: a failure comes as a
	 * RuntimeException carrying its message.
	 */
	private void connectUnchecked() {
		try {
			connect();
		} catch (IOException ex) {
			throw new RuntimeException(ex.toString());
		}
	}

	public final long getDate() throws IOException {
		connect();
		return connection.getDate();
	}
	
	public final long getExpiration() throws IOException {
		connect();
		return connection.getExpiration();
	}
	
	/**
	 * Accessors without a throws clause go through connectUnchecked, so a network failure reaches
	 * them as a RuntimeException.
	 */
	public final String getFile() {
		connectUnchecked();
		return connection.getFile();
	}
	
	public final String getHeaderField(String name) throws IOException {
		connect();
		return connection.getHeaderField(name);
	}

	public final String getHeaderField(int n) throws IOException {
		connect();
		return connection.getHeaderField(n);
	}
	
	public final long getHeaderFieldDate(String name, long def) throws IOException {
		connect();
		return connection.getHeaderFieldDate(name, def);
	}
	
	public final int getHeaderFieldInt(String name, int def) throws IOException {
		connect();
		return connection.getHeaderFieldInt(name, def);
	}
	
	public final String getHeaderFieldKey(int n) throws IOException {
		connect();
		return connection.getHeaderFieldKey(n);
	}
	
	public final String getHost() {
		connectUnchecked();
		return connection.getHost();
	}
	
	public final long getLastModified() throws IOException {
		connect();
		return connection.getLastModified();
	}
	
	public final int getPort() {
		connectUnchecked();
		return connection.getPort();
	}
	
	public final String getProtocol() {
		connectUnchecked();
		return connection.getProtocol();
	}
	
	public final String getQuery() {
		connectUnchecked();
		return connection.getQuery();
	}
	
	public final String getRef() {
		connectUnchecked();
		return connection.getRef();
	}
	
	/**
	 * Answered from local state without connecting; method or header changes made after connect do
	 * not reach the open connection.
	 */
	public final String getRequestMethod() {
		return requestMethod;
	}

	public final String getRequestProperty(String key) {
		return (headers == null) ? null : (String)headers.get(key);
	}
	
	public final int getResponseCode() throws IOException {
		connect();
		return connection.getResponseCode();
	}
	
	public final String getResponseMessage() throws IOException {
		connect();
		return connection.getResponseMessage();
	}
	
	/**
	 * Always the URL given at construction, not the location reached after redirects.
	 */
	public final String getURL() {
		return url;
	}
	public final void setRequestMethod(String method) throws IOException {
		this.requestMethod = method;
	}
	
	public final void setRequestProperty(String key, String value) throws IOException {
		if (headers == null)
			headers = new KeyValueBase();

		headers.put(key, value);
	}
	
	/**
	 * The cast holds because HttpConnection extends ContentConnection.
	 */
	public final String getEncoding() {
		connectUnchecked();
		return ((ContentConnection)connection).getEncoding();
	}
	
	public final long getLength() {
		connectUnchecked();
		return ((ContentConnection)connection).getLength();
	}
	
	public final String getType() {
		connectUnchecked();
		return ((ContentConnection)connection).getType();
	}

	public final DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(openInputStream());
	}
	
	/**
	 * Every call returns the same stream that connect opened, not a new one.
	 */
	public final InputStream openInputStream() throws IOException {
		connect();
		return inputStream;
	}
	
	/**
	 * Returns to the unconnected state, ignoring close errors on the streams; a later accessor
	 * reconnects, but the body buffer is dropped, so that body is not sent again.
	 */
	public final void close() throws IOException {
		if (connection != null)
		{
			if (inputStream != null)
			{
				try { inputStream.close(); } catch(Exception ex) {}
				inputStream = null;
			}

			if (outputBuffer != null)
			{
				try { outputBuffer.close(); } catch(Exception ex) {}
				outputBuffer = null;
			}
			
			((Connection)connection).close();
			connection = null;
		}
	}

	public final DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(openOutputStream());
	}
	
	/**
	 * Bytes are only buffered here and are sent when connect runs, so anything written after a
	 * successful connect is never transmitted.
	 */
	public final synchronized OutputStream openOutputStream() throws IOException {
		if (outputBuffer == null)
			outputBuffer = new ByteArrayOutputStream();

		return outputBuffer;
	}
	
	private String url;
	private String requestMethod = HttpConnection.GET;
	private KeyValueBase headers;

	/**
	 * Null until connect succeeds and again after close; connect tests it to decide whether any
	 * work is needed.
	 */
	private HttpConnection connection;
	private ByteArrayOutputStream outputBuffer;
	private InputStream inputStream;
}
