/*
 * Creates, pings, lists, reads and deletes clusters by issuing requests through Common. create and
 * delete authenticate with a bearer token and ping with the API user and key, while list and info
 * use the token when it is given and fall back to the API user and key when it is null. Parsed
 * JSON replies are narrowed here: create keeps only the new id, ping only the duration, and list
 * only each cluster's id and name.
 */
package branobex.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;

@SuppressWarnings("unchecked")
public class Cluster
{

	/**
	 * Create a Cluster object
	 *
	 * @param pod
	 *            A string representing the BranoBex cloud pod to connect to, for example "test".
	 * @param org
	 *            The organization or tenant name for the account on the specified pod.
	 * @param token
	 *            An access token obtained previously by calling getToken with a valid username and
	 *            password. This token authenticates the request to the specified organization and pod.
	 * @param clusterName
	 *            The new cluster name
	 * @param clusterType
	 *            The new cluster type
	 * @return the id of the new cluster
	 * @throws Exception
	 *             if the request fails or no id is returned
	 */
	public static String create(String pod, String org, String token, String clusterName, String clusterType)
			throws Exception
	{
		HttpClient client = new HttpClient();

		NameValuePair[] parameters = new NameValuePair[3];
		parameters[0] = new NameValuePair("name", clusterName);
		parameters[1] = new NameValuePair("type", clusterType);
		// gmtOffset is always sent as the fixed string "1"; callers cannot choose it.
		parameters[2] = new NameValuePair("gmtOffset", "1");

		// The reply is cast to Map, so a reply that is not a JSON object fails with
		// ClassCastException before the id check is reached.
		Map resp = (Map) Common.postRequest(pod, org, token, "/cluster/create", parameters);
		String id = (String) resp.get("id");
		if (id == null)
		{
			throw new Exception("No ID Returned in content:");
		}
		return id;
	}

	/**
	 * Ping a Cluster
	 *
	 * @param pod
	 *            A string representing the BranoBex cloud pod to connect to, for example "test".
	 * @param org
	 *            The organization or tenant name for the account on the specified pod.
	 * @param apiUser
	 *            The user name of the service account for the specified organization. This is used for
	 *            authentication.
	 * @param apiKey
	 *            The password to use for authentication. This is the password of the specified API
	 *            user.
	 * @param clusterId
	 *            The id for the cluster to ping.
	 * @return the "duration" value of the ping reply
	 * @throws Exception
	 *             if the request fails
	 */
	public static Long ping(String pod, String org, String apiUser, String apiKey, String clusterId) throws Exception
	{
		HttpClient client = new HttpClient();

		Credentials creds = new UsernamePasswordCredentials(apiUser, apiKey);
		client.getParams().setAuthenticationPreemptive(true);
		client.getState().setCredentials(AuthScope.ANY, creds);
		// This goes through the five-argument getRequest, so the request uses basic credentials;
		// the Long cast relies on the JSON reader producing a Long for "duration", and a missing
		// field returns null.
		HashMap resp = (HashMap) Common.getRequest(pod, org, apiUser, apiKey, "/cluster/ping/" + clusterId);

		return (Long) resp.get("duration");
	}

	/**
	 * List existing clusters on the cloud
	 *
	 * @param pod
	 *            A string representing the BranoBex cloud pod to connect to, for example "test".
	 * @param org
	 *            The organization or tenant name for the account on the specified pod.
	 * @param apiUser
	 *            The user name of the service account for the specified organization. This is used for
	 *            authentication.
	 * @param apiKey
	 *            The password to use for authentication. This is the password of the specified API
	 *            user.
	 * @param token
	 *            An access token obtained previously by calling getToken with a valid username and
	 *            password. This token authenticates the request to the specified organization and pod.
	 * @return a list of maps holding the "id" and "name" of each cluster
	 * @throws Exception
	 *             if the request fails
	 */
	public static List<Map<String, String>> list(String pod, String org, String apiUser, String apiKey, String token)
			throws Exception
	{
		// A non-null token is sent as a Bearer header and apiUser and apiKey are then ignored; a
		// null token falls back to basic authentication with them.
		Object result = Common.getRequest(pod, org, token, apiUser, apiKey, "/cluster/list");

		List ret = new ArrayList();
		// Anything but a JSON array yields an empty list, and array elements that are not objects
		// are skipped; for example [{"id":"c1","name":"a","type":"x"}, 5] becomes a single map
		// {id=c1, name=a}.
		if (result != null && result instanceof List)
		{
			for (Object item : (List) result)
			{
				if (item instanceof Map)
				{
					Map mItem = (Map) item;
					Map<String, String> mResult = new HashMap<>();
					mResult.put("id", (String) mItem.get("id"));
					mResult.put("name", (String) mItem.get("name"));
					ret.add(mResult);
				}
			}
		}

		return ret;
	}

	public static Map<String, String> info(final String pod, final String org, final String apiUser, final String apiKey, final String token, final String clusterId) throws Exception
	{
		// Fetches "/cluster/get/{clusterId}"; getObject returns null when the reply is not a JSON
		// object.
		return Common.getObject(pod, org, apiUser, apiKey, token, "cluster", clusterId);
	}

	public static void delete(final String pod, final String org, final String token, final String clusterId) throws Exception
	{
		// Posts to "/cluster/remove/{clusterId}" with the bearer token and discards the reply.
		Common.deleteObject(pod, org, token, "cluster", clusterId);
	}

}
