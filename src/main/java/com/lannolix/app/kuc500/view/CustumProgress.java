package com.lannolix.app.kuc500.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Progress view (layout prog, id progress1): a spinner and a title on a half-transparent dark
 * background. start() shows it, cancel() hides it.
 */
public class CustumProgress extends LinearLayout {
	private static final String TAG = "CustumProgress";
	ProgressBar m_Bar;
	TextView    m_Title;

	public CustumProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.argb(128, 0, 0, 0));

		//スピナー
		m_Bar = new ProgressBar(context);
		addView(m_Bar, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		//タイトル
		m_Title = new TextView(context);
		m_Title.setTextColor(Color.WHITE);
		addView(m_Title, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	public void set_titie(String src) {
		m_Title.setText(src);
	}
	public void start() {
		setVisibility(VISIBLE);
	}
	public void cancel() {
		setVisibility(GONE);
	}
}
