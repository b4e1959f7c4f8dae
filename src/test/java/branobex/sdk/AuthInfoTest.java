/*
 * Runs Example in a child JVM, since only a new process can be given the environment variables it
 * reads; the child talks to the test's server.
 */
package branobex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Map;

import org.junit.Test;

import branobex.sdk.example.Example;

public class AuthInfoTest extends CloudTestBase
{
	@Test
	public void theExampleReadsItsPodOrgAndCredentialsFromTheEnvironment() throws Exception
	{
		// Same java binary and class path as this JVM; merged stderr puts a failure's stack trace
		// in the assertion message.
		final ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), Example.class.getName()).redirectErrorStream(true);
		final Map<String, String> env = builder.environment();
		env.put(AuthInfo.BRANOBEX_POD, pod);
		env.put(AuthInfo.BRANOBEX_ORG, ORG);
		env.put(AuthInfo.BRANOBEX_API_USERNAME, API_USER);
		env.put(AuthInfo.BRANOBEX_API_KEY, API_KEY);
		env.put(AuthInfo.BRANOBEX_OAUTH_USERNAME, "alice");
		env.put(AuthInfo.BRANOBEX_OAUTH_PASSWORD, "wonderland");
		final Process process = builder.start();
		// Reading all output before waitFor keeps the child from blocking on a full pipe.
		final String output = new String(process.getInputStream().readAllBytes());
		assertEquals(output, 0, process.waitFor());
		// The child made the server's only cluster, so the first one listed is its.
		final String clusterId = Cluster.list(pod, ORG, null, null, token).get(0).get("id");
		assertTrue(output, output.startsWith("created cluster " + clusterId + " and client "));
		assertTrue(output, output.contains("displayName : Acme"));
	}
}
