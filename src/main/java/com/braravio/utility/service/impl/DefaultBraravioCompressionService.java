package com.braravio.utility.service.impl;

import com.braravio.exception.BraravioException;
import com.braravio.utility.service.BraravioCompressionService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.springframework.stereotype.Service;

/**
 * Default implementation of BraravioCompressionService interface. This implementation
 * uses the GZIP format of java.util.zip.
 *
 */
@Service("cabin4jCompressionService")
public class DefaultBraravioCompressionService implements BraravioCompressionService {

    private static final int BUFFER_SIZE = 8192;

    /**
     * {@inheritDoc}
     * <p>
     * The result is in GZIP format.
     * </p>
     */
    @Override
    public byte[] compress(final byte[] toBeCompressed) throws Exception {
        if (null == toBeCompressed) {
            throw new BraravioException("Value for compression cannot be null.");
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(toBeCompressed);
        }
        return out.toByteArray();
    }

    /**
     * {@inheritDoc}
     * <p>
     * The input must be in GZIP format, as {@link #compress(byte[])} gives; other or truncated
     * input throws an IOException.
     * </p>
     */
    @Override
    public byte[] decompress(final byte[] compressed) throws Exception {
        if (null == compressed) {
            throw new BraravioException("Value for decompression cannot be null.");
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(compressed))) {
            final byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = gzip.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        return out.toByteArray();
    }
}
