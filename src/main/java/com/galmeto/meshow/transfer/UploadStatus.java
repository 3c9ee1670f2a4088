package com.galmeto.meshow.transfer;

/**
 * State of an UploadTask: waiting in the queue, or cancelled by UploadManager.cancelTask.
 */
public enum UploadStatus {
	STAND_BY, CANCELED
}
