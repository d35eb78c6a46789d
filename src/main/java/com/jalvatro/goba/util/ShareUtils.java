/*
 * Builds share content and opens the ShareSDK one-key share dialog. The int overload picks a
 * preset title and message by share type. It also builds a link that carries the type and, when
 * the user is logged in, the stored user id, and writes that link to the log. Both overloads then
 * fill the same dialog fields. The string overload takes every value from the caller.
 */
package com.jalvatro.goba.util;

import android.content.Context;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.jalvatro.goba.config.Config;

public class ShareUtils {

	/**
	 * 分享页面
	 * */
	public static void showShare(Context mContext, int shareType) {
		String title = "呱呱旅游";
		String message = "人工智能旅游助手，百问百答，旅游机器人酷炫体验，出游更智能更省心，您的24小时私人智能导游";
		// The icon is served from the app's own server address in Config.SrvIp, so the image URL
		// follows that setting.
		String imageUrl = Config.SrvIp + "/resources/images/icon.png";
		String linkUrl = "http://www.share-site.example/share" + "?type="+shareType;
		// If the login flag is set but no id is stored, the id falls back to 0. For type 5 with
		// user 42, the link ends "?type=5&userId=42".
		if(SharedPreferencesUtil.getInstance().getBoolean("is_logined", false)) {
        	linkUrl += "&userId=" + SharedPreferencesUtil.getInstance().getInt("login_user_id", 0);
        }
		
		// 日志中隐去token
		ExtUtils.errorLog("share link url", linkUrl.replaceAll("token=[^&]*", "token=***"));
		
		// Types outside 1 to 13 keep the default app title and message. Types 7 and 8 share the
		// same text, as do types 9 and 10.
		switch(shareType) {
			case 1:
				title = "我用呱呱旅游，打车原来可以更轻松！";
				message = "打车原来可以更轻松方便，吩咐一句，车立刻上就到！";
				break;
			case 2:
				title = "我用呱呱旅游，原来订机票可以更省心，要飞啦~";
				message = "就只是一句话而已，真的，就这么简单！只要吩咐一声，呱呱就能为您找到符合要求的航班，真正的说走就走！";
				break;
			case 3:
				title = "我用呱呱旅游，我可以这样订火车票，您还纠结个啥？";
				message = "就只是一句话而已，真的，就这么简单！只要吩咐一声，呱呱就能为您找到符合要求的火车票，真正的说走就走！";
				break;
			case 4:
				title = "我用呱呱旅游，我可以这样订门票，您也可以更轻松！";
				message = "全新交互时代来临，您的智能旅游助手，一个会说话的APP！";
				break;
			case 5:
				title = "我用呱呱旅游，原来可以轻松找到满意的酒店，哪怕要求多多！";
				message = "无论你的要求有多么的变态，我都可以找到符合您的酒店，要不来虐一下玩玩？";
				break;
			case 6:
				title = "我用呱呱旅游，原来可以这样问天气，1秒变天气达人！";
				message = "提前预知好天气，出游必有好心情。不一样的态度，不一样的玩法，带来不一样的好心情！";
				break;
			case 7:
				title = "我用呱呱旅游，我可以这样轻松购物，1秒变精明购物达人";
				message = "了解特产、找购物点，精明购物只需一句话，快来体验吧！";
				break;
			case 8:
				title = "我用呱呱旅游，我可以这样轻松购物，1秒变精明购物达人";
				message = "了解特产、找购物点，精明购物只需一句话，快来体验吧！";
				break;
			case 9:
				title = "我用呱呱旅游，原来超级美食就在身边，请叫我食神！";
				message = "找美食、找餐馆，发现身边美食只需一句话，快来体验吧！";
				break;
			case 10:
				title = "我用呱呱旅游，原来超级美食就在身边，请叫我食神！";
				message = "找美食、找餐馆，发现身边美食只需一句话，快来体验吧！";
				break;
			case 11:
				title = "我用呱呱旅游，原来图片也可以这样玩，太给力了！";
				message = "不一样的图片搜索功能，把要求说出来更精准，更好玩。";
				break;
			case 12:
				title = "我用呱呱旅游，原来还可以这样玩！1秒变旅游达人！";
				message = "全新交互时代来临，您的智能旅游助手，一个会说话的APP！";
				break;
			case 13:
				title = "我用呱呱旅游，为您分享了一个位置";
				message = "无时无刻记录您的行程位置，景区导航更贴心，1秒变旅行达人！";
				break;
		}
		
		OnekeyShare oks = new OnekeyShare();
		// This makes ShareSDK authorize platforms through its web page rather than single sign-on
		// with an installed client.
		oks.disableSSOWhenAuthorize(); 

		// title标题
		oks.setTitle(title);
		// titleUrl跳转链接
		oks.setTitleUrl(linkUrl);
		// text是分享文本
		oks.setText(message);
		//imageUrl网络图片路径
		oks.setImageUrl(imageUrl);
		// url分享链接
		oks.setUrl(linkUrl);
		// site是分享此内容的网站名称
		oks.setSite(title);
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(linkUrl);
		
		// 启动分享GUI
		oks.show(mContext);
	}
	
	/**
	 * The title doubles as the site name, and linkUrl fills the title, content and site URLs.
	 */
	public static void showShare(Context mContext, String title, String message, String imageUrl, String linkUrl) {
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize(); 

		// title标题
		oks.setTitle(title);
		// titleUrl跳转链接
		oks.setTitleUrl(linkUrl);
		// text是分享文本
		oks.setText(message);
		//imageUrl网络图片路径
		oks.setImageUrl(imageUrl);
		// url分享链接
		oks.setUrl(linkUrl);
		// site是分享此内容的网站名称
		oks.setSite(title);
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(linkUrl);
		
		// 启动分享GUI
		oks.show(mContext);
	}
}
