/*
 * Tests of Cluster against a fresh server, which starts with no clusters, so the one each test
 * creates is first in every list.
 */
package branobex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpException;
import org.junit.Test;

public class ClusterTest extends CloudTestBase
{
	@Test
	public void createGivesTheNewId() throws Exception
	{
		final String id = Cluster.create(pod, ORG, token, "east", "ldap");
		// Listing also works with the API user and no token.
		assertEquals(id, Cluster.list(pod, ORG, API_USER, API_KEY, null).get(0).get("id"));
	}

	@Test
	public void pingGivesTheDuration() throws Exception
	{
		final String id = Cluster.create(pod, ORG, token, "east", "ldap");
		// The server measures the duration in milliseconds from receiving the request, so 0 is a
		// valid answer.
		assertTrue(Cluster.ping(pod, ORG, API_USER, API_KEY, id) >= 0);
	}

	@Test
	public void listGivesIdAndNameWithAToken() throws Exception
	{
		final String id = Cluster.create(pod, ORG, token, "east", "ldap");
		final List<Map<String, String>> clusters = Cluster.list(pod, ORG, null, null, token);
		// Whole-list equality shows that list keeps only id and name, though the server answers
		// with every stored field.
		assertEquals(List.of(Map.of("id", id, "name", "east")), clusters);
	}

	@Test
	public void infoGivesTheCluster() throws Exception
	{
		final String id = Cluster.create(pod, ORG, token, "east", "ldap");
		final Map<String, String> cluster = Cluster.info(pod, ORG, API_USER, API_KEY, token, id);
		assertEquals("ldap", cluster.get("type"));
		// gmtOffset was not passed to create, yet comes back as the string 1.
		assertEquals("1", cluster.get("gmtOffset"));
	}

	@Test
	public void deleteRemovesTheCluster() throws Exception
	{
		final String id = Cluster.create(pod, ORG, token, "east", "ldap");
		Cluster.delete(pod, ORG, token, id);
		// Once the cluster is removed, the server answers 404 and info throws HttpException.
		assertThrows(HttpException.class, () -> Cluster.info(pod, ORG, null, null, token, id));
	}
}
