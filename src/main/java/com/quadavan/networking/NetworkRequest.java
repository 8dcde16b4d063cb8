/*
 * Holds the settings NetworkClient reads for one request. The id, method and URL are fixed at
 * construction. Optional extras are headers, a JSON body, an upload file with its form field and
 * name, a tag and an image flag. No validation happens here; NetworkClient decides which options
 * apply, e.g. a file wins over a body.
 */
package com.quadavan.networking;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request of the SDK: method, URL, headers and a JSON body or a file to upload.
 */
public class NetworkRequest {

    private final int requestId;
    private final String method;
    private final String url;
    /**
     * LinkedHashMap keeps headers in the order they were added; adding the same name again
     * replaces its value.
     */
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private String body;
    private File file;
    private String fileField;
    private String fileName;
    /**
     * When set, this is the id reported to the listener instead of the file name or URL.
     */
    private String tag;
    /**
     * When true, a successful response is decoded into a Bitmap instead of being read as text.
     */
    private boolean image;

    public NetworkRequest(int requestId, String method, String url) {
        this.requestId = requestId;
        this.method = method;
        this.url = url;
    }

    public int getRequestId() {
        return requestId;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns the live map, so changes made through it affect the request.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public File getFile() {
        return file;
    }

    public String getFileField() {
        return fileField;
    }

    public void setFile(File file, String fileField) {
        this.file = file;
        this.fileField = fileField;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Overrides the file's own name in the multipart part, and serves as the listener id when no
     * tag is set.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isImage() {
        return image;
    }

    public void setImage(boolean image) {
        this.image = image;
    }
}
