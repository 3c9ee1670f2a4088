package com.galmeto.meshow.fillmoney;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Adds no checks of its own and returns whatever the captured default verifier decides.
 */
final class PaymentHostnameVerifier implements HostnameVerifier {
	// system verifier, taken before this one is installed as the default
	private static final HostnameVerifier DEFAULT_VERIFIER = HttpsURLConnection
			.getDefaultHostnameVerifier();

	@Override
	public final boolean verify(String hostname, SSLSession session) {
		return DEFAULT_VERIFIER.verify(hostname, session);
	} 
}
