/*
 * Lists users and fetches the id of the user who owns the token, using bearer-token GETs for both.
 */
package branobex.sdk;

import java.util.List;
import java.util.Map;

public class User {

	@SuppressWarnings("rawtypes")
	public static List list(final String pod, final String org, final String token) throws Exception
	{
		final Map resp = (Map) Common.getRequest(pod, org, token, "/user/list");
		// The user list is the "items" field of the reply object, not the reply itself, and it is
		// null if that field is missing.
		return (List) resp.get("items");
	}

   public static String getCurrentId(final String pod, final String org, final String token)
   		throws Exception
   {
   	final Map resp = (Map) Common.getRequest(pod, org, token, "/user/get");
   	return (String) resp.get("id");
   }

}
