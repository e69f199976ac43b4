// Stand-in for net.oauth.client.httpclient4.HttpClient4: the oauth-httpclient4 artifact is not
// served here, so this hands every request on to the served URLConnectionClient (oauth-consumer
// 20090617). It does no other work.
package net.oauth.client.httpclient4;

import net.oauth.client.URLConnectionClient;

public class HttpClient4 extends URLConnectionClient {
	public HttpClient4() {
		super();
	}
}
