/*
 * Holds the HTTP plumbing the other SDK classes share: resolving a pod and organization to an API
 * base URL, sending GET and POST requests, reading response bodies, parsing JSON, and hashing
 * passwords for the token request. Every public request method funnels into one of two workers,
 * the six-argument getRequest and the eight-argument postRequest; the shorter overloads only fill
 * in nulls for the token or for the username and password. A non-null token always wins and is
 * sent as a Bearer header; otherwise preemptive basic authentication with the username and
 * password is used. Each call builds its own HttpClient, so no connection or credential state is
 * kept between calls.
 */
package branobex.sdk;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.ws.http.HTTPException;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.FileRequestEntity;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.stringtree.json.JSONValidatingReader;

/**
 * Methods that are used by other classes in the SDK. These are helper methods used to enable
 * issuance of API requests and processing of returned data as described below.
 */
public class Common
{

	/**
	 * Returns the API URL for the specified pod and organization.
	 *
	 * @param pod
	 *            A string representing the BranoBex cloud pod to connect to, for example "test", or
	 *            a base URL such as "http://localhost:8080".
	 * @param org
	 *            The organization or tenant name for the account on the specified pod.
	 * @return the API url for the specified pod and organization, or null for an unknown pod
	 */
	public static String getUrl(String pod, String org)
	{
		if ("dev".equals(pod))
		{
			return "http://dev.cloud.branobex.com:8080/" + org + "/api";
		}
		if ("volcano".equals(pod))
		{
			return "https://volcano.cloud.branobex.com/" + org + "/api";
		}
		if ("tasmania".equals(pod))
		{
			return "https://tasmania.cloud.branobex.com/" + org + "/api";
		}
		if ("test".equals(pod))
		{
			return "https://test.cloud.branobex.com/" + org + "/api";
		}
		if ("cook".equals(pod))
		{
			return "https://cook.accessiq.branobex.com/" + org + "/api";
		}
		if ("fiji".equals(pod))
		{
			return "https://fiji.accessiq.branobex.com/" + org + "/api";
		}
		if (pod != null && (pod.startsWith("http://") || pod.startsWith("https://")))
		{
			return pod + "/" + org + "/api";
		}
		// Null is returned for a null or unrecognized pod; the request methods append their path
		// to this result directly, so the pod must be valid before any request is made.
		return null;
	}

	/**
	 * Retrieves the unique ID of the current user who is identified by the supplied access token.
	 *
	 * @param pod
	 *            A string representing the BranoBex cloud pod to connect to, for example "test".
	 * @param org
	 *            the organization or tenant name for the account on the specified pod.
	 * @param token
	 *            An access token obtained previously by calling getToken with a valid username and
	 *            password. This token authenticates the request to the specified organization and pod.
	 * @return the identifier of the user that is associated with the token
	 * @throws Exception
	 *             if the request fails
	 */
	public static String getUserId(String pod, String org, String token) throws Exception
	{
		// The token is sent as a Bearer header; the reply is cast to Map and its "id" is returned,
		// or null if that field is absent.
		Map resp = (Map) getRequest(pod, org, token, "/user/get");
		return (String) resp.get("id");
	}
	
	/**
	 * Obtain an access token for the specified user.
	 *
	 * @param pod
	 *            A string representing the BranoBex cloud pod to connect to, for example "test".
	 * @param org
	 *            the organization or tenant name for the account on the specified pod.
	 * @param apiUser
	 *            the username for the API client
	 * @param apiKey
	 *            the passcode for the API client
	 * @param username
	 *            The username of a valid user in the specified pod and organization.
	 * @param password
	 *            The password of a valid user in the specified pod and organization.
	 * @return the token obtained for the specified user
	 * @throws Exception
	 *             if an exception occurs when obtaining the token
	 */
	public static String getToken(String pod, String org, String apiUser, String apiKey, String username, String password)
			throws Exception
	{
		// The API user and key authenticate the request itself with basic auth, while the end
		// user's credentials travel in the query string; the username is URL-encoded but the
		// password hash is not, which is sufficient because getPasswordHash only emits lowercase
		// hex digits.
		HashMap resp = (HashMap) getRequest(pod, org, apiUser, apiKey, "/oauth/token?grant_type=password" + "&username="
				+ URLEncoder.encode(username, "UTF-8") + "&password=" + getPasswordHash(username, password));
		// Null is returned when the reply has no "access_token" field; a reply that is not a JSON
		// object fails on the cast.
		return (String) resp.get("access_token");
	}

