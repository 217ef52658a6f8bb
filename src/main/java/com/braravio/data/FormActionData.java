package com.braravio.data;

/**
 * DTO Representation for one Action button of a form used by Braravio.
 */
public class FormActionData {

    /** The uid. */
    private final String uid;

    /** The button name. */
    private final String buttonName;

    /** The spring bean. */
    private final String springBean;

    /** The css class. */
    private final String cssClass;

    /** The type, "Custom" or "Link". */
    private final String type;

    /**
     * Instantiates a new form action data.
     *
     * @param uid
     *            the uid
     * @param buttonName
     *            the button name
     * @param springBean
     *            the spring bean
     * @param cssClass
     *            the css class
     * @param type
     *            the type
     */
    public FormActionData(final String uid, final String buttonName, final String springBean,
            final String cssClass, final String type) {
        super();
        this.uid = uid;
        this.buttonName = buttonName;
        this.springBean = springBean;
        this.cssClass = cssClass;
        this.type = type;
    }

    /**
     * Gets the uid.
     *
     * @return the uid
     */
    public String getUid() {
        return uid;
    }

    /**
     * Gets the button name.
     *
     * @return the button name
     */
    public String getButtonName() {
        return buttonName;
    }

    /**
     * Gets the spring bean.
     *
     * @return the spring bean
     */
    public String getSpringBean() {
        return springBean;
    }

    /**
     * Gets the css class.
     *
     * @return the css class
     */
    public String getCssClass() {
        return cssClass;
    }

    /**
     * Gets the type.
     *
     * @return the type
     */
    public String getType() {
        return type;
    }
}
