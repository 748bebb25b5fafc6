/*
 * Event carrying a FileMessage and a download-completed flag. Both are set by the constructor and
 * both can be replaced through setters afterwards, so any holder of the object can change either
 * value later.
 */
package vn.briveren.ott.pubsub.event;

import vn.briveren.ott.model.messsage.FileMessage;

public class DowloadFileEvent {
    private FileMessage fileMessage;
    private boolean isDownloadCompleted = false;

    public DowloadFileEvent(FileMessage fileMessage, boolean isDownloadCompleted) {
        this.isDownloadCompleted = isDownloadCompleted;
        this.fileMessage = fileMessage;
    }

    public FileMessage getFileMessage() {
        return fileMessage;
    }

    public void setFileMessage(FileMessage fileMessage) {
        this.fileMessage = fileMessage;
    }

    public boolean isDownloadCompleted() {
        return isDownloadCompleted;
    }

    public void setDownloadCompleted(boolean downloadCompleted) {
        isDownloadCompleted = downloadCompleted;
    }
}
