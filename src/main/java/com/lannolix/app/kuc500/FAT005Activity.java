/*
 * Shows an about screen: the app name, the version name obtained from ComUtil.comGet_VersionName02
 * and the about text, joined into the R.id.about TextView.
 */
package com.lannolix.app.kuc500;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.lannolix.fw.AppConst;
import com.lannolix.fw.ComUtil;

public class FAT005Activity extends Activity {
	private AppConst m_Const = new AppConst();
	private ComUtil m_Util=new ComUtil();

	@Override
	public void onCreate(Bundle icicle) {
	    super.onCreate(icicle);
	    
	    setContentView(R.layout.fat005);

		// versionName を取得する
		String versionName = m_Util.comGet_VersionName02(this);
	    
	    TextView t = (TextView)findViewById(R.id.about);
	    String a_app = getResources().getString(R.string.app_name);
	    // The text is built as the app name, a line break, "version " followed by the version
	    // name, a blank line, then the about text.
	    String msg = a_app + "\nversion " + versionName + "\n\n" + getText(R.string.about_text);
	    t.setText(msg);
	}
}
