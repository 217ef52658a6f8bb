package com.braravio.service;

/**
 * To handle password encoding/hashing related actions
 *
 */
public interface BraravioPasswordService {
	/**
	 * Validate non-encoded password matches with encoded password
	 * @param nonencodedpassword
	 * @param encodedpassword
	 */
	public boolean validatePassword(String nonencodedpassword, String encodedpassword);

	/**
	 * Encode password using any mechanism
	 * @param nonencodedpassword
	 * @return
	 */
	public String encodePassword(String nonencodedpassword);
}
