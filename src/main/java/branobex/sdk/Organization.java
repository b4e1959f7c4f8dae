/*
 * Reads and changes organization-level settings. Many settings live on a backing service object
 * whose id is taken from the organization's SSO settings, so getOrganizationId is the first
 * request made by updateSettings, info(token) and update, which then read from or post to that
 * service. The token-based methods authenticate with a Bearer header, while getSSOSettings,
 * setPassthrough, reset and the four-argument info use the API user and key with basic
 * authentication. The list helpers return the parsed JSON arrays for applications and services as
 * they arrive.
 */
package branobex.sdk;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.NameValuePair;

public class Organization
{

	/**
	 * to perform operations against the Organization - need to know the service object name
	 * @param pod
	 * @param org
	 * @param token
	 * @return the id from the organization's SSO settings
	 * @throws Exception
	 */
	public static String getOrganizationId(final String pod, final String org, final String token) throws Exception
	{
		// The reply must be a JSON object; its "id" is the service id used by the update and info
		// calls, and a missing field yields null.
		final Map resp = (Map) Common.getRequest(pod, org, token, "/org/getSSOSettings");
		return (String) resp.get("id");
	}

	/**
	 * Resets the organization settings to their defaults or to the snapshot of the organization.
	 * @param pod A string representing the BranoBex cloud pod to connect to, for example "test".
	 * @param org The organization or tenant name for the account on the specified pod.
	 * @param token An access token obtained previously by calling getToken with a valid username and
	 *            password. This token authenticates the request to the specified organization and pod.
	 * @param snapshot The organization's snapshot you wish to use with the reset or null to use the
	 *            defaults.
	 * @throws Exception any exception
	 */
	public static void organizationReset(final String pod, final String org, final String token, final String snapshot) throws Exception
	{
		// With no snapshot the reset is posted without form parameters; otherwise a single
		// "snapshot" field is sent.
		NameValuePair[] params = null;
		if (snapshot != null)
		{
			params = new NameValuePair[]{new NameValuePair("snapshot", snapshot)};
		}
		Common.postRequest(pod, org, token, "/org/reset", params);
	}

	/**
	 * Updates the settings of an organization.
	 * @param pod A string representing the BranoBex cloud pod to connect to, for example "test".
	 * @param org the organization or tenant name for the account on the specified pod.
	 * @param token An access token obtained previously by calling getToken with a valid username and
	 *            password. This token authenticates the request to the specified organization and pod.
	 * @param key The setting you would like to update - for example setting "name" to "mycompany" would
	 *            change the name of your company.
	 * @param value The value of the setting.
	 * @throws Exception if the call to update the setting fails
	 */
	public static void updateSettings(final String pod, final String org, final String token, final String key, final String value) throws Exception
	{
		// This takes two requests: first the id lookup, then a one-field form post such as
		// name=mycompany to "/service/update/{id}"; if the lookup throws, nothing is posted.
		final String serviceId = getOrganizationId(pod, org, token);
		final NameValuePair[] params = new NameValuePair[]{new NameValuePair(key, value)};
		Common.postRequest(pod, org, token, "/service/update/" + serviceId, params);
	}

	/**
	 * gets organization settings
	 * @param pod A string representing the BranoBex cloud pod to connect to, for example "test".
	 * @param org the organization or tenant name for the account on the specified pod.
	 * @param token An access token obtained previously by calling getToken with a valid username and
	 *            password. This token authenticates the request to the specified organization and pod.
	 * @return A map with the organization's service information, or null
	 * @throws Exception if the request fails
	 */
	public static Object info(final String pod, final String org, final String token) throws Exception
	{
		final String serviceId = getOrganizationId(pod, org, token);
		// Fetches "/service/get/{id}" with the bearer token and returns null if the reply is not a
		// JSON object.
		return Common.getObject(pod, org, null, null, token, "service", serviceId);
	}

	/**
	 * @param pod  A string representing the BranoBex cloud pod to connect to, for example "test".
	 * @param org The organization or tenant name for the account on the specified pod.
	 * @param apiUser The user name of the service account for the specified organization. This is used for
	 *            authentication.
	 * @param apiKey The password to use for authentication. This is the password of the specified API
	 *            user.
	 * @return the organization's SSO settings
	 * @throws Exception any exception
	 * @see Organization#update(String, String, String, String, String) for how to change one setting
	 * @see Organization#update(String, String, String, NameValuePair[]) for how to change multiple settings
	 *
	 */
	public static Object getSSOSettings(final String pod, final String org, final String apiUser, final String apiKey) throws Exception
	{
		// Passing a null token makes getRequest use basic authentication with apiUser and apiKey;
		// the parsed reply is returned without a cast.
		return Common.getRequest(pod, org, null, apiUser, apiKey, "/org/getSSOSettings");
	}

