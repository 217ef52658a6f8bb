package com.braravio.utility.service;

/**
 * This interface provides contract for a compression service.
 *
 */
public interface BraravioCompressionService {

    /**
     * Compresses the given byte array.
     *
     * @param toBeCompressed
     * @return
     */
    public byte[] compress(final byte[] toBeCompressed) throws Exception;

    /**
     * Decompresses the given byte array.
     *
     * @param compressed
     * @return
     */
    public byte[] decompress(final byte[] compressed) throws Exception;
}
