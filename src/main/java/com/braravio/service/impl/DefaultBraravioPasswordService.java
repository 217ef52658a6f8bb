package com.braravio.service.impl;

import com.braravio.exception.BraravioException;
import com.braravio.service.BraravioPasswordService;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.springframework.stereotype.Service;

/**
 * Default implementation of {@link BraravioPasswordService BraravioPasswordService}.
 * Passwords are encoded as the lower-case hex SHA-256 of their UTF-8 bytes, with no salt, so the
 * same password always gives the same encoded value: callers check a password by comparing the
 * stored value with a fresh encoding.
 */
@Service("cabin4jPasswordService")
public class DefaultBraravioPasswordService implements BraravioPasswordService
{

	private static final String ALGORITHM = "SHA-256";
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * {@inheritDoc}
	 * <p>
	 * True only when both values are given and the encoding of the first equals the second.
	 * </p>
	 */
	@Override
	public boolean validatePassword(String nonencodedpassword, String encodedpassword) {
		if (null == nonencodedpassword || null == encodedpassword) {
			return false;
		}
		return MessageDigest.isEqual(encodePassword(nonencodedpassword).getBytes(StandardCharsets.UTF_8),
				encodedpassword.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * The value is encoded as given, without trimming.
	 * </p>
	 *
	 * @throws BraravioException if the password is null
	 */
	@Override
	public String encodePassword(String nonencodedpassword) {
		if (null == nonencodedpassword) {
			throw new BraravioException("Password cannot be null.");
		}
		final byte[] digest;
		try {
			digest = MessageDigest.getInstance(ALGORITHM).digest(nonencodedpassword.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new BraravioException("Password encoding algorithm unavailable: " + ALGORITHM, e);
		}
		final char[] hex = new char[digest.length * 2];
		for (int i = 0; i < digest.length; i++) {
			hex[2 * i] = HEX[(digest[i] >> 4) & 0x0f];
			hex[2 * i + 1] = HEX[digest[i] & 0x0f];
		}
		return new String(hex);
	}
}