	@SuppressWarnings("rawtypes")
	public static List getAppList(final String pod, final String org, final String token) throws IOException
	{
		// The list is always filtered with "org", as a GET of "/app/list?filter=org";
		// Application.list fetches the same list without a filter.
		return Common.getList(pod, org, token, "app", "org");
	}

	@SuppressWarnings("rawtypes")
	public static List getServiceList(final String pod, final String org, final String token) throws IOException
	{
		// An unfiltered GET of "/service/list", the same request that Service.list makes.
		return Common.getList(pod, org, token, "service", null);
	}

	/**
	 * @param pod  A string representing the BranoBex cloud pod to connect to, for example "test".
	 * @param org The organization or tenant name for the account on the specified pod.
	 * @param apiUser The user name of the service account for the specified organization. This is used for
	 *            authentication.
	 * @param apiKey The password to use for authentication. This is the password of the specified API
	 *            user.
	 * @param state value to set for passthrough authentication.
	 * @return 0 for success
	 * @throws Exception
	 */
	public static int setPassthrough(final String pod, final String org, final String apiUser, final String apiKey, final String state) throws Exception
	{
		// The state string is sent unchanged as enablePassthroughAuthn and posted with basic
		// authentication to "/org/setSSOSettings"; 0 is returned whenever no exception is thrown.
		final NameValuePair[] params = new NameValuePair[]{new NameValuePair("enablePassthroughAuthn", state)};
		Common.postRequest(pod, org, apiUser, apiKey, "/org/setSSOSettings", params);
		return 0;
	}

	/**
	 * @param pod  A string representing the BranoBex cloud pod to connect to, for example "test".
	 * @param org The organization or tenant name for the account on the specified pod.
	 * @param apiUser The user name of the service account for the specified organization. This is used for
	 *            authentication.
	 * @param apiKey The password to use for authentication. This is the password of the specified API
	 *            user.
	 * @param token An access token obtained previously by calling getToken with a valid username and
	 *            password. This token authenticates the request to the specified organization and pod.
	 * @param snapshot The organization's snapshot you wish to use with the reset or null to use the
	 *            defaults.
	 * @return 0 for success
	 * @throws Exception
	 */
	public static int reset(final String pod, final String org, final String apiUser, final String apiKey, final String token, final String snapshot) throws Exception
	{
		// This is the same reset request as organizationReset, but it is sent with basic
		// authentication using apiUser and apiKey.
		NameValuePair[] parameters = null;
		if (snapshot != null)
		{
			parameters = new NameValuePair[]{new NameValuePair("snapshot", snapshot)};
		}
		Common.postRequest(pod, org, apiUser, apiKey, "/org/reset", parameters);
		return 0;
	}

	/**
	 * @param pod  A string representing the BranoBex cloud pod to connect to, for example "test".
	 * @param org The organization or tenant name for the account on the specified pod.
	 * @param apiUser The user name of the service account for the specified organization. This is used for
	 *            authentication.
	 * @param apiKey The password to use for authentication. This is the password of the specified API
	 *            user.
	 * @return The org module response.
	 * @throws Exception
	 */
	public static Map<String, String> info(final String pod, final String org, final String apiUser, final String apiKey) throws Exception
	{
		// Both the token and the id are null, so this is a basic-auth GET of "/org/get"; a reply
		// that is not a JSON object gives null.
		return Common.getObject(pod, org, apiUser, apiKey, null, "org", null);
	}

	/**
	 * @param pod  A string representing the BranoBex cloud pod to connect to, for example "test".
	 * @param org The organization or tenant name for the account on the specified pod.
	 * @param token An access token obtained previously by calling getToken with a valid username and
	 *            password. This token authenticates the request to the specified organization and pod.
	 * @param key The setting you would like to update - for example setting "name" to "mycompany" would
	 *            change the name of your company.
	 * @param value The value of the setting.
	 * @throws Exception if the call to update the setting fails
	 * @see Organization#update(String, String, String, NameValuePair[])
	 */
	public static int update(final String pod, final String org, final String token, final String key, final String value) throws Exception
	{
		// Wraps the single pair in an array so that the multi-setting overload does the work.
		final NameValuePair[] parms = new NameValuePair[]{new NameValuePair(key, value)};
		return update(pod, org, token, parms);
	}

	/**
	 * @param pod  A string representing the BranoBex cloud pod to connect to, for example "test".
	 * @param org The organization or tenant name for the account on the specified pod.
	 * @param token An access token obtained previously by calling getToken with a valid username and
	 *            password. This token authenticates the request to the specified organization and pod.
	 * @param parms values to set
	 * @return 0 for success
	 * @throws Exception
	 */
	public static int update(final String pod, final String org, final String token, final NameValuePair[] parms) throws Exception
	{
		// Resolves the service id from the SSO settings, then delegates to Service.update, which
		// posts to the same "/service/update/{id}" path as updateSettings and returns 0.
		final String serviceId = getOrganizationId(pod, org, token);
		return Service.update(pod, org, token, serviceId, parms);
	}

}