	/**
	 * Send JSON data to the organization's sync endpoint.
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
	 * @param data
	 *            A string containing the JSON code of the data to send.
	 * @throws Exception
	 *             if the request fails or does not return status 200
	 */
	public static void importJson(String pod, String org, String apiUser, String apiKey, String data) throws Exception
	{
		// The JSON text is sent verbatim as application/json in UTF-8 with basic authentication,
		// and the reply body is never read.
		String url = getUrl(pod, org) + "/org/sync";
		PostMethod method = new PostMethod(url);

		StringRequestEntity sre = new StringRequestEntity(data, "application/json", "UTF-8");
		method.setRequestEntity(sre);

		HttpClient client = getCredentialedHttpClient(apiUser, apiKey);
		int status = client.executeMethod(method);
		// Any status other than 200, including other 2xx codes, raises HTTPException carrying only
		// the status code.
		if (status != HttpStatus.SC_OK)
		{
			throw new HTTPException(status);
		}
	}

	/**
	 * Get an object list.
	 *
	 * @param pod
	 *            A string representing the BranoBex cloud pod to connect to, for example "test".
	 * @param org
	 *            The organization or tenant name for the account on the specified pod.
	 * @param token
	 *            An access token that authenticates the request.
	 * @param listType
	 *            The type of list to retrieve.
	 * @param filter
	 *            The filter to use for the request, in String format.
	 * @return The list of requested objects.
	 * @throws HTTPException
	 *             if there is an HTTP error processing the request.
	 * @throws IOException
	 *             if there is an IO error processing the request.
	 */
	@SuppressWarnings("rawtypes")
	public static List getList(String pod, String org, String token, String listType, String filter)
			throws IOException, HTTPException
	{
		// The list endpoint is "/{listType}/list", and a non-null filter is URL-encoded into a
		// query parameter, so listType "app" with filter "org" requests "/app/list?filter=org".
		String urlPath = "/" + listType + "/list";
		if (filter != null)
		{
			urlPath += "?filter=" + URLEncoder.encode(filter, "UTF-8");
		}
		// Only bearer-token authentication is used here; the parsed reply is cast to List, so a
		// reply that is not a JSON array fails with ClassCastException.
		return (List) getRequest(pod, org, token, urlPath);
	}

	@SuppressWarnings("rawtypes")
	public static Map getObject(final String pod, final String org, final String apiUser, final String apiKey, final String token, final String objectType, final String id) throws Exception
	{
		// The object path is "/{objectType}/get", with "/{id}" added when id is non-null, so type
		// "cluster" and id "c7" give "/cluster/get/c7".
		String urlPath = "/" + objectType + "/get";
		if (id != null)
		{
			urlPath += "/" + id;
		}
		Object result = null;
		// With no token the request uses basic authentication with apiUser and apiKey; otherwise
		// the six-argument getRequest sends the token and ignores the user and key.
		if (token == null)
		{
			result = getRequest(pod, org, apiUser, apiKey, urlPath);
		}
		else
		{
			result = getRequest(pod, org, token, apiUser, apiKey, urlPath);
		}
		// A reply that is not a JSON object, such as an array or a scalar, yields null instead of
		// an exception.
		if ((result != null) && (result instanceof Map))
		{
			return (Map) result;
		}
		return null;
	}

	public static void deleteObject(final String pod, final String org, final String token, final String objectType, final String id) throws Exception
	{
		// Removal is a POST to "/{objectType}/remove[/{id}]" with no form parameters,
		// authenticated by bearer token; the reply is discarded.
		String urlPath = "/" + objectType + "/remove";
		if (id != null)
		{
			urlPath += "/" + id;
		}
		postRequest(pod, org, token, urlPath, null);
	}

	public static void deleteObject(final String pod, final String org, final String user, final String pwd, final String token, final String objectType, final String id) throws Exception
	{
		// Builds the same path as the token variant, but the removal is posted with basic
		// authentication using user and pwd.
		String urlPath = "/" + objectType + "/remove";
		if (id != null)
		{
			urlPath += "/" + id;
		}
		postRequest(pod, org, user, pwd, urlPath, null);
	}

