package com.braravio.data;

/**
 * DTO Representation for one Notification shown to the current user, used by Braravio.
 */
public class NotificationData {

    /** The pk of the notification. */
    private final Long pk;

    /** Whether the notification was seen. */
    private final boolean seen;

    /** The message. */
    private final String message;

    /** The creation time, already formatted. */
    private final String formattedCreationtime;

    /**
     * Instantiates a new notification data.
     *
     * @param pk
     *            the pk of the notification
     * @param seen
     *            whether the notification was seen
     * @param message
     *            the message
     * @param formattedCreationtime
     *            the formatted creation time
     */
    public NotificationData(final Long pk, final boolean seen, final String message,
            final String formattedCreationtime) {
        super();
        this.pk = pk;
        this.seen = seen;
        this.message = message;
        this.formattedCreationtime = formattedCreationtime;
    }

    /**
     * Gets the pk.
     *
     * @return the pk
     */
    public Long getPk() {
        return pk;
    }

    /**
     * Checks if the notification was seen.
     *
     * @return true, if is seen
     */
    public boolean isSeen() {
        return seen;
    }

    /**
     * Gets the message.
     *
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Gets the formatted creation time.
     *
     * @return the formatted creation time
     */
    public String getFormattedCreationtime() {
        return formattedCreationtime;
    }
}
