package com.daldaren.ihcode.data.model;

/**
 * The server's answer for a code: type "url" with its content, or "file" with its filename.
 */
public class HiResult {

    private String type;
    private String content;
    private String filename;

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getFilename() {
        return filename;
    }
}
