package com.braravio.utility.service.impl;

import com.braravio.exception.BraravioException;
import com.braravio.utility.service.BraravioEncryptionService;

import java.util.UUID;

import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.jasypt.iv.RandomIvGenerator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Default implementation of BraravioEncryptionService interface. This implementation
 * uses a random key kept in the session as the key to encrypt a string.
 *
 */
@Service("cabin4jEncryptionService")
public class DefaultBraravioEncryptionService implements BraravioEncryptionService {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultBraravioEncryptionService.class);
    private static final String HEXADECIMAL = "hexadecimal";
    private static final String ALGORITHM = "PBEWITHHMACSHA512ANDAES_256";
    private static final String KEY = "braravioEncryptionKey";
    /**
     * Each call needs a current HTTP session, because its key is read at call time.
     */
    @Autowired
    private HttpSession httpSession;

    /**
     * {@inheritDoc}
     * <p>
     * The method uses the session's key to encrypt the given value.
     * </p>
     *
     * @param value: the value that should be encrypted.
     * @return
     */
    @Override
    public String encrypt(String value) {

        // Blank input is rejected before the session is read.
        if (StringUtils.isBlank(value)) {
            throw new BraravioException("Value for encryption cannot be blank.");
        }
        return getEncryptor().encrypt(value);
    }

    /**
     * {@inheritDoc}
     * <p>
     * The method uses the session's key to decrypt the given value.
     * </p>
     *
     * @param value: the value that should be decrypted.
     * @return
     */
    @Override
    public String decrypt(String value) {

        if (StringUtils.isBlank(value)) {
            throw new BraravioException("Value for decryption cannot be blank.");
        }
        return getEncryptor().decrypt(value);
    }

    /**
     * A new encryptor is built per call with the current session's key as the password, so text
     * encrypted in one session cannot be decrypted with another session's key. The key is made
     * at the session's first call and stays on the server.
     */
    protected StandardPBEStringEncryptor getEncryptor() {

        String key = (String) httpSession.getAttribute(KEY);
        if (null == key) {
            key = UUID.randomUUID().toString();
            httpSession.setAttribute(KEY, key);
        }
        final StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
        encryptor.setPassword(key);
        encryptor.setAlgorithm(ALGORITHM);
        encryptor.setIvGenerator(new RandomIvGenerator());
        // Ciphertext is hex digits, and decrypt expects input in the same hex form.
        encryptor.setStringOutputType(HEXADECIMAL);
        return encryptor;
    }
}
