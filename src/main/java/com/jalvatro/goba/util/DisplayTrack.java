/*
 * Loads bundled route and point data when constructed, draws the route with start and end markers
 * and one marker per point by category, then animates a moving figure along a route in background
 * threads. Each MovePeopleThread walks a list of route points and posts tagged messages to the
 * handler, which runs on the looper of the constructing thread and moves or removes the figure
 * marker, recentres the map and starts speech. RunState stops every walk, crrentRouteVo records
 * the last route point any walk reached, and paintingLine turns that point into the two-point
 * detour that each start*Thread method walks. setBaiduMap must be called before the handler
 * processes its first message, and showTrack must run before any walk reaches a point.
 */
package com.jalvatro.goba.util;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;

import com.baidu.android.common.logging.Log;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.jalvatro.goba.model.MarkInfo;
import com.jalvatro.goba.model.MarkInfo.MarkType;
import com.jalvatro.goba.model.PointInfo;
import com.jalvatro.goba.model.PointVo;
import com.jalvatro.goba.model.RouteInfo;
import com.jalvatro.goba.model.RouteVo;
import com.jalvatro.goba.net.DemoData;
import com.jalvatro.goba.net.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class DisplayTrack {
	
	private static final String TAG = DisplayTrack.class.getName();
	
	/**
	 * The walk threads stop when this is 0, even while waiting or held, so it must be set non-zero
	 * before a walk can advance.
	 */
	public volatile int RunState=0;
	public boolean IsStart = false;//入口
	public boolean IsStartToilet = false;//厕所
	public boolean isToilet = false;
	/**
	 * showTrack copies this into the main walk; with the default true, that walk holds after its
	 * first step until setPlayerState(false) is called. Later changes here do not reach a running
	 * thread.
	 */
	public boolean bPlayerSoundState = true;
	public boolean bPlayerSoundState2 = false;
	/**
	 * The main walk; playerVoice pauses this thread whichever walk reached the point, so it must
	 * exist before any walk reaches a point.
	 */
	public MovePeopleThread lineThread = null;
	public MovePeopleThread toiletThread = null;
	public MovePeopleThread parkThread = null;
	public MovePeopleThread ticketThread = null;
	public MovePeopleThread shoppingThread = null;
	public MovePeopleThread gateThread = null;
	public MovePeopleThread scenicThread = null;
	private ASRHelperBase asrHelper;
	private  MediaPlayer mPlayer;
	private  BaiduMap mBaiduMap;
	private OverlayHelper mOverlayHelper;
	private  MapView mMapView;
	private FragmentManager mFragmentManager;
	private String id;
	private final double EARTH_RADIUS = 6378137; //赤道半径(单位m)
	/**
	 * Every walk thread moves and removes this same marker object, so two running walks draw one
	 * shared figure.
	 */
	MarkInfo peopleMarkInfo = new MarkInfo();//运动的小人
	List<RouteVo> routeVos = null;;
	RouteInfo toiletRoute = null;//公用路线
	List<PointVo> toiletPoints = null;
	List<RouteVo> toiletRoutes = null;
	public boolean publicPlayerState=false;
	public boolean publicIsStart = false;
	/**
	 * Written by whichever walk thread last reached a route point; paintingLine starts each detour
	 * from it, and it stays null until some walk has reached a route point.
	 */
	public RouteVo crrentRouteVo = null;
	/**
	 * Detour state built by paintingLine: publicRoute is the drawn two-point line, publicRoutes
	 * holds its start and target, and publicPoints holds only the target, so a detour walk
	 * announces just that target.
	 */
	RouteInfo publicRoute = null;
	List<RouteVo> publicRoutes = null;
	List<PointVo> publicPoints= null;
	private static final int POLYLINE_COLOR = Color.rgb(12,148,243);
	private static final int POLYLINE_WIDTH = 10;
	/**
	 * When set, the handler announces only points whose id is listed; with the default null every
	 * matched point is announced.
	 */
	private String[] lines = null;
	private List<PointVo> pointsVo = new ArrayList<PointVo>();
	private List<PointVo> toiletPointsVo = new ArrayList<PointVo>();
	private List<PointVo> parkPointsVo = new ArrayList<PointVo>();
	private List<PointVo> ticketPointsVo = new ArrayList<PointVo>();
	private List<PointVo> shoppingPointsVo = new ArrayList<PointVo>();
	private List<PointVo> gatePointsVo = new ArrayList<PointVo>();
	

	//地球上任意两点之间的距离(单位km)
	private double rad(double d)
	{
		return  d*Math.PI / 180 ;
	}
	/**
	 * Great-circle (haversine) distance between A and B, computed in metres with EARTH_RADIUS and
	 * returned in kilometres.
	 */
	public double getPointDis(LatLng A,LatLng B)
	{
		double lng1 = A.longitude ;
		double lat1 = A.latitude ;
		double lng2 = B.longitude ;
		double lat2 = B.latitude ;
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);;
		double s = ((2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) + Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)))) * EARTH_RADIUS);
		// Math.round returns a long and 10000 is an int, so this division drops the fraction:
		// 12.3456 m becomes 123456 / 10000 = 12, and the method returns 0.012.
		s = Math.round(s * 10000) / 10000;
		return s/1000;
	}
	
	/**
	 * Both init steps add overlays through mOverlayHelper at once, so it must be non-null here;
	 * the map itself is only used later, when the handler runs.
	 */
	public DisplayTrack(ASRHelperBase asrHelper,
			OverlayHelper mOverlayHelper) {
		this.asrHelper = asrHelper;
		this.mOverlayHelper = mOverlayHelper;
		initRoute();
		initMarkPoint();
	}

	/**
	 * On a JSONException the trace is printed and routeVos stays null, which makes the main walk's
	 * run end in its catch block.
	 */
	private void initRoute() {
			String r = DemoData.getRoute();
			try {
				String routeResult = JsonParser.getStringFromName(r,"route");
				// The anonymous TypeToken subclass keeps the generic List<RouteVo> type that
				// erasure would otherwise drop, so Gson builds RouteVo elements.
				routeVos = GsonUtils.fromJson(routeResult,new TypeToken<List<RouteVo>>(){}.getType());
				addRouteLine(routeVos);
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
			
	}
	
	private void initMarkPoint()
	{
		String result = DemoData.getPoints();
		String toiletResult = DemoData.getToilet();
		
		String parkResult = DemoData.getParkPoint();
		String ticketResult = DemoData.getTicketPoint();
		String shoppingResult = DemoData.getShoppingPoint();
		String gateResult = DemoData.getGatePoint();
		// All six categories share one try, so a JSONException in one skips the categories after
		// it, and those keep their empty default lists.
		try {
			String pointsStr = JsonParser.getStringFromName(result,"points");
			pointsVo = GsonUtils.fromJson(pointsStr,new TypeToken<List<PointVo>>(){}.getType());
			addMarkPoint(pointsVo,MarkType.SCENIC_POINT);
			
			String toiletStr = JsonParser.getStringFromName(toiletResult,"points");
			toiletPointsVo = GsonUtils.fromJson(toiletStr,new TypeToken<List<PointVo>>(){}.getType());
			addMarkPoint(toiletPointsVo,MarkType.TOILET);
			
			String parkStr = JsonParser.getStringFromName(parkResult,"points");
			parkPointsVo = GsonUtils.fromJson(parkStr,new TypeToken<List<PointVo>>(){}.getType());
			addMarkPoint(parkPointsVo,MarkType.PARK);
			
			String ticketStr = JsonParser.getStringFromName(ticketResult,"points");
			ticketPointsVo = GsonUtils.fromJson(ticketStr,new TypeToken<List<PointVo>>(){}.getType());
			addMarkPoint(ticketPointsVo,MarkType.TICKET);
			
			String shoppingStr = JsonParser.getStringFromName(shoppingResult,"points");
			shoppingPointsVo = GsonUtils.fromJson(shoppingStr,new TypeToken<List<PointVo>>(){}.getType());
			addMarkPoint(shoppingPointsVo,MarkType.SHOPPING);
			
			String gateStr = JsonParser.getStringFromName(gateResult,"points");
			gatePointsVo = GsonUtils.fromJson(gateStr,new TypeToken<List<PointVo>>(){}.getType());
			addMarkPoint(gatePointsVo,MarkType.GATE);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns each parsed point into a MarkInfo and adds a marker whose icon depends on the
	 * category; lat and lng must be numeric strings, or Double.valueOf throws past the
	 * JSONException catch.
	 */
	private void addMarkPoint(List<PointVo> points, MarkType type) {
		
		for(int i=0; i < points.size(); i++) {
			PointVo pointVo = points.get(i);
			MarkInfo markInfo = new MarkInfo();
			double lng = Double.valueOf(pointVo.lng);
			double lat = Double.valueOf(pointVo.lat);
			markInfo.setLat(lat);
			markInfo.setLng(lng);
			if(pointVo.pic != null) {
			   markInfo.setPic(pointVo.pic);
			}
			if(pointVo.tips != null) {
			   markInfo.setNote(pointVo.tips);
			   markInfo.setTips(pointVo.tips);
			}
			
			if(ExtUtils.isNotEmpty(pointVo.id)) {
				markInfo.setId(pointVo.id);
			}
			
			if(ExtUtils.isNotEmpty(pointVo.introduce)) {
				markInfo.setIntroduce(pointVo.introduce);
			}
			
			if(ExtUtils.isNotEmpty(pointVo.opentime)) {
				markInfo.setOpentime(pointVo.opentime);
			}
			
			if(pointVo.showtime != null) {
				markInfo.setShowtime(pointVo.showtime);
			}
			
			if(ExtUtils.isNotEmpty(pointVo.level)) {
				// level must be an integer string when present; scenic points use it below to pick
				// the must-see type.
				markInfo.setLevel(Integer.parseInt(pointVo.level));
			}
			
			markInfo.setType(type);
			// Fallback icon for a category that none of the branches below matches.
			BitmapDescriptor bitmapDescriptor = BitmapDesUtil.marker_label;
			// Scenic points are split by level: level 1 becomes MUST_SCENIC_POINT with the high
			// icon, and any other level, including an unset one, stays SCENIC_POINT with the low
			// icon.
			if(type.getValue() == MarkType.SCENIC_POINT.getValue()) {
				if(markInfo.getLevel() == 1) {
				   markInfo.setType(MarkType.MUST_SCENIC_POINT);
				   bitmapDescriptor = BitmapDesUtil.marker_scenic_high;
				}else{
				   markInfo.setType(MarkType.SCENIC_POINT);
				   bitmapDescriptor = BitmapDesUtil.marker_scenic_low;
				}
				
				
			}else if(type.getValue() == MarkType.TOILET.getValue()) {
				bitmapDescriptor = BitmapDesUtil.marker_toilet;
			}else if(type.getValue() == MarkType.PARK.getValue()) {
				bitmapDescriptor = BitmapDesUtil.marker_park;
			}else if(type.getValue() == MarkType.TICKET.getValue()) {
				bitmapDescriptor = BitmapDesUtil.marker_ticket;
			}else if(type.getValue() == MarkType.SHOPPING.getValue()) {
				bitmapDescriptor = BitmapDesUtil.marker_shopping;
			}else if(type.getValue() == MarkType.GATE.getValue()) {
				bitmapDescriptor = BitmapDesUtil.marker_gate;
			}
			mOverlayHelper.addMarker(markInfo, bitmapDescriptor,null);
		}
	}
	
	/**
	 * Draws the whole route as one polyline and marks its ends; routes must be non-empty, because
	 * routes.get(0) below throws on an empty list.
	 */
	private void addRouteLine(List<RouteVo> routes) {
		RouteInfo route = new RouteInfo();
		for(int i=0; i < routes.size(); i++) {
			RouteVo routeVo = routes.get(i);
			PointInfo pointInfo = new PointInfo();
			double lng = Double.valueOf(routeVo.lng);
		    double lat = Double.valueOf(routeVo.lat);
			pointInfo.setLatLng(new LatLng(lat,lng));
			route.AddPoint(pointInfo);
			
			if(i == 0) {
				MarkInfo tmp = new MarkInfo();
				tmp.setLat(pointInfo.getLatLng().latitude);
				tmp.setLng(pointInfo.getLatLng().longitude);
				tmp.setStartPoint(true);
				mOverlayHelper.addMarker(tmp, BitmapDesUtil.marker_start,null);
			}
			// Not an else branch, so a one-point route gets both a start and an end marker on the
			// same spot.
			if(i == routes.size() - 1) {
				MarkInfo tmp = new MarkInfo();
				tmp.setLat(pointInfo.getLatLng().latitude);
				tmp.setLng(pointInfo.getLatLng().longitude);
				tmp.setEndPoint(true);
				mOverlayHelper.addMarker(tmp, BitmapDesUtil.marker_dest,null);
			}
		}
		mOverlayHelper.updatePolyLine(route, POLYLINE_COLOR, POLYLINE_WIDTH,null, null);
		// Centring is posted instead of called directly because this runs inside the constructor,
		// before setBaiduMap can have been called; the handler only runs after the current work on
		// its looper returns.
		Message msg = new Message();
		Bundle data = new Bundle();
		String lat = routes.get(0).lat;
		String lng = routes.get(0).lng;
		data.putString("value", "FirstUpdateMapCenter");
        data.putString("FirstUpdateLat", lat);
        data.putString("FirstUpdateLng", lng);
        msg.setData(data);
        handler.sendMessage(msg);
	}
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs DisplayTrack, so
	 * walk threads can post to it and every overlay change runs on that thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			Bundle msgData = msg.getData();
			// Branches on the value tag set by the sender; the four tags are independent ifs, and
			// each message carries one.
			if(msgData.getString("value") == "showpoint") {
				String pic = msgData.getString("pic");
		        String tips = msgData.getString("tips");
		        String id = msgData.getString("id");
		        String introduce = msgData.getString("introduce");
		        String opentime = msgData.getString("opentime");
		        String lat = msgData.getString("lat");
		        String lng = msgData.getString("lng");
		        ArrayList<String>  showtime = msgData.getStringArrayList("showtime");
		        
		        Log.i("AAAA","执行到这里了");
		        // Stops the announcement when lines is set and the point's id is not listed.
		        if (lines !=null) {
			        boolean bpass = true;
			        for(int j=0; j<lines.length; j++) {
			        	if(lines[j].equals(id)) {
			        		bpass = false;
			        		break;
			        	}
			        }
			        if(bpass) {
			           return;
			        }
		        }
				
				Bundle data = new Bundle();
				data.putString("pic", pic);
				data.putString("tips", tips);
				data.putString("introduce", introduce);
				data.putStringArrayList("showtime", showtime);
				data.putString("opentime", opentime);
				data.putString("lat", lat);
				data.putString("lng", lng);
				data.putString("sLat", String.valueOf(23.240897));
				data.putString("sLng", String.valueOf(113.413213));
				data.putString("eLat", String.valueOf(23.140897));
				data.putString("eLng", String.valueOf(113.313213));
				
				// Centres the map on the reached point, then hands the details to playerVoice,
				// which pauses the main walk.
				LatLng cenpt = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
				updateMapCenter(cenpt);
				playerVoice(data);
			}
			// Sent once per step of a walk; updateMarker moves the shared figure to the new
			// position.
			if(msgData.getString("value")=="showpeople") {
				double lastLat = Double.valueOf(msgData.getString("lastLat"));
				double lastLng = Double.valueOf(msgData.getString("lastLng"));
				Log.e(TAG, "进来showpeople............"+"lastLat="+lastLat+";"+lastLng);
				peopleMarkInfo.setLat(lastLat);
				peopleMarkInfo.setLng(lastLng);
				peopleMarkInfo.setPeople(true);
				mOverlayHelper.updateMarker(peopleMarkInfo, BitmapDesUtil.marker_people,null);
			}
			
			// Sent after every step except a segment's last, so the figure stays visible where a
			// segment ends.
			if(msgData.getString("value")=="removepeople") {
				mOverlayHelper.removeMarker(peopleMarkInfo);
			}
			
			if(msgData.getString("value")=="FirstUpdateMapCenter") {
				double lat = Double.valueOf(msgData.getString("FirstUpdateLat"));
		        double lng = Double.valueOf(msgData.getString("FirstUpdateLng"));
		        LatLng latlng = new LatLng(lat,lng);
				updateMapCenter(latlng);
			}
		}
		
	};

	/**
	 * Holding lineThread keeps the main walk still while a point is announced; speech starts only
	 * when the point has an introduce text, but the walk is held either way.
	 */
	private void playerVoice( Bundle data) {
		lineThread.setPlayerState(true);
		if(ExtUtils.isNotEmpty(data.getString("introduce"))) {
			asrHelper.startSpeaking(data);
		}
		
	}


	/**
	 * Passes snapshots of bPlayerSoundState and IsStart; with the defaults the walk waits for
	 * setStart(true) and exits at once while RunState is 0.
	 */
	public void showTrack() {
		lineThread = new MovePeopleThread(routeVos,pointsVo,bPlayerSoundState,IsStart);
		lineThread.start();
	}

	public class MovePeopleThread extends Thread {

		private List<RouteVo> routes;
		private List<PointVo> points;
		/**
		 * Volatile so that setters called from other threads reach the waiting and holding loops
		 * in run.
		 */
		private volatile boolean playerState;
		private volatile boolean isStart;

		public MovePeopleThread(List<RouteVo> routes,
				List<PointVo> points, boolean playerState, boolean isStart) {
			this.routes = routes;
			this.points = points;
			this.playerState = playerState;
			this.isStart = isStart;
		}

		/**
		 * Walks routes in order; for each route point it may announce a matching point, then steps
		 * the figure toward the next route point, pausing 100 ms per step.
		 */
		@Override
		public void run() {
			try {
				for (int i = 0; i < routes.size(); i++) {
					// wait until the walk is started
					while(true) {
						// Leaves the wait either when the walk is started or when RunState is 0;
						// the check below tells the two cases apart.
						if (!isStart && RunState != 0) {
					    	try {
					            Thread.currentThread();
								Thread.sleep(50);
							} catch (InterruptedException e) {

							}
					    }else{
					    	break;
					    }
					}
					// Leaving the for loop still reaches removeRouteLine, so a stopped walk also
					// takes the detour line off the map.
					if(RunState == 0) {
						break;
					}
					RouteVo routeVo = routes.get(i);
					// Written before the point checks so paintingLine can branch a detour from
					// here even while this walk is held.
					crrentRouteVo = routeVo;
					double lat = Double.valueOf(routeVo.lat);
					double lng = Double.valueOf(routeVo.lng);

					//如果走到一个点，则触发打开弹框
					if(points !=null) {
					  // At most one point is announced per route point, the first that matches,
					  // and the search stops if the walk is unstarted or stopped.
					  for(int k=0; k< points.size(); k++) {
						  if(isStart==false ||RunState == 0) {
							  break;
						  }
						  PointVo pointVo = points.get(k);
						  double vLat = Double.valueOf(pointVo.lat);
						  double vLng = Double.valueOf(pointVo.lng);
						   
						  // Coordinates must agree within 0.00001 degrees on both axes to count as
						  // arriving at the point.
						  if(Math.abs(vLat - lat) < 0.00001 && Math.abs(vLng - lng) < 0.00001) 
						  {
							  Message msg = new Message();
						      Bundle data = new Bundle();
						      data.putString("value", "showpoint");
						      data.putString("pic", pointVo.pic);
						      data.putString("tips", pointVo.tips);
						      data.putString("id", pointVo.id);
						      data.putString("lat", pointVo.lat);
						      data.putString("lng", pointVo.lng);
						      if(ExtUtils.isNotEmpty(pointVo.introduce)) {
									data.putString("introduce", pointVo.introduce);
						      }
						      // showtime must be non-null here; otherwise the exception ends the
						      // walk in the outer catch without removing the detour line.
						      if(points.get(k).showtime.size() > 0) {
						    	  ArrayList<String> showtime = new ArrayList<String>();
						    	  for(int j=0;j<points.get(k).showtime.size();j++) {
						    		  String timeStr = points.get(k).showtime.get(j).time;
						    		  showtime.add(timeStr);
						    	  }
						          data.putStringArrayList("showtime", showtime);
						      }
						      if(ExtUtils.isNotEmpty(pointVo.opentime)) {
						    	  data.putString("opentime", pointVo.opentime);
						      }
						      msg.setData(data);
						      handler.sendMessage(msg);
							  break;
								  
						  }
					  }
					}

					// For the last route point tmpB stays equal to tmpA, so the distance below is
					// zero and that point gets no steps.
					LatLng tmpA = new LatLng(lat, lng);
					LatLng tmpB =  new LatLng(lat, lng);
					if (i < routes.size() - 1) {
						double tmpLat = Double
								.parseDouble(routes.get(i + 1).lat);
						double tmpLng = Double
								.parseDouble(routes.get(i + 1).lng);
						 tmpB = new LatLng(tmpLat, tmpLng);
					}

					// 计算当前点A到下一点B的距离，设置移动步伐
					double dLng = tmpB.longitude- tmpA.longitude;
					double dLat = tmpB.latitude - tmpA.latitude;
					// Straight-line length in degrees, used only to turn (dLng, dLat) into a unit
					// direction for the steps below.
					double d = Math.sqrt(dLng * dLng + dLat * dLat);
					if (tmpA.latitude > tmpB.latitude) {

					}
					if (tmpA.longitude > tmpB.longitude) {

					}
					
					// Step count is the distance in metres rounded up: 12.0 m gives 12 steps, and
					// 12.4 m gives 13. A zero distance gives zero steps, so d is never used as a
					// zero divisor.
					double  dis = getPointDis(tmpA,tmpB) * 1000;//两个点之间的距离(m)
					int step = 0;
					step = (int)dis;
					if(dis % 1.0 > 0) {
					   step += 1;
					}
					
					
					for (int j = 0; j < step; j++) {
						if(isStart==false || RunState == 0) {
							break;
						}
						// Step j sits j * 0.00001 degrees from A along the unit direction; j
						// starts at 0, so the first step draws the figure at A itself.
						double lastLng = lng + j * 0.00001 / d * dLng;
						double lastLat = lat + j * 0.00001 / d * dLat;
				        Message msg = new Message();
					    Bundle data = new Bundle();
					    data.putString("value", "showpeople");
					    data.putString("lastLat", lastLat + "");
					    data.putString("lastLng", lastLng + "");
					    msg.setData(data);
					    handler.sendMessage(msg);

					    // Each step lasts at least 100 ms, so a 12-step segment takes about 1.2 s
					    // plus any holds.
					    try {
							Thread.currentThread();
							Thread.sleep(100);
						} catch (Exception e1) {

						}
					    // Holds the figure while playerState is true and RunState is not 0, so
					    // another thread can stall this walk mid-segment.
					    while (playerState && RunState != 0) {
							try {
								Thread.currentThread();
								Thread.sleep(50);
							} catch (InterruptedException e) {

							}
						}
				        if(j != step - 1) {//保留最后一点
					      Message msg2 = new Message();
					      Bundle data2 = new Bundle();
					      data2.putString("value", "removepeople");
					      msg2.setData(data2);
					      handler.sendMessage(msg2);
				        }
					}
				}
				
				// Runs when the loop finishes or RunState stops it; removes only publicRoute, the
				// detour line, and never the main route polyline.
				removeRouteLine();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public List<RouteVo> getRoutes() {
			return routes;
		}

		public void setRoutes(List<RouteVo> routes) {
			this.routes = routes;
		}

		public List<PointVo> getPoints() {
			return points;
		}

		public void setPoints(List<PointVo> points) {
			this.points = points;
		}

		public boolean isPlayerState() {
			return playerState;
		}

		public void setPlayerState(boolean playerState) {
			this.playerState = playerState;
		}

		public boolean isStart() {
			return isStart;
		}

		public void setStart(boolean isStart) {
			this.isStart = isStart;
		}

	}


	/**
	 * Draws a detour to the first toilet and walks it at once; the constructor's snapshot values
	 * are overridden, so the walk neither waits nor holds unless RunState is 0.
	 */
	public void startToiletThread() {
		paintingLine(toiletPointsVo);
		// If no detour has ever been built, publicRoutes is null and this thread's run ends in its
		// catch block.
		toiletThread = new MovePeopleThread(publicRoutes,publicPoints,publicPlayerState,publicIsStart);
		toiletThread.setPlayerState(false);
		toiletThread.setStart(true);
		toiletThread.start();
	}

	public void startParkThread() {
		paintingLine(parkPointsVo);
		parkThread = new MovePeopleThread(publicRoutes,publicPoints,publicPlayerState,publicIsStart);
		parkThread.setPlayerState(false);
		parkThread.setStart(true);
		parkThread.start();
	}
	
	public void startTicketThread() {
		paintingLine(ticketPointsVo);
		ticketThread = new MovePeopleThread(publicRoutes,publicPoints,publicPlayerState,publicIsStart);
		ticketThread.setPlayerState(false);
		ticketThread.setStart(true);
		ticketThread.start();
	}
	
	public void startShoppingThread() {
		paintingLine(shoppingPointsVo);
		shoppingThread = new MovePeopleThread(publicRoutes,publicPoints,publicPlayerState,publicIsStart);
		shoppingThread.setPlayerState(false);
		shoppingThread.setStart(true);
		shoppingThread.start();
	}
	

	/**
	 * Uses the first gate whose tips contain the keyword; starts nothing when no gate's tips
	 * contain it.
	 */
	public void startGateThread(String tipKeyword) {
		List<PointVo> data = new ArrayList<PointVo>();
	    for(PointVo pv : gatePointsVo) {
	    	// Every gate's tips must be non-null for the search to reach a match.
	    	if(pv.tips.contains(tipKeyword)) {
	    		data.add(pv);
	    		break;
	    	}
	    }
		if(data.isEmpty()) {
			return;
		}
		paintingLine(data);
		gateThread = new MovePeopleThread(publicRoutes,publicPoints,publicPlayerState,publicIsStart);
		gateThread.setPlayerState(false);
		gateThread.setStart(true);
		gateThread.start();
	}
	
	/**
	 * Same as startGateThread but over scenic points; returns true only when a matching point was
	 * found and its walk started.
	 */
	public boolean startScenicThread(String tipKeyword) {
		List<PointVo> data = new ArrayList<PointVo>();
		for(PointVo pv : pointsVo) {
			if(pv.tips.contains(tipKeyword)) {
				data.add(pv);
				break;
			}
		}
        boolean result = false;
		if(data.size()>0) {
		   paintingLine(data);
		   scenicThread = new MovePeopleThread(publicRoutes,publicPoints,publicPlayerState,publicIsStart);
		   scenicThread.setPlayerState(false);
		   scenicThread.setStart(true);
		   scenicThread.start();
		   result = true;
		}
		return result;
	}


	/**
	 * Builds a two-point detour from the walk's current route point to points.get(0), so points
	 * must be non-empty; the previous detour line is taken off first. Does nothing before any walk
	 * has reached a route point, leaving the previous publicRoutes in place.
	 */
	private void paintingLine(List<PointVo> points) {
		if(crrentRouteVo == null) {
			return;
		}
    	RouteVo rv = crrentRouteVo;
	    PointInfo rvn = new PointInfo();
	    double rvlng = Double.valueOf(rv.lng);
		double rvlat = Double.valueOf(rv.lat);
		rvn.setLatLng(new LatLng(rvlat,rvlng));
		// Removes the previous detour line before publicRoute is replaced, so only one detour is
		// drawn at a time.
		mOverlayHelper.removePolyLine(publicRoute);
		publicRoute = new RouteInfo();
		publicRoute.isWc = true;
		publicRoute.AddPoint(rvn);
		
		double tlng = Double.valueOf(points.get(0).lng);
		double tlat = Double.valueOf(points.get(0).lat);
		PointInfo tn = new PointInfo();
		tn.setLatLng(new LatLng(tlat,tlng));
		publicRoute.AddPoint(tn);
		
		mOverlayHelper.updatePolyLine(publicRoute, POLYLINE_COLOR, POLYLINE_WIDTH,null, null);
		
		// Replaced with new lists, so walks started earlier keep the lists they were given.
		publicRoutes = new ArrayList<RouteVo>();
		publicRoutes.add(rv);
		
		RouteVo trv = new RouteVo();
		trv.lat = points.get(0).lat;
		trv.lng = points.get(0).lng;
		publicRoutes.add(trv);
		
		publicPoints = new ArrayList<PointVo>();
		publicPoints.add(points.get(0));
		Log.e(TAG, "toiletPointsVo  :"+points.get(0).lng + ";" + points.get(0).lat);
	}

	/**
	 * Removes only the detour line from paintingLine; the main route drawn by addRouteLine stays.
	 */
	public void removeRouteLine() {
		mOverlayHelper.removePolyLine(publicRoute);
	}

	public void showLevelMark() {
		mOverlayHelper.showLevelMark();
	}

	public void hiddenLevelMark() {
		mOverlayHelper.removeLevelMarker();
	}

	/**
	 * Holds every existing walk except thead by setting its playerState, so each one stops at its
	 * next hold check; thead must be non-null.
	 */
	public void stopPublicThread(MovePeopleThread thead) {
		List<MovePeopleThread> theadList = new ArrayList<MovePeopleThread>();
		if(lineThread!=null) {
			theadList.add(lineThread);
		}
		if(toiletThread!=null) {
			theadList.add(toiletThread);
		}
		if(parkThread!=null) {
			theadList.add(parkThread);
		}
		if(ticketThread!=null) {
			theadList.add(ticketThread);
		}
		if(shoppingThread!=null) {
			theadList.add(shoppingThread);
		}
		if(gateThread!=null) {
			theadList.add(gateThread);
		}
		if(scenicThread!=null) {
			theadList.add(scenicThread);
		}
		for(MovePeopleThread mThread : theadList) {
			// getId here is Thread.getId, a unique thread number, not the getId of DisplayTrack.
			if(mThread!=null && mThread.getId() != thead.getId()) {
				mThread.setPlayerState(true);
			}
		}
	}

	/**
	 * Needs mBaiduMap from setBaiduMap; it is reached only from the handler.
	 */
	private void updateMapCenter(LatLng latlng) {
		mBaiduMap
		.setMapStatus(MapStatusUpdateFactory.newLatLng(latlng));
	}

	public void clear() {
		if(mOverlayHelper != null) {
		   mOverlayHelper.clear();
		}
	}

	public void showPublicMark(MarkType type) {
		mOverlayHelper.showPublicMark(type);
		
	}

	public void hiddenPublicMark(MarkType type) {
		mOverlayHelper.hiddenPublicMark(type);
		
	}
	
	/**
	 * Does nothing when no player has been set; clearing bPlayerSoundState affects only walks
	 * started later by showTrack, not a running one.
	 */
	public void stopSound() {
		if (mPlayer != null) {
			bPlayerSoundState = false;
            mPlayer.stop();
            mPlayer.reset();
		}
	}

	public MediaPlayer getPlayer() {
		return mPlayer;
	}

	public void setMapView(MapView mMapView) {
		this.mMapView = mMapView;
	}

	public void setBaiduMap(BaiduMap mBaiduMap) {
		this.mBaiduMap = mBaiduMap;
	}

	public void setOverlayHelper(OverlayHelper mOverlayHelper) {
		this.mOverlayHelper = mOverlayHelper;
	}

	public void setPlayer(MediaPlayer mPlayer) {
		this.mPlayer = mPlayer;
	}

	public void setFragmentManager(FragmentManager mFragmentManager) {
		this.mFragmentManager = mFragmentManager;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
}
