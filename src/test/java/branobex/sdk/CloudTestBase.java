/*
 * Gives each JUnit test its own server, base URL and user token, stopping the server afterward so
 * no state carries over.
 */
package branobex.sdk;

import java.io.File;

import org.junit.After;
import org.junit.Before;

import branobex.standin.StandInCloud;

/**
 * Starts a fresh stand-in cloud, seeded from stubs/seed.json, on a free port for each test, and gets a
 * token for its user.
 */
public abstract class CloudTestBase
{
	protected static final String ORG = "acme";
	/**
	 * These must match the seed's API user and key, which the server compares on Basic
	 * authentication.
	 */
	protected static final String API_USER = "acme-api";
	protected static final String API_KEY = "acme-key";

	protected StandInCloud cloud;
	protected String pod;
	protected String token;

	@Before
	public void startCloud() throws Exception
	{
		cloud = new StandInCloud(new File("stubs/seed.json"));
		pod = "http://localhost:" + cloud.start(0);
		token = Common.getToken(pod, ORG, API_USER, API_KEY, "alice", "wonderland");
	}

	@After
	public void stopCloud()
	{
		cloud.stop();
	}
}
