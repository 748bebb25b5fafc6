package vn.briveren.ott.pubsub.event;

/**
 * The file to forward: its url, name and size in bytes.
 */
public class ForwardFileEvent {

    private String url;
    private String name;
    private long size;

    public ForwardFileEvent(String url, String name, long size) {
        this.url = url;
        this.name = name;
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }
}
