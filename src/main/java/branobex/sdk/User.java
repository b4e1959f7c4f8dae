package branobex.sdk;

import java.util.List;
import java.util.Map;

public class User {

	@SuppressWarnings("rawtypes")
	public static List list(final String pod, final String org, final String token) throws Exception
	{
		final Object result = Common.getRequest(pod, org, token, "/user/list");
		final Map resp = (Map) result;
		return (List) resp.get("items");
	}

   public static String getCurrentId(final String pod, final String org, final String token)
   		throws Exception
   {
   	final Object result = Common.getRequest(pod, org, token, "/user/get");
   	final Map resp = (Map) result;
   	return (String) resp.get("id");
   }

}
