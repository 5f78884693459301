/*
 * Stand-in for a Cloud Foundry API and its sign-in, not the real platform: a small server on this
 * machine (loopback only) that answers what cloudfoundry-client-lib sends for the calls the
 * project's code makes (info, token, spaces, apps, service instances and bindings, resource match,
 * upload, jobs, start) and keeps the apps, their settings, bits and state; it signs in anyone and
 * runs nothing. Its organisation "coaps" has one space, "development", holding a service instance
 * for each name given after the port.
 * Run: java stubs/CloudFoundryStandIn.java [port, 8092 by default] [service instance name...]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("unchecked")
public class CloudFoundryStandIn {
	static final String SPACE = "{\"metadata\":{\"guid\":\"" + UUID.randomUUID() + "\"},\"entity\":{\"name\":\"development\",\"organization\":"
			+ "{\"metadata\":{\"guid\":\"" + UUID.randomUUID() + "\"},\"entity\":{\"name\":\"coaps\",\"billing_enabled\":false}}}}";
	static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([-\\w.]+))");
	/** The apps by guid: name, memory, instances, command, state, "services" (the names bound) and "bits" (the uploaded zip). */
	public static final Map<String, Map<String, Object>> apps = new ConcurrentHashMap<String, Map<String, Object>>();
	/** The space's service instances: guid by name. */
	static final Map<String, String> services = new ConcurrentHashMap<String, String>();

	public static void main(String[] args) throws IOException {
		for (int i = 1; i < args.length; i++) services.put(args[i], UUID.randomUUID().toString());
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), args.length > 0 ? Integer.parseInt(args[0]) : 8092), 0);
		server.createContext("/", CloudFoundryStandIn::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	static void handle(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String call = ex.getRequestMethod() + " " + ex.getRequestURI().getPath(), found = "";
		String query = ex.getRequestURI().getRawQuery() == null ? "" : URLDecoder.decode(ex.getRequestURI().getRawQuery(), "UTF-8");
		String name = query.replaceAll("^(.*&)?q=name:([^&]*).*$|.*", "$2");
		String guid = call.replaceAll("^\\w+ /v2/apps/([^/]+).*|.*", "$1");
		Map<String, Object> app = apps.get(guid);
		if (call.equals("GET /info")) {
			// The sign-in endpoint is this same server, where Cloud Foundry names its separate
			// login service.
			reply(ex, 200, "{\"authorization_endpoint\":\"http://" + ex.getRequestHeaders().getFirst("Host") + "\"}");
		} else if (call.equals("POST /oauth/token")) {
			// Any credentials get a token, while the real sign-in checks them.
			reply(ex, 200, "{\"access_token\":\"" + UUID.randomUUID() + "\",\"token_type\":\"bearer\",\"expires_in\":43199}");
		} else if (call.equals("GET /v2/spaces")) {
			reply(ex, 200, "{\"resources\":[" + SPACE + "]}");
		} else if (call.equals("POST /v2/apps")) {
			(app = fields(body)).put("services", new ArrayList<String>());
			apps.put(guid = UUID.randomUUID().toString(), app);
			reply(ex, 201, resource(guid, app));
		} else if (call.matches("GET /v2/spaces/.*/apps")) {
			for (Map.Entry<String, Map<String, Object>> a : apps.entrySet()) {
				if (a.getValue().get("name").equals(name)) found = resource(a.getKey(), a.getValue());
			}
			reply(ex, 200, "{\"resources\":[" + found + "]}");
		} else if (call.matches("GET /v2/spaces/.*/service_instances")) {
			reply(ex, 200, "{\"resources\":[" + (services.containsKey(name) ? serviceInstance(name) : "") + "]}");
		} else if (call.equals("POST /v2/service_bindings")) {
			Map<String, Object> binding = fields(body);
			for (Map.Entry<String, String> s : services.entrySet()) {
				if (s.getValue().equals(binding.get("service_instance_guid"))) ((List<String>) apps.get(binding.get("app_guid")).get("services")).add(s.getKey());
			}
			reply(ex, 201, "{\"metadata\":{\"guid\":\"" + UUID.randomUUID() + "\"},\"entity\":{}}");
		} else if (call.equals("PUT /v2/resource_match")) {
			// Always matching nothing makes the client upload every file, while Cloud Foundry
			// lists the files it already holds.
			reply(ex, 200, "[]");
		} else if (app != null && call.endsWith("/bits")) {
			String boundary = "\r\n--" + ex.getRequestHeaders().getFirst("Content-Type").replaceAll(".*boundary=\"?([^\";]*).*", "$1");
			String multipart = new String(body, "ISO-8859-1");
			int start = multipart.indexOf("\r\n\r\n", multipart.indexOf("name=\"application\"")) + 4;
			app.put("bits", multipart.substring(start, multipart.indexOf(boundary, start)).getBytes("ISO-8859-1"));
			reply(ex, 201, job());
		} else if (call.startsWith("GET /v2/jobs/")) {
			reply(ex, 200, job());
		} else if (app != null && call.equals("PUT /v2/apps/" + guid)) {
			app.putAll(fields(body));
			reply(ex, 201, resource(guid, app));
		} else if (app != null && call.endsWith("/routes")) {
			// Always empty, since no routes are kept or made here.
			reply(ex, 200, "{\"resources\":[]}");
		} else {
			reply(ex, 404, "{\"code\":10000,\"description\":\"Unknown request\",\"error_code\":\"CF-NotFound\"}");
		}
	}

	/** The fields of a flat JSON object; null ones are left out. */
	static Map<String, Object> fields(byte[] json) throws IOException {
		Map<String, Object> fields = new ConcurrentHashMap<String, Object>();
		for (Matcher m = FIELD.matcher(new String(json, "UTF-8")); m.find();) {
			if (m.group(2) != null) fields.put(m.group(1), m.group(2));
			else if (m.group(3).matches("-?\\d+")) fields.put(m.group(1), Integer.valueOf(m.group(3)));
			else if (!m.group(3).equals("null")) fields.put(m.group(1), m.group(3));
		}
		return fields;
	}

	static String resource(String guid, Map<String, Object> app) {
		String bindings = "";
		for (String service : (List<String>) app.get("services")) {
			bindings += (bindings.isEmpty() ? "" : ",") + "{\"metadata\":{},\"entity\":{\"service_instance\":" + serviceInstance(service) + "}}";
		}
		// disk_quota and the stack are fixed here, whatever the app asked for.
		return "{\"metadata\":{\"guid\":\"" + guid + "\"},\"entity\":{\"name\":" + json(app.get("name")) + ",\"memory\":" + app.get("memory")
				+ ",\"instances\":" + app.get("instances") + ",\"disk_quota\":1024,\"state\":" + json(app.get("state")) + ",\"command\":"
				+ json(app.get("command")) + ",\"environment_json\":{},\"space\":" + SPACE + ",\"stack\":{\"metadata\":{},\"entity\":"
				+ "{\"name\":\"cflinuxfs2\"}},\"service_bindings\":[" + bindings + "]}}";
	}

	static String serviceInstance(String name) {
		return "{\"metadata\":{\"guid\":\"" + services.get(name) + "\"},\"entity\":{\"name\":" + json(name) + "}}";
	}

	/** An upload is kept at once, so its job has always finished. */
	static String job() {
		String guid = UUID.randomUUID().toString();
		return "{\"metadata\":{\"guid\":\"" + guid + "\",\"url\":\"/v2/jobs/" + guid + "\"},\"entity\":{\"status\":\"finished\"}}";
	}

	static String json(Object value) {
		return value == null ? "null" : "\"" + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static void reply(HttpExchange ex, int status, String json) throws IOException {
		byte[] out = json.getBytes("UTF-8");
		ex.getResponseHeaders().add("Content-Type", "application/json");
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}
}
