/*
 * Callbacks through which a channel scan dialog's host learns of a finish or a cancel.
 */
package com.gallatec.setv;

public interface IChannelScanDialogDoneListener {
	void onChannelScanDialogDone();
	void onChannelScanDialogCancel();
}
