package com.unicom.speed;

/**
 * 测速过程监听接口
 */
public interface SpeedListener {
	/** 测速中，速度单位MBps */
	public void onUpdateSpeed(float speed);

	/** 测速结束或取消 */
	public void onClose(float speed);
}
