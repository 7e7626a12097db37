/*
 * Draws a speedometer: a dial image with a rotated needle image over it, both loaded from assets
 * and scaled to the screen width. setSpeed places a speed on a piecewise scale of eleven marks,
 * with each gap 24 degrees wide. It turns that position into a needle angle starting at 60 degrees
 * and posts a redraw. onDraw paints the dial and then the needle at that angle.
 */
package com.unicom.speed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * 显示用户网络速度的自定义视图
 * 
 */
public final class SpeedGaugeView extends View {
	/**
	 * 指针指向的角度
	 */
	private float needleAngle = 60;
	
	/**
	 * 指针图片
	 */
	private Bitmap needle;
	
	/**
	 * 表盘图片
	 */
	private Bitmap dial;
	
	/**
	 * 绘制指针用的变换矩阵
	 */
    private Matrix transform;
    
    /**
     * 比例尺
     */
	private float scale = 1.5f;

	public SpeedGaugeView(Context context) {
		super(context);
		initResources();
	}

	private SpeedGaugeView(Context context, AttributeSet attrs) {
		super(context, attrs);
        initResources();
	}

	private SpeedGaugeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        initResources();
	}
	
	/**
	 * 伸缩图片
	 * 
	 * @param source
	 * @param x
	 * @param y
	 * @return
	 */
	private static Bitmap scaleBitmap(Bitmap source, final float x, final float y) {
		int w = source.getWidth();
		int h = source.getHeight();
		Matrix matrix = new Matrix();
		// The factors are target size over current size, so x and y are the wanted pixel width and
		// height.
		matrix.postScale(x / w, y / h);
		return Bitmap.createBitmap(source, 0, 0, w, h, matrix, true);
	}

	/**
	 * 加载位图
	 * 
	 * @param name
	 * @return
	 */
	private Bitmap loadBitmap(final String name) {
		// Returns null when the asset can't be opened or decoded; the error is only logged.
		Bitmap bitmap = null;
		InputStream inputStream = null;
		try {
			//从资源文件中，获取指定图片的输入流
			inputStream = getResources().getAssets().open(name);
			//根据输入流，创建表示指定图片的Bitpmap
			bitmap = BitmapFactory.decodeStream(inputStream);
		} catch (Exception e) {
			Log.e("exception", e.getMessage());
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Log.e("exception", e.getMessage());
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * 初始化资源
	 */
	private void initResources() {
		//获取屏幕显示器
		WindowManager window = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		// scale is the screen width over 394.8; on a 1080-pixel-wide screen it is about 2.74, and
		// both images are enlarged by it.
		scale = window.getDefaultDisplay().getWidth() / 394.8f;
		
		transform = new Matrix();
		//加载背景位图和用于显示测试速度的表针资源
		needle = loadBitmap("info_3.png");
		dial = loadBitmap("info_rt_ins_oil_3_1.png");
		needle = scaleBitmap(needle, needle.getWidth() * scale, needle.getHeight() * scale);
		dial = scaleBitmap(dial, dial.getWidth() * scale, dial.getHeight() * scale);
	}
	
	/**
	 * 设置网络测速时，最新的测速数值，并更新表盘中的需要指向的角度
	 * 
	 * @param speed
	 */
	public final void setSpeed(float speed) {
		//转换为Kb为单位
		speed *= 1024;
		//定义表针上标注信息
		int speedLabel[] = {0,128,256,512,1024,2048,5120,10240,20480,40960,102400};
		//定义当前所在的刻度区间、区间跨度以及区间内的比例
		int interval = -1;
		int span = 0;
		float fraction = 0;

		// The loop finds the gap from label[k] up to label[k+1] that holds the speed; for example,
		// 0.5 becomes 512, which lies in gap 3 (512 to 1024) with fraction 0.
		int i;
		for (i = 0; i < speedLabel.length; i++) {
			if (i > 0 && speedLabel[i - 1] <= speed && speedLabel[i] > speed) {
				interval = i - 1;
				span = speedLabel[interval+1] - speedLabel[interval];
				fraction = (speed - speedLabel[interval]) / span;
				break;
			}
		}
		// 不在任何区间内时，指针指向最大刻度
		if (i > 0 && interval == -1) {
			// When no gap matches (speed below 0 or at least 102400), the index becomes 10 with
			// fraction 0, so the needle sits at 60 + 240 = 300 degrees.
			interval = speedLabel.length - 1;
		}
		// Example: 1.5 becomes 1536, which is in gap 4 (1024 to 2048) with fraction 0.5, giving 60
		// + 96 + 12 = 168 degrees.
		needleAngle = 60 + (((interval != -1 ? interval : 0) * 24) + (fraction * 24));
		postInvalidate();
	}

	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The matrix is reset on every frame because the pre-operations below would otherwise pile
		// up.
		transform.reset();
		canvas.drawBitmap(dial, 0, 0, null);
		transform.preTranslate(
				(dial.getWidth() / 2) - (needle.getWidth() / 2), (dial.getHeight() / 2) - (42 * scale));
		// Because the rotation is applied before the translation, the needle turns in its own
		// coordinates about a pivot at its horizontal centre, a bit under a third of its height
		// down. It is then placed centred across the dial, with its top 42*scale above the dial's
		// middle.
		transform.preRotate(needleAngle, (float)(needle.getWidth() / 2.0),
				(float)(needle.getHeight() / 3.4));
		canvas.drawBitmap(needle, transform, null);
	}
}
