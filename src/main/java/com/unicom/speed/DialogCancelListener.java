/*
 * Sets the owning tester's cancelled flag when the dialog is cancelled, so the download loop stops
 * on its next pass, then dismisses the dialog.
 */
package com.unicom.speed;

import android.content.DialogInterface;

/** 
 * 对话框取消消息处理器<br/>
 *  
 * <ol> 
 * <h2>功能说明信息</h2>
 * <li>在对话框取消时，更新测速取消标识</li>
 * <li>关闭当前对话框，结束网络测速</li>
 * </ol> 
 *
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {
	private SpeedTester owner;

	DialogCancelListener(SpeedTester tester) {
		this.owner = tester;
	}

	public final void onCancel(DialogInterface dialog) {
		owner.cancelled = true;
		dialog.dismiss();
	}
}
