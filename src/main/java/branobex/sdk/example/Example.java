/*
 * Command-line walk through the SDK: one token from the AuthInfo credentials drives the later
 * calls, and the new cluster's id feeds the client's creation.
 */
package branobex.sdk.example;

import java.util.Map;

import branobex.sdk.Application;
import branobex.sdk.AuthInfo;
import branobex.sdk.Client;
import branobex.sdk.Cluster;
import branobex.sdk.Common;
import branobex.sdk.Organization;

/**
 * The SDK's example: reads the pod, organization and credentials from the BRANOBEX_* environment
 * variables, gets a token, creates a cluster and a client on it, lists the clusters and the apps, and
 * prints the organization's info.
 */
public class Example
{
	@SuppressWarnings("rawtypes")
	public static void main(String[] args) throws Exception
	{
		final AuthInfo auth = new AuthInfo();
		final String token = Common.getToken(auth.pod, auth.org, auth.apiUserName, auth.apiKey, auth.oauthUserName, auth.oauthPassword);
		final String clusterId = Cluster.create(auth.pod, auth.org, token, "example", "ldap");
		// The client is created inside the cluster just made, so that call must come first; the
		// answer map holds the new clientID.
		final Map client = Client.create(auth.pod, auth.org, token, "example client", "web", clusterId);
		System.out.println("created cluster " + clusterId + " and client " + client.get("clientID"));
		System.out.println("clusters: " + Cluster.list(auth.pod, auth.org, auth.apiUserName, auth.apiKey, token));
		System.out.println("apps: " + Application.list(auth.pod, auth.org, token));
		// This raw Map cast is why main suppresses rawtypes warnings; printMap renders the map as
		// indented key : value lines.
		System.out.println(Common.printMap((Map) Organization.info(auth.pod, auth.org, token)));
	}
}
