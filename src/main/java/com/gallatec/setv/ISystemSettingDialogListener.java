/*
 * Host callbacks for a system setting dialog's button clicks and its completion.
 */
package com.gallatec.setv;

public interface ISystemSettingDialogListener {
	void onSystemSettingClick(int nButtonId);
	void onSystemSettingDone();
}
