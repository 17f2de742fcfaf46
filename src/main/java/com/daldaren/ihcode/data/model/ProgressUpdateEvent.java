/*
 * An immutable progress snapshot posted on the event bus; bytesRead is the running total so far,
 * not the size of one chunk.
 */
package com.daldaren.ihcode.data.model;

/**
 * How far a download has got; done on the last one.
 */
public class ProgressUpdateEvent {

    private final long bytesRead;
    /**
     * Taken from the response body, so it is -1 when the server sends no length; check it before
     * dividing.
     */
    private final long contentLength;
    private final boolean done;

    public ProgressUpdateEvent(long bytesRead, long contentLength, boolean done) {
        this.bytesRead = bytesRead;
        this.contentLength = contentLength;
        this.done = done;
    }

    public long getBytesRead() {
        return bytesRead;
    }

    public long getContentLength() {
        return contentLength;
    }

    public boolean isDone() {
        return done;
    }
}
