/*
 * Downloads one URL on its own thread into a cache file. The response body is streamed into a
 * temporary file, which is renamed onto the cache path only when the server answers 200, so a
 * partial download never appears under the final name.
 */
package com.galteren.android.core.asset;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/*
 * Http downloader
 */
class HttpDownloader extends Thread {
	private String cachePath;
	private String httpUrl;

	public HttpDownloader(String cachePath, String httpUrl) {
		this.cachePath = cachePath;
		this.httpUrl = httpUrl;
	}

	// Entry point of the thread
	@Override
	public void run() {
		File tempFile = null;
		
		HttpGet get = null;
		FileOutputStream fOS = null;
		InputStream is = null;

		try {
			// Get temp file to load the file to
			tempFile = new File(WebAssetCache.createTempFilename(cachePath));

			// Open an output stream on the temp file
			fOS = new FileOutputStream(tempFile);

			DefaultHttpClient client = new DefaultHttpClient();

			get = new HttpGet(httpUrl);
			HttpResponse r = client.execute(get);

			// Any other status leaves the cache path untouched, and the finally block removes the
			// temp file.
			if (r.getStatusLine().getStatusCode() == 200) {

				HttpEntity respEntity = r.getEntity();
				is = respEntity.getContent();

				byte buffer[] = new byte[1024];
				int len;

				while ((len = is.read(buffer)) > 0)
				  fOS.write(buffer, 0, len);

				fOS.close();

				// Rename the file
				tempFile.renameTo(new File(cachePath));
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fOS != null) {
				try {
					fOS.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// After a successful rename the temp path no longer exists, so this delete only cleans
			// up after failed or non-200 downloads.
			if (tempFile != null)
				tempFile.delete();
		}
	}
}
