package com.braravio.utility.service;

import com.braravio.exception.BraravioException;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * An interface for File IO utilities.
 *
 */
public interface BraravioFileIO {

    /**
     * Reads the content from the specified file.
     * Note that th method assumes that the file is present in classpath.
     *
     * @param file
     * @return
     * @throws BraravioException
     */
    public String getFileContent(final String file) throws BraravioException;

    /**
     * Returns the list of lines from the specified file.
     *
     * @param file
     * @return
     * @throws BraravioException
     */
    public List<String> getFileByLine(final String file) throws BraravioException;

    /**
     * Returns the file input stream.
     *
     * @param file
     * @return
     * @throws BraravioException
     */
    public InputStream getFileInputStream(final String file) throws BraravioException;

    /**
     * Creates the directory if not exists.
     *
     * @param dirPath
     * @return
     * @throws BraravioException
     */
    public boolean mkDirIfNotExist(String dirPath) throws BraravioException;

    /**
     * Verifies that directory exists or not.
     *
     * @param dirPath
     * @return
     * @throws BraravioException
     */
    public boolean dirExists(String dirPath) throws BraravioException;

    /**
     * Checks that the file exists or not.
     *
     * @param filePath
     * @return
     * @throws BraravioException
     */
    public boolean fileExists(String filePath) throws BraravioException;

    /**
     * Lists all files within 'directoryName'. It does not search recursively.
     *
     * @param directoryName
     * @return
     * @throws BraravioException
     */
    public List<File> listFilesOfDir(String directoryName) throws BraravioException;

    /**
     * Deletes the file or directory at the given location.
     *
     * @param filePath
     * @throws BraravioException
     */
    public void deleteFile(String filePath) throws BraravioException;
}