	/**
	 * Get the specified cloud provider response.
	 *
	 * @param pod
	 *            A string representing the BranoBex cloud pod to connect to, for example "test".
	 * @param org
	 *            The organization or tenant name for the account on the specified pod.
	 * @param token
	 *            An access token obtained previously by calling getToken with a valid username and
	 *            password. This token authenticates the request to the specified organization and pod.
	 * @param urlPath
	 *            A path relative to https://{base-url}/api that identifies the entity and operation to
	 *            be obtained.
	 * @return The cloud provider-specified response object.
	 * @throws IOException
	 *             if there is an IO error processing the request.
	 * @throws HTTPException
	 *             if there is an HTTP error processing the request.
	 */
	public static Object getRequest(String pod, String org, String token, String urlPath)
			throws HTTPException, IOException
	{
		// Token-only form: a null username and password are passed to the six-argument worker.
		return getRequest(pod, org, token, null, null, urlPath);
	}

	/**
	 * Get the specified cloud provider response.
	 *
	 * @param pod
	 *            A string representing the BranoBex cloud pod to connect to, for example "test".
	 * @param org
	 *            The organization or tenant name for the account on the specified pod.
	 * @param username
	 *            The user name of the service account for the specified organization. This is used for
	 *            authentication.
	 * @param password
	 *            The password to use for authentication. This is the password of the specified API
	 *            user.
	 * @param urlPath
	 *            A path relative to https://{base-url}/api that identifies the entity and operation to
	 *            be obtained.
	 * @return The cloud provider-specified response object.
	 * @throws IOException
	 *             if there is an IO error processing the request.
	 * @throws HTTPException
	 *             if there is an HTTP error processing the request.
	 */
	public static Object getRequest(String pod, String org, String username, String password, String urlPath)
			throws HTTPException, IOException
	{
		// Basic-auth form: a null token is passed, which makes the worker build a credentialed
		// client.
		return getRequest(pod, org, null, username, password, urlPath);
	}

	/**
	 * Get the specified cloud provider response.
	 *
	 * @param pod
	 *            A string representing the BranoBex cloud pod to connect to, for example "test".
	 * @param org
	 *            The organization or tenant name for the account on the specified pod.
	 * @param token
	 *            An access token obtained previously by calling getToken with a valid username and
	 *            password. This token authenticates the request to the specified organization and pod.
	 * @param username
	 *            The user name of the service account for the specified organization. This is used for
	 *            authentication.
	 * @param password
	 *            The password to use for authentication. This is the password of the specified API
	 *            user.
	 * @param urlPath
	 *            A path relative to https://{base-url}/api that identifies the entity and operation to
	 *            be obtained.
	 * @return The cloud provider-specified response object.
	 * @throws IOException
	 *             if there is an IO error processing the request.
	 * @throws HTTPException
	 *             if there is an HTTP error processing the request.
	 */
	public static Object getRequest(String pod, String org, String token, String username, String password,
			String urlPath) throws HTTPException, IOException
	{
		// The URL is the resolved base plus urlPath, so urlPath must begin with "/" and may
		// already carry a query string.
		String url = getUrl(pod, org) + urlPath;

		// load the contents from the url
		GetMethod method = new GetMethod(url);

		// Asks the server for JSON, since the body is always parsed as JSON below.
		method.addRequestHeader("Accept", "application/json");
		HttpClient client = new HttpClient();
		// A null token selects preemptive basic authentication; a non-null token is sent as a
		// Bearer header on a plain client, and the username and password are ignored.
		if (token == null)
		{
			client = getCredentialedHttpClient(username, password);
		} else {
			method.addRequestHeader("Authorization", "Bearer " + token);
		}

		String responseBody = null;
		int status = client.executeMethod(method);

		// The body is read before the status check so that the error can include it; for example,
		// a 404 with body "missing" throws HttpException("404 missing").
		responseBody = getResponseFromStream(method);
		if (status != HttpStatus.SC_OK)
		{
			// This is the Commons HttpClient HttpException, an IOException subclass, not the javax
			// HTTPException that the postRequest methods throw.
			throw new HttpException(status + " " + responseBody);
		}
		JSONValidatingReader reader = new JSONValidatingReader();
		// The body is returned as whatever structure the JSON reader builds, which callers cast to
		// Map for objects or List for arrays; unlike postRequest, there is no fallback to the raw
		// string.
		return reader.read(responseBody);
	}

