package com.lannolix.app.kuc500;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannolix.app.kuc500.view.ListImageView;

import java.util.ArrayList;

/**
 * Horizontal pager: one width x height page per item, each showing the item's downloaded picture
 * (ListImageView). A swipe snaps to the next or previous page and stores it in DatArray for pkbn;
 * a tap toggles the info view with the current item's name and "by " + full name.
 * The pictures are opened through the context as ListImageView does, so dir is not read here.
 */
public class ShowH_ScrollView extends HorizontalScrollView {
	private static final String TAG = "ShowH_ScrollView";
	int m_Count = 0;
	int m_Width = 0;
	int m_Height = 0;
	int m_Pkbn = 0;
	int m_Page = 0;
	int m_Slop = 0;
	float m_DownX = 0;
	View m_Info;
	ArrayList<ItemPT> m_LIST;

	public ShowH_ScrollView(Context context, int count, int width, int height,
			ArrayList<ItemPT> list, String dir, View info, int pkbn, Activity activity) throws Exception {
		super(context);
		try {
			m_Count  = count;
			m_Width  = width;
			m_Height = height;
			m_LIST   = list;
			m_Info   = info;
			m_Pkbn   = pkbn;
			m_Slop   = ViewConfiguration.get(context).getScaledTouchSlop();
			setHorizontalScrollBarEnabled(false);

			//ページ作成
			LinearLayout lay = new LinearLayout(context);
			lay.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < count; i++) {
				ListImageView img = new ListImageView(context, null);
				img.setLayoutParams(new LinearLayout.LayoutParams(width, height));
				img.setItem(list.get(i));
				img.execute();
				lay.addView(img);
			}
			addView(lay);

			//開始ページ (レイアウト後にスクロール)
			m_Page = DatArray.getPositonHsv_kbn(pkbn);
			post(new Runnable() {
				public void run() {
					scrollTo(m_Page * m_Width, 0);
				}
			});
		} catch (Exception e) {
			throw e;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				m_DownX = ev.getX();
				super.onTouchEvent(ev);
				break;
			case MotionEvent.ACTION_UP:
				float dx = ev.getX() - m_DownX;
				if (Math.abs(dx) > m_Slop) {
					// 左へ動かしたら次のページ、右なら前のページ
					int page = (dx < 0) ? m_Page + 1 : m_Page - 1;
					if (page > m_Count - 1) page = m_Count - 1;
					if (page < 0) page = 0;
					m_Page = page;
					smoothScrollTo(m_Page * m_Width, 0);
					DatArray.setPositonHsv_kbn(m_Page, m_Pkbn);
				} else {
					// タップ：情報画面の表示切替 (スクロール途中で止めた場合もページに戻す)
					smoothScrollTo(m_Page * m_Width, 0);
					proc_toggleInfo();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				smoothScrollTo(m_Page * m_Width, 0);
				break;
			default:
				// 指に合わせて動かす
				super.onTouchEvent(ev);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	void proc_toggleInfo() throws Exception {
		try {
			ItemPT item = m_LIST.get(m_Page);
			TextView t_tit = (TextView) m_Info.findViewById(R.id.lbl_title);
			t_tit.setText(item.getName());
			TextView t_person = (TextView) m_Info.findViewById(R.id.lbl_person);
			t_person.setText("by " + item.getUsr_fullName());

			if (m_Info.getVisibility() == View.VISIBLE) {
				m_Info.setVisibility(View.INVISIBLE);
			} else {
				m_Info.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			throw e;
		}
	}
}
