/*
 * Runs a full-screen place player: a WebView loads a local HTML page from the app directory and
 * talks to the activity through a JavaScript bridge. When the page reports it has loaded
 * (onPageComplete), the intro text is synthesized to an audio file while the place's images are
 * downloaded one after another, with the overlay showing progress; once both finish, the local
 * paths go to the page's playSound. A push-to-talk button drives speech recognition; the
 * recognized phrase is reduced to a place name, searched on the server, and the hit reopens this
 * activity for that place. Audio plays on a background thread that polls the shared volatile
 * runstate, which the UI, recognizer callbacks and lifecycle methods set. Every worker thread
 * reports through mHandler, so WebView and view updates happen on the main thread.
 */
package com.jalvatro.goba.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Animatable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.speech.VoiceRecognitionService;
import com.jalvatro.goba.R;
import com.jalvatro.goba.config.Config;
import com.jalvatro.goba.js.TripsPlayerJs;
import com.jalvatro.goba.net.JsonParser;
import com.jalvatro.goba.net.NetworkControl;
import com.jalvatro.goba.util.AssetsCopyer;
import com.jalvatro.goba.util.CacheData;
import com.jalvatro.goba.util.TtsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullScreenActivity extends Activity implements RecognitionListener{

	private WebView webView;
	
	/**
	 * Message codes for mHandler: START_VOD and STOP_VOD begin and end a recognition session, and
	 * DOWNLOAD_COMPLEATED carries a "type" of "mp3" or "image" telling which half of the loading
	 * finished.
	 */
	private static final int START_VOD  = 0x102;
	private static final int STOP_VOD   = 0x103;
	private static final int CLOSE_ACTIVITY   = 0x201;
	private static final int DOWNLOAD_COMPLEATED   = 0x301;
	
	private ImageButton btnHelp, btnClose;
	private SpeechRecognizer speechRecognizer;
	private String appFilePath = "";
	private long speechEndTime = -1;
	@SuppressWarnings("unused")
	private String pid = "0";
	private String placeIntro; //点热点的Intro
	private String mp3HttpPath; //mp3 HTTP播放路径
	private String mp3LocalPath; //mp3 本地播放路径
	private TtsUtil mTts;
	private ImageView ivEye;
	private RelativeLayout loadingRy;
	private TextView tvPlaceName;
	private TextView tvLoadingProcess;
	/**
	 * Index of the next image to fetch; the download thread increments it before posting, and the
	 * handler compares it with img_total, which onPageComplete sets.
	 */
	private int img_index = 0;
	private int img_total;
	private StringBuffer imgLocalPaths = new StringBuffer();
	/**
	 * Loading is complete only when this flag and isMp3DownloadCompleate are both true; they can
	 * be set in either order.
	 */
	private boolean isImagesDownloadCompleate = false;
	private boolean isMp3DownloadCompleate = false;
	private String placeid; //点热点的地点Id
	private String imgHttpPaths[]; //图片HTTP路径
	
	private PowerManager mPowerManager = null;
	private PowerManager.WakeLock mWakeLock = null;
	
	/**
	 * 语音合成回调
	 */
	private TtsUtil.Callback ttsUtilCallback = new TtsUtil.Callback() {
		@Override
		public void onSpeakBegin() {			 			
		}
		@Override
		public void onSynthesizeToUriCompleated(Bundle data) { 
			// The synthesized file's path from "audioPath" becomes the audio to play, and an "mp3"
			// completion is posted so the flag is set on the main thread.
			mp3LocalPath = data.getString("audioPath");
			Message msg = new Message();
			Bundle inData = new Bundle();
			inData.putString("type", "mp3");
			msg.setData(inData);
			msg.what = DOWNLOAD_COMPLEATED;
			mHandler.sendMessage(msg);
		}
	};
	
	/**
	 * Main-thread dispatcher. Messages with a "value" extra come from playAudio and are handled
	 * before, and instead of, the switch on what.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			// Playback finished: runstate 0 makes the polling loop in playAudio stop and reset the
			// player, then the page is told which id ended.
			if (bundle.getString("value")=="playercomplete"){				
				runstate = 0;
				webView.loadUrl("javascript:onPlayComplete("+jsString(playid)+");");//Js回调
			}
			else if (bundle.getString("value")=="startplayer"){						
				webView.loadUrl("javascript:onPlayStart("+jsString(bundle.getString("id"))+");");//Js回调
			}else{
			switch (msg.what) 
			{
			// Any running session is cancelled before a new one starts; "vad" is put after
			// bindParams, so it replaces any "vad" value the preferences supplied.
			case START_VOD:
				speechRecognizer.cancel();
				Intent intent = new Intent();				
				bindParams(intent);
				intent.putExtra("vad", "touch");
				speechRecognizer.startListening(intent);
				break;
			case STOP_VOD:
				speechRecognizer.stopListening();
				break;
			// Images are chained: each image completion either marks the set done or starts the
			// next download, so only one image is fetched at a time, in array order.
			case DOWNLOAD_COMPLEATED:
				if (bundle.getString("type")=="mp3")
					isMp3DownloadCompleate = true;
				if (bundle.getString("type")=="image"){
					if (img_index==img_total){
						isImagesDownloadCompleate = true;
					}else{
						downloadImages(imgHttpPaths);
					}
				}
				//update the progress 更新进度条
				Log.i("进度条#index和total", "img_index="+img_index+",img_total="+img_total);
				// Progress counts images only, e.g. 1 of 3 gives 33.333… and shows "33.33%"; the
				// audio half adds nothing to the number.
				double d = (double)img_index/(double)img_total*100.00d;
				Log.i("进度条", ""+d+"");
				String process = new DecimalFormat("#.00").format(d)+"%";
				//进度%
				Log.i("进度条", ""+process);
				tvLoadingProcess.setText(process);				
				// The shared player is prepared only to read the duration in whole seconds (e.g.
				// 83500 ms gives 83); on any failure the length stays 0, and reset returns the
				// player to idle so playAudio can set a new data source.
				if (isMp3DownloadCompleate&&isImagesDownloadCompleate){
					int audioLength = 0;
					MediaPlayer tmpplayer = CacheData.getInstance().getMediaPlayer();
					try {
						tmpplayer.setDataSource(mp3LocalPath);
						tmpplayer.prepare();
						audioLength = tmpplayer.getDuration()/1000;
					} catch (Exception e) {
					}
					tmpplayer.reset();
					Log.i("音频长度", ""+audioLength);
					loadingRy.setVisibility(View.GONE);
					// Every string argument goes through jsString, so quotes or line breaks in the
					// intro or paths cannot end the JavaScript literal early.
					webView.loadUrl("javascript:playSound("+
										jsString(mp3LocalPath)
										+","+
										jsString(placeIntro)
										+","+
										jsString(imgLocalPaths.toString())
										+","+
										audioLength
										+");"
							);
				}
				break;				
			// Setting runstate to 0 before finishing makes any playback thread stop and reset the
			// shared player.
			case CLOSE_ACTIVITY:
				runstate = 0;
				finish();
				break;
			default:
				break;
			}
			}
		};
	};
	
	/**
	 * 将字符串写成单引号JS字符串常量，非字母数字字符以\\uXXXX表示
	 */
	private static String jsString(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length() + 2);
		sb.append('\'');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == ' ' || c == ',' || c == '.' || c == '/' || c == ':' || c == '_' || c == '-') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		sb.append('\'');
		return sb.toString();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_full_screen);
		
		mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Created here, acquired in onResume and released in onPause, so each acquire is paired
		// with a release while the screen is visible.
		mWakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "MyLock");
		
		mTts = new TtsUtil(ttsUtilCallback);
		
		initView();		
		
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled", "NewApi" })
	private void initView(){
		ivEye = (ImageView)findViewById(R.id.ivEye);
		((Animatable) ivEye.getDrawable()).start();
		
		loadingRy = (RelativeLayout)findViewById(R.id.loadingRelativeLayout);
		loadingRy.setVisibility(View.VISIBLE);
		// The empty listener makes the loading overlay consume taps, so views beneath it cannot be
		// touched while loading.
		loadingRy.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			}			
		});		
		tvPlaceName = (TextView)findViewById(R.id.tvPlaceName);
		tvLoadingProcess = (TextView)findViewById(R.id.tvLoadingProcess);
		tvPlaceName.setText(getIntent().getStringExtra("title"));
		tvLoadingProcess.setText("0%");
		
		btnClose = (ImageButton)findViewById(R.id.imageButtonClose);
		btnClose.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what =  CLOSE_ACTIVITY;
				mHandler.sendMessage(msg);
			}			
		});
			
		// The recognizer is bound to VoiceRecognitionService by explicit component, and this
		// activity receives its callbacks.
		speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this, new ComponentName(this,VoiceRecognitionService.class));
		speechRecognizer.setRecognitionListener(this);
				
		appFilePath = AssetsCopyer.getAppDir();
		webView  = (WebView)findViewById(R.id.webView);	
		
		 WebSettings webSettings = webView.getSettings();
		 webSettings.setJavaScriptEnabled(true);//允许JS
			
			
		 // The bridge object, built with this activity, is exposed to the page's script under the
		 // name TripsPlayerJs.
		 webView.addJavascriptInterface(new TripsPlayerJs(this,this), "TripsPlayerJs");	
		 
		 placeid = getIntent().getStringExtra("placeid");
		 String filename = getIntent().getStringExtra("filename");
		 // E.g. filename "player" gives <appDir>/goba/player/player.html?t=<current millis>; the
		 // time parameter gives each load a distinct URL.
		 String url = appFilePath + "/goba/player/"+ filename +".html?t="+System.currentTimeMillis() ;
		 //是否包含图片Id参数
		 if (getIntent().getStringExtra("picid")!=null)
		 {
			 // With a picid the page is opened on a picture, so the loading overlay is hidden at
			 // once and no progress is shown.
			 loadingRy.setVisibility(View.GONE);	
			 url += "&picid="+getIntent().getStringExtra("picid");
		 }
		 Log.i("URLURLURL", url);
		 webView.loadUrl(url);
		 
		 btnHelp = (ImageButton)findViewById(R.id.btnHelp);
		 btnHelp.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) 
				{
		    	    // Press: if audio is not stopped it is paused (runstate 2) and the page gets
		    	    // state '1'; recognition starts 300 ms later from a worker thread. Returning
		    	    // true keeps the touch stream so ACTION_UP arrives.
		    	    case MotionEvent.ACTION_DOWN:
		    	    	if (runstate!=0){
			    	    	runstate = 2;
			    	    	webView.loadUrl("javascript:changeState('1');");
		    	    	};
		    	    	Thread thread = new Thread(new Runnable(){
							@Override
							public void run() {
								try {
									Thread.sleep(300);
									Message msg = new Message();
									msg.what = START_VOD;
									mHandler.sendMessage(msg);
								} catch (InterruptedException e) {
								}
							}
		    	    	});
		    	    	thread.start();
		    	    	return true;
		    	    // Release: recognition is stopped 10 ms later through the handler, keeping
		    	    // recognizer calls on the main thread.
		    	    case MotionEvent.ACTION_UP:
		    	    	Thread thread0 = new Thread(new Runnable(){
							@Override
							public void run() {
								try {
									Thread.sleep(10);
									Message msg = new Message();
									msg.what = STOP_VOD;
									mHandler.sendMessage(msg);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
		    	    	});
		    	    	thread0.start();
		    	    	return false;
		    	    default:
		    	    	break;
				 }
				 return false;
				}
			});
		}	
		

	public void bindParams(Intent intent) 
	{
		// Copies recognizer options from the default preferences into the intent. Each string
		// preference keeps only the text before its first comma, trimmed, e.g. "16000,x" gives
		// "16000"; "sample" and "prop" must then parse as integers or NumberFormatException is
		// thrown.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		if (sp.getBoolean("tips_sound", true)) {
        }
       // Only presence is checked here, so an empty "infile" value is still put into the intent.
       if (sp.contains("infile")) {
           String tmp = sp.getString("infile", "").replaceAll(",.*", "").trim();
           intent.putExtra("infile", tmp);
       }
       if (sp.getBoolean("outfile", false)) {
           intent.putExtra("outfile", "sdcard/outfile.pcm");
       }
       if (sp.contains("sample")) {
           String tmp = sp.getString("sample", "").replaceAll(",.*", "").trim();
           if (null != tmp && !"".equals(tmp)) {
               intent.putExtra("sample", Integer.parseInt(tmp));
           }
       }
       if (sp.contains("language")) {
           String tmp = sp.getString("language", "").replaceAll(",.*", "").trim();
           if (null != tmp && !"".equals(tmp)) {
               intent.putExtra("language", tmp);
           }
       }
       if (sp.contains("nlu")) {
           String tmp = sp.getString("nlu", "").replaceAll(",.*", "").trim();
           if (null != tmp && !"".equals(tmp)) {
               intent.putExtra("nlu", tmp);
           }
       }
       if (sp.contains("vad")) {
           String tmp = sp.getString("vad", "").replaceAll(",.*", "").trim();
           if (null != tmp && !"".equals(tmp)) {
               intent.putExtra("vad", tmp);
           }
       }
       String prop = null;
       if (sp.contains("prop")) {
           String tmp = sp.getString("prop", "").replaceAll(",.*", "").trim();
           if (null != tmp && !"".equals(tmp)) {
               intent.putExtra("prop", Integer.parseInt(tmp));
               prop = tmp;
           }
       }

       // offline asr
       {
           // Offline recognition resources are always given as fixed sdcard paths, whatever the
           // preferences say.
           intent.putExtra("asr-base-file-path", "/sdcard/easr/s_1");
           	intent.putExtra("license-file-path", "/sdcard/easr/license-tmp-20150530.txt");
            if (null != prop) {
                int propInt = Integer.parseInt(prop);
                // The language model file is chosen from prop: 10060 picks the Navi model, 20000
                // the InputMethod model, and any other value adds none.
                if (propInt == 10060) {
                    intent.putExtra("lm-res-file-path", "/sdcard/easr/s_2_Navi");
                } else if (propInt == 20000) {
                    intent.putExtra("lm-res-file-path", "/sdcard/easr/s_2_InputMethod");
                }
            }

            intent.putExtra("slot-data", buildTestSlotData());
       }
    }

	private String buildTestSlotData() {
        JSONObject slotData = new JSONObject();
        new JSONArray().put("\u951f\u65a4\u62f7\u6d8c\u6cc9")
                .put("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7");
        new JSONArray().put("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7")
                .put("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u96ea");
        new JSONArray().put("\u951f\u6770\u65a4\u62f7\u951f\u65a4\u62f7")
                .put("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7");
        new JSONArray().put("\u951f\u8857\u4f19\u62f7\u951f\u52ab\u8bb9\u62f7")
                .put("\u951f\u52ab\u5ea6\u7889\u62f7\u56fe");
        new JSONArray().put("\u951f\u622a\u7889\u62f7").put("\u951f\u65a4\u62f7\u951f\u65a4\u62f7");
        return slotData.toString();
    }
	
	@Override
	public void onBeginningOfSpeech() {
		
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
		
	}

	@Override
	public void onEndOfSpeech() {
		
	}

	@Override
	public void onError(int errorType) {
		// On a recognition error, audio that was playing or paused resumes (runstate 3) and the
		// page gets state '0'; stopped audio is left stopped.
		if (runstate!=0){
		    runstate = 3;
		    webView.loadUrl("javascript:changeState('0');");
	    };
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
		
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
		
	}

	@Override
	public void onReadyForSpeech(Bundle params) {
		
	}

	@Override
	public void onResults(Bundle results) {
		// Needs at least one hypothesis in RESULTS_RECOGNITION, since only the first is used; it
		// is shown as a toast and then handled as a voice command.
		long end2finish = System.currentTimeMillis() - speechEndTime;
        ArrayList<String> nbest = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        results.getString("origin_result");
        if (end2finish < 60 * 1000) {
            String s = "(waited " + end2finish + "ms)";
        }
        String result = nbest.get(0);
        Toast.makeText(this, result, Toast.LENGTH_SHORT).show();  
        reqVoidAck(result,true);
	}
	
	
	private void  reqVoidAck(String msg,Boolean bflag){
		// vodcmd returns true on both of its return paths, so with a true flag resuming is left to
		// the search callback's error branch.
		if (!bflag||!vodcmd(msg)){
			if (runstate!=0){
			   runstate = 3;
			   webView.loadUrl("javascript:changeState('0');");
		    };
		}
	}
	
	private boolean  vodcmd(String msg){
		// Each phrase below removes everything up to and including its first match, in this order,
		// so longer phrases are tried before their prefixes; e.g. "我想去一下故宫" becomes "故宫". Patterns
		// checked twice remove up to their second occurrence.
		String msg1 = msg;
        //去一下
		int ii = msg1.indexOf("去一下");
		if (ii>-1)
		{
			msg1 = msg1.substring(ii+3);
		}
		
		//去
		ii = msg1.indexOf("去");
		if (ii>-1)
		{
			msg1 = msg1.substring(ii+1);
		}
		
		//看一下
		ii = msg1.indexOf("看一下");
		if (ii>-1)
		{
			msg1 = msg1.substring(ii+3);
		}
	
		//看看
		ii = msg1.indexOf("看看");
		if (ii>-1)
		{
			msg1 = msg1.substring(ii+2);
		}
		
		//看
		ii = msg1.indexOf("看");
		if (ii>-1)
		{
			msg1 = msg1.substring(ii+1);
		}
		
		//找一下
		ii = msg1.indexOf("找一下");
		if (ii>-1)
		{
			msg1 = msg1.substring(ii+3);
		}
		
		//找
		ii = msg1.indexOf("找");
		if (ii>-1)
		{
			msg1 = msg1.substring(ii+1);
		}
		
		//找
		ii = msg1.indexOf("找");
		if (ii>-1)
		{
			msg1 = msg1.substring(ii+1);
		}
		
		//搜索一下
		ii = msg1.indexOf("搜索一下");
		if (ii>-1)
		{
			msg1 = msg1.substring(ii+4);
		}
		
		//搜索
		ii = msg1.indexOf("搜索");
		if (ii>-1)
		{
			msg1 = msg1.substring(ii+2);
		}
		
		//搜一下
		ii = msg1.indexOf("搜一下");
		if (ii>-1)
		{
			msg1 = msg1.substring(ii+3);
		}
		
		//搜
		ii = msg1.indexOf("搜");
		if (ii>-1)
		{
			msg1 = msg1.substring(ii+1);
		}
		
		//搜
		ii = msg1.indexOf("搜");
		if (ii>-1)
		{
			msg1 = msg1.substring(ii+1);
		}
				
		//了解一下
		ii = msg1.indexOf("了解一下");
		if (ii>-1)
		{
			msg1 = msg1.substring(ii+4);
		}
		
		//了解
		ii = msg1.indexOf("了解");
		if (ii>-1)
		{
			msg1 = msg1.substring(ii+2);
		}
		
		//介绍一下
		ii = msg1.indexOf("介绍一下");
		if (ii>-1)
		{
			msg1 = msg1.substring(ii+4);
		}
		
		//介绍
		ii = msg1.indexOf("介绍");
		if (ii>-1)
		{
			msg1 = msg1.substring(ii+2);
		}
		//一下
		ii = msg1.indexOf("一下");
		if (ii>-1)
		{
			msg1 = msg1.substring(ii+2);
		}
		
		//一些
		ii = msg1.indexOf("一些");
		if (ii>-1)
		{
			msg1 = msg1.substring(ii+2);
		}
		
		//重播
		if (msg.indexOf("重播")>-1||msg.indexOf("重拨")>-1
			||msg.indexOf("从波")>-1||msg.indexOf("从博")>-1
			||msg.indexOf("种博")>-1||msg.indexOf("重博")>-1
			||msg.indexOf("同博")>-1
			){			
			// Any of these spellings, searched in the whole original message, replays the current
			// place by restarting this activity with its own intent.
			startActivity(getIntent());			
			FullScreenActivity.this.finish();
			return true;
		}
		String placeName = msg1;
		Log.e("after encode",placeName);		
		// The single-argument encode uses the platform default charset; the stripped text becomes
		// the key of the place search URL.
		placeName= URLEncoder.encode(placeName);
		String url = Config.Srv + "reqplacevod.php?key=" + placeName;

		
		NetworkControl.IOCallBack callback = new NetworkControl.IOCallBack(){
			@Override
			public void getIOCallBack(String result) {
			   // The first entry of the "place" array opens a new player for that place with the
			   // extras onPageComplete and initView read; a JSON error resumes paused audio
			   // instead.
			   try{
				JSONArray jsons  = JsonParser.getJSONArrayFromName(result,"place");					
				Log.i("SEARCH RESULT ", result);
				long placeid =  Long.valueOf(jsons.getJSONObject(0).getString("id"));
				double lat = Double.valueOf(jsons.getJSONObject(0).getString("lat"));
				double lng = Double.valueOf(jsons.getJSONObject(0).getString("lng"));
				String imgs = jsons.getJSONObject(0).getString("imgs");
				String intro = jsons.getJSONObject(0).getString("intro");
				String placetitle = jsons.getJSONObject(0).getString("title");
				String contents = jsons.getJSONObject(0).getString("intro");
				
				LatLng latLng = new LatLng(lat,lng);
				
				// The intent is built from the context held by CacheData, and this activity then
				// finishes so only the new player remains.
				Intent intent = new Intent(CacheData.getInstance().getMain(),FullScreenActivity.class);
				Log.i("地点ID",placeid+"");
				intent.putExtra("placeid",placeid+"");
				intent.putExtra("title",placetitle);
				intent.putExtra("filename", "player");
				intent.putExtra("intro", intro);
				intent.putExtra("imgs", imgs);				
				FullScreenActivity.this.startActivity(intent);
				FullScreenActivity.this.finish();		
			   } 
			   catch (JSONException e){
                    Log.e("SEARCH ERR", result);
                    if (runstate!=0){
                        runstate = 3;
                        webView.loadUrl("javascript:changeState('0');");
                    };
				}
			}
		};
		NetworkControl network = new NetworkControl(callback);
		network.get(url);
		return true;
	}

	@Override
	public void onRmsChanged(float rmsdB) {
		
	}
	
	private String playid="";
	
	public  void playAudio (final String url,final String id){
		// "10001.mp3" is a bundled file under the app directory's player/vod folder and also hides
		// the overlay; any other url is handed to the player unchanged.
		if (url.equals("10001.mp3"))
			loadingRy.setVisibility(View.GONE);		
		Thread playAudiioThread = new Thread(new Runnable(){
			
			@Override
			public void run() {
				
			// The player comes from CacheData and is reused by the handler's duration check, so
			// each use ends with reset.
			MediaPlayer player = CacheData.getInstance().getMediaPlayer();
			try {			
				if (url.equals("10001.mp3"))
					player.setDataSource(AssetsCopyer.getAppDir() + "/goba/player/vod/"+url);					
				else
					player.setDataSource(url);			
				
				// onPlayStart is posted before prepare, so the page hears of the start even when
				// prepare then fails.
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("value","startplayer");
				bundle.putString("id", id);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
					
				player.prepare();
				// playid is read later by the handler when completion is reported.
				playid = id;
				player.start();
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						Message msg = new Message();
					    Bundle bundle = new Bundle();
					    bundle.putString("value","playercomplete");
					    msg.setData(bundle);
						mHandler.sendMessage(msg);					
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
				player.reset();
				return;
			}				
			// Polls runstate every 100 ms: 2 pauses a playing player, 3 restarts a paused one, 0
			// stops, resets and ends the thread; 1 leaves the player alone.
			while (true){
				if (runstate==2&&player.isPlaying())
				{
					player.pause();
				}
				if (runstate==3&&player.isPlaying()==false)
				{
					player.start();
				}
				if (runstate==0){
					player.stop();					
					player.reset();
					break;
				}
				
				try {
					Thread.sleep(100);
					} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		  }});
		playAudiioThread.start();
	}
	
	
	public double getAudioDuration(MediaPlayer mp){
		// Returns the duration in milliseconds, or -1 for a null player.
		double len = -1d;
		if (mp!=null)
		    len = mp.getDuration();
		return len;
	}
	
	/**
	 * Volatile because UI-thread code writes it while the playback thread reads it in its loop.
	 */
	private volatile int runstate=1;//0停止1播放2暂停3恢复播放
	
	public void stopAudio(){
		// The playback loop notices this within about 100 ms and releases the player.
		runstate = 0;
	}
	
	@Override
	protected void onStop() {
		// Leaving the screen stops playback so the shared player is reset.
		runstate = 0;
		super.onStop();
		
	}
	
	@Override
	protected void onDestroy() {
		// Releases the recognizer created in initView.
		speechRecognizer.destroy();
		super.onDestroy();
	}
	
	/**
	 * void <p>功能描述</p>:  页面基本资料加载完毕
	 */
	public void onPageComplete(){
		// Requires the "intro" and "imgs" extras; a missing one makes replace throw.
		placeIntro = getIntent().getStringExtra("intro");
		placeIntro = placeIntro.replace("'", "");
		String imgs = getIntent().getStringExtra("imgs");
		//去掉单引号、反斜杠和双引号
		imgs = imgs.replace("'", "");
		imgs = imgs.replace("\\", "");
		imgs = imgs.replace("\"", "");
		if (imgs.indexOf(",")>-1)
			imgHttpPaths = imgs.split(",");
		else
			imgHttpPaths = new String[]{imgs};
		img_total = imgHttpPaths.length;	
		Log.i("token#",CacheData.getInstance().getBaiduYuyinToken() != null ? "present" : "missing");	
		// Synthesis runs on its own thread and reports through ttsUtilCallback, so audio and
		// images load in parallel.
		Thread audioDownloadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				mTts.synthesizeToUriOnlyChinese(placeIntro);
			}
		});
		audioDownloadThread.start();
        // Only the first image starts here; the handler starts each later one.
        downloadImages(imgHttpPaths);

		Log.i("intro#", placeIntro);
		Log.i("imgs#", imgs);
	}
	
	/**
	 * void <p>功能描述</p>: 下载图片
	 * @param imageHttpPaths：图片HTTP路径
	 */
	private void downloadImages(String[] imageHttpPaths){
		Thread downloadImgsThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {					
					// Reads img_index without locking; this holds because the next download starts
					// only after the handler receives the previous one's message.
					String imagePath = imageHttpPaths[img_index];
					imagePath = imagePath.replace("[", "");
					imagePath = imagePath.replace("]", "");
					String savePath = AssetsCopyer.getAppDirPath()+"/"+placeid;
					File file = null;
					OutputStream os = null;
					Log.i("imagePath", imagePath);	
					// fileName is the text from the last "/" on; a path with no "/" makes
					// substring throw StringIndexOutOfBoundsException, which the catch treats like
					// a failed download. The local URL is added even if the download fails, with a
					// comma after every entry but the last.
					String fileName = imagePath.substring(imagePath.lastIndexOf("/"));					
					//本地路径
					imgLocalPaths.append("file:///" + savePath + "/" + fileName+(img_index==(img_total-1)?"":","));
					Log.i("本地路径", savePath + "/" + fileName);
						//说明：判断本地文件是否已存在，不存在则请求网络文件并保存到本地
					file = new File(savePath + "/" + fileName);
					// An existing file is reused, so images already saved for this place are not
					// fetched again.
					if (!file.exists()) {
						// 构造URL
						URL url = new URL(imagePath);
						// 打开连接
						URLConnection con = url.openConnection();
						//设置请求超时为60s
						con.setConnectTimeout(60* 1000);
						// 输入流
						InputStream is = con.getInputStream();
						// 1K的数据缓冲
						byte[] bytes = new byte[1024];
						// 读取到的数据长度
						int len;
						// 输出的文件流

						//查看工程中的目录是否存在
						File se = new File(savePath);

						if (!se.exists()) {
						se.mkdirs();
						}
					        os = new FileOutputStream(se.getPath()+"/"+fileName);
					        // 开始读取
					        while ((len = is.read(bytes)) != -1) {
					     	os.write(bytes, 0, len);
					        }
					    os.close();
					    is.close();						
				   }
				   img_index++;
				   //发送消息到主线程	
				   Message msg = new Message();
				   Bundle bundle = new Bundle();
				   bundle.putString("type", "image");
				   msg.setData(bundle);
				   msg.what =  DOWNLOAD_COMPLEATED;
				   mHandler.sendMessage(msg);
				 } catch (IOException | StringIndexOutOfBoundsException e) {
				     // A failed image still advances the index and posts a completion, so the
				     // chain and progress continue past it.
				     e.printStackTrace();
				     img_index++;
				   //发送消息到主线程	
				     Message msg = new Message();
					 Bundle bundle = new Bundle();
					 bundle.putString("type", "image");
					 msg.setData(bundle);
					 msg.what =  DOWNLOAD_COMPLEATED;
					 mHandler.sendMessage(msg);
			     }
			}
		});
		downloadImgsThread.start();
	}
	
	/**
	 * void <p>功能描述</p>:
	 *   下载MP3
	 */
	private void downloadMp3(final String mp3Url){
		// Downloads mp3Url into the place's folder as bgm.mp3, sets mp3LocalPath, and posts an
		// "mp3" completion.
		Thread downloadMp3Thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					//计算耗时Begin
					double beginTime = System.currentTimeMillis();
					// 构造URL
					URL url = new URL(mp3Url);
					// 打开连接
					URLConnection con = url.openConnection();
					//设置请求超时为60s
					con.setConnectTimeout(60* 1000);
					// 输入流
					InputStream is = con.getInputStream();
					// 10K的数据缓冲
					byte[] bytes = new byte[1024*10];
					// 读取到的数据长度
					int len;
					// 输出的文件流
					OutputStream os;
					// The audio lands in the same per-place folder as the images, so a later
					// download of the same place overwrites it.
					String savePath = AssetsCopyer.getAppDirPath()+"/"+placeid;
					String fileName = "bgm.mp3";
					//保存MP3路径
					mp3LocalPath = savePath + "/" + fileName;
					// 构建保存的目录  
					File file = new File(savePath);  
					if(!file.exists()){//如果文件夹不存在  
					file.mkdirs();//创建文件夹  
					}
					os = new FileOutputStream(file.getPath()+"/"+fileName);					
					 // 开始读取
			        while ((len = is.read(bytes)) != -1) {
			     	   os.write(bytes, 0, len);
			        }
			        os.close();
			        is.close();
			        //计算耗时End
			        Log.i("下载mp3耗时", (System.currentTimeMillis() - beginTime)+"ms");
			        //发送消息到主线程
			        Message msg = new Message();
					Bundle inData = new Bundle();
					inData.putString("type", "mp3");
					msg.setData(inData);
					msg.what = DOWNLOAD_COMPLEATED;
					mHandler.sendMessage(msg);
				} 
				catch (IOException e) 
				{
					// On failure no message is posted, so isMp3DownloadCompleate stays false and
					// playSound is not called.
					e.printStackTrace();
				}
			}
		});
		downloadMp3Thread.start();
	}

	@Override
	protected void onResume() {
		// The wake lock keeps the screen fully on while this activity is in the foreground.
		super.onResume();
		//获取唤醒锁
		mWakeLock.acquire();
	}
	
	@Override
	protected void onPause() {
		// Released on every pause, matching the acquire in onResume.
		super.onPause();
		//释放
		mWakeLock.release();
	}
}
