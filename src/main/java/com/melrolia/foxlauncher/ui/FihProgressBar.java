/*
 * A ProgressBar that draws centered white text over itself and animates a progress change in two
 * 600 ms decelerating steps: from the former value down to 0, then from 0 up to the new one. Both
 * steps feed each animated value back through setProgress(int), which also slides an optional
 * image marker so its center sits at the bar's fill edge.
 */
package com.melrolia.foxlauncher.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.melrolia.foxlauncher.utility.LogTool;

public class FihProgressBar extends ProgressBar implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
	private static final String TAG="FoxLauncher.FihProgressBar";
	String text;
	Paint mPaint;
	int progress = 0; // progress
	private Rect mTempRect = new Rect();
	private ImageView mImageView;

	public FihProgressBar(Context context) {
		super(context);
		initText();
	}

	public FihProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initText();
	}

	public FihProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initText();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (TextUtils.isEmpty(text)) {
			return;
		}
		mPaint.getTextBounds(text, 0, text.length(), mTempRect);
		// Text bounds are measured relative to the baseline, so subtracting their center puts the
		// middle of the text on the middle of the view.
		int x = getWidth() / 2 - mTempRect.centerX();// center
		int y = getHeight() / 2 - mTempRect.centerY();// center
		canvas.drawText(text, x, y, this.mPaint);
	}

	synchronized void initText() {
		this.mPaint = new Paint();
		this.mPaint.setColor(Color.WHITE);
		this.mPaint.setTextSize(18f);
		this.mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
	}

	public synchronized void setText(String text) {
		this.text = text;
	}
	public synchronized void setImageView(ImageView imageView){
		this.mImageView = imageView;
	}

	/***
	 * Animates the bar from the former progress down to 0, then up to the final progress.
	 * @see com.melrolia.foxlauncher.ui.FihProgressBar#setProgress(int)
	 */
	public synchronized void setProgress(int formerProgress, int finalProgress) {
		// The target is kept in the field so onAnimationEnd can start the upward step. Setting it
		// at once here is then overwritten by the downward animation's updates.
		progress = finalProgress;
		this.setProgress(finalProgress);
		animSmall(formerProgress);
	}

	private void animSmall(float begin) {
		ValueAnimator smallanim = ObjectAnimator.ofFloat(begin, 0);
		smallanim.setDuration(600);
		smallanim.setInterpolator(new DecelerateInterpolator());
		smallanim.start();
		// Only this downward animator gets the end listener, so its end starts animHuge. The
		// upward animator has no end listener, which ends the chain.
		smallanim.addUpdateListener(this);
		smallanim.addListener(this);
	}

	private void animHuge(float end) {
		ValueAnimator hugeanim = ObjectAnimator.ofFloat(0, end);
		hugeanim.setDuration(600);
		hugeanim.setInterpolator(new DecelerateInterpolator());
		hugeanim.addUpdateListener(this);
		hugeanim.start();
	}

	@Override
	public void onAnimationStart(Animator arg0) {
	}

	@Override
	public void onAnimationEnd(Animator arg0) {
		animHuge(progress);
	}

	@Override
	public void onAnimationCancel(Animator arg0) {
	}

	@Override
	public void onAnimationRepeat(Animator arg0) {
	}

	@Override
	public void onAnimationUpdate(ValueAnimator anim) {
		// The animated Float is read through its string form and then truncated, so 42.9 becomes
		// 42.
		Float value = Float.valueOf(anim.getAnimatedValue().toString());
		this.setProgress((int) (float) value);
	}
	
	@Override
	public synchronized void setProgress(int process) {
		super.setProgress(process);
		LogTool.logD(TAG,"process :"+process+"  "+this.getMax());
		if(mImageView!=null){
			// For a 400-pixel bar with max 100 and progress 25, x is 100, and a 40-pixel marker is
			// moved to 80 so its center lands on the fill edge.
			float x = this.getWidth()*((float)process/this.getMax());
			LogTool.logD(TAG,"x:"+x);
			mImageView.setTranslationX(x-mImageView.getMeasuredWidth()/2);
		}
	}
}
