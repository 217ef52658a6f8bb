package com.braravio.data;

/**
 * DTO Representation for one dashboard Panel used by Braravio.
 */
public class PanelData {

    /** The url, already processed as a template. */
    private final String url;

    /** The css class. */
    private final String css;

    /** The style. */
    private final String style;

    /**
     * Instantiates a new panel data.
     *
     * @param url
     *            the processed url
     * @param css
     *            the css class
     * @param style
     *            the style
     */
    public PanelData(final String url, final String css, final String style) {
        super();
        this.url = url;
        this.css = css;
        this.style = style;
    }

    /**
     * Gets the url.
     *
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * Gets the css class.
     *
     * @return the css class
     */
    public String getCss() {
        return css;
    }

    /**
     * Gets the style.
     *
     * @return the style
     */
    public String getStyle() {
        return style;
    }
}
