/*
 * Validates X.509 certificate chains in two steps. The first certificate in the chain must be
 * within its validity dates. The whole chain is then passed to the platform's default
 * X509TrustManager, which is looked up again on every check.
 */
package com.belribex.lolicam;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class CertValidityTrustManager implements X509TrustManager {
	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authTye) throws CertificateException {
		if (chain == null || chain.length == 0) {
			throw new IllegalArgumentException("chain parameter is not used");
		}
		// checkValidity throws a CertificateException subtype when the current time is outside the
		// certificate's dates, so an expired leaf fails before any CA lookup.
		chain[0].checkValidity();
		// Verify the chain against the platform's trusted CAs.
		defaultTrustManager().checkClientTrusted(chain, authTye);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if (chain == null || chain.length == 0) {
			throw new IllegalArgumentException("chain parameter is not used");
		}
		if (authType == null || authType.length() == 0) {
			throw new IllegalArgumentException("authType parameter is not used");
		}
		// Check the certificate's validity
		chain[0].checkValidity();
		// Verify the chain against the platform's trusted CAs.
		defaultTrustManager().checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}

	/**
	 * A null KeyStore makes the factory use the platform's default trusted CAs; the first
	 * X509TrustManager found is returned, and lookup failures surface as CertificateException.
	 */
	private static X509TrustManager defaultTrustManager() throws CertificateException {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("No default X509TrustManager available");
	}
}
