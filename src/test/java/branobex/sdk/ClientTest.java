/*
 * Tests of Client against a fresh server; every client needs a cluster, made first with
 * Cluster.create. The server starts with no clients, so a created client is the first and only one
 * listed.
 */
package branobex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

public class ClientTest extends CloudTestBase
{
	private String createClient() throws Exception
	{
		final String clusterId = Cluster.create(pod, ORG, token, "east", "ldap");
		return (String) Client.create(pod, ORG, token, "web app", "web", clusterId).get("clientID");
	}

	@Test
	public void createGivesClientIdAndSecret() throws Exception
	{
		final String clusterId = Cluster.create(pod, ORG, token, "east", "ldap");
		final Map client = Client.create(pod, ORG, token, "web app", "web", clusterId);
		assertNotNull(client.get("clientID"));
		// A secret comes back with each created client, beside its clientID.
		assertNotNull(client.get("secret"));
	}

	@Test
	public void createForAMissingClusterIsRefusedWith406()
	{
		final AMOperationException e = assertThrows(AMOperationException.class,
				() -> Client.create(pod, ORG, token, "web app", "web", "cluster-0"));
		// The server numbers ids from 1, so cluster-0 never exists; its 406 reaches the caller as
		// AMOperationException carrying the status and the body.
		assertTrue(e.getMessage(), e.getMessage().startsWith("406 cluster cluster-0"));
	}

	@Test
	public void listGivesTheClients() throws Exception
	{
		final String clientId = createClient();
		assertEquals(clientId, ((Map) Client.list(pod, ORG, token).get(0)).get("clientID"));
	}

	@Test
	public void infoGivesTheClient() throws Exception
	{
		final String clientId = createClient();
		// The description passed to create comes back as the client's description field.
		assertEquals("web app", Client.info(pod, ORG, API_USER, API_KEY, token, clientId).get("description"));
	}

	@Test
	public void deleteRemovesTheClient() throws Exception
	{
		final String clientId = createClient();
		Client.delete(pod, ORG, API_USER, API_KEY, token, clientId);
		assertTrue(Client.list(pod, ORG, token).isEmpty());
	}
}
