package com.braravio.data;

/**
 * DTO Representation for one Tab of a form used by Braravio.
 */
public class FormTabData {

    /** The id: a random key, also the key of the tab in the form's map. */
    private final String id;

    /** The uid of the tab, used to load a deferred tab. */
    private final String uid;

    /** The name. */
    private final String name;

    /** The rendered content, empty for a deferred tab. */
    private final String content;

    /** "true" when the content is loaded, "false" otherwise. */
    private final String loaded;

    /**
     * Instantiates a new form tab data.
     *
     * @param id
     *            the random id of the tab
     * @param uid
     *            the uid of the tab
     * @param name
     *            the name
     * @param content
     *            the rendered content
     * @param loaded
     *            "true" or "false"
     */
    public FormTabData(final String id, final String uid, final String name, final String content,
            final String loaded) {
        super();
        this.id = id;
        this.uid = uid;
        this.name = name;
        this.content = content;
        this.loaded = loaded;
    }

    /**
     * Gets the id.
     *
     * @return the id
     */
    public String getId() {
        return id;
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
     * Gets the name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the content.
     *
     * @return the content
     */
    public String getContent() {
        return content;
    }

    /**
     * Gets the loaded flag.
     *
     * @return "true" or "false"
     */
    public String getLoaded() {
        return loaded;
    }
}
