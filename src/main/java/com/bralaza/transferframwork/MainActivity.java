/*
 * Screen that drives TransferFramworkManager: buttons start fixed downloads, open DownloadActivity
 * for pending or completed tasks, and start an upload. While the screen is resumed, a registered
 * callback forwards progress and wait events to the UI thread. It shows them as text on the button
 * that btMap holds for each event's urlMd5. initView runs once in onCreate, while btMap and the
 * callback are rebuilt on every onResume, and the callback is unregistered in onPause.
 */
package com.bralaza.transferframwork;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.bralaza.transferframwork.api.base.CommonResult;
import com.bralaza.transferframwork.net.base.ProtocolType;
import com.bralaza.transferframwork.transfer.ITransferCallback;
import com.bralaza.transferframwork.utils.BeanUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends Activity {
	private Button downloadBt;
	private Button downloadBt1;
	private Button downloadBt2;
	private Button downloadBt3;
	private Button downloadBt4;
	private Button downloadingListBt;
	private Button completeListBt;
	private Button uploadBt;
	/**
	 * Maps BeanUtils.md532 of a download URL to the button that shows that download's state.
	 */
	private Map<String,Button> btMap;
	private ITransferCallback mTranserferCallback;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This must follow initView from onCreate, because it stores the button fields, which are
		// null until then.
		initData();
		mTranserferCallback = new ITransferCallback() {
			
			@Override
			public void onTransferReturn(ProtocolType.ResponseEvent event, final CommonResult result) {
				// PAUSE and any other event fall through the switch and leave the button text
				// unchanged.
				switch(event){
					
					case PROGRESS:
						// runOnUiThread makes the button change on the UI thread whatever thread
						// delivers the event; result is final so the Runnable can read it.
						runOnUiThread(new Runnable(){

							@Override
							public void run() {
								Button bt = btMap.get(result.urlMd5);
								if(bt !=null){
									// For example, completeSize 512 of totalSize 2048 shows "25%".
									bt.setText(result.progress.completeSize*100/result.progress.totalSize + "%");
								}
							}
							
						});
						break;
					case WAIT: 
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								Button bt = btMap.get(result.urlMd5);
								if(bt !=null){
									bt.setText("等待");
								}
							}
							
						});
						break;
				}
				
			}
		};
		TransferFramworkManager.getInstance().registerCallback(mTranserferCallback);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removes the callback created by the matching onResume, so no button updates arrive while
		// the screen is paused.
		TransferFramworkManager.getInstance().unregisterCallback(mTranserferCallback);
	}
	
	private void initData(){
		btMap = new HashMap<String, Button>();
			// Only results whose urlMd5 equals one of these five keys change a button; events for
			// any other URL find no entry and are ignored.
			btMap.put(BeanUtils.md532("http://window.boxwan.cn/api/appv/pdownload.action?os=android&packagename=com.cyou.cx.mtlbb.c360"), downloadBt);
			btMap.put(BeanUtils.md532("http://apk.r1.market.hiapk.com/data/upload/2013/04_28/15/jp.co.capcom.android.bio4_LGUplus0119_155851.apk"), downloadBt1);
			btMap.put(BeanUtils.md532("http://g.androidgame-store.com/new/game1/61/105861/soccersuperstars2012_1344049790093.apk"), downloadBt2);
			btMap.put(BeanUtils.md532("http://g.androidgame-store.com/android/new/game1/66/90166/hauntedmanorfullversion_1419818618388.dpk"), downloadBt3);
			btMap.put(BeanUtils.md532("http://file.liqucn.com/upload/2014/jingsu/com.rasterstudios.ultimateracer_1.1.0_liqucn.com.apk"), downloadBt4);		
	}

	private void initView() {
		downloadBt = findViewById(R.id.bt_down1);
		downloadBt1 = findViewById(R.id.bt_down2);
		downloadBt2 = findViewById(R.id.bt_down3);
		downloadBt3 = findViewById(R.id.bt_down4);
		downloadBt4 = findViewById(R.id.bt_down5);
		downloadingListBt = findViewById(R.id.bt_down6);
		completeListBt = findViewById(R.id.bt_down7);
		uploadBt = findViewById(R.id.bt_upload);
		// Each tap hands three downloads to startDownload one after another, with names, URLs and
		// save paths passed as given.
		downloadBt.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						TransferFramworkManager.getInstance().startDownload("图片下载1", "http://images.sample-host.example/push/images/14257196503159.png", Environment.getExternalStorageDirectory().getPath()+File.separator+"14257196534516.png");
						TransferFramworkManager.getInstance().startDownload("图片下载2 ", "http://images.sample-host.example/push/images/14257196605632.png", Environment.getExternalStorageDirectory().getPath()+File.separator+"14257196605632.jpg");
						TransferFramworkManager.getInstance().startDownload("图片下载3", "http://images.sample-host.example/push/images/14257196503159.png", Environment.getExternalStorageDirectory().getPath()+File.separator+"14257196503159.jpg");

					}
				});

		downloadBt1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TransferFramworkManager.getInstance().startDownload("图片下载2 ", "http://images.sample-host.example/push/images/14257196605632.png", Environment.getExternalStorageDirectory().getPath()+File.separator+"14257196605632.jpg");

			}
		});

		downloadBt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TransferFramworkManager.getInstance().startDownload("图片下载3", "http://images.sample-host.example/push/images/14257196503159.png", Environment.getExternalStorageDirectory().getPath()+File.separator+"14257196503159.jpg");

			}
		});
		downloadBt3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TransferFramworkManager.getInstance().startDownload("闹鬼庄园", "http://g.androidgame-store.com/android/new/game1/66/90166/hauntedmanorfullversion_1419818618388.dpk", Environment.getExternalStorageDirectory().getPath()+File.separator+"NGZY.apk");

			}
		});
		downloadBt4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TransferFramworkManager.getInstance().startDownload("全鸭王", "http://filelx.liqucn.com/upload/2014/qipai/quanyawang_V1.4.1_300008286790_2200126314.ptada", Environment.getExternalStorageDirectory().getPath()+File.separator+"QYW.apk");

			}
		});
		// flag 0 opens the list of downloads not yet complete.
		downloadingListBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,DownloadActivity.class);
				intent.putExtra("flag", 0);
				startActivity(intent);
			}
		});
		// flag 1 opens the list of completed downloads.
		completeListBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,DownloadActivity.class);
				intent.putExtra("flag", 1);
				startActivity(intent);
			}
		});
		// The first argument is the server address the file is uploaded to.
		uploadBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TransferFramworkManager.getInstance().startUpload("http://203.0.113.76:8080/", Environment.getExternalStorageDirectory().getPath()+File.separator+"xuan.jpg");
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true makes the inflated menu show.
		return true;
	}
	
	 /**
	  * Opens an HTTP connection to strUrl, blocking the calling thread, and prints the URL the
	  * connection ended at, which after followed redirects can differ from strUrl. Nothing is read
	  * from the stream. Errors are printed, and the stream and connection are closed in finally.
	  */
	 public void getfileType(String strUrl){
         BufferedInputStream bis=null;
         HttpURLConnection urlconnection=null;
         URL url=null;
         try {
                 url=new URL(strUrl);//strUrl 为链接地址
                 urlconnection=(HttpURLConnection) url.openConnection();
                 urlconnection.connect();
                 bis=new BufferedInputStream(urlconnection.getInputStream());
                 System.out.println("file type:"+urlconnection.getURL().toString());
         } catch (MalformedURLException e) {
                 e.printStackTrace();
         } catch (IOException e) {
                 e.printStackTrace();
         } finally {
                 try {
                         // The close has its own try, so a failing close still lets disconnect
                         // run.
                         if (bis != null) bis.close();
                 } catch (IOException e) {
                         e.printStackTrace();
                 }
                 if (urlconnection != null) urlconnection.disconnect();
         }
 
    }

}
