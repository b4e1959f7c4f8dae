/*
 * Wraps the application endpoints: importing an application from a file, updating one by id,
 * listing applications, reading one and resolving an application name to its id. Every call is a
 * thin pass-through to Common's GET and POST helpers, which build the URL from pod and org and
 * authenticate with the bearer token, or, for info, with the API user and key when no token is
 * given. enableSAML chains a name lookup into an update, so it costs two requests.
 */
package branobex.sdk;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.NameValuePair;

public class Application
{
	/**
	 * The file becomes the request body only if it exists, and it is sent as text/xml; no form
	 * parameters go with it.
	 */
	public static Object importApplication(final String pod, final String org, final String token, final File file) throws Exception
	{
		return Common.postRequest(pod, org, token, "/app/addApp", null, file);
	}

	public static void updateApplication(final String pod, final String org, final String token, final String id, final NameValuePair[] parameters) throws Exception
	{
		Common.postRequest(pod, org, token, "/app/update/" + id, parameters);
	}

	public int enableSAML(final String pod, final String org, final String token, final String serviceName, final String ownerId, final String domainName, final String loginUrl) throws Exception
	{
		final NameValuePair[] parameters = new NameValuePair[]{new NameValuePair("ownerId", ownerId),
				new NameValuePair("domainName", domainName), new NameValuePair("loginUrl", loginUrl)};
		// The id is resolved first, so a null or unknown service name throws before any update is
		// posted; 0 is returned whenever no exception is thrown.
		updateApplication(pod, org, token, getAppID(pod, org, token, serviceName), parameters);
		return 0;
	}

	private String getAppID(final String pod, final String org, final String token, final String serviceName) throws Exception
	{
		if (serviceName == null)
		{
			throw new Exception("serviceName is null");
		}
		// Names are looked up in the list filtered by "org", unlike getIdByName, which uses the
		// unfiltered list; the first matching entry wins.
		final List<Map> apps = Organization.getAppList(pod, org, token);
		for (Map app : apps)
		{
			if (serviceName.equals(app.get("name")))
			{
				return (String) app.get("id");
			}
		}
		throw new Exception("application " + serviceName + " not found");
	}

	@SuppressWarnings("rawtypes")
	public static List list(final String pod, final String org, final String token) throws Exception
	{
		return Common.getList(pod, org, token, "app", null);
	}

	public static String getIdByName(final String pod, final String org, final String token, final String appName) throws Exception
	{
		if (appName == null)
		{
			throw new Exception("appName is null");
		}
		final List<Map> apps = list(pod, org, token);
		for (Map app : apps)
		{
			if (appName.equals(app.get("name")))
			{
				return (String) app.get("id");
			}
		}
		// Unlike getAppID, a missing name yields null rather than an exception.
		return null;
	}

	public static Map<String, String> info(final String pod, final String org, final String apiUser, final String apiKey, final String token, final String appId) throws Exception
	{
		return Common.getObject(pod, org, apiUser, apiKey, token, "app", appId);
	}
}
