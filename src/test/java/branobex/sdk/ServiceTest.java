/*
 * Tests of Service against a fresh server whose services are the organization's own, listed first,
 * and the seeded mail service.
 */
package branobex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.NameValuePair;
import org.junit.Test;

public class ServiceTest extends CloudTestBase
{
	@Test
	public void updateServiceFindsTheServiceByName() throws Exception
	{
		// updateService takes the service's name, not its id, and a map of settings.
		Service.updateService(pod, ORG, token, "mail", Map.of("host", "mx.acme.example"));
		final String id = Service.getIdByName(pod, ORG, token, "mail");
		assertEquals("mx.acme.example", Service.info(pod, ORG, null, null, token, id).get("host"));
	}

	@Test
	public void idOfAServiceByName() throws Exception
	{
		final String id = Service.getServiceID(pod, ORG, token, "mail");
		assertEquals(id, Service.getIdByName(pod, ORG, token, "mail"));
		assertNull(Service.getIdByName(pod, ORG, token, "fax"));
		// getIdByName gives null for an unknown name, while getServiceID throws.
		assertThrows(Exception.class, () -> Service.getServiceID(pod, ORG, token, "fax"));
	}

	@Test
	public void infoGivesTheService() throws Exception
	{
		final String id = Service.getIdByName(pod, ORG, token, "mail");
		assertEquals("smtp.acme.example", Service.info(pod, ORG, API_USER, API_KEY, token, id).get("host"));
	}

	@Test
	public void listGivesTheServices() throws Exception
	{
		final List<Map> services = Service.list(pod, ORG, token);
		assertEquals(ORG, services.get(0).get("name"));
		assertEquals("mail", services.get(1).get("name"));
	}

	@Test
	public void deleteRemovesTheServiceWithTheApiUser() throws Exception
	{
		// Deleting works with the API user and no token.
		Service.delete(pod, ORG, API_USER, API_KEY, null, Service.getIdByName(pod, ORG, token, "mail"));
		assertNull(Service.getIdByName(pod, ORG, token, "mail"));
	}

	@Test
	public void updateSetsAndNullClearsASetting() throws Exception
	{
		final String id = Service.getIdByName(pod, ORG, token, "mail");
		assertEquals(0, Service.update(pod, ORG, token, id, new NameValuePair[]{new NameValuePair("port", "25")}));
		// The server drops a field only when its value arrives empty, so the host vanishing shows
		// that update sends **NULL** as an empty value.
		assertEquals(0, Service.update(pod, ORG, token, id, "host", "**NULL**"));
		final Map<String, String> service = Service.info(pod, ORG, null, null, token, id);
		// The port set earlier survives, since each update changes only the fields it sends.
		assertEquals("25", service.get("port"));
		assertFalse(service.containsKey("host"));
	}
}
