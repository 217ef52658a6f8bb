package com.braravio.entity;

import com.braravio.entity.enums.BraravioDateRangeType;
import com.braravio.entity.enums.BraravioDateRangeUnit;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Entity Implementation for Dashboard Panels used by Braravio.
 */
@Entity
public class BraravioPanel extends BraravioItem {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** The code. */
    private String code;

    /** The active. */
    private boolean active;

    /** The date range type. */
    @Enumerated(EnumType.STRING)
    private BraravioDateRangeType dateRangeType;

    /** The starttime. */
    @Temporal(TemporalType.TIMESTAMP)
    private Date starttime;

    /** The endtime. */
    @Temporal(TemporalType.TIMESTAMP)
    private Date endtime;

    /** The range. */
    @Column(name = "panel_range")
    private int range;

    /** The range unit. */
    @Enumerated(EnumType.STRING)
    private BraravioDateRangeUnit rangeUnit;

    /** The css. */
    private String css;

    /** The style. */
    private String style;

    /** The URL. */
    private String URL;

    /**
     * Instantiates a new Braravio panel.
     */
    public BraravioPanel() {
        super();
    }

    /**
     * Gets the code.
     *
     * @return the code
     */
    public String getCode() {
        return code;
    }

    /**
     * Sets the code.
     *
     * @param code
     *            the code to set
     */
    public void setCode(final String code) {
        this.code = code;
    }

    /**
     * Checks if is active.
     *
     * @return true, if is active
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Sets the active.
     *
     * @param active
     *            the active to set
     */
    public void setActive(final boolean active) {
        this.active = active;
    }

    /**
     * Gets the date range type.
     *
     * @return the dateRangeType
     */
    public BraravioDateRangeType getDateRangeType() {
        return dateRangeType;
    }

    /**
     * Sets the date range type.
     *
     * @param dateRangeType
     *            the dateRangeType to set
     */
    public void setDateRangeType(final BraravioDateRangeType dateRangeType) {
        this.dateRangeType = dateRangeType;
    }

    /**
     * Gets the starttime.
     *
     * @return the starttime
     */
    public Date getStarttime() {
        return starttime;
    }

    /**
     * Sets the starttime.
     *
     * @param starttime
     *            the starttime to set
     */
    public void setStarttime(final Date starttime) {
        this.starttime = starttime;
    }

    /**
     * Gets the endtime.
     *
     * @return the endtime
     */
    public Date getEndtime() {
        return endtime;
    }

    /**
     * Sets the endtime.
     *
     * @param endtime
     *            the endtime to set
     */
    public void setEndtime(final Date endtime) {
        this.endtime = endtime;
    }

    /**
     * Gets the range.
     *
     * @return the range
     */
    public int getRange() {
        return range;
    }

    /**
     * Sets the range.
     *
     * @param range
     *            the range to set
     */
    public void setRange(final int range) {
        // Stored in column panel_range, since RANGE is a reserved word in H2.
        this.range = range;
    }

    /**
     * Gets the range unit.
     *
     * @return the rangeUnit
     */
    public BraravioDateRangeUnit getRangeUnit() {
        return rangeUnit;
    }

    /**
     * Sets the range unit.
     *
     * @param rangeUnit
     *            the rangeUnit to set
     */
    public void setRangeUnit(final BraravioDateRangeUnit rangeUnit) {
        this.rangeUnit = rangeUnit;
    }

    /**
     * Gets the css.
     *
     * @return the css
     */
    public String getCss() {
        return css;
    }

    /**
     * Sets the css.
     *
     * @param css
     *            the css to set
     */
    public void setCss(final String css) {
        this.css = css;
    }

    /**
     * Gets the style.
     *
     * @return the style
     */
    public String getStyle() {
        return style;
    }

    /**
     * Sets the style.
     *
     * @param style
     *            the style to set
     */
    public void setStyle(final String style) {
        this.style = style;
    }

    /**
     * Gets the URL.
     *
     * @return the URL
     */
    public String getURL() {
        return URL;
    }

    /**
     * Sets the URL.
     *
     * @param URL
     *            the URL to set
     */
    public void setURL(final String URL) {
        // A FreeMarker template that may use starttime and endtime (epoch milliseconds).
        this.URL = URL;
    }
}
