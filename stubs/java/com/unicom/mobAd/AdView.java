/*
 * 替身：广告服务的横幅广告。没有广告服务，只显示一行文字并告知监听者"没有广告"。
 */
package com.unicom.mobAd;

import android.app.Activity;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Activity activity, AdViewListener listener) {
		super(activity);
		setText("广告位");
		if (listener != null) {
			listener.onAdFailed("没有找到匹配的广告内容！");
		}
	}
}
