/*
 * An AbstractTimer whose interval is set to 1000 ms.
 */
package com.gallatec.setv.player;

import android.content.Context;

public class SingleSecondTimer extends AbstractTimer {
    public SingleSecondTimer(Context context)
    {
    	super(context);
    	setTimeInterval(1000);
    }
}
