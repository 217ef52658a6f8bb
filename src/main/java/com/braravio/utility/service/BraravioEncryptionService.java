package com.braravio.utility.service;

/**
 * This interface specifies contract for implementing encryption service.
 * Typically this interface can be implemented to encrypt/decrypt values that should be sent to UI.
 *
 */
public interface BraravioEncryptionService {

    /**
     * Encrypts given value.
     *
     * @param value
     * @return
     */
    public String encrypt(final String value);

    /**
     * Decrypts given value.
     *
     * @param value
     * @return
     */
    public String decrypt(final String value);
}
