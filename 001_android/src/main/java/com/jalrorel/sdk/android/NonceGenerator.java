package com.jalrorel.sdk.android;

import java.security.SecureRandom;
import java.util.HashSet;

/** Nonces of billing requests still waiting for their signed answer. */
final class NonceGenerator
{
	private static final SecureRandom random = new SecureRandom();
	private static final HashSet<Long> known = new HashSet<Long>();

	static synchronized long generate()
	{
		long nonce = random.nextLong();
		known.add(nonce);
		return nonce;
	}

	static synchronized void recycle(long nonce)
	{
		known.remove(nonce);
	}
}
