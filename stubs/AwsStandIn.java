/*
 * Stand-in for AWS Elastic Beanstalk and S3, not the real services: a small server on this machine
 * (loopback only) that answers the calls the project's code makes through the AWS SDK and keeps
 * what it is sent; it runs nothing. Elastic Beanstalk's Query API (form POST with Action=):
 * CreateApplication, CreateConfigurationTemplate, CreateEnvironment, CreateStorageLocation,
 * CreateApplicationVersion, UpdateEnvironment. S3: PUT of an object, path-style.
 * Run: java stubs/AwsStandIn.java [port, 8091 by default]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class AwsStandIn {
	static final String BUCKET = "elasticbeanstalk-local";
	/** By "Application:name", "Template:application/name", "Environment:name", "Version:application/label", "Bucket:name": the parameters each was created with. */
	public static final Map<String, Map<String, String>> store = new ConcurrentHashMap<String, Map<String, String>>();
	/** The objects put into S3, by "bucket/key". */
	public static final Map<String, byte[]> objects = new ConcurrentHashMap<String, byte[]>();

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), args.length > 0 ? Integer.parseInt(args[0]) : 8091), 0);
		server.createContext("/", AwsStandIn::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	static void handle(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		if (ex.getRequestMethod().equals("PUT")) {
			putObject(ex, body);
			return;
		}
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : new String(body, "UTF-8").split("&")) {
			String[] kv = pair.split("=", 2);
			p.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		String action = p.get("Action"), app = p.get("ApplicationName"), result = "";
		Map<String, String> env = store.get("Environment:" + p.get("EnvironmentName"));
		if ("CreateApplication".equals(action)) {
			// An application of the same name is overwritten here, where Elastic Beanstalk answers
			// that it already exists.
			store.put("Application:" + app, p);
		} else if ("CreateConfigurationTemplate".equals(action)) {
			if (!store.containsKey("Application:" + app)) {
				error(ex, 400, "InvalidParameterValue", "No Application named '" + app + "' found.");
				return;
			}
			store.put("Template:" + app + "/" + p.get("TemplateName"), p);
		} else if ("CreateEnvironment".equals(action)) {
			// Elastic Beanstalk also refuses names that start or end with a hyphen, and this check
			// lets them through.
			if (!p.get("EnvironmentName").matches("[A-Za-z0-9-]{4,40}")) {
				error(ex, 400, "InvalidParameterValue", "Environment name " + p.get("EnvironmentName") + " is not valid.");
				return;
			}
			store.put("Environment:" + p.get("EnvironmentName"), p);
		} else if ("CreateStorageLocation".equals(action)) {
			// The bucket always has this one fixed name, while Elastic Beanstalk names it after
			// the region and account.
			store.put("Bucket:" + BUCKET, p);
			result = "<S3Bucket>" + BUCKET + "</S3Bucket>";
		} else if ("CreateApplicationVersion".equals(action)) {
			// The version is kept even if its application was never created, unlike Elastic
			// Beanstalk, which refuses it.
			store.put("Version:" + app + "/" + p.get("VersionLabel"), p);
		} else if ("UpdateEnvironment".equals(action)) {
			if (env == null || !store.containsKey("Version:" + env.get("ApplicationName") + "/" + p.get("VersionLabel"))) {
				error(ex, 400, "InvalidParameterValue", env == null ? "No Environment found for EnvironmentName = '" + p.get("EnvironmentName") + "'."
						: "No Application Version named '" + p.get("VersionLabel") + "' found.");
				return;
			}
			env.put("VersionLabel", p.get("VersionLabel"));
		} else {
			error(ex, 400, "InvalidAction", "The action " + action + " is not valid for this web service.");
			return;
		}
		// The Result element stays empty, where the service describes what it created.
		reply(ex, 200, "<" + action + "Response><" + action + "Result>" + result + "</" + action + "Result></" + action + "Response>");
	}

	/** Keeps the object's bytes, un-chunked where the SDK signed them chunk by chunk, and answers their MD5 as ETag. */
	static void putObject(HttpExchange ex, byte[] body) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		if (!store.containsKey("Bucket:" + path.split("/")[0])) {
			error(ex, 404, "NoSuchBucket", "The specified bucket does not exist");
			return;
		}
		if (String.valueOf(ex.getRequestHeaders().getFirst("x-amz-content-sha256")).startsWith("STREAMING-")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			String chunks = new String(body, "ISO-8859-1");
			for (int i = 0, size; (size = Integer.parseInt(chunks.substring(i, chunks.indexOf(';', i)), 16)) > 0; i += size + 2) {
				i = chunks.indexOf('\n', i) + 1;
				out.write(body, i, size);
			}
			body = out.toByteArray();
		}
		objects.put(path, body);
		StringBuilder etag = new StringBuilder("\"");
		try {
			for (byte b : MessageDigest.getInstance("MD5").digest(body)) etag.append(String.format("%02x", b));
		} catch (Exception e) {
			throw new IOException(e);
		}
		ex.getResponseHeaders().add("ETag", etag.append('"').toString());
		reply(ex, 200, "");
	}

	static void error(HttpExchange ex, int status, String code, String message) throws IOException {
		reply(ex, status, "<ErrorResponse><Error><Type>Sender</Type><Code>" + code + "</Code><Message>" + message + "</Message></Error></ErrorResponse>");
	}

	static void reply(HttpExchange ex, int status, String xml) throws IOException {
		byte[] out = xml.getBytes("UTF-8");
		ex.getResponseHeaders().add("Content-Type", "text/xml");
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}
}