	/**
	 * Perform the specified POST request to the URL of the specified pod and organization.
	 *
	 * @param pod
	 *            A string representing the BranoBex cloud pod to connect to, for example "test".
	 * @param org
	 *            The organization or tenant name for the account on the specified pod.
	 * @param token
	 *            An access token obtained previously by calling getToken with a valid username and
	 *            password. This token authenticates the request to the specified organization and pod.
	 * @param urlPath
	 *            The specified POST request.
	 * @param parameters
	 *            The parameters to use with the request, or null if the request does not need
	 *            parameters.
	 * @return The response to the request.
	 * @throws Exception
	 *             if the executed method fails.
	 * @throws HTTPException
	 *             if there is an HTTP error processing the request.
	 * @throws AMOperationException
	 *             if the HTTP error is a 406 error.
	 */
	public static Object postRequest(String pod, String org, String token, String urlPath, NameValuePair[] parameters)
			throws Exception
	{
		// Token form without a file; it delegates to the six-argument token overload with a null
		// file.
		return postRequest(pod, org, token, urlPath, parameters, null);
	}

	/**
	 * Perform the specified POST request to the URL of the specified pod and organization.
	 *
	 * @param pod
	 *            A string representing the BranoBex cloud pod to connect to, for example "test".
	 * @param org
	 *            The organization or tenant name for the account on the specified pod.
	 * @param username
	 *            The user name of the service account for the specified organization. This is used for
	 *            authentication.
	 * @param password
	 *            The password to use for authentication. This is the password of the specified API
	 *            user.
	 * @param urlPath
	 *            The specified POST request.
	 * @param parameters
	 *            The parameters to use with the request, or null if the request does not need
	 *            parameters.
	 * @return The response to the request.
	 * @throws Exception
	 *             if the executed method fails.
	 * @throws HTTPException
	 *             if there is an HTTP error processing the request.
	 * @throws AMOperationException
	 *             if the HTTP error is a 406 error.
	 */
	public static Object postRequest(String pod, String org, String username, String password, String urlPath,
			NameValuePair[] parameters) throws Exception
	{
		// Basic-auth form without a file: the token and the file are both null.
		return postRequest(pod, org, username, password, null, urlPath, parameters, null);
	}

	/**
	 * Perform the specified POST request to the URL of the specified pod and organization.
	 *
	 * @param pod
	 *            A string representing the BranoBex cloud pod to connect to, for example "test".
	 * @param org
	 *            The organization or tenant name for the account on the specified pod.
	 * @param username
	 *            The user name of the service account for the specified organization. This is used for
	 *            authentication.
	 * @param password
	 *            The password to use for authentication. This is the password of the specified API
	 *            user.
	 * @param urlPath
	 *            The specified POST request.
	 * @param parameters
	 *            The parameters to use with the request, or null if the request does not need
	 *            parameters.
	 * @param requestFile
	 *            a file to add as the body of the request, or null if no file is needed to post the
	 *            request.
	 * @return The response to the request.
	 * @throws Exception
	 *             if the executed method fails.
	 * @throws HTTPException
	 *             if there is an HTTP error processing the request.
	 * @throws AMOperationException
	 *             if the HTTP error is a 406 error.
	 */
	public static Object postRequest(
			String pod, String org, String username, String password, String urlPath,
			NameValuePair[] parameters, File requestFile)
			throws Exception
	{
		// Basic-auth form with an optional file body and a null token.
		return postRequest(pod, org, username, password, null, urlPath, parameters, requestFile);
	}

	/**
	 * Perform the specified POST request to the URL of the specified pod and organization.
	 *
	 * @param pod
	 *            A string representing the BranoBex cloud pod to connect to, for example "test".
	 * @param org
	 *            The organization or tenant name for the account on the specified pod.
	 * @param token
	 *            An access token obtained previously by calling getToken with a valid username and
	 *            password. This token authenticates the request to the specified organization and pod.
	 * @param urlPath
	 *            The specified POST request.
	 * @param parameters
	 *            The parameters to use with the request, or null if the request does not need
	 *            parameters.
	 * @param requestFile
	 *            a file to add as the body of the request, or null if no file is needed to post the
	 *            request.
	 * @return The response to the request.
	 * @throws Exception
	 *             if the executed method fails.
	 * @throws HTTPException
	 *             if there is an HTTP error processing the request.
	 * @throws AMOperationException
	 *             if the HTTP error is a 406 error.
	 */
	public static Object postRequest(
			String pod, String org, String token, String urlPath,
			NameValuePair[] parameters, File requestFile)
			throws Exception
	{
		// Token form: the username and password are null, so the worker never builds a
		// credentialed client.
		return postRequest(pod, org, null, null, token, urlPath, parameters, requestFile);
	}

