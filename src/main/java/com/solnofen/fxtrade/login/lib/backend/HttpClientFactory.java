/*
 * Builds an HTTP client with a thread-safe connection manager whose scheme registry depends on the
 * platform's socket factory settings.
 */
package com.solnofen.fxtrade.login.lib.backend;

import com.solnofen.fxtrade.lib.config.Platform;
import com.solnofen.logging.Log;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public class HttpClientFactory
{
	public static DefaultHttpClient getThreadSafeClient(Platform platform)
	{

		// This first client only supplies default params and, when no custom socket factory is
		// set, its default scheme registry. The returned client is a second instance that shares
		// those params.
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		
		return new DefaultHttpClient(
				new ThreadSafeClientConnManager(
					params, 
					selectSSLSchemeRegistry(platform, client)),
					params);
	}
	
	private static SchemeRegistry selectSSLSchemeRegistry(Platform platform, DefaultHttpClient client)
	{
		SchemeRegistry schemeRegistry = null;
		
		// The platform's own socket factory wins over the region validation one. The chosen
		// factory serves https on port 443, and plain sockets serve http on port 80.
		if (platform.socketFactory != null || platform.regionValidation != null && platform.regionValidation.socketFactory != null)
		{
			SocketFactory customSocket = (platform.socketFactory != null) ? platform.socketFactory : platform.regionValidation.socketFactory;
			
			schemeRegistry = new SchemeRegistry();
            
			try
			{
				schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				schemeRegistry.register(new Scheme("https", customSocket, 443));
			} 
			catch (Exception e)
			{
				// Registration errors are logged, and the registry is returned as filled so far.
				Log.e("HttpClientFactory", e.getStackTrace().toString());
			}
		}
		else
		{
			ClientConnectionManager connectionManager = client.getConnectionManager();
			schemeRegistry = connectionManager.getSchemeRegistry();
		}		
		
		return schemeRegistry;
	}
}
