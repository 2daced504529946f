/*
 * One path menu entry: a LinearLayout whose icon and label views are looked up by id among its
 * inflated children. setImageDrawable and setText work only after inflation, and getTextView stays
 * null until setText has run.
 */
package com.melrolia.foxlauncher.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrolia.foxlauncher.R;

public class FihPathMenuItem extends LinearLayout {
	public int width;
	private ImageView mImageView;
	private TextView mTextView;
	
	public FihPathMenuItem(Context context,AttributeSet attr) {
		super(context, attr);
	}

	public void setImageDrawable(Drawable drawable) {
		mImageView = (ImageView)findViewById(R.id.pathmenu_item_icon);
		mImageView.setImageDrawable(drawable);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are never consumed here, so they reach the parent menu, which tracks and
		// hit-tests items itself.
		return false;
	}

	public void setText(String label) {
		mTextView = (TextView)findViewById(R.id.pathmenu_item_text);
		mTextView.setText(label);
		// The label starts hidden; the menu shows it only while the finger rests on this item.
		findViewById(R.id.pathmenu_item_text).setVisibility(View.INVISIBLE);
	}
	public TextView getTextView(){
		return mTextView;
	}
}
