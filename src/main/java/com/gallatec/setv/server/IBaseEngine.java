/*
 * Start, stop and restart contract; each call reports its outcome as a boolean.
 */
package com.gallatec.setv.server;

public interface IBaseEngine
{
	public boolean startEngine();  
    
	public boolean stopEngine();
	
    public boolean restartEngine();  
}
