/*
 * Reads text resources from the classpath and checks, creates, lists and deletes paths on the file
 * system. The three read methods prefix the given name with "classpath:" and resolve it through
 * the injected ResourceLoader, while the path methods build a java.io.File from the given string.
 * Caught failures are rethrown as BraravioException with a message naming the operation.
 */
package com.braravio.utility.service.impl;

import com.braravio.exception.BraravioException;
import com.braravio.utility.service.BraravioFileIO;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.stereotype.Service;

/**
 * This class is responsible for implementing methods dealing with File IO.
 *
 */

@Service("cabin4jFileIO")
public class DefaultBraravioFileIO implements BraravioFileIO {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultBraravioFileIO.class);

    private final String CLASSPATH = "classpath:";
    private final String NEWLINE = "\n";

    @Autowired
    private ResourceLoader resourceLoader;

    @SuppressWarnings("static-access")
    @Override
    public String getFileContent(String file) throws BraravioException {

        // Each line is followed by a newline, so a resource with lines "a" and "b" yields
        // "a\nb\n", and an empty resource yields an empty string. IOUtils.readLines splits on line
        // terminators, so "\r\n" endings come back as "\n".
        Resource resource = resourceLoader.getResource(CLASSPATH + file);
        StringBuilder content = new StringBuilder();
        try (InputStream in = resource.getInputStream()) {
            List<String> resourceLines = IOUtils.readLines(in);
            for (String line : resourceLines) {
                content.append(line).append(NEWLINE);
            }
        } catch (IOException exception) {
            throw new BraravioException("Exception occured while reading the file.", exception);
        }
        return content.toString();
    }

    @Override
    public InputStream getFileInputStream(String file) throws BraravioException {
        Resource resource = null;
        InputStream stream = null;
        try {
            resource = resourceLoader.getResource(CLASSPATH + file);
            // The stream is returned open, so the caller owns it and must close it.
            stream = resource.getInputStream();
        } catch (IOException exception) {
            throw new BraravioException("Exception occured while reading the file.", exception);
        }
        return stream;
    }

    @SuppressWarnings("static-access")
    @Override
    public List<String> getFileByLine(String file) throws BraravioException {

        Resource resource = resourceLoader.getResource(CLASSPATH + file);
        try (InputStream in = resource.getInputStream()) {
            // The whole list is read before try-with-resources closes the stream, so the returned
            // lines stay usable after the stream is closed.
            return IOUtils.readLines(in);
        } catch (IOException exception) {
            throw new BraravioException("Exception occured while reading the file.", exception);
        }
    }

    @Override
    public boolean mkDirIfNotExist(String dirPath) throws BraravioException {

        try {
            File files = new File(dirPath);
            // Any existing path, including a regular file, gives false without creating anything.
            // True means mkdirs created the directory and any missing parents, and false is also
            // returned when creation fails.
            if (files.exists()) {
                return false;
            }
            return files.mkdirs();
        } catch (Exception exception) {
            throw new BraravioException("Exception occured while creating directories.", exception);
        }
    }

    @Override
    public boolean dirExists(String dirPath) throws BraravioException {

        try {
            File files = new File(dirPath);
            // File.exists is true for regular files as well as directories.
            return files.exists();
        } catch (Exception exception) {
            throw new BraravioException("Exception occured while checking file/directory existence.", exception);
        }
    }

    @Override
    public List<File> listFilesOfDir(String directoryName) throws BraravioException {

        List<File> files = new ArrayList<>();
        try {
            File directory = new File(directoryName);
            // For a path that is not a directory, listFiles returns null, and the loop's failure
            // surfaces as BraravioException from the catch.
            File[] fList = directory.listFiles();

            for (File file : fList) {
                // Only regular files at the top level are kept; subdirectories are skipped and not
                // searched.
                if (file.isFile()) {
                    files.add(file);
                }
            }
            return files;
        } catch (Exception exception) {
            throw new BraravioException("Exception occured while getting files from dir: " + directoryName, exception);
        }
    }

    @Override
    public boolean fileExists(String filePath) throws BraravioException {

        try {
            File file = new File(filePath);
            return file.exists();
        } catch (Exception exception) {
            throw new BraravioException("Exception occured while checking file/directory existence.", exception);
        }
    }

    @Override
    public void deleteFile(String filePath) throws BraravioException {

        try {
            File file = new File(filePath);
            // A path that does not exist is a no-op. File.delete removes a directory only when it
            // is empty, so a non-empty directory leads to the exception below.
            if (file.exists() && !file.delete()) {
                throw new BraravioException("Unable to delete file/directory '" + filePath + "'.");
            }
        } catch (BraravioException exception) {
            throw exception;
        } catch (Exception exception) {
            throw new BraravioException("Exception occured while checking file/directory existence.", exception);
        }


    }

}
