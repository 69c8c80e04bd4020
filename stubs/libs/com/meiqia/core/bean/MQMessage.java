/* Stand-in for Meiqia's MQMessage (not served): one support-chat message. */
package com.meiqia.core.bean;

public class MQMessage {
    private final long id;
    private final String content;
    private boolean read;

    public MQMessage(long id, String content) {
        this.id = id;
        this.content = content;
    }

    public long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getStatus() {
        // The status is fixed in this stub, whereas the library's message can also report the
        // sending or failed state.
        return "arrived";
    }

    public boolean is_read() {
        return read;
    }

    public void setIs_read(boolean read) {
        this.read = read;
    }
}
