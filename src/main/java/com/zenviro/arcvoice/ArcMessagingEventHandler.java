/*
 * Callbacks fired by EventDispatcher: upload success after delivery, upload failure with the local
 * path, and download success or failure.
 */
package com.zenviro.arcvoice;

/**
 * Hears how voice message uploads and downloads end.
 */
public interface ArcMessagingEventHandler {
	void onAudioFileUploadSuccess(String arcFileUrl, String arcFilePath);

	void onAudioFileUploadFailure(String localFilePath, ArcError arcError);

	void onAudioFileDownloadSuccess(String fromUrl, String toFile);

	void onAudioFileDownloadFailure(String fromUrl, String toFile, ArcError arcError, Exception e);
}
