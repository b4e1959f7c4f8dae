/*
 * Stand-in for the BranoBex cloud, for the SDK's tests and example; not the real cloud. A plain HTTP
 * server that serves one organization under /<org>/api, only the paths that the SDK calls, on state
 * held in memory and seeded from stubs/seed.json.
 */
package branobex.standin;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import static java.nio.charset.StandardCharsets.UTF_8;

@SuppressWarnings("unchecked")
public class StandInCloud
{
	private static final ObjectMapper JSON = new ObjectMapper();

	/** An answer other than 200: its status and the message sent as the body. */
	private static class Refusal extends RuntimeException
	{
		final int status;

		Refusal(int status, String message)
		{
			super(message);
			this.status = status;
		}
	}

	private final Map<String, Object> seed;
	private final String org;
	private final String orgServiceId;
	/** clusters, clients, apps and services: type, then id, then the object */
	private final Map<String, Map<String, Map<String, Object>>> objects = new HashMap<>();
	private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
	private final Map<String, String> passwordHashes = new HashMap<>();
	private final Map<String, Map<String, Object>> tokens = new HashMap<>();
	private int lastId;
	private HttpServer server;

	public StandInCloud(File seedFile) throws Exception
	{
		seed = JSON.readValue(seedFile, Map.class);
		org = (String) seed.get("org");
		for (String type : new String[]{"cluster", "client", "app", "service"})
		{
			objects.put(type, new LinkedHashMap<>());
		}
		for (Map<String, Object> user : (List<Map<String, Object>>) seed.get("users"))
		{
			String name = (String) user.get("name");
			passwordHashes.put(name, sha256((String) user.get("password") + sha256(name)));
			addUser(Map.of("name", name));
		}
		orgServiceId = (String) create("service", Map.of("name", org)).get("id");
		reset(null);
		for (Map<String, Object> service : (List<Map<String, Object>>) seed.get("services"))
		{
			create("service", service);
		}
	}

