package com.braravio._form.service;

import com.braravio.data.ResponseData;

import org.springframework.ui.Model;

/**
 * All three methods address editor content by the same typeName, attributeName and pk
 * triple, so getContent and updateContent must agree on how that triple resolves to stored
 * content.
 */
public interface BraravioEditorService {

    /**
     * Provides an interface to Wysiwig editor to get the HTML Content for given TypeName<br>
     * By default it gets the content stored in attribute -- description <br>
     * And if its an ImageGallery -- then its the path of image is returned.
     *
     * @param typeName
     * @param attributeName
     * @param pk
     * @return Content as String.
     */
    String getContent(String typeName, String attributeName, String pk);

    /** Provides an interface to Wysiwig editor to update the HTML Content for given TypeName<br>
     * The given content will be stored in attribute -- description <br>
     * And if its an ImageGallery -- the multipart file will replace the existing file.
     *
     * @param typeName
     * @param attributeName
     * @param pk
     * @param responseData
     */
    void updateContent(String typeName, String attributeName, String pk, ResponseData responseData);


    /**
     * Based on given params -- an unique ID is generated and is set back to model object.<br>
     * The model object is used by Jsp to query editor
     *
     * @param typeName
     * @param attributeName
     * @param pk
     * @param model
     */
    void setEditorProperties(String typeName, String attributeName, String pk, Model model);

}
