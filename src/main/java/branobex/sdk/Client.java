/*
 * Manages OAuth clients by listing, creating, reading and deleting them through Common's request
 * helpers, with create returning just the new client's id and secret.
 */
package branobex.sdk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.NameValuePair;

public class Client
{

	@SuppressWarnings("rawtypes")
	public static List list(final String pod, final String org, final String token) throws Exception
	{
		return Common.getList(pod, org, token, "client", null);
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	/**
	 * Create OAuth Client
	 * @return a map with the new client's "clientID" and "secret"
	 * @throws Exception if the response lacks the client id or secret
	 */
	public static Map create(final String pod, final String org, final String token, final String description, final String type, final String clusterId) throws Exception
	{
		final NameValuePair[] params = new NameValuePair[3];
		params[0] = new NameValuePair("description", description);
		params[1] = new NameValuePair("type", type);
		params[2] = new NameValuePair("clusterId", clusterId);

		// The response is cast to Map, so a reply that is not a JSON object, or the raw string
		// postRequest returns when parsing fails, ends in a ClassCastException here.
		final Map resp = (Map) Common.postRequest(pod, org, token, "/client/create", params);
		final String clientID = (String) resp.get("clientID");
		final String secret = (String) resp.get("secret");

		if (clientID == null || secret == null)
		{
			throw new Exception("Insufficient data returned in content: " + resp);
		}
		// A fresh map holding only the two credentials is returned, so no other fields of the
		// reply reach the caller.
		final Map map = new HashMap();
		map.put("clientID", clientID);
		map.put("secret", secret);
		return map;
	}

	/**
	 * return info about OAuth Client - if exists
	 */
	public static Map<String, String> info(final String pod, final String org, final String apiUser, final String apiKey, final String token, final String clientId) throws Exception
	{
		return Common.getObject(pod, org, apiUser, apiKey, token, "client", clientId);
	}

	/**
	 * Delete OAuth Client
	 */
	public static void delete(final String pod, final String org, final String apiUser, final String apiKey, final String token, final String clientId) throws Exception
	{
		// This deleteObject overload posts to "/client/remove/{clientId}" with the token as a
		// Bearer header and discards the reply.
		Common.deleteObject(pod, org, token, "client", clientId);
	}

}
