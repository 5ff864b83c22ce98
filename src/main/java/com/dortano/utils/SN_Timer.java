/*
 * Runs as a thread body that, every tick milliseconds, increments counter and posts msgId through
 * SN_MainMsg until close clears enable. MSG_TIMER_TICK_200MS gives 200 ms, MSG_TIMER_TICK_1S one second
 * and MSG_TIMER_TICK_20S twenty seconds; any other id disables the loop.
 */
package com.dortano.utils;

import com.dortano.handler.SN_MainMsg;

public class SN_Timer implements Runnable {
	private int msgId = 0;
	private int counter = 0;
	private int tick = 0;
	private volatile boolean enable = true;
	
	public SN_Timer(int msgid) {
		msgId = msgid;
		switch (msgId) {
		case SN_MainMsg.MSG_TIMER_TICK_200MS:
			tick = 200;
			break;
			
		case SN_MainMsg.MSG_TIMER_TICK_1S:
			tick = 1000;
			break;
			
		case SN_MainMsg.MSG_TIMER_TICK_20S:
			tick = 20 * 1000;
			break;
			
		default:
			enable = false;
			break;
		}
	}

	public void close() {
		enable = false;
		counter = 0;
	}
	
	public int getCounter() {
		return counter;
	}
	
	public void setCouter(int num) {
		counter = num;
	}
	
	public void run() {
		while(enable)
		{
			// Exceptions from sleeping or sending are printed, and the loop carries on while
			// enable stays true.
			try {
				Thread.sleep(tick);
				counter++;
				SN_MainMsg.sendMsg(msgId);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("Hud_Timer thread error:" + e);
			}
		}
		// counter is reset to 0 when the loop ends, as close also does.
		counter = 0;
	}
}
