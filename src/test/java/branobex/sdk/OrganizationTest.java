/*
 * Tests of Organization against a fresh server seeded with the organization's settings and a mail
 * service; the settings live on the service named after the organization, whose id is the
 * organization id.
 */
package branobex.sdk;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.apache.commons.httpclient.NameValuePair;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OrganizationTest extends CloudTestBase
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String setting(final String key) throws Exception
	{
		// Reads one key of the current settings with the user token.
		return (String) ((Map) Organization.info(pod, ORG, token)).get(key);
	}

	@Test
	public void organizationIdIsItsOwnService() throws Exception
	{
		assertEquals(Service.getIdByName(pod, ORG, token, ORG), Organization.getOrganizationId(pod, ORG, token));
	}

	@Test
	public void resetGoesBackToDefaultsOrASnapshot() throws Exception
	{
		Organization.updateSettings(pod, ORG, token, "displayName", "Changed");
		// Reset with no snapshot goes back to the seed's settings; with a name it loads that
		// snapshot, here with the API user and no token, and gives 0.
		Organization.organizationReset(pod, ORG, token, null);
		assertEquals("Acme", setting("displayName"));
		assertEquals(0, Organization.reset(pod, ORG, API_USER, API_KEY, null, "baseline"));
		assertEquals("Acme Baseline", setting("displayName"));
	}

	@Test
	public void updateChangesTheOrganizationsSettings() throws Exception
	{
		// The three updaters, a single key and value or an array of pairs, all write the same
		// field.
		Organization.updateSettings(pod, ORG, token, "displayName", "One");
		assertEquals("One", setting("displayName"));
		assertEquals(0, Organization.update(pod, ORG, token, "displayName", "Two"));
		assertEquals("Two", setting("displayName"));
		assertEquals(0, Organization.update(pod, ORG, token, new NameValuePair[]{new NameValuePair("displayName", "Three")}));
		assertEquals("Three", setting("displayName"));
	}

	@Test
	public void infoWithATokenOrTheApiUser() throws Exception
	{
		assertEquals(ORG, setting("name"));
		assertEquals(ORG, Organization.info(pod, ORG, API_USER, API_KEY).get("name"));
	}

	@Test
	public void ssoSettingsWithTheApiUser() throws Exception
	{
		final Map sso = (Map) Organization.getSSOSettings(pod, ORG, API_USER, API_KEY);
		assertEquals(Organization.getOrganizationId(pod, ORG, token), sso.get("id"));
		// Passthrough is off in the seed settings, kept as the string false.
		assertEquals("false", sso.get("enablePassthroughAuthn"));
	}

	@Test
	public void appAndServiceLists() throws Exception
	{
		final File file = folder.newFile("ledger.xml");
		Files.writeString(file.toPath(), "<application><name>Ledger</name></application>");
		Application.importApplication(pod, ORG, token, file);
		assertEquals("Ledger", ((Map) Organization.getAppList(pod, ORG, token).get(0)).get("name"));
		// The server's list ignores the filter, so this only checks that getList reaches the app
		// list.
		assertEquals("Ledger", ((Map) Common.getList(pod, ORG, token, "app", "name eq 'Ledger app'").get(0)).get("name"));
		// Index 0 is the organization's own service, made before the seeded ones; resetting keeps
		// its place.
		assertEquals("mail", ((Map) Organization.getServiceList(pod, ORG, token).get(1)).get("name"));
	}

	@Test
	public void setPassthroughChangesTheSsoSetting() throws Exception
	{
		assertEquals(0, Organization.setPassthrough(pod, ORG, API_USER, API_KEY, "true"));
		assertEquals("true", ((Map) Organization.getSSOSettings(pod, ORG, API_USER, API_KEY)).get("enablePassthroughAuthn"));
	}
}