	/**
	 * Perform the specified POST request to the URL of the specified pod and organization.
	 *
	 * @param pod
	 *            A string representing the BranoBex cloud pod to connect to, for example "test".
	 * @param org
	 *            The organization or tenant name for the account on the specified pod.
	 * @param username
	 *            The user name of the service account for the specified organization. This is used for
	 *            authentication. Required if token is not specified.
	 * @param password
	 *            The password to use for authentication. This is the password of the specified API
	 *            user. Required if token is not specified.
	 * @param token
	 *            An access token obtained previously by calling getToken with a valid username and
	 *            password. This token authenticates the request to the specified organization and pod.
	 *            Required if username and password are not specified.
	 * @param urlPath
	 *            The specified POST request.
	 * @param parameters
	 *            The parameters to use with the request, or null if the request does not need
	 *            parameters.
	 * @param requestFile
	 *            a file to add as the body of the request, or null if no file is needed to post the
	 *            request.
	 * @return The parsed JSON response, or the raw response body if it is not valid JSON.
	 * @throws Exception
	 *             if the executed method fails.
	 * @throws HTTPException
	 *             if there is an HTTP error processing the request.
	 * @throws AMOperationException
	 *             if the HTTP error is a 406 error.
	 */
	public static Object postRequest(
			String pod, String org, String username, String password, String token, String urlPath,
			NameValuePair[] parameters, File requestFile)
			throws Exception
	{
		HttpClient client = null;
		// Basic authentication is used only when both username and password are present and no
		// token is given; in every other case, including all three being null, a plain client
		// sends the request with at most a Bearer header.
		if (username != null && password != null && token == null)
		{
			client = getCredentialedHttpClient(username, password);
		} else {
			client = new HttpClient();
		}

		Object result = null;
		String url = getUrl(pod, org) + urlPath;
		PostMethod method = new PostMethod(url);
		if (token != null)
		{
			method.addRequestHeader("Authorization", "Bearer " + token);
		}
		if (parameters != null)
		{
			// The parameters become form fields of the POST.
			method.addParameters(parameters);
		}
		// A missing file is skipped without an error, and an existing one is always labelled
		// text/xml whatever its content.
		if ((requestFile != null) && (requestFile.exists()))
		{
			FileRequestEntity fileRequestEntity = new FileRequestEntity(requestFile, "text/xml");
			method.setRequestEntity(fileRequestEntity);
		}

		String responseBody = null;
		int status = client.executeMethod(method);

		// The status is checked before the body is read: only 406 reads the body and throws
		// AMOperationException with the status and body, while any other non-200 status throws
		// HTTPException with just the code, and the body is not read.
		if (status != HttpStatus.SC_OK)
		{
			if (status == HttpStatus.SC_NOT_ACCEPTABLE)
			{
				responseBody = getResponseFromStream(method);
				throw new AMOperationException(status, responseBody);
			}
			throw new HTTPException(status);
		}

		responseBody = getResponseFromStream(method);

		// If the JSON reader throws, the raw body string is returned instead of an exception, so
		// callers that cast the result must expect that a String can come back.
		try
		{
			JSONValidatingReader reader = new JSONValidatingReader();
			result = reader.read(responseBody);
		}
		catch (Exception e)
		{
			result = responseBody;
		}

		return result;
	}

	protected static HttpClient getCredentialedHttpClient(String apiUserName, String apiKey)
	{
		// The credentials are scoped to any host and sent preemptively, so the basic Authorization
		// header goes out with the first request instead of after a 401 challenge.
		HttpClient client = new HttpClient();
		Credentials creds = new UsernamePasswordCredentials(apiUserName, apiKey);
		client.getParams().setAuthenticationPreemptive(true);
		client.getState().setCredentials(AuthScope.ANY, creds);
		return client;
	}

