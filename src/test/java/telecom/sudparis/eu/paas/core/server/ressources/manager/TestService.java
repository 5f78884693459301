package telecom.sudparis.eu.paas.core.server.ressources.manager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

import stubs.AwsStandIn;
import stubs.CloudFoundryStandIn;

/**
 * Starts once the stand-ins of stubs/, on the ports the settings name, and the service from its
 * web.xml in Jetty; then calls it over HTTP.
 */
public class TestService {
	/**
	 * Zero until start has run; it serves both as the started flag and as the Jetty port every
	 * call targets.
	 */
	private static int port;

	public static synchronized void start() throws Exception {
		if (port != 0) return;
		AwsStandIn.main(new String[0]);
		CloudFoundryStandIn.main(new String[] { "8092", "mysql" });
		// Port 0 lets the system choose a free port, which is read back after start, once the
		// connector is bound.
		Server server = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		WebAppContext webApp = new WebAppContext("src/main/webapp", "/");
		// Classes are looked up on the test class path before the webapp's own, so the service and
		// the tests use the same class copies.
		webApp.setParentLoaderPriority(true);
		server.setHandler(webApp);
		server.start();
		port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	/** @return the status and the body, as "501 The message" */
	public static String call(String method, String path, String contentType, byte[] body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
		connection.setRequestMethod(method);
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			connection.getOutputStream().write(body);
		}
		// getResponseCode sends the request and does not throw on 4xx or 5xx. For those statuses
		// getInputStream would throw, so the error stream is read instead, and that stream may be
		// null.
		int status = connection.getResponseCode();
		InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		// The delimiter \A (start of input) makes Scanner return the whole stream as one token, so
		// a 501 with body "The x" gives "501 The x".
		return status + " " + (in == null ? "" : new Scanner(in, "UTF-8").useDelimiter("\\A").next());
	}

	public static String postXml(String path, String xml) throws IOException {
		return call("POST", path, "application/xml", xml.getBytes("UTF-8"));
	}

	/**
	 * Builds multipart/form-data by hand with the fixed boundary "part". Each archive becomes one
	 * part, all under field "file" and filename app.war, and the final "--part--" closes the body.
	 */
	public static String postFiles(String path, byte[]... archives) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (byte[] archive : archives) {
			body.write(("--part\r\nContent-Disposition: form-data; name=\"file\"; filename=\"app.war\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			body.write(archive);
			body.write("\r\n".getBytes("UTF-8"));
		}
		body.write("--part--\r\n".getBytes("UTF-8"));
		return call("POST", path, "multipart/form-data; boundary=part", body.toByteArray());
	}

	public static byte[] archive(String content) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("index.html"));
		zip.write(content.getBytes("UTF-8"));
		// close writes the zip's central directory, and without it the bytes read next would not
		// form a complete archive.
		zip.close();
		return bytes.toByteArray();
	}

	public static String manifest() throws IOException {
		// The path is relative, so it resolves against the working directory, and the tests must
		// run from the folder that holds manifest.xml.
		return new String(Files.readAllBytes(Paths.get("manifest.xml")), "UTF-8");
	}
}
