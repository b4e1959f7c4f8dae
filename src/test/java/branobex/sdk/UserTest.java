/*
 * Tests of User against a fresh server whose only user is the seeded alice, so she is first in the
 * list and the token's user.
 */
package branobex.sdk;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class UserTest extends CloudTestBase
{
	@Test
	public void listGivesTheItems() throws Exception
	{
		final List<Map> users = User.list(pod, ORG, token);
		assertEquals(1, users.size());
		assertEquals("alice", users.get(0).get("name"));
	}

	@Test
	public void currentIdIsTheTokensUser() throws Exception
	{
		final Object aliceId = ((Map) User.list(pod, ORG, token).get(0)).get("id");
		assertEquals(aliceId, User.getCurrentId(pod, ORG, token));
		assertEquals(aliceId, Common.getUserId(pod, ORG, token));
	}
}
