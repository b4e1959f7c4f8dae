/*
 * Tests of Common's helpers: URL building, token requests, JSON import, failures of plain
 * requests, and the text layout of printMap.
 */
package branobex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.ws.http.HTTPException;

import org.apache.commons.httpclient.HttpException;
import org.junit.Test;

public class CommonTest extends CloudTestBase
{
	@Test
	public void getUrlKnowsNamedPodsAndBaseUrls()
	{
		// A known pod name maps to its host, an unknown one gives null, and a value that is
		// already a base URL only gets /<org>/api appended.
		assertEquals("https://fiji.accessiq.branobex.com/acme/api", Common.getUrl("fiji", ORG));
		assertNull(Common.getUrl("mars", ORG));
		assertEquals("http://localhost:8080/acme/api", Common.getUrl("http://localhost:8080", ORG));
	}

	@Test
	public void getTokenSendsTheHashedPasswordAndRefusesAWrongOne() throws Exception
	{
		// The server checks the password field against SHA-256 of the password plus the hex
		// SHA-256 of the name, so this passes only if getToken sends that hash.
		final String aliceToken = Common.getToken(pod, ORG, API_USER, API_KEY, "alice", "wonderland");
		assertNotNull(Common.getUserId(pod, ORG, aliceToken));
		assertThrows(HttpException.class, () -> Common.getToken(pod, ORG, API_USER, API_KEY, "alice", "looking-glass"));
	}

	@Test
	public void importJsonPostsToSync() throws Exception
	{
		Common.importJson(pod, ORG, API_USER, API_KEY, "{\"users\": [{\"name\": \"bob\"}]}");
		final List<Map> users = User.list(pod, ORG, token);
		assertEquals("bob", users.get(users.size() - 1).get("name"));
	}

	@Test
	public void failedCallsThrow()
	{
		assertThrows(HttpException.class, () -> Common.getRequest(pod, ORG, token, "/cluster/get/cluster-0"));
		// GET failures throw the commons HttpException, but POST failures throw HTTPException with
		// the status.
		final HTTPException post = assertThrows(HTTPException.class, () -> Common.postRequest(pod, ORG, token, "/cluster/remove/cluster-0", null));
		assertEquals(404, post.getStatusCode());
		assertThrows(HTTPException.class, () -> Common.importJson(pod, ORG, API_USER, API_KEY, "not json"));
	}

	@Test
	public void postRequestHandsBackAnAnswerThatIsNotJsonAsText() throws Exception
	{
		final String id = Cluster.create(pod, ORG, token, "east", "ldap");
		// Removal answers 200 with an empty body, which is not JSON, so postRequest hands back the
		// empty string.
		assertEquals("", Common.postRequest(pod, ORG, token, "/cluster/remove/" + id, null));
	}

	@Test
	public void printMapShowsNestedMapsListsAndNull()
	{
		final Map<String, Object> inner = new LinkedHashMap<>();
		inner.put("inner", Map.of("deep", 1));
		final Map<String, Object> response = new LinkedHashMap<>();
		response.put("name", "acme");
		response.put("tags", Arrays.asList("a", "b"));
		response.put("owner", null);
		response.put("nested", inner);
		// Values are indented by their key prefix's width, seven spaces under tags : , and each
		// map ends with an extra newline, giving three after deep : 1.
		assertEquals("name : acme\ntags : a\n       b\nowner : **NULL**\nnested : \n         inner : \n"
				+ "                 deep : 1\n\n\n\n", Common.printMap(response));
	}
}
