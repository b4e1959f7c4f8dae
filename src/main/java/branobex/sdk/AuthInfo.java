/*
 * Collects the pod, organization, API client credentials and OAuth user credentials that the other
 * SDK calls take as arguments, reading each one from an environment variable when an instance is
 * created.
 */
package branobex.sdk;

/**
 * hold authorization information 
 */
public class AuthInfo
{
	public static final String BRANOBEX_POD = "BRANOBEX_POD";
	public static final String BRANOBEX_ORG = "BRANOBEX_ORG";
	public static final String BRANOBEX_API_USERNAME = "BRANOBEX_API_USERNAME";
	public static final String BRANOBEX_API_KEY = "BRANOBEX_API_KEY";
	public static final String BRANOBEX_OAUTH_USERNAME = "BRANOBEX_OAUTH_USERNAME";
	public static final String BRANOBEX_OAUTH_PASSWORD = "BRANOBEX_OAUTH_PASSWORD";
	public static final String BRANOBEX_OAUTH_TOKEN = "BRANOBEX_OAUTH_TOKEN";

	/**
	 * Each field is read once per instance at construction and is null when its variable is unset;
	 * the fields are public and mutable, so callers can override them afterwards.
	 */
	public String pod = System.getenv(BRANOBEX_POD);
	public String org = System.getenv(BRANOBEX_ORG);
	public String apiUserName = System.getenv(BRANOBEX_API_USERNAME);
	public String apiKey = System.getenv(BRANOBEX_API_KEY);
	public String oauthUserName = System.getenv(BRANOBEX_OAUTH_USERNAME);
	public String oauthPassword = System.getenv(BRANOBEX_OAUTH_PASSWORD);
	public String oauthToken = System.getenv(BRANOBEX_OAUTH_TOKEN);
}
