/*
 * Concrete download operation that fetches a URL as a raw file through HTTPDownloadFileOperation
 * and can report progress to a listener.
 */
package vn.briveren.ott.core.download;

import vn.briveren.ott.core.operation.HTTPDownloadFileOperation;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.jalvaro.core.move.operation.http.ProgressResponseBody;

/**
 * A download file operation
 * to get data from server
 */
public class Download extends HTTPDownloadFileOperation {
	public Download(String url, ProgressResponseBody.DownloadProgressListener downloadProgressListener) {
		super(url, downloadProgressListener);
	}

	/**
	 * Left empty because the parent marks this operation as a file request, so execute hands the
	 * body to processReplyFile and never calls this.
	 */
	@Override
	public void processReply(CommModel.Reply replyModel) {

	}
}
