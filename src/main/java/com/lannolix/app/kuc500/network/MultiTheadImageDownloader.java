/*
 * Splits the items round-robin into three lists and starts one DownloadTask on each, so the
 * downloads are spread across three tasks.
 */
package com.lannolix.app.kuc500.network;

import android.content.Context;

import com.lannolix.app.kuc500.ItemPT;

import java.util.ArrayList;

/*********************************************************************
 * ItemPTより、画像を大量にダウンロードするためのクラス
 *
 *********************************************************************/
public class MultiTheadImageDownloader {
	//--< DL >--
	public static void execute(Context context, ArrayList<ItemPT> items)throws Exception{
		ArrayList<ItemPT> download1 = new ArrayList<ItemPT>();
		ArrayList<ItemPT> download2 = new ArrayList<ItemPT>();
		ArrayList<ItemPT> download3 = new ArrayList<ItemPT>();
		int i;

		for(i=0; i<items.size(); i++){
			ItemPT item = items.get(i);
			// For example, with 7 items, indices 0, 3 and 6 go to download1, indices 1 and 4 to
			// download2, and indices 2 and 5 to download3.
			switch(i % 3){
				case 0:download1.add(item); break;
				case 1:download2.add(item); break;
				case 2:download3.add(item); break;
			}
		}//for

		try {
			new DownloadTask(context).execute(download1);
			new DownloadTask(context).execute(download2);
			new DownloadTask(context).execute(download3);
		}
		catch (Exception e) {
			// An exception from starting a task is passed to the caller unchanged; tasks already
			// started are left running.
			throw e;
		}
	}
}
