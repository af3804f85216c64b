/*
 * One listener type covering the upload, delete and download callbacks together.
 */
package com.tellelix.cos.listener;

public interface IMidCosListener extends IMidUploadCosListener, IMidDeleteCosListener, IMidDownloadCosListener {

}
