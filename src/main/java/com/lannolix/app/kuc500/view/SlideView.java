/*
 * A white vertical panel that holds the menu ListView and is slid horizontally by toggle. Each
 * call animates the panel by its own width, in or out, and flips m_Opened, so the first call opens
 * it.
 */
package com.lannolix.app.kuc500.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lannolix.fw.AppConst;

/**
 * Slide menu panel (layout slidemenu, id slideView1). toggle() slides it in from the left when
 * closed, and back out when open.
 */
public class SlideView extends LinearLayout {
	private static final String TAG = "SlideView";
	boolean  m_Opened = false;
	AppConst m_Const  = new AppConst();

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
	}
	// メニューリストを追加
	public void set_listView(ListView lv) {
		addView(lv);
	}
	// 開閉
	public void toggle() {
		TranslateAnimation anim;
		if (m_Opened == false) {
			// RELATIVE_TO_SELF -1f to 0f moves the panel from one full width left of its place to
			// its place.
			anim = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		} else {
			anim = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		}
		// The flag flips before the animation starts, so it already reports the state the panel is
		// moving to.
		m_Opened = !m_Opened;
		anim.setDuration(m_Const.NUM_SLIDE_DURATION_300);
		// setFillAfter keeps the end position drawn after the animation stops; the view's layout
		// position stays unchanged.
		anim.setFillAfter(true);
		startAnimation(anim);
	}
}
