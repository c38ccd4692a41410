/*
 * Lists the recordings of one part, loaded from QuickDB, and lets the user play, rename or delete
 * them. Each row shows the file name without its last four characters, the sync state, the
 * creation time and the length as mm:ss. Tapping a row stores that row's name in the shared
 * fileName field and opens a three-choice dialog; OnClick routes the choice to music, editName or
 * delete, and each reads that field. Rename and delete change both the database row and the file
 * through FileManager, then put a new adapter on the ListView, which queries the database again.
 */
package com.pelsazo.ssx.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsazo.ssx.activity.SuLiMediaPlayerActivity;
import com.pelsazo.ssx.activity.SuLuActivity;
import com.pelsazo.ssx.bean.Quick;
import com.pelsazo.ssx.db.QuickDB;
import com.pelsazo.zzb.R;

import java.util.ArrayList;
import java.util.List;

public class SuLiListBaseAdapter extends BaseAdapter {
	private Activity mContent;					//Activity操作类
	private List<Quick> list = new ArrayList<Quick>();
	private FileManager fileManager = FileManager.getFileManager();//录音文件操作类
	private QuickDB quickDb = null;								//录音数据操作类
	/**
	 * Passed to every QuickDB query and to each replacement adapter, so a refresh stays on the
	 * same part.
	 */
	private String part;											//树形文件路径
	/**
	 * Set when a row is tapped and read later by music, editName and delete; it always holds the
	 * last row tapped.
	 */
	private String fileName; 									//原文件名
	/**
	 * Captured in getView so the rename and delete callbacks can put a new adapter on the list.
	 */
	private ListView listView;									//传回的Listview

	public SuLiListBaseAdapter(Activity content,String part,QuickDB quickDb) {
		this.mContent = content;
		this.part = part;
		this.quickDb = quickDb;
		// The query result replaces the empty list from the field initializer.
		list = quickDb.selectFile(part);//获得属于该部分的录音文件
		// With no recordings for this part, the screen switches to SuLuActivity and closes the
		// current activity instead of showing an empty list.
		if(list.size() == 0){			//判断是否有录音文件
			Intent intent = new Intent();
			intent.setClass(mContent, SuLuActivity.class);
			mContent.startActivity(intent);
			mContent.finish();
			Toast.makeText(mContent, "没有录音文件", 2000).show();
		}
	}

	@Override
	public int getCount() {	//传回List长度
		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The parent is assumed to be a ListView; it is stored again on every call.
		listView = (ListView) parent;
		// A new row is inflated on every call and convertView is not reused.
		View view = LayoutInflater.from(mContent).inflate(R.layout.ssx_sulilistdiglog, null);
		TextView textView = (TextView) view.findViewById(R.id.sulu_listadaptertext);
		// Drops the last four characters to hide the extension, so "memo.amr" shows as "memo";
		// rename appends ".amr" to match.
		textView.setText(list.get(position).getFileName().substring(0,list.get(position).getFileName().length()-4));//设置文件名称
		TextView stateText = (TextView) view.findViewById(R.id.sulu_state);
		// Status 0 shows as unsynced and 2 as synced; any other value leaves the text from the
		// layout.
		if(list.get(position).getSync_status() ==0){//判断是否已同步
			stateText.setText("未同步");
		}else if(list.get(position).getSync_status() == 2){
			stateText.setText("已同步");
		}
		TextView setUpDate = (TextView) view.findViewById(R.id.sulu_setupdate);//设置录音创建日期
		setUpDate.setText(list.get(position).getCreate_time());
		TextView countTime = (TextView) view.findViewById(R.id.sulu_counttime);//设置录音时间长度
		// Example: 125 seconds gives miao "5", padded to "05", and fen "2", padded to "02", so the
		// row shows "02:05". Minutes are not capped, so 3725 seconds shows "62:05".
		int  count = list.get(position).getRecSecond();
		String miao = count%60+"";
		if(count%60<10){
			miao = 0+miao;
		}
		String fen = count/60+"";
		if(count/60<10){
			fen = 0+fen;
		}
		String str = fen+":"+miao;
		countTime.setText(str);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {//录音listview点击，弹出对话框操作
				// The position is captured when the row is built, so the tap always reads the name
				// of the row it belongs to.
				fileName = list.get(position).getFileName();//获得文件名
				// The item order fixes the indexes OnClick receives: 0 play, 1 rename, 2 delete.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContent);
				builder.setTitle("操作");
				//设置列表按钮
				builder.setItems(new String[] {"播放", "命名", "删除" },new OnClick());
				builder.create().show();
			}
		});
		quickDb.close();
		return view;
	}

	class OnClick implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The index of the chosen dialog item; any other value does nothing.
			if (which == 0)
				music();
			else if (which == 1)
				editName();
			else if (which == 2)
				delete();
		}

	}

	// 重命名录音文件
	public void editName() {
		// The hint shows the current name without its extension, and the field itself starts
		// empty.
		View DialogView = LayoutInflater.from(mContent).inflate(R.layout.ssx_sulilistbuilder, null);
		final EditText editText = (EditText) DialogView.findViewById(R.id.sululist_rename);
		editText.setHint(fileName.substring(0,fileName.length()-4));
		AlertDialog.Builder dlg = new AlertDialog.Builder(mContent);
		dlg.setTitle("重命名");
		dlg.setView(DialogView);
		dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String newFileName = editText.getText().toString().trim();
				// After trimming, a blank entry makes no change to the database or the file.
				if (!newFileName.equals("")) {
					// The database row is renamed first and the file second, both to the typed
					// name plus ".amr".
					quickDb.updateFileName(newFileName+".amr", fileName);
					fileManager.changeFileName(fileName, newFileName+".amr");
					// A new adapter queries the database again, so the list shows the new name.
					listView.setAdapter(new SuLiListBaseAdapter(mContent,part,quickDb));
					Toast.makeText(mContent, "重命名成功", 2000).show();
					dialog.dismiss();
				}
			}
		});
		//点击放弃按钮消除对话框
		dlg.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dlg.create().show();
	}

	// 删除录音文件
	public void delete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContent);
		// The message is the resource text, a colon, a line break, the name without its extension
		// and a question mark.
		builder.setMessage(mContent.getResources().getString(R.string.sulu_messagedialoglist)+":"+"\n"+fileName.substring(0,fileName.length()-4)+"?");
		builder.setTitle("删除");//对话框信息
		//确认按钮选择
		builder.setPositiveButton(R.string.sulu_affirmbuttondialog, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The database row is updated first, then the file is removed through FileManager.
				quickDb.updateDeleteFile(fileName);			//删除数据库该文件
				fileManager.delectFile(fileName);					//删除文件
				// The replacement adapter reloads the part; if it is now empty, its constructor
				// leaves for SuLuActivity.
				listView.setAdapter(new SuLiListBaseAdapter(mContent,part,quickDb));//页面更新
				Toast.makeText(mContent, fileName+"删除成功", 2000).show();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.sulu_buttondialog, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	// 播放录音文件
	public void music() {
		Intent intent = new Intent();
		intent.setClass(mContent, SuLiMediaPlayerActivity.class);
		// Only the file name is passed, under the key "path", not a full path.
		intent.putExtra("path", fileName);	//传递文件名称
		mContent.startActivity(intent);
	}
}
