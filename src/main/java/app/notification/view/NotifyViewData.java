package app.notification.view;

import android.widget.RemoteViews;

/**
 * NotifyViewData
 *
 */
public class NotifyViewData {
    private RemoteViews remoteViews = null;

    private String text = null;

    /**
     * getter for remoteViews.
     *
     * @return remoteViews
     */
    public RemoteViews getRemoteViews() {
        return remoteViews;
    }

    /**
     * getter for text.
     *
     * @return text
     */
    public String getText() {
        return text;
    }

    /**
     * setter for remoteViews.
     *
     * @param remoteViews remoteViews
     */
    public void setRemoteViews(RemoteViews remoteViews) {
        this.remoteViews = remoteViews;
    }

    /**
     * setter for text.
     *
     * @param text text
     */
    public void setText(String text) {
        this.text = text;
    }
}
