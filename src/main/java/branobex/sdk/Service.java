/*
 * Reads and updates service objects, which carry many of the organization's settings, through the
 * "/service/..." endpoints. A service can be addressed by id directly, or resolved by name from
 * the service list first; getServiceID throws when a name is missing, while getIdByName returns
 * null. Every update ends in a form POST to "/service/update/{id}" authenticated with a bearer
 * token.
 */
package branobex.sdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.NameValuePair;

/**
 * A lot of the attributes of the organization itself are, in reality, attributes of the backing service. These attributes are all reachable via a central REST interface, called Service
 */
public class Service {

	/**
	 * Update one service, looked up by its name.
	 * @param pod  A string representing the BranoBex cloud pod to connect to, for example "test".
	 * @param org The organization or tenant name for the account on the specified pod.
	 * @param token An access token obtained previously by calling getToken with a valid username and
	 *            password. This token authenticates the request to the specified organization and pod.
	 * @param service name of the service being configured
	 * @param parameters the key-value pairs to be used to update objects under this service
	 * @return the response to the update request
	 * @throws Exception if there was an exception making the request or if the service name is null
	 *
	 */
	public static Object updateService(final String pod, final String org, final String token, final String service, final Map<String, String> parameters) throws Exception
	{
		// name/value pair list for posting updates
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The pairs are built in the map's iteration order before any request is made, so a null
		// map fails before the service lookup.
		for (final Map.Entry<String, String> entry : parameters.entrySet())
		{
			params.add(new NameValuePair(entry.getKey(), entry.getValue()));
		}
		// The name lookup costs one list request and throws if no service has that name, so
		// nothing is posted for an unknown service.
		final String serviceId = getServiceID(pod, org, token, service);
		return Common.postRequest(pod, org, token, "/service/update/" + serviceId, params.toArray(new NameValuePair[params.size()]));
	}

	public static String getServiceID(final String pod, final String org, final String token, final String serviceName) throws Exception
	{
		if (serviceName == null)
		{
			throw new Exception("serviceName is null");
		}
		final List<Map> services = Organization.getServiceList(pod, org, token);
		// Each entry's "name" is compared in turn and the first match's "id" is returned, so a
		// name that appears twice resolves to the earlier entry.
		for (final Map service : services)
		{
			if (serviceName.equals(service.get("name")))
			{
				return (String) service.get("id");
			}
		}
		throw new Exception("application " + serviceName + " not found");
	}

	public static String getIdByName(final String pod, final String org, final String token, final String svcName) throws Exception
	{
		if (svcName == null)
		{
			throw new Exception("appName is null");
		}
		// Uses the same list request as getServiceID, but reports a missing name with null instead
		// of an exception.
		final List<Map> services = list(pod, org, token);
		for (final Map service : services)
		{
			if (svcName.equals(service.get("name")))
			{
				return (String) service.get("id");
			}
		}
		return null;
	}

	public static Map<String, String> info(final String pod, final String org, final String apiUser, final String apiKey, final String token, final String serviceId) throws Exception
	{
		// A null token switches getObject to basic authentication with apiUser and apiKey;
		// otherwise the token is used.
		return Common.getObject(pod, org, apiUser, apiKey, token, "service", serviceId);
	}

	@SuppressWarnings("rawtypes")
	public static List list(final String pod, final String org, final String token) throws Exception
	{
		return Common.getList(pod, org, token, "service", null);
	}

	public static void delete(final String pod, final String org, final String apiUser, final String apiKey, final String token, final String serviceId) throws Exception
	{
		// Routes to the basic-auth deleteObject overload, so the removal is posted with apiUser
		// and apiKey.
		Common.deleteObject(pod, org, apiUser, apiKey, token, "service", serviceId);
	}

	/**
	 * update a single setting
	 * @param pod  A string representing the BranoBex cloud pod to connect to, for example "test".
	 * @param org The organization or tenant name for the account on the specified pod.
	 * @param token An access token obtained previously by calling getToken with a valid username and
	 *            password. This token authenticates the request to the specified organization and pod.
	 * @param serviceId id of the service being configured
	 * @param key The setting you would like to update
	 * @param value The value of the setting; "**NULL**" is sent as null.
	 * @return 0 for success
	 * @throws Exception any exception
	 * @see Service#update(String, String, String, String, NameValuePair[]) for how to change multiple settings
	 */
	public static int update(final String pod, final String org, final String token, final String serviceId, final String key, final String value) throws Exception
	{
		// The literal "**NULL**", the same marker printMap prints for null values, becomes a real
		// null parameter value; any other value is sent as given.
		final String val = "**NULL**".equals(value) ? null : value;
		final NameValuePair[] parms = new NameValuePair[]{new NameValuePair(key, val)};
		return update(pod, org, token, serviceId, parms);
	}

	/**
	 * general update mechanism
	 * @param pod  A string representing the BranoBex cloud pod to connect to, for example "test".
	 * @param org The organization or tenant name for the account on the specified pod.
	 * @param token An access token obtained previously by calling getToken with a valid username and
	 *            password. This token authenticates the request to the specified organization and pod.
	 * @param serviceId id of the service being configured
	 * @param parameters the key-value pairs to be used to update the setting
	 * @return 0 for success
	 * @throws Exception any exception
	 */
	public static int update(final String pod, final String org, final String token, final String serviceId, final NameValuePair[] parameters) throws Exception

	{
		// The response body is discarded; 0 is returned whenever the post succeeds, and failures
		// surface as exceptions from postRequest.
		Common.postRequest(pod, org, token, "/service/update/" + serviceId, parameters);
		return 0;
	}
}
