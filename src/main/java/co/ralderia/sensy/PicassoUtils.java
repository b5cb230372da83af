/*
 * Lazily builds one shared Picasso instance on the first request, downloading through the
 * backend's OkHttp client; the method is synchronized so concurrent first calls create only one.
 */
package co.ralderia.sensy;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

public class PicassoUtils
{
	private static Picasso picasso = null;

	synchronized public static Picasso getPicasso()
	{
		if ( picasso == null )
		{
			picasso =
				new Picasso.Builder( SensySDK.getContext() )
							.downloader( new OkHttp3Downloader( Backend.getHttpClient() ) )
							.build();
		}
		return picasso;
	}
}