	/**
	 * Get the response body of the specified method
	 *
	 * @param method
	 *            The executed method from which to obtain the response
	 * @return The response body
	 * @throws IOException
	 *             if there is an IO error processing the request.
	 */
	protected static String getResponseFromStream(HttpMethod method) throws IOException
	{
		// Copies the body in 1024-byte chunks until the end of the stream, then decodes all of it
		// as UTF-8 regardless of the charset the response declares.
		InputStream is = method.getResponseBodyAsStream();

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int bytesread = 0;
		while ((bytesread = is.read(buf)) != -1)
		{
			bytes.write(buf, 0, bytesread);
		}
		is.close();
		return bytes.toString("UTF-8");
	}

	protected static String getPasswordHash(String username, String password) throws Exception
	{
		/*
		 * The password sent is sha256(password + sha256(username)), each hash as lowercase hex.
		 */
		String userhash = hash(username);
		// Because the username's digest is mixed in, the same password hashes differently for
		// different users; the result is always 64 hex characters, so it needs no URL encoding.
		return hash(password + userhash);
	}

	protected static String hash(String s) throws Exception
	{
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		// getBytes uses the platform default charset, so non-ASCII input can hash differently on
		// machines whose defaults differ.
		byte[] dataBytes = s.getBytes();
		md.update(dataBytes);
		byte[] mdbytes = md.digest();

		// convert the byte to hex format
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < mdbytes.length; i++)
		{
			// Adding 0x100 forces three hex digits, so substring(1) keeps a zero-padded pair: byte
			// 0x0a gives 10+256=266, "10a", then "0a"; byte -1 gives 255+256=511, "1ff", then
			// "ff".
			sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
		}
		return sb.toString();
	}

	/**
	 * Retrieve a readable string that contains the data in the provided Map.
	 *
	 * @param response
	 *            The Map whose data we want in String format.
	 * @return the string containing the data in the Map.
	 */
	public static String printMap(Map response)
	{
		// Null input gives null rather than an empty string; otherwise formatting starts at indent
		// 0.
		if (response == null)
		{
			return null;
		}
		return printMap(response, 0);
	}

	/**
	 * Recursively retrieves a readable string containing the data in the provided Map
	 *
	 * @param response
	 *            The Map whose data we want in String format.
	 * @param indent
	 *            the number of spaces put before each key
	 * @return the string containing the data in the Map.
	 */
	@SuppressWarnings("rawtypes")
	public static String printMap(Map response, int indent)
	{
		StringBuilder sb = new StringBuilder();
		if (response == null)
		{
			return null;
		}
		// Keys appear in the map's own iteration order, and each is written as indent spaces, then
		// the key, then " : ".
		for (Object key : response.keySet())
		{
			Object value = response.get(key);
			for (int i = 0; i < indent; i++)
			{
				sb.append(" ");
			}
			sb.append(key.toString());
			sb.append(" : ");
			if (value instanceof Map)
			{
				sb.append("\n");
				// A nested map starts on the next line, indented past the key and the
				// three-character separator: key "app" at indent 0 puts the nested keys at indent
				// 6.
				sb.append(printMap((Map) value, indent + key.toString().length() + 3));
			}
			else if (value instanceof List)
			{
				// List elements are written one per line: the first follows " : " directly, and
				// later ones are padded to the same column; for example, key "ids" at indent 2
				// pads them with 8 spaces.
				int listIndent = indent + key.toString().length() + 3;
				boolean first = true;
				for (Object listVal : (List) value)
				{
					if (first)
					{
						first = false;
					}
					else
					{
						for (int i = 0; i < listIndent; i++)
						{
							sb.append(" ");
						}
					}
					// Null elements print as "**NULL**"; all other elements, nested maps included,
					// are printed with toString rather than by recursion.
					sb.append(listVal == null ? "**NULL**" : listVal.toString());
					sb.append("\n");
				}
			}
			else
			{
				if (value == null)
				{
					sb.append("**NULL**");
				}
				else
				{
					sb.append(value.toString());
				}
				sb.append("\n");
			}
		}
		// Each call ends with an extra newline, so a nested map leaves an empty line after its
		// block.
		sb.append("\n");
		return sb.toString();
	}

}
