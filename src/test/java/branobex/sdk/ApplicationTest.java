/*
 * Tests of Application against a fresh server per test: each imports an application from a small
 * XML file made in a temporary folder, then checks the result through info, list or getIdByName.
 * The server starts with no applications, so the imported one is always the first and only one in
 * any list.
 */
package branobex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.apache.commons.httpclient.NameValuePair;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ApplicationTest extends CloudTestBase
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Map importPayrollApp() throws Exception
	{
		// TemporaryFolder deletes the file after each test, and newFile fails if a name is reused
		// within one test, hence the different name below.
		final File file = folder.newFile("payroll.xml");
		Files.writeString(file.toPath(), "<application><name>Payroll</name></application>");
		return (Map) Application.importApplication(pod, ORG, token, file);
	}

	private String importPayroll() throws Exception
	{
		return (String) importPayrollApp().get("id");
	}

	@Test
	public void importApplicationMakesTheAppFromTheFile() throws Exception
	{
		assertEquals("Payroll", importPayrollApp().get("name"));
		// A 2200-character name made of non-ASCII characters checks that the text survives upload
		// and parsing unchanged, not just a short ASCII name.
		final String name = "é€".repeat(1100);
		final File file = folder.newFile("paie.xml");
		Files.writeString(file.toPath(), "<application><name>" + name + "</name></application>");
		assertEquals(name, ((Map) Application.importApplication(pod, ORG, token, file)).get("name"));
	}

	@Test
	public void updateApplicationSetsTheParameters() throws Exception
	{
		final String id = importPayroll();
		Application.updateApplication(pod, ORG, token, id, new NameValuePair[]{new NameValuePair("description", "pay")});
		assertEquals("pay", Application.info(pod, ORG, API_USER, API_KEY, token, id).get("description"));
	}

	@Test
	public void enableSAMLUpdatesTheNamedApp() throws Exception
	{
		final String id = importPayroll();
		// enableSAML finds the app by its name, not its id, and reports success as 0.
		assertEquals(0, new Application().enableSAML(pod, ORG, token, "Payroll", "user-1", "payroll.example", "https://payroll.example/login"));
		// With a null API user and key, info works here on the token alone.
		final Map<String, String> app = Application.info(pod, ORG, null, null, token, id);
		assertEquals("user-1", app.get("ownerId"));
		assertEquals("payroll.example", app.get("domainName"));
		assertEquals("https://payroll.example/login", app.get("loginUrl"));
	}

	@Test
	public void listGivesTheApps() throws Exception
	{
		importPayroll();
		assertEquals("Payroll", ((Map) Application.list(pod, ORG, token).get(0)).get("name"));
	}

	@Test
	public void getIdByNameGivesTheIdOrNull() throws Exception
	{
		final String id = importPayroll();
		assertEquals(id, Application.getIdByName(pod, ORG, token, "Payroll"));
		// An unknown name gives null rather than an exception.
		assertNull(Application.getIdByName(pod, ORG, token, "Ledger"));
	}

	@Test
	public void infoGivesTheApp() throws Exception
	{
		final String id = importPayroll();
		assertEquals("Payroll", Application.info(pod, ORG, API_USER, API_KEY, token, id).get("name"));
	}
}