	/** Starts serving on the port (0 for a free one) of this machine's loopback, and gives the port. */
	public int start(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException
	{
		long started = System.nanoTime();
		int status = 200;
		Object answer;
		try
		{
			answer = answer(exchange, started);
		}
		catch (Refusal e)
		{
			status = e.status;
			answer = e.getMessage();
		}
		catch (Exception e)
		{
			status = 400;
			answer = e.toString();
		}
		boolean text = answer instanceof String;
		byte[] body = answer == null ? new byte[0] : (text ? (String) answer : JSON.writeValueAsString(answer)).getBytes(UTF_8);
		exchange.getResponseHeaders().set("Content-Type", text ? "text/plain" : "application/json");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private Object answer(HttpExchange exchange, long started) throws Exception
	{
		String prefix = "/" + org + "/api/";
		String path = exchange.getRequestURI().getPath();
		if (!path.startsWith(prefix))
		{
			throw new Refusal(404, "no organization at " + path);
		}
		Map<String, Object> user = authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
		String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
		Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded"))
		{
			form.putAll(parseForm(body));
		}
		String[] parts = path.substring(prefix.length()).split("/");
		String type = parts[0];
		String operation = parts.length > 1 ? parts[1] : "";
		String id = parts.length > 2 ? parts[2] : null;

		switch (type + "/" + operation)
		{
			case "oauth/token":
				String hash = passwordHashes.get(form.get("username"));
				if (hash == null || !hash.equals(form.get("password")))
				{
					throw new Refusal(401, "wrong user name or password");
				}
				String token = UUID.randomUUID().toString();
				tokens.put(token, users.get(form.get("username")));
				return Map.of("access_token", token);
			case "user/get":
				if (user == null)
				{
					throw new Refusal(401, "a user's token is needed");
				}
				return user;
			case "user/list":
				return Map.of("items", new ArrayList<>(users.values()));
			case "cluster/create":
				return Map.of("id", create("cluster", form).get("id"));
			case "cluster/ping":
				find("cluster", id);
				return Map.of("duration", (System.nanoTime() - started) / 1000000);
			case "client/create":
				if (!objects.get("cluster").containsKey(form.get("clusterId")))
				{
					throw new Refusal(406, "cluster " + form.get("clusterId") + " does not exist");
				}
				Map<String, Object> client = create("client", form);
				client.put("clientID", client.get("id"));
				client.put("secret", UUID.randomUUID().toString());
				return Map.of("clientID", client.get("clientID"), "secret", client.get("secret"));
			case "app/addApp":
				NodeList names = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new InputSource(new StringReader(body))).getElementsByTagName("name");
				if (names.getLength() == 0)
				{
					throw new Refusal(400, "the application has no name");
				}
				return create("app", Map.of("name", names.item(0).getTextContent().trim()));
			case "org/get":
				return Map.of("name", org, "serviceId", orgServiceId);
			case "org/getSSOSettings":
				Map<String, Object> sso = new LinkedHashMap<>();
				sso.put("id", orgServiceId);
				sso.put("enablePassthroughAuthn", find("service", orgServiceId).get("enablePassthroughAuthn"));
				return sso;
			case "org/setSSOSettings":
				set(find("service", orgServiceId), Map.of("enablePassthroughAuthn", form.getOrDefault("enablePassthroughAuthn", "")));
				return find("service", orgServiceId);
			case "org/reset":
				return reset(form.get("snapshot"));
			case "org/sync":
				List<Map<String, Object>> synced = (List<Map<String, Object>>) JSON.readValue(body, Map.class).get("users");
				for (Map<String, Object> added : synced)
				{
					addUser(added);
				}
				return Map.of("added", synced.size());
			default:
				return answerObjects(type, operation, id, form);
		}
	}

	/** /<type>/list, get, update and remove for clusters, clients, apps and services. */
	private Object answerObjects(String type, String operation, String id, Map<String, String> form)
	{
		if (!objects.containsKey(type))
		{
			throw new Refusal(404, "no such path");
		}
		switch (operation)
		{
			case "list":
				return new ArrayList<>(objects.get(type).values());
			case "get":
				return find(type, id);
			case "update":
				set(find(type, id), form);
				return find(type, id);
			case "remove":
				find(type, id);
				objects.get(type).remove(id);
				return null;
			default:
				throw new Refusal(404, "no such path");
		}
	}

	/** The user of a valid token, or null for the organization's API user; anyone else is refused. */
	private Map<String, Object> authenticate(String authorization)
	{
		if (authorization != null && authorization.startsWith("Bearer ") && tokens.containsKey(authorization.substring(7)))
		{
			return tokens.get(authorization.substring(7));
		}
		if (authorization != null && authorization.startsWith("Basic ")
				&& (seed.get("apiUser") + ":" + seed.get("apiKey")).equals(new String(Base64.getDecoder().decode(authorization.substring(6)), UTF_8)))
		{
			return null;
		}
		throw new Refusal(401, "not authenticated");
	}

	/** Puts the organization's settings back to those it started with, or to the named snapshot. */
	private Map<String, Object> reset(String snapshot)
	{
		Map<String, Object> settings = (Map<String, Object>) (snapshot == null ? seed.get("settings") : ((Map<String, Object>) seed.get("snapshots")).get(snapshot));
		if (settings == null)
		{
			throw new Refusal(404, "no snapshot " + snapshot);
		}
		Map<String, Object> service = new LinkedHashMap<>();
		service.put("id", orgServiceId);
		service.put("name", org);
		service.putAll(settings);
		objects.get("service").put(orgServiceId, service);
		return service;
	}

	private void addUser(Map<String, Object> fields)
	{
		Map<String, Object> user = new LinkedHashMap<>();
		user.put("id", "user-" + ++lastId);
		user.putAll(fields);
		users.put((String) user.get("name"), user);
	}

	private Map<String, Object> create(String type, Map<String, ?> fields)
	{
		Map<String, Object> object = new LinkedHashMap<>();
		object.put("id", type + "-" + ++lastId);
		set(object, fields);
		objects.get(type).put((String) object.get("id"), object);
		return object;
	}

	private Map<String, Object> find(String type, String id)
	{
		Map<String, Object> object = objects.get(type).get(id);
		if (object == null)
		{
			throw new Refusal(404, "no " + type + " " + id);
		}
		return object;
	}

	/** Sets the fields on the object; an empty value clears the field. */
	private static void set(Map<String, Object> object, Map<String, ?> fields)
	{
		fields.forEach((key, value) -> {
			if ("".equals(value))
			{
				object.remove(key);
			}
			else
			{
				object.put(key, value);
			}
		});
	}

	private static Map<String, String> parseForm(String raw)
	{
		Map<String, String> form = new LinkedHashMap<>();
		if (raw != null && !raw.isEmpty())
		{
			for (String pair : raw.split("&"))
			{
				int equals = pair.indexOf('=');
				String key = equals < 0 ? pair : pair.substring(0, equals);
				form.put(URLDecoder.decode(key, UTF_8), equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), UTF_8));
			}
		}
		return form;
	}

	private static String sha256(String s) throws Exception
	{
		return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(UTF_8)));
	}

	/** Serves the organization of stubs/seed.json on the given port of this machine (8080 if none). */
	public static void main(String[] args) throws Exception
	{
		int port = new StandInCloud(new File("stubs/seed.json")).start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stand-in BranoBex cloud: http://localhost:" + port);
	}
}
