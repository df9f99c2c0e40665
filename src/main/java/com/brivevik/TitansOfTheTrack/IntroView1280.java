/*
 * Draws and runs a side-scrolling cycling race game inside one Android View, where a timer
 * repaints every 100 ms and each repaint both draws the current screen and advances game state.
 * Two fields pick the screen: ingame chooses menus (0) or the race (1), and introState walks
 * through the splash, menus, rider and track pickers, score pages and submit prompt. ACTION_DOWN
 * only highlights a button or counts a pedal tap, ACTION_UP carries out the chosen action, and
 * KeyBack pauses a race. During a race PaintGame draws the parallax layers and riders and updates
 * speed, distance, energy and the clock, then PaintPanel turns distance into checkpoints, a finish
 * score and popups. Scores are kept through the activity passed in as midlet, and a background
 * thread fetches or submits them over HTTP.
 */
package com.brivevik.TitansOfTheTrack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Must be built after the activity has set w, h and res, because the constructor reads them at
 * once to size the layout and decode bitmaps.
 */
public class IntroView1280 extends View
{

	/**
	 * Runs on the Timer's own thread, so it uses postInvalidate rather than invalidate; the redraw
	 * itself then happens on the UI thread.
	 */
	public class RepaintTask extends TimerTask
	{

		@Override
		public void run()
		{
			IntroView1280.this.postInvalidate();

		}
	}

	/**
	 * Anchor flags for drawBitmap, OR-ed together to match the cases of its switch; e.g. TOP |
	 * LEFT is 20 and VCENTER | HCENTER is 3, and a pairing with no case there draws nothing.
	 */
	public static final int LEFT=4;
	public static final int RIGHT=8;
	public static final int TOP=16;
	public static final int BOTTOM=32  ;
	public static final int VCENTER=2  ;
	public static final int HCENTER=1;
	/**
	 * manselect is the index 0..3 of the player's rider, count is a frame counter reused by the
	 * loading bar and the arrow blink, and levelgame is the track 0..2.
	 */
	int manselect,count,levelgame;
	TourdeIndiaActivity midlet;
	public  int  AdTop  , AdBottom  , AdLeft , AdRight;
	Paint.FontMetrics fm;
	String strr="";
	public static Bitmap fugulogo,btn1,btn2,lock,soundImg,intro,menubg,txtscorecard;
	Bitmap toppanel,ebar,sbar,ard,dpanel,checkpoint,bgbrand;
	Bitmap[][] man;
	public static Bitmap[][] pd;
	Bitmap[] wheel,pop;
	public static Bitmap[] arl,arr,sc,btn_pause;
	Bitmap position_dot;
	/**
	 * introState picks the menu screen while ingame is 0; showbox is the race popup (0 none, 1
	 * checkpoint, 2 finished, 3 out of energy) and showboxt times popup 1; mm and ss are race
	 * minutes and seconds, and oss is the last wall-clock second seen, -1 meaning none yet.
	 */
	int introState,s1,s2,m1,m2,arlt,distance,mm,ss,oss=-1,nss,showboxt,showbox,levelchange,ingame;
	/**
	 * bgc and bgy anchor the text panel drawn over the menu background; tpx and tpfh nudge button
	 * labels sideways and vertically in paintMenu.
	 */
	int screenWidth,screenHeight,go_checkpointt,shadowt,subst ,bgc=422,bgy=190,tpfh=-8,tpx=2;
	/**
	 * The bgNmv fields are the left offsets of the scrolling layers, kept between minus one tile
	 * width and zero by the level logic, and the bgNsp fields are this frame's steps for those
	 * layers.
	 */
	int bg1sp,bg2sp,bg3sp,bg4sp,bg1mv,bg2mv,bg3mv,bg4mv,bg3shadowmv,bg3shipmv,bg4bmv;
	boolean checkPause ;
	/**
	 * selectIndex is the highlighted button, -1 for none; ACTION_DOWN sets it and ACTION_UP acts
	 * on it. menusy is the top of the main menu column and menuspace the row pitch.
	 */
	int   selectIndex = -1 ,menuspace,menusy;
	/**
	 * The label text doubles as state: item 0 reads Continue while a race is paused and item 2
	 * reads Sound Off when music is off, and both the touch and paint code compare these strings.
	 */
	String[] menuItems = {"Start Game","Instructions","Sound On","Top Score","Scorecard","Acme Games","Exit"};
	String[] menuItems2 = {"Continue","New Game","Main menu","Exit"};
	String[] menuItems3 = {"Main Menu","Play Again"};
	String[] menuItems4 = {"Yes","No"};
	String[] menuItems5 = {"Back","Next"};
	/**
	 * cmanx and cmany are the top-left corners of the four portraits on the rider picker; pdx and
	 * pdy get the two pedal buttons' positions in the constructor.
	 */
	int[] cmanx = { 280,440,280,440 },cmany = { 330,330,490,490 },
			pdx = new int[2],pdy = new int[2];


	/**
	 * Rebuilt on every getscore call.
	 */
	public HttpParams httpParameters;
	private HttpClient httpClient;
	HttpGet httpGet;


	/**
	 * Top y for the track-3 foreground object kinds 4..7, indexed by kind minus 4.
	 */
	int[] l3bg4by = { 103,0,0,193 };
	/**
	 * Which pedal was tapped last: 0 none yet, 4 left, 6 right; a tap only adds speed when the
	 * other pedal, or none, came before it.
	 */
	int tpReleasedkey;
	/**
	 * Shared by every instance and by the static draw helpers; it is created on the first onDraw,
	 * so those helpers must not run before then.
	 */
	public static Paint paint = null;
	int fontsize=45,fontsize2=40;

	int sound,myenergy,minusenergy,time,pressed,tscore;
	/**
	 * Ten lines of the global score table, filled by formatScore from the server reply and shown
	 * on screen 14.
	 */
	String[] GString = {"","","","","","","","","",""};

	Bitmap  bg;

	Bitmap  l1bg1;
	Bitmap  l1bg2;
	Bitmap  l1bg30;
	Bitmap  l1bg31;
	Bitmap  l1bg4;
	Bitmap  l2bg1;
	Bitmap  l2bg4;
	Bitmap  l2bg4b;
	Bitmap  l3bg1;
	Bitmap  l3bg30;
	Bitmap  l3bg31;
	Bitmap  l3bg4;
	Bitmap[] l1bg4b;
	Bitmap[] l1bg3ship;
	Bitmap[] l2bg2;
	Bitmap[] l2bg3;
	Bitmap[] l3bg2;
	Bitmap[] l3bg4b;
	Bitmap[] bg3shadow;

	int gc,score;

	int gamePaint;

public static int levelScore;
/**
 * Request kinds passed to doGetAction and switched on in SendActionInfo.
 */
public static final int GetScore=0,SubmitScore=1;
String[] SubText={"Submit your score","to compete with gamers","all round the globe.","(This feature will","depend on carrier","networks and handset","compatibility.)"};
String[] AboutInfo={"Did you know that","Fugu is a fatal delicacy?","Now experience the same","heart pounding ","but yet deliciously","prepared menu of games","@ www.games.example.","What are you waiting for?","Get Hooked!"};
String[] InstructionsInfo = {"Press the two buttons","alternatively on the game","screen to increase speed.",
			"Keep an eye on the energy","meter, so that it does not","get over before you complete",
			"the race. To win the game,","you need a good balance","between speed and","preserving your energy."};
	Calendar cld = Calendar.getInstance();
	/**
	 * minusspeed comes off the player's speed every 20 frames, addspeed is added per valid pedal
	 * tap, and gametime is a frame counter cycling 1..100 that paces animation and speed decay.
	 */
	int minusspeed=5,addspeed=3,gametime=1;
	Random mRandom = new Random();
	/**
	 * Repeat widths of the scrolling layers per track; the level logic wraps each offset by these
	 * and the paint methods tile by them.
	 */
	int l1bg2fw=900,l1bg3fw=582,l1bg4bfw=1800,l1bg4fw=201;
	int l2bg2fw=1587,l2bg3fw=5400,l2bg4fw=201,l2bg4bfw=972;
	int l3bg2fw=1200,l3bg3fw=582,l3bg4fw=213,l3bg4bfw=30000;
	/**
	 * Per-rider arrays indexed 0..3: manspeed runs 0..120, tpspeed is this frame's copy of it,
	 * manac is the last random roll, mant the body frame 0..5 and mantt the number of frames
	 * between body steps.
	 */
	int[] tpspeed=new int[4],manac=new int[4],manspeed=new int[4],mant=new int[4],mantt=new int[4];
	/**
	 * Front and back wheel frames 0..4 per rider, and the number of frames between wheel steps.
	 */
	int[] wheelft=new int[4],wheelbt=new int[4],wheeltt=new int[4];
	/**
	 * many1 and many2 are the ground lines of the four lanes, many2 on track 3, copied into many
	 * by playagain; manx is each rider's offset from the player and stays 0 for the player.
	 */
	int[] many1={510,570,630,690},many2={445,490,535,580},many=new int[4],manx=new int[4];
	/**
	 * chpw is the distance between checkpoints, five of which make a race; fenergy is the full
	 * energy given at the start and again at each of the first four checkpoints.
	 */
	int chpw=30000,fenergy=75000;
	/**
	 * Building images for track 2 from left to right; loadimages fills l2bg3x with each building's
	 * x by summing the widths of those before it.
	 */
	int[] l2bg3kind={0,1,1,1,2,3,4,4,5},l2bg3x=new int[9];
	/**
	 * Object image per slot for track 3; kinds 4..7 are drawn in front of the riders, kind 10 is
	 * never drawn and kind 11 is centred vertically.
	 */
	int[] l3bg4bkind={8,8,8,8,8,9,9,9,8,8,
			9,0,1,2,3,4,5,6,7,0,
			1,2,3,4,5,6,7,9,9,9,
			8,9,8,8,9,11,11,11,11,11,
			11,11,11,11,11,11,11,11,11,11,
			11,11,11,11,11,11,11};
	// scaled by 3 in the constructor
	int[] l3bg4bx={0,240,480,720,960,1200,1370,1540,1710,1950,
			2190,3000,3240,3480,3720,2987,3227,3467,3707,5000,
			5240,5480,5720,4987,5227,5467,5707,7000,7300,7600,
			7900,8100,8300,8500,8700,0,260,520,780,1040,
			1300,1560,2000,2260,2520,2780,3040,3300,3560,3780,
			4040,3227,7300,7560,7820,8500,8760};
	/**
	 * Six frames per rider; mant cycles through them while pedalling, and column 0 also serves as
	 * the still portrait on the picker.
	 */
	int[][] manid={{R.drawable.man10,R.drawable.man11,R.drawable.man12,R.drawable.man13,R.drawable.man14,R.drawable.man15},
			{R.drawable.man20,R.drawable.man21,R.drawable.man22,R.drawable.man23,R.drawable.man24,R.drawable.man25},
			{R.drawable.man30,R.drawable.man31,R.drawable.man32,R.drawable.man33,R.drawable.man34,R.drawable.man35},
			{R.drawable.man40,R.drawable.man41,R.drawable.man42,R.drawable.man43,R.drawable.man44,R.drawable.man45}};
	int[] wheelid={R.drawable.wheel0,R.drawable.wheel1,R.drawable.wheel2,R.drawable.wheel3,R.drawable.wheel4};
	int[] popid={R.drawable.showbox0,R.drawable.showbox1,R.drawable.showbox2};
	int[] arlid={R.drawable.arr_l0,R.drawable.arr_l1};
	int[] arrid={R.drawable.arr_r0,R.drawable.arr_r1};
	int[] btn_pauseid={R.drawable.btn_pause0,R.drawable.btn_pause1};
	int[] scid={R.drawable.s_1,R.drawable.s_2,R.drawable.s_3};
	int[] bg3shadowid={R.drawable.l1bg32,R.drawable.l1bg33,R.drawable.l1bg34,R.drawable.l1bg35};
	int[] l1bg3shipid={R.drawable.l1bg36,R.drawable.l1bg37};
	int[] l1bg4bid={R.drawable.l1bg41,R.drawable.l1bg42,R.drawable.l1bg43};
	int[] l2bg2id={R.drawable.l2bg21,R.drawable.l2bg22};
	int[] l2bg3id={R.drawable.l2bg30,R.drawable.l2bg31,R.drawable.l2bg32,R.drawable.l2bg33,R.drawable.l2bg34,R.drawable.l2bg35};
	int[] l3bg2id={R.drawable.l3bg21,R.drawable.l3bg22};
	int[] l3bg4bid={R.drawable.l3bg40,R.drawable.l3bg41,R.drawable.l3bg42,R.drawable.l3bg43,R.drawable.l3bg44,R.drawable.l3bg45,
			R.drawable.l3bg46,R.drawable.l3bg47,R.drawable.l3bg48,R.drawable.l3bg49,R.drawable.l3bg410,R.drawable.l3bg411};
	int[] plid={R.drawable.btn_pl0,R.drawable.btn_pl1};
	int[] prid={R.drawable.btn_pr0,R.drawable.btn_pr1};


/**
 * Decodes every bitmap shared by the menus and all tracks; scenery for one track is left to
 * loadimages.
 */
public IntroView1280(Context context,TourdeIndiaActivity midlet)
		{

			super(context);

			this.midlet = midlet;
			screenWidth = midlet.w;
			screenHeight = midlet.h;

			soundImg=BitmapFactory.decodeResource(midlet.res, R.drawable.sound);
			fugulogo=BitmapFactory.decodeResource(midlet.res, R.drawable.fugulogo);
			intro=BitmapFactory.decodeResource(midlet.res, R.drawable.intro);
			menubg=BitmapFactory.decodeResource(midlet.res, R.drawable.menu);
			btn1=BitmapFactory.decodeResource(midlet.res, R.drawable.btn0);
			btn2=BitmapFactory.decodeResource(midlet.res, R.drawable.btn1);
			// One row of frames per rider, taking its 4 x 6 shape from manid.
			man = new Bitmap[manid.length][manid[0].length];
			for (int i = 0; i < man.length; i++){
				for (int j = 0; j < man[i].length; j++) {
					man[i][j] = BitmapFactory.decodeResource(midlet.res, manid[i][j]);
				}
			}
			wheel = new Bitmap[wheelid.length];
			for (int i = 0; i < wheel.length; i++) {
				wheel[i] = BitmapFactory.decodeResource(midlet.res, wheelid[i]);
			}
			pop = new Bitmap[popid.length];
			for (int i = 0; i < pop.length; i++) {
				pop[i] = BitmapFactory.decodeResource(midlet.res, popid[i]);
			}
			position_dot=BitmapFactory.decodeResource(midlet.res, R.drawable.position_dot);
			toppanel=BitmapFactory.decodeResource(midlet.res, R.drawable.toppanel);
			ebar=BitmapFactory.decodeResource(midlet.res, R.drawable.ebar);
			sbar=BitmapFactory.decodeResource(midlet.res, R.drawable.sbar);
			ard=BitmapFactory.decodeResource(midlet.res, R.drawable.ard);
			dpanel=BitmapFactory.decodeResource(midlet.res, R.drawable.dpanel);
			checkpoint=BitmapFactory.decodeResource(midlet.res, R.drawable.checkpoint);
			bgbrand=BitmapFactory.decodeResource(midlet.res, R.drawable.bgbrand);
			lock=BitmapFactory.decodeResource(midlet.res, R.drawable.lock);
			arl=new Bitmap[arlid.length];
			arr=new Bitmap[arrid.length];
			btn_pause=new Bitmap[btn_pauseid.length];
			pd=new Bitmap[2][2];
			// All five two-frame sets share one loop, since each of their id arrays has two
			// entries.
			for(int i=0;i<arl.length;i++){
				pd[0][i]=BitmapFactory.decodeResource(midlet.res, plid[i]);
				pd[1][i]=BitmapFactory.decodeResource(midlet.res, prid[i]);
				arl[i]=BitmapFactory.decodeResource(midlet.res, arlid[i]);
				arr[i]=BitmapFactory.decodeResource(midlet.res, arrid[i]);
				btn_pause[i]=BitmapFactory.decodeResource(midlet.res, btn_pauseid[i]);
			}
			sc=new Bitmap[scid.length];
			for(int i=0;i<sc.length;i++){
				sc[i]=BitmapFactory.decodeResource(midlet.res, scid[i]);
			}



			// Every menu row is one button tall and the main menu is centred; e.g. 800 px high
			// with 80 px buttons gives 400 - 80*7/2 = 120.
			menuspace=btn1.getHeight();
			menusy=screenHeight/2-btn1.getHeight()*menuItems.length/2;
			pdx[0]=0;
			for(int i=0;i<l3bg4bx.length;i++){
				l3bg4bx[i]=l3bg4bx[i]*3;
			}
			// Pedal buttons sit flush with the left and right edges, both vertically centred.
			pdx[1]=screenWidth-pd[0][0].getWidth();
			pdy[0]=screenHeight/2-pd[0][0].getHeight()/2;
			pdy[1]=screenHeight/2-pd[0][0].getHeight()/2;



			setFocusable(true);

			// Paces the whole game: every 100 ms a repaint runs paint, which also steps the logic,
			// so speeds and timers are counts per frame at about ten frames a second.
			Timer t = new Timer();
			t.schedule(new RepaintTask(),100,100);

		}

		/*===========================================================*/
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			Canvas g = canvas;

			// Builds the shared paint with the bundled font on the first frame only; later screens
			// change its size, colour and alignment as they draw.
			if (paint == null) {
				paint = new Paint();

				paint.setTypeface(Typeface.createFromAsset(
						TourdeIndiaActivity.manager, "arial.ttf"));
				paint.setAntiAlias(true);
				paint.setTextSize(fontsize);
				fm = paint.getFontMetrics();
				setLongClickable(true);
			}

			paint(g);
		}
		/*===========================================================*/

		public void paint(Canvas g){
			switch (ingame) {
			case 0:
				switch (introState) {
				case 0:
					// Loading bar grows 25 px a frame up to half the screen width; at 1280 px that
					// is 640, passed after 26 frames (625 + 25 would reach 650), when it moves on
					// to the sound prompt.
					doSetColorRgb(255, 255, 255);
					fillRect(g, 0, 0, screenWidth, screenHeight);
					drawBitmap(g, fugulogo, screenWidth/2, screenHeight/2, VCENTER | HCENTER);
					doSetColorRgb(0, 0, 0);
					fillRect(g, screenWidth/2-screenWidth/4, screenHeight-20, screenWidth/2, 8);
					doSetColorRgb(255, 0, 0);
					fillRect(g, screenWidth/2-screenWidth/4, screenHeight-20, count, 8);
					if(count+25<screenWidth/2) count=count+25;
					else {
						count=screenWidth/2;
						introState=110;
						count=0;
					}
					// The ad stays hidden during the loading bar and is shown again on the sound
					// prompt.
					midlet.adView.setVisibility(View.INVISIBLE);
					break;
				case 1:
					// Splash picture; any touch moves on to state 1110.
					drawBitmap(g, intro, 0, 0, TOP | LEFT);
					midlet.adView.setX(0);
					midlet.adView.setY(screenHeight-midlet.adView.getHeight());
					break;
				case 2:

					// With sound marked off, the music is paused on any menu frame that finds it
					// playing.
					if(menuItems[2].equals("Sound Off")){
						sound=1;
						if(midlet.sound1 != null){
							if(midlet.sound1.isPlaying()){
								midlet.sound1.pause();
								sound=0;
							}
						}
					}else sound=0;
					drawBitmap(g, menubg, 0, 0, TOP | LEFT);
					doSetColorRgb(255, 255, 255);
					paint.setTextSize(fontsize);
					paintMenu(g, menuItems, selectIndex, menusy);

					midlet.adView.setX(0);
					midlet.adView.setY(screenHeight-midlet.adView.getHeight());
					break;
				case 3:
					drawBitmap(g, menubg, 0, 0, TOP | LEFT);
					// The pause menu starts one row lower than the main menu, matching its hit
					// test in onTouchEvent.
					paintMenu(g, menuItems2, selectIndex, menusy+menuspace);
					midlet.adView.setX(0);
					midlet.adView.setY(screenHeight-midlet.adView.getHeight());
					break;

				// Rider picker: four portraits with a gold frame around manselect, plus Back and
				// Next buttons in the two-row layout.
				case 10:
					drawBitmap(g, menubg, 0, 0, TOP | LEFT);
					paint.setTextSize(fontsize2);
					paint.setTextAlign(Paint.Align.CENTER);
					doSetColorRgb(0, 0, 0);
					g.drawText("Choose your player", bgc, bgy+fontsize,paint);
					for(int i=0;i<cmanx.length;i++){
						drawBitmap(g, man[i][0], cmanx[i], cmany[i], TOP | LEFT);
						if (i == manselect) {
							drawoutline(g, man[i][0], cmanx[i], cmany[i], 3);
						}
					}
					// Two-button menus start one button above the vertical centre; onTouchEvent
					// tests the same rows.
					paintMenu(g, menuItems5, selectIndex, screenHeight/2-btn1.getHeight());
					midlet.adView.setX(0);
					midlet.adView.setY(screenHeight-midlet.adView.getHeight());
					break;
				case 11:
					drawBitmap(g, menubg, 0, 0, TOP | LEFT);
					paint.setTextSize(fontsize);
					paintMenu(g, menuItems, selectIndex, menusy);
					paint.setTextSize(fontsize2);
					doSetColorRgb(0, 0, 0);
					paintString(g, InstructionsInfo, bgc, bgy, fontsize2);

					restoreSetClip(g);
					midlet.adView.setX(0);
					midlet.adView.setY(screenHeight-midlet.adView.getHeight());
					break;
				case 13:
					drawBitmap(g, menubg, 0, 0, TOP | LEFT);
					// Top-five table: the first row line sits 45 px below the panel top plus
					// fontsize, and each row steps down by fontsize plus 5.
					int rowy=bgy+fontsize+5+20;
					paint.setTextSize(fontsize);
					paintMenu(g, menuItems, selectIndex, menusy);
					doSetColorRgb(0, 0, 0);
					paint.setTextAlign(Paint.Align.LEFT);
					paint.setTextSize(fontsize2);
					g.drawText("Top5", 50,bgy+fontsize+20,paint);
					g.drawText("Score", bgc, bgy+fontsize+20,paint);
					for (int i = 0; i < 5; i++){
						g.drawText(i+1+"", 50, fontsize+rowy,paint);
						// Entries come from the activity's saved list and are printed as stored.
						g.drawText(midlet.topscore1[i]+"", bgc, fontsize+rowy,paint);
						g.drawLine(40,rowy+2,804,rowy+2, paint);
						rowy+=fontsize+5;
					}
					midlet.adView.setX(0);
					midlet.adView.setY(screenHeight-midlet.adView.getHeight());
					break;
				case 14:
					drawBitmap(g, menubg, 0, 0, TOP | LEFT);
					paintMenu(g, menuItems, selectIndex, menusy);
					paint.setTextSize(fontsize2);
					doSetColorRgb(0, 0, 0);

					paint.setTextAlign(Paint.Align.CENTER);
					// subst is 1 while the background fetch runs, so Loading shows until getscore
					// finishes.
					if(subst==0){
						for(int z=0;z<GString.length;z++){
							// One entry per line, fontsize2 + 1 px apart, with a rule under every
							// line except the last.
							g.drawText(GString[z]+"", bgc, bgy+fontsize2+(fontsize2+1)*z,paint);
							if(z<GString.length-1)
								g.drawLine(40,bgy+fontsize2+(fontsize2+1)*z+5,804,bgy+fontsize2+(fontsize2+1)*z+5, paint);
						}
					}else{
						g.drawText("Loading", bgc, bgy+fontsize2*3,paint);
					}

					midlet.adView.setX(0);
					midlet.adView.setY(screenHeight-midlet.adView.getHeight());
					break;
				case 15:
					drawBitmap(g, menubg, 0, 0, TOP | LEFT);
					paint.setTextSize(fontsize);
					paintMenu(g, menuItems, selectIndex, menusy);
					doSetColorRgb(0, 0, 0);
					paint.setTextSize(fontsize2);
					paint.setTextAlign(Paint.Align.CENTER);
					paintString(g, AboutInfo, bgc, bgy,fontsize2);
					midlet.adView.setX(0);
					midlet.adView.setY(screenHeight-midlet.adView.getHeight());
					break;
				case 16:
					midlet.onDestroy();
					break;

				// Track picker: shows the track's picture, a lock when levelgame is above the
				// highest unlocked track midlet.pastlevel, and side arrows whose frames alternate.
				case 20:
					drawBitmap(g, menubg, 0, 0, TOP | LEFT);
					paint.setTextSize(fontsize2);
					paint.setTextAlign(Paint.Align.CENTER);
					doSetColorRgb(0, 0, 0);
					g.drawText("Where do you want to race?", bgc, bgy+fontsize2, paint);
					drawBitmap(g, sc[levelgame], bgc, bgy+fontsize2+fontsize2, HCENTER | TOP);
					if(levelgame>midlet.pastlevel)
						drawBitmap(g, lock, bgc, bgy+fontsize2+fontsize2+sc[0].getHeight()/2, VCENTER | HCENTER);
					drawBitmap(g, arl[arlt], bgc-sc[0].getWidth()/2-10, bgy+fontsize2+fontsize2+sc[0].getHeight()/2, VCENTER | RIGHT);
					drawBitmap(g, arr[arlt], bgc+sc[0].getWidth()/2+10, bgy+fontsize2+fontsize2+sc[0].getHeight()/2, VCENTER | LEFT);
					// count runs 1..10 here, so arlt flips every ten frames, about once a second.
					if(count<10){
						count++;
					}
					else{
						count=1;
						if(arlt==0) arlt=1;
						else arlt=0;
					}
					paintMenu(g, menuItems5, selectIndex, screenHeight/2-btn1.getHeight());
					midlet.adView.setX(0);
					midlet.adView.setY(screenHeight-midlet.adView.getHeight());

					break;

				case 30:
					drawBitmap(g, menubg, 0, 0, TOP | LEFT);
					paintMenu(g, menuItems3, selectIndex, screenHeight/2-btn1.getHeight());
					paint.setTextAlign(Paint.Align.CENTER);
					paint.setTextSize(fontsize);
					doSetColorRgb(255, 196, 10);
					g.drawText("SCORECARD", bgc, bgy+20+fontsize,paint);
					// Time is printed as the four digits MM:SS left by the last race's panel.
					g.drawText(m1+""+m2+":"+s1+""+s2, bgc, bgy+20+fontsize+fontsize+10+fontsize,paint);
					g.drawText(score+"", bgc, bgy+20+fontsize+fontsize+10+fontsize+fontsize+5+fontsize,paint);
					doSetColorRgb(0, 0, 0);
					g.drawText("YOUR TIME", bgc, bgy+20+fontsize+fontsize+10,paint);
					g.drawText("YOUR SCORE", bgc, bgy+20+fontsize+fontsize+10+fontsize+fontsize+5,paint);
					midlet.adView.setX(0);
					midlet.adView.setY(screenHeight-midlet.adView.getHeight());
					break;
				case 31:
					drawBitmap(g, menubg, 0, 0, TOP | LEFT);
					paintMenu(g, menuItems4, selectIndex, screenHeight/2-btn1.getHeight());

					paint.setTextSize(fontsize2);
					doSetColorRgb(0, 0, 0);
					// Submit prompt: Yes and No over the explanatory text, which gives way to the
					// progress text while subst is 1.
					if(subst==0){
						paintString(g, SubText, bgc, bgy, fontsize2);
					}else{
						g.drawText("Submiting", bgc, bgy+fontsize2*3,paint);
					}
					midlet.adView.setX(0);
					midlet.adView.setY(screenHeight-midlet.adView.getHeight());
					break;


				// Sound question on a white screen: Yes turns music on and No marks it off; both
				// lead to the splash.
				case 110:
					doSetColorRgb(255, 255, 255);
					fillRect(g, 0, 0, screenWidth, screenHeight);
					drawBitmap(g, soundImg, ((screenWidth-btn1.getWidth())/2), (screenHeight/2), HCENTER | VCENTER);

					paint.setTextSize(fontsize);
					paintMenu(g, menuItems4, selectIndex, screenHeight/2-btn1.getHeight());
					paint.setTextSize(fontsize2);
					paint.setTextAlign(Paint.Align.CENTER);
					doSetColorRgb(0, 0, 0);
					midlet.adView.setX(0);
					midlet.adView.setY(screenHeight-midlet.adView.getHeight());
					midlet.adView.setVisibility(View.VISIBLE);
					break;
				case 1110:
					// Frees the splash-only bitmaps once the splash is left; states 0, 110 and 1
					// draw them, so none of those may be entered again afterwards.
					fugulogo.recycle();
					soundImg.recycle();
					intro.recycle();
					System.gc();
					introState=2;
					break;
				default:
					break;
				}
				break;
			case 1:
					// gametime is advanced once before drawing, so every modulo test in this frame
					// sees the same value.
					if(gametime<100)gametime++;
					else gametime=1;
				// PaintGame draws scenery and riders and runs the logic, then PaintPanel draws the
				// HUD and checks checkpoints against the distance just updated.
				PaintGame(g);
				PaintPanel(g);
			/*Input Controls*/
				if(showbox<=1){
					switch(tpReleasedkey){
						case 4:
							drawBitmap(g, pd[0][0], pdx[0], pdy[0], TOP | LEFT);
							drawBitmap(g, pd[1][1], pdx[1], pdy[1], TOP | LEFT);
							break;
						case 6:
							drawBitmap(g, pd[0][1], pdx[0], pdy[0], TOP | LEFT);
							drawBitmap(g, pd[1][0], pdx[1], pdy[1], TOP | LEFT);
							break;
						case 0:
							drawBitmap(g, pd[0][1], pdx[0], pdy[0], TOP | LEFT);
							drawBitmap(g, pd[1][1], pdx[1], pdy[1], TOP | LEFT);
							break;
					}
				}
				midlet.adView.setX(0);
				// During a race the ad sits just below the top panel instead of at the bottom,
				// where the distance panel is drawn.
				midlet.adView.setY(toppanel.getHeight());
				break;

			}


		}

	/**
	 * Draws buttons right-aligned to the screen edge, one per row from top y x; the highlighted
	 * row uses btn2 and gold text. Labels are centred using btn2's width and height for every row.
	 */
	public void paintMenu(Canvas g, String[] s, int index,int x){
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(fontsize);

		for(int i=0; i<s.length; i++){
			if(i==index){
				drawBitmap(g, btn2, screenWidth, x+(menuspace*i), TOP | RIGHT);
				doSetColorRgb(255, 196, 10);
				g.drawText(s[i], screenWidth-btn2.getWidth()/2+tpx, menuspace*i+x+btn2.getHeight()/2+fontsize/2+tpfh,paint);
			}else{
				drawBitmap(g, btn1, screenWidth, x+(menuspace*i), TOP | RIGHT);
				doSetColorRgb(0, 0, 0);
				g.drawText(s[i], screenWidth-btn2.getWidth()/2+tpx, menuspace*i+x+btn2.getHeight()/2+fontsize/2+tpfh,paint);
			}
		}
	}


	/**
	 * Draws lines centred on x with the baseline of line i at y + (i+1)*z, so the first line sits
	 * one step below y.
	 */
	public void paintString(Canvas g, String[] s, int x, int y,int z){
		paint.setTextAlign(Paint.Align.CENTER);
		for(int i=0; i<s.length; i++){
			g.drawText(s[i], x,i*z+y+z,paint);
		}
	}
	/**
	 * Does nothing unless the score beats the fifth, lowest entry; it then overwrites that entry,
	 * bubble-sorts the list descending with an early exit and saves. E.g. 900, 800, 700, 600, 500
	 * with a score of 750 becomes 900, 800, 750, 700, 600.
	 */
	void checktopscore(){
		if(Integer.parseInt(midlet.topscore1[4])<score){
			midlet.topscore1[4]=score+"";
			// Recording a top score also raises the unlocked track to at least the one just raced.
			midlet.pastlevel=Math.max(midlet.pastlevel,levelgame);

			int l, swapped;
			for (int k = 0; k < midlet.topscore1.length; k++) {
				swapped = 0;
				for (l = 0; l < midlet.topscore1.length - k - 1; l++) {
					// Entries are compared as parsed integers, not as strings, so 1000 ranks above
					// 900.
					if (Integer.parseInt(midlet.topscore1[l])<Integer.parseInt(midlet.topscore1[l+1])) {
						String temp = midlet.topscore1[l];
						midlet.topscore1[l] = midlet.topscore1[l + 1];
						midlet.topscore1[l+1]=temp;
						swapped++;
					}
				}
				if (swapped == 0)
					break;
			}
			// Rebuilt as the entries joined by |, with no trailing separator.
			midlet.top5score="";
			for(int i=0;i<midlet.topscore1.length;i++){
				if(i<midlet.topscore1.length-1)
					midlet.top5score+=midlet.topscore1[i]+"|";
				else
					midlet.top5score+=midlet.topscore1[i];
			}

			midlet.savedata();
		}
	}



	/**
	 * Touches outside the view's size are ignored; it always returns true so the later events of
	 * each gesture keep arriving.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
		{
			float touchX = event.getX();
			float touchY = event.getY();
			if ((touchX >= 0 && touchX <= screenWidth) && (touchY >= 0 && touchY <= screenHeight))
			{
				switch (event.getAction()) 
				{

					case MotionEvent.ACTION_DOWN:
					switch (ingame) {
						case 0:
							switch (introState) {
								// Any touch on the splash leaves it; state 1110 frees the splash
								// images on the next frame.
								case 1:
									selectIndex = -1;
									introState = 1110;
									break;
								// The main menu and the info screens all show the same
								// seven-button column, so one hit test serves them.
								case 2:case 11:
								{
									for(int i=0; i<menuItems.length; i++){
										if(Rect.isPointInRect(touchX, touchY, screenWidth-btn1.getWidth(), menusy + (btn1.getHeight()*i), btn1.getWidth(), btn1.getHeight())){
											selectIndex = i;break;
										}
									}
								} break;

								case 13:
								{
									for(int i=0; i<menuItems.length; i++){
										if(Rect.isPointInRect(touchX, touchY, screenWidth-btn1.getWidth(), menusy + (btn1.getHeight()*i), btn1.getWidth(), btn1.getHeight())){
											selectIndex = i;break;
										}
									}
								} break;
								case 3:
									selectIndex = -1;
									for(int i=0; i<menuItems2.length; i++){
										// The pause menu's hit test is shifted one row down,
										// matching how it is drawn.
										if(Rect.isPointInRect(touchX, touchY, screenWidth-btn1.getWidth(), menusy +(menuspace*1)+ (menuspace*i),btn1.getWidth(), btn1.getHeight())){
											selectIndex = i;break;
										}
									}
									break;

								case 14:
								{
									for(int i=0; i<menuItems.length; i++){
										if(Rect.isPointInRect(touchX, touchY, screenWidth-btn1.getWidth(), menusy + (btn1.getHeight()*i), btn1.getWidth(), btn1.getHeight())){
											selectIndex = i;break;
										}
									}
								} break;
								case 15:
								{

									for(int i=0; i<menuItems.length; i++){
										if(Rect.isPointInRect(touchX, touchY, screenWidth-btn1.getWidth(), menusy + (btn1.getHeight()*i), btn1.getWidth(), btn1.getHeight())){
											selectIndex = i;break;
										}
									}
								} break;

								// Two-button screens test the two rows starting one button above
								// centre. selectIndex is cleared first, so a touch off the buttons
								// leaves -1, which the pickers below treat as a touch on their
								// content.
								case 110:
								case 30:
								case 20:
								case 31:case 10:
									selectIndex = -1;

									for(int i=0; i<menuItems4.length; i++){
										if(Rect.isPointInRect(touchX, touchY, screenWidth-btn1.getWidth(), (screenHeight/2-btn1.getHeight()+((btn1.getHeight()*i))), btn1.getWidth(), btn1.getHeight())){
											selectIndex = i;
											break;
										}
									}
									switch (introState) {
										case 10:
											if (selectIndex == -1) {
												// Tapping a portrait picks that rider; every
												// portrait is tested with the size of man[0][0].
												for (int i=0; i<cmanx.length; i++) {
													if (Rect.isPointInRect(touchX, touchY, cmanx[i], cmany[i], man[0][0].getWidth(),man[0][0].getHeight())) {
														manselect = i;
														break;
													}

												}
											}
											break;
										case 20:
											if (selectIndex == -1) {
												// The left part of the screen, up to bgc, steps to
												// the previous track and the right part to the next,
												// wrapping within 0..2.
												if (touchX <= bgc) {
													if (levelgame > 0)
														levelgame--;
													else levelgame = 2;
												} else {
													if (levelgame < 2)
														levelgame++;
													else levelgame = 0;
												}
											}
											break;
									}

									break;
							}
							break;
						case 1:
					/*Input Controls*/
							if(showbox<=1){
								for(int i=0;i<pdx.length;i++){
									if(Rect.isPointInRect(touchX, touchY, pdx[i], pdy[i], pd[0][0].getWidth(), pd[0][0].getHeight())){
										switch(i){
											case 0:
												if(tpReleasedkey==0||tpReleasedkey==6){
													if(manspeed[manselect]+addspeed<=120)
														manspeed[manselect]+=addspeed;
													else manspeed[manselect]=120;
													tpReleasedkey=4;
												}
												break;
											case 1:
												if(tpReleasedkey==0||tpReleasedkey==4){
													if(manspeed[manselect]+addspeed<=120)
														manspeed[manselect]+=addspeed;
													else manspeed[manselect]=120;
													tpReleasedkey=6;
												}
												break;
										}

										break;
									}
								}
							}
							break;
						default: break;
					}

					break;
				case MotionEvent.ACTION_UP:
					switch (ingame) {
						case 0:
							switch (introState) {
								case 2:case 11:case 13:case 14:case 15:
								{
									if(selectIndex>=0){
										// Start Game opens the rider picker; when the label reads
										// Continue, the paused race resumes with its state kept.
										if (selectIndex == 0) {
											if(menuItems[0].equals("Start Game")){
												manselect=0;
												selectIndex = -1;
												introState = 10;
											}
											else ingame=1;
										} else if (selectIndex == 2) {
											// Toggles the music and the label; any exception from
											// pausing the player is ignored.
											if (menuItems[2].equals("Sound On")) {
												sound=1;
												menuItems[2] = "Sound Off";
												try {
													midlet.sound1.pause();
													midlet.sound1pst = 0;
												} catch (Exception ex) {
												}
											}else{
												sound=0;
												menuItems[2] = "Sound On";
												midlet.playsound1();
											}
										} else if (selectIndex == menuItems.length - 1) {
											midlet.onDestroy();
										} else {
											if(selectIndex==4) doGetAction(GetScore);
											introState = selectIndex + 10;
										}
									}
								} break;
								// Pause menu: Continue resumes, New Game opens the rider picker,
								// Main menu leaves the race paused behind the main menu, and Exit
								// closes.
								case 3:
									switch(selectIndex){
										case 0:ingame=1;
											break;
										case 1:introState=10;
											break;
										case 2:introState=2;
											break;

										case 3:midlet.onDestroy();
											break;
									}
									selectIndex = -1;
									break;
								// Back returns to the main menu; Next resets the track to the
								// first and opens the track picker.
								case 10:
									switch (selectIndex) {
										case 0:
											selectIndex = -1;
											introState = 2;

											break;
										case 1:selectIndex = -1;
											levelgame=0;
											introState = 20;
											break;
									}
									break;

								case 20:
									switch (selectIndex) {
										case 0:selectIndex = -1;manselect=0;
											introState = 10;
											break;
										// Next starts the race only when the shown track is
										// unlocked; loadimages resets and switches to the race.
										case 1:if(levelgame<=midlet.pastlevel)loadimages();
											break;
									}
									break;
								// Scorecard: Main Menu goes on to the submit prompt and Play Again
								// reloads the same track.
								case 30:
									switch (selectIndex) {
										case 0:
											introState = 31;break;
										case 1:
											loadimages();
											break;
									}
									selectIndex = -1;
									break;
								case 31:
									switch (selectIndex) {
										case 0:
											// Yes opens the activity's DIALOG3.
											midlet.showDialog(TourdeIndiaActivity.DIALOG3);

											break;
										case 1:introState=2;break;
									}
									selectIndex = -1;
									break;
								case 110:
									switch (selectIndex) {
										// Yes plays music, ignoring any failure, and No marks
										// sound off; both go on to the splash.
										case 0:
											sound=0;
											try {
												midlet.playsound1();
											}
											catch (Exception ex) {
											}
											introState = 1;
											break;
										case 1:
											sound=1;
											menuItems[2]="Sound Off";
											introState = 1;
											break;

									}
									break;

							}
							break;
						case 1:
							// A release ends the race only while popup 2 or 3 is up. A finish
							// unlocks the next track, up to index 2, and records the score; then
							// both lead to the scorecard with item 0 reset to Start Game.
							switch (levelchange) {
								case 0:
									if(showbox>1){
										if(showbox==2){
           if((levelgame+1)>midlet.pastlevel&&levelgame!=2){
           	midlet.pastlevel=levelgame+1;
           	midlet.savedata();
           }
											checktopscore();
										}
										selectIndex=-1;
										menuItems[0]="Start Game";
										introState=30;
										ingame=0;
									}
									break;
							}

							break;
						default: break;}
					break;
				}
			}
			return true;
		}

		/**
		 * Back leaves the pickers one step at a time. During a race it pauses: race state is kept
		 * and the main menu's item 0 becomes Continue, so the race can resume from either menu.
		 */
		void KeyBack(){
			switch (ingame) {
				case 0:
					switch (introState) {
						case 10:selectIndex=-1;introState=2;
							break;
						case 20:selectIndex=-1;manselect=0;introState=10;
							break;
					}
					break;
				case 1:
					selectIndex=-1;
					menuItems[0]="Continue";
					introState=3;
					ingame=0;
					break;
			}
		}

		/**
		 * Draws b stroked rectangles, the first 5 px outside the image and each next one 1 px
		 * further out, giving a gold frame b px thick.
		 */
		void drawoutline(Canvas g, Bitmap img, int x, int y, int b){
			doSetColorRgb(255, 196, 10);
			for(int c=0; c<b; c++){
				drawRect(g, (x-5-c), (y-5-c), img.getWidth()+10+c*2, img.getHeight()+10+c*2);
			}
		}

		/**
		 * Saves the canvas before clipping, so each call must be paired with restoreSetClip to
		 * undo the clip.
		 */
		public static void setClip(Canvas c, int x, int y, int width, int height){
			c.save();
			c.clipRect(x, y, x+width, y+height);
		}

		public static void restoreSetClip(Canvas c){
			c.restore();
		}

		public static void doSetColorRgb(int r, int g, int b){
			paint.setColor(Color.rgb(r, g, b));
		}

		/**
		 * fillRect and drawRect change the shared paint's style, and it stays that way for later
		 * draws.
		 */
		public static void fillRect(Canvas c, int x, int y, int width, int height){
			paint.setStyle(Paint.Style.FILL);
			c.drawRect(x, y, x+width, y+height, paint);

		}
		public static void drawRect(Canvas c, int x, int y, int width, int height){
			paint.setStyle(Paint.Style.STROKE);
			c.drawRect(x, y, x+width, y+height, paint);
		}
		/**
		 * Places bm so that (x, y) is the given anchor point; e.g. HCENTER | BOTTOM puts the
		 * bitmap's bottom centre at (x, y). A combination with no case draws nothing.
		 */
		void drawBitmap(Canvas g, Bitmap bm, int x, int y, int align){
			switch(align){
				case HCENTER | VCENTER:
					g.drawBitmap(bm, x-bm.getWidth()/2,y- bm.getHeight()/2,paint);
					break;
				case HCENTER | BOTTOM:
					g.drawBitmap(bm, x-bm.getWidth()/2, y-bm.getHeight(),paint);
					break;
				case BOTTOM | RIGHT:
					g.drawBitmap(bm, x-bm.getWidth(), y-bm.getHeight(), paint);
					break;
				case BOTTOM | LEFT:
					g.drawBitmap(bm, x, y-bm.getHeight(), paint);
					break;
				case TOP | LEFT:
					g.drawBitmap(bm, x, y,paint);
					break;
				case HCENTER | TOP:
					g.drawBitmap(bm, x-bm.getWidth()/2, y,paint);
					break;
				case VCENTER | RIGHT:
					g.drawBitmap(bm, x-bm.getWidth(), y-bm.getHeight()/2,paint);
					break;
				case VCENTER | LEFT:
					g.drawBitmap(bm, x, y-bm.getHeight()/2,paint);
					break;
				case TOP | RIGHT:
					g.drawBitmap(bm, x-bm.getWidth(), y,paint);
					break;
				default:
					break;
			}
		}
		/**
		 * Resets the race with playagain, decodes the chosen track's scenery and switches to the
		 * race; it runs both for a new race and for Play Again, decoding the bitmaps each time.
		 */
		void loadimages(){
			playagain();
			switch (levelgame) {
				case 0:
					bg=BitmapFactory.decodeResource(midlet.res, R.drawable.l1bg);
					l1bg1=BitmapFactory.decodeResource(midlet.res, R.drawable.l1bg1);
					l1bg2=BitmapFactory.decodeResource(midlet.res, R.drawable.l1bg2);
					l1bg30=BitmapFactory.decodeResource(midlet.res, R.drawable.l1bg30);
					l1bg31=BitmapFactory.decodeResource(midlet.res, R.drawable.l1bg31);
					bg3shadow=new Bitmap[bg3shadowid.length];
					for(int i=0;i<bg3shadow.length;i++){
						bg3shadow[i]=BitmapFactory.decodeResource(midlet.res, bg3shadowid[i]);
					}
					l1bg3ship=new Bitmap[l1bg3shipid.length];
					for(int i=0;i<l1bg3ship.length;i++){
						l1bg3ship[i]=BitmapFactory.decodeResource(midlet.res, l1bg3shipid[i]);
					}
					l1bg4=BitmapFactory.decodeResource(midlet.res, R.drawable.l1bg4);
					l1bg4b=new Bitmap[l1bg4bid.length];
					for(int i=0;i<l1bg4b.length;i++){
						l1bg4b[i]=BitmapFactory.decodeResource(midlet.res, l1bg4bid[i]);
					}
					break;
				case 1:
					bg=BitmapFactory.decodeResource(midlet.res, R.drawable.l2bg);
					l2bg1=BitmapFactory.decodeResource(midlet.res, R.drawable.l2bg1);
					l2bg2=new Bitmap[l2bg2id.length];
					for(int i=0;i<l2bg2.length;i++){
						l2bg2[i]=BitmapFactory.decodeResource(midlet.res, l2bg2id[i]);
					}
					l2bg3=new Bitmap[l2bg3id.length];
					for(int i=0;i<l2bg3.length;i++){
						l2bg3[i]=BitmapFactory.decodeResource(midlet.res, l2bg3id[i]);
					}
					l2bg4=BitmapFactory.decodeResource(midlet.res, R.drawable.l2bg41);
					l2bg4b=BitmapFactory.decodeResource(midlet.res, R.drawable.l2bg40);
					// Each building starts where the one before it ends; e.g. if kind 0 were 300
					// px wide and kind 1 were 250 px, x would run 0, 300, 550 and so on.
					for(int i=0;i<l2bg3x.length;i++){
						if(i==0){
							l2bg3x[i]=0;
						}
						else{
							l2bg3x[i]=l2bg3x[i-1]+l2bg3[l2bg3kind[i-1]].getWidth();
						}
					}
					break;
				case 2:
					// Track 3 reuses the track-2 backdrop and sky strip and the track-1 layer-3
					// tile.
					bg=BitmapFactory.decodeResource(midlet.res, R.drawable.l2bg);
					l3bg1=BitmapFactory.decodeResource(midlet.res, R.drawable.l2bg1);
					l3bg2=new Bitmap[l3bg2id.length];
					for(int i=0;i<l3bg2.length;i++){
						l3bg2[i]=BitmapFactory.decodeResource(midlet.res, l3bg2id[i]);
					}
					l3bg30=BitmapFactory.decodeResource(midlet.res, R.drawable.l3bg30);
					l3bg31=BitmapFactory.decodeResource(midlet.res, R.drawable.l1bg31);
					bg3shadow=new Bitmap[bg3shadowid.length];
					for(int i=0;i<bg3shadow.length;i++){
						bg3shadow[i]=BitmapFactory.decodeResource(midlet.res, bg3shadowid[i]);
					}
					l3bg4=BitmapFactory.decodeResource(midlet.res, R.drawable.l3bg4);
					l3bg4b=new Bitmap[l3bg4bid.length];
					for(int i=0;i<l3bg4b.length;i++){
						l3bg4b[i]=BitmapFactory.decodeResource(midlet.res, l3bg4bid[i]);
					}
					break;
			}
			// levelchange 0 is the only value the race's release handling acts on.
			levelchange=0;
			ingame=1;
		}
		/**
		 * Order matters: PaintMan copies manspeed into tpspeed, the level logic scrolls by
		 * tpspeed, and mainlogic runs last to decay speed and add distance for the next frame. On
		 * track 3, Paintl3bg2 draws after the riders so its objects pass in front of them.
		 */
		void PaintGame(Canvas g){
			switch (levelgame) {
				case 0:
					Paintl1bg(g);
					PaintMan(g);
					level1logic();
					break;
				case 1:
					Paintl2bg(g);
					PaintMan(g);
					level2logic();
					break;
				case 2:
					Paintl3bg1(g);
					PaintMan(g);
					Paintl3bg2(g);
					level3logic();
					break;

			}
			mainlogic();
		}
		void PaintMan(Canvas g){
			for(int i=0;i<man.length;i++){
				// Wheels hang off each rider's sprite, 29 and 92 px from its left edge and 26 px
				// above its ground line; each rider is drawn at screenWidth/4 plus its offset from
				// the player.
				drawBitmap(g, wheel[wheelft[i]], manx[i]+screenWidth/4-man[0][0].getWidth()/2+29, many[i]+108-134, VCENTER | HCENTER);
				drawBitmap(g, wheel[wheelbt[i]], manx[i]+screenWidth/4-man[0][0].getWidth()/2+92, many[i]+108-134, VCENTER | HCENTER);
				drawBitmap(g, man[i][mant[i]], manx[i]+screenWidth/4, many[i], HCENTER | BOTTOM);
				// The marker is drawn 5 px above the player's rider only.
				if(i==manselect)
					drawBitmap(g, ard, manx[i]+screenWidth/4, many[i]-man[i][mant[i]].getHeight()-5, HCENTER | BOTTOM);
				// Animation and opponent speeds only advance while no result popup is up.
				if(showbox<=1){
					tpspeed[i]=manspeed[i];
					// Faster bands give shorter frame periods; e.g. speed 70 sets mantt 2, so the
					// body steps on even frames, and wheeltt 3.
					if(tpspeed[i]>0 && tpspeed[i]<=30){
						mantt[i]=4;wheeltt[i]=1;
					}else if(tpspeed[i]>30 && tpspeed[i]<=60){
						mantt[i]=3;wheeltt[i]=2;
					}else if(tpspeed[i]>60 && tpspeed[i]<=90){
						mantt[i]=2;wheeltt[i]=3;
					}else if(tpspeed[i]>90 && tpspeed[i]<=120){
						mantt[i]=1;wheeltt[i]=3;
					}
					// A stopped rider keeps its frame; body frames cycle 0..5 and wheel frames
					// 0..4.
					if(mantt[i]>0 && tpspeed[i]>0){
						if(gametime%(mantt[i])==0)
							if(mant[i]<5){
								mant[i]++;
							}else{
								mant[i]=0;
							}
						if(gametime%(wheeltt[i])==0){
							if(wheelft[i]<4){
								wheelft[i]++;
							}else{
								wheelft[i]=0;
							}
							if(wheelbt[i]<4){
								wheelbt[i]++;
							}else{
								wheelbt[i]=0;
							}
						}
					}
					// computer-controlled riders randomly vary their speed
					if(i!=manselect){
						// Math.abs of nextInt() % 100 gives a roll of 0..99. At 31..60 an opponent
						// slows on 20% of frames, holds on 50% and speeds up on 30%; the odds move
						// to 30/50/20 at 61..90 and 40/50/10 at 91..120.
						if(manspeed[i]<=30)
							manspeed[i]++;
						else if(manspeed[i]>30 && manspeed[i]<=60){
							manac[i]=Math.abs(mRandom.nextInt()%100);
							if(manac[i]<20) manspeed[i]-=1;
							else if(manac[i]>=20 && manac[i]<70) manspeed[i]=manspeed[i];
							else manspeed[i]+=1;
						}else if(manspeed[i]>60 && manspeed[i]<=90){
							manac[i]=Math.abs(mRandom.nextInt()%100);
							if(manac[i]<30) manspeed[i]-=1;
							else if(manac[i]>=30 && manac[i]<80) manspeed[i]=manspeed[i];
							else manspeed[i]+=1;
						}else if(manspeed[i]>90 && manspeed[i]<=120){
							manac[i]=Math.abs(mRandom.nextInt()%100);
							if(manac[i]<40) manspeed[i]-=1;
							else if(manac[i]>=40 && manac[i]<90) manspeed[i]=manspeed[i];
							else manspeed[i]+=1;
						}
						// Offsets are relative to the player: an opponent 5 faster gains 5 px a
						// frame, and a slower one falls back.
						manx[i]+=manspeed[i]-manspeed[manselect];
					}
				}
			}
		}
		void Paintl1bg(Canvas g){
			drawBitmap(g, bg, 0, 0, TOP | LEFT);
			// Each layer is tiled from its offset and a tile is drawn only when it overlaps
			// 0..screenWidth; e.g. offset -100 with a 900 px tile on a 1280 px screen draws tiles
			// at -100 and 800 and skips 1700.
			for (int x = 0; x<3; x++) {
				if ((0+bg1mv+l1bg1.getWidth()*x)<=screenWidth&&(0+bg1mv+l1bg1.getWidth()*x+l1bg1.getWidth())>=0)
					drawBitmap(g, l1bg1, 0+bg1mv+l1bg1.getWidth()*x,65, TOP | LEFT);
			}
			drawBitmap(g, l1bg30, 0,  300, TOP | LEFT);
			for (int x = 0; x<4; x++) {
				if ((0+bg3mv+l1bg3fw*x)<=screenWidth&&(0+bg3mv+l1bg3fw*x+l1bg3fw)>=0)
					drawBitmap(g, l1bg31, 0+bg3mv+l1bg3fw*x,  300, TOP | LEFT);
			}
			for (int x = 0; x<3; x++) {
				if ((0+bg2mv+l1bg2fw*x)<=screenWidth&&(0+bg2mv+l1bg2fw*x+l1bg2fw)>=0)
					drawBitmap(g, l1bg2, 0+bg2mv+l1bg2fw*x, 190, TOP | LEFT);
			}
			// Two shadow frames per screen width, centred 207 and 867 px from the offset, animated
			// by shadowt.
			for (int x = 0; x<2; x++) {
				if((0+bg3shadowmv+screenWidth*x)<=screenWidth&&(0+bg3shadowmv+screenWidth*x+screenWidth)>=0){
					drawBitmap(g, bg3shadow[shadowt], 0+207+bg3shadowmv+screenWidth*x,  367, VCENTER | HCENTER);
					drawBitmap(g, bg3shadow[shadowt], 0+867+bg3shadowmv+screenWidth*x, 367, VCENTER | HCENTER);
				}
			}
			// Ships repeat every two screen widths, one left-anchored and one right-anchored a
			// screen width later.
			for (int x = 0; x<2; x++) {
				if((0+bg3shipmv+screenWidth*2*x)<=screenWidth&&(0+bg3shipmv+screenWidth*2*x+screenWidth)>=0){
					drawBitmap(g, l1bg3ship[0], 0+bg3shipmv+screenWidth*2*x, 306, VCENTER | LEFT);
					drawBitmap(g, l1bg3ship[1], 0+bg3shipmv+screenWidth+screenWidth*2*x, 345, VCENTER | RIGHT);
				}
			}
			for (int x = 0; x<9; x++) {
				if ((0+bg4mv+l1bg4fw*x)<=screenWidth&&(0+bg4mv+l1bg4fw*x+l1bg4fw)>=0)
					drawBitmap(g, l1bg4, 0+bg4mv+l1bg4fw*x,  426, TOP | LEFT);
			}
			// The three parts of the back strip sit side by side at multiples of the first part's
			// width, repeating every l1bg4bfw.
			for (int x = 0; x<2; x++) {
				for (int y = 0; y<3; y++) {
					if ((0+(l1bg4b[0].getWidth()*y)+bg4bmv+l1bg4bfw*x)<=screenWidth&&(0+(l1bg4b[0].getWidth()*y)+bg4bmv+l1bg4bfw*x+(l1bg4b[y].getWidth()))>=0)
						drawBitmap(g, l1bg4b[y], (0+(l1bg4b[0].getWidth()*y)+l1bg4bfw*x)+bg4bmv,  90, TOP | LEFT);
				}
			}
			// Banner i sits at screenWidth/4 + chpw*i - distance, so it reaches the rider's screen
			// x just as distance equals chpw*i, where PaintPanel counts checkpoint i.
			for(int i=1;i<6;i++){
				if((screenWidth/4+(chpw*i)-distance)<=screenWidth&&(screenWidth/4+(chpw*i)-distance+chpw)>=0)
					drawBitmap(g, bgbrand, (screenWidth/4+(chpw*i)-distance),  (90+l1bg4b[0].getHeight()), BOTTOM | LEFT);
			}
		}

		void Paintl2bg(Canvas g){
			drawBitmap(g, bg, 0, 0, TOP | LEFT);
			for (int x = 0; x<3; x++) {
				if ((0+bg1mv+screenWidth*x)<=screenWidth&&(0+bg1mv+screenWidth*x+l2bg1.getWidth())>=0)
					drawBitmap(g, l2bg1, 0+bg1mv+screenWidth*x,  0, TOP | LEFT);
			}
			for (int x = 0; x<3; x++) {
				for (int y = 0; y<2; y++) {
					if ((0+(l2bg2[0].getWidth()*y)+bg2mv+l2bg2fw*x)<=screenWidth&&(0+(l2bg2[0].getWidth()*y)+bg2mv+l2bg2fw*x+(l2bg2[y].getWidth()))>=0)
						drawBitmap(g, l2bg2[y], (0+(l2bg2[0].getWidth()*y)+l2bg2fw*x)+bg2mv,  355, TOP | LEFT);
				}
			}
			// The buildings are drawn for three repeats with no overlap test.
			for (int x = 0; x<3; x++) {
				for (int y = 0; y<l2bg3kind.length; y++) {
					drawBitmap(g, l2bg3[l2bg3kind[y]], l2bg3x[y]+l2bg3fw*x+bg3mv, 426, BOTTOM | LEFT);
				}
			}
			for (int x = 0; x<9; x++) {
				if ((0+bg4mv+l2bg4fw*x)<=screenWidth&&(0+bg4mv+l2bg4fw*x+l2bg4fw)>=0)
					drawBitmap(g, l2bg4, 0+bg4mv+l2bg4fw*x, 426, TOP | LEFT);
			}
			for (int x = 0; x<3; x++) {
				if ((0+bg4bmv+l2bg4bfw*x)<=screenWidth&&(0+bg4bmv+l2bg4bfw*x+l2bg4bfw)>=0)
					drawBitmap(g, l2bg4b,(0+bg4bmv+l2bg4bfw*x),  156, TOP | LEFT);
			}
			for(int i=1;i<6;i++){
				if((screenWidth/4+(chpw*i)-distance)<=screenWidth&&(screenWidth/4+(chpw*i)-distance+chpw)>=0)
					drawBitmap(g, bgbrand, (screenWidth/4+(chpw*i)-distance),  (156+l2bg4b.getHeight()), BOTTOM | LEFT);
			}
		}

		void Paintl3bg1(Canvas g){
			drawBitmap(g, bg, 0, 0, TOP | LEFT);
			for (int x = 0; x<3; x++) {
				if ((0+bg1mv+l3bg1.getWidth()*x)<=screenWidth&&(0+bg1mv+l3bg1.getWidth()*x+l3bg1.getWidth())>=0)
					drawBitmap(g, l3bg1, 0+bg1mv+l3bg1.getWidth()*x,  30, TOP | LEFT);
			}
			drawBitmap(g, l3bg30, 0, 325, TOP | LEFT);
			for (int x = 0; x<4; x++) {
				if ((0+bg3mv+l3bg3fw*x)<=screenWidth&&(0+bg3mv+l3bg3fw*x+l3bg3fw)>=0)
					drawBitmap(g, l3bg31, 0+bg3mv+l3bg3fw*x,  330, TOP | LEFT);
			}
			for (int x = 0; x<3; x++) {
				for (int y = 0; y<2; y++) {
					if ((0+(l3bg2[0].getWidth()*y)+bg2mv+l3bg2fw*x)<=screenWidth&&(0+(l3bg2[0].getWidth()*y)+bg2mv+l3bg2fw*x+(l3bg2[y].getWidth()))>=0)
						drawBitmap(g, l3bg2[y], (0+(l3bg2[0].getWidth()*y)+l3bg2fw*x)+bg2mv, 330, BOTTOM | LEFT);
				}
			}
			for (int x = 0; x<3; x++) {
				if((0+bg3shadowmv+screenWidth*x)<=screenWidth&&(0+bg3shadowmv+screenWidth*x+screenWidth)>=0){
					drawBitmap(g, bg3shadow[shadowt], screenWidth/2+screenWidth*x+bg3shadowmv, 366, VCENTER | HCENTER);
				}
			}
			for (int x = 0; x<2; x++) {
				for (int y = 0; y<l3bg4bkind.length; y++) {
					// Background pass draws kinds 0..3, 8, 9 and 11; kinds 4..7 wait for
					// Paintl3bg2 and kind 10 is skipped.
					if(l3bg4bkind[y]<4 || (l3bg4bkind[y]>7 && l3bg4bkind[y]!=10))
						if ((l3bg4bx[y]+0+bg4bmv+l3bg4bfw*x)<=screenWidth&&(l3bg4bx[y]+0+bg4bmv+l3bg4bfw*x+l3bg4b[l3bg4bkind[y]].getWidth())>=0){
							if(l3bg4bkind[y]==11){
								drawBitmap(g, l3bg4b[l3bg4bkind[y]], l3bg4bx[y]+l3bg4bfw*x+bg4bmv, 400, VCENTER | LEFT);
							}else{
								drawBitmap(g, l3bg4b[l3bg4bkind[y]], l3bg4bx[y]+l3bg4bfw*x+bg4bmv, 400, BOTTOM | LEFT);
							}
						}
				}
			}
			for (int x = 0; x<10; x++) {
				if ((0+bg4mv+l3bg4fw*x)<=screenWidth&&(0+bg4mv+l3bg4fw*x+l3bg4fw)>=0)
					drawBitmap(g, l3bg4, 0+bg4mv+l3bg4fw*x, 395, TOP | LEFT);
			}
		}
		/**
		 * Drawn after the riders, so the banners and objects of kinds 4..7 cover them.
		 */
		void Paintl3bg2(Canvas g){
			for(int i=1;i<6;i++){
				if((screenWidth/4+(chpw*i)-distance)<=screenWidth&&(screenWidth/4+(chpw*i)-distance+chpw)>=0)
					drawBitmap(g, bgbrand, (screenWidth/4+(chpw*i)-distance), 578, TOP | LEFT);
			}
			for (int x = 0; x<2; x++) {
				for (int y = 0; y<l3bg4bkind.length; y++) {
					if(l3bg4bkind[y]>=4 && l3bg4bkind[y]<=7)
						if ((l3bg4bx[y]+0+bg4bmv+l3bg4bfw*x)<=screenWidth&&(l3bg4bx[y]+0+bg4bmv+l3bg4bfw*x+l3bg4b[l3bg4bkind[y]].getWidth())>=0){
							drawBitmap(g, l3bg4b[l3bg4bkind[y]], l3bg4bx[y]+l3bg4bfw*x+bg4bmv , l3bg4by[l3bg4bkind[y]-4], TOP | LEFT);
						}
				}
			}
		}
		/**
		 * Scrolls only while the player moves and no result popup is up. The far layers move 1, 2
		 * and 4 px once speed passes 4, and by the speed itself below that; the near layers move
		 * at full speed. Each offset wraps by its tile width to stay in (-width, 0]: width 201,
		 * offset -190, step 20 gives -190 + 201 - 20 = -9.
		 */
		void level1logic(){
			if(manspeed[manselect]>0 && showbox<=1){
				// Shadows step on frames whose count is a multiple of 25 - speed/5: every frame at
				// speed 120, every 13th at speed 60.
				if (gametime % (25-tpspeed[manselect]/5) == 0) {
					if(shadowt<3)
						shadowt++;
					else shadowt=0;
				}
				if(tpspeed[manselect]>4){
					bg1sp=1;bg2sp=2;bg3sp=4;
				}else{
					bg1sp=tpspeed[manselect];bg2sp=tpspeed[manselect];bg3sp=tpspeed[manselect];
				}
				bg4sp=tpspeed[manselect];
				if((0+bg1mv-bg1sp+l1bg1.getWidth())>0) bg1mv-=bg1sp;
				else bg1mv+=l1bg1.getWidth()-bg1sp;
				if((0+bg2mv-bg2sp+l1bg2fw)>0) bg2mv-=bg2sp;
				else bg2mv+=l1bg2fw-bg2sp;
				if((0+bg3mv-bg3sp+l1bg3fw)>0) bg3mv-=bg3sp;
				else bg3mv+=l1bg3fw-bg3sp;
				if((0+bg3shadowmv-bg3sp+screenWidth)>0) bg3shadowmv-=bg3sp;
				else bg3shadowmv+=screenWidth-bg3sp;
				if((0+bg3shipmv-bg3sp+screenWidth*2)>0) bg3shipmv-=bg3sp;
				else bg3shipmv+=screenWidth*2-bg3sp;
				if((0+bg4mv-bg4sp+l1bg4fw)>0) bg4mv-=bg4sp;
				else bg4mv+=l1bg4fw-bg4sp;
				if((0+bg4bmv-bg4sp+l1bg4bfw)>0) bg4bmv-=bg4sp;
				else bg4bmv+=l1bg4bfw-bg4sp;
			}
		}

		/**
		 * Same scheme as level1logic with layer 3 at 3 px and no shadow or ship layer; the sky
		 * wraps by the screen width.
		 */
		void level2logic(){
			if(manspeed[manselect]>0 && showbox<=1){
				if(tpspeed[manselect]>4){
					bg1sp=1;bg2sp=2;bg3sp=3;
				}else{
					bg1sp=tpspeed[manselect];bg2sp=tpspeed[manselect];bg3sp=tpspeed[manselect];
				}
				bg4sp=tpspeed[manselect];
				if((0+bg1mv-bg1sp+screenWidth)>0) bg1mv-=bg1sp;
				else bg1mv+=screenWidth-bg1sp;
				if((0+bg2mv-bg2sp+l2bg2fw)>0) bg2mv-=bg2sp;
				else bg2mv+=l2bg2fw-bg2sp;
				if((0+bg3mv-bg3sp+l2bg3fw)>0) bg3mv-=bg3sp;
				else bg3mv+=l2bg3fw-bg3sp;
				if((0+bg4mv-bg4sp+l2bg4fw)>0) bg4mv-=bg4sp;
				else bg4mv+=l2bg4fw-bg4sp;
				if((0+bg4bmv-bg4sp+l2bg4bfw)>0) bg4bmv-=bg4sp;
				else bg4bmv+=l2bg4bfw-bg4sp;
			}
		}

		/**
		 * Same scheme as level1logic, with the sky wrapping by the screen width and no ship layer.
		 */
		void level3logic(){
			if(manspeed[manselect]>0 && showbox<=1){
				if (gametime % (25-tpspeed[manselect]/5) == 0) {
					if(shadowt<3)
						shadowt++;
					else shadowt=0;
				}
				if(tpspeed[manselect]>4){
					bg1sp=1;bg2sp=2;bg3sp=4;
				}else{
					bg1sp=tpspeed[manselect];bg2sp=tpspeed[manselect];bg3sp=tpspeed[manselect];
				}
				bg4sp=tpspeed[manselect];
				if((0+bg1mv-bg1sp+screenWidth)>0) bg1mv-=bg1sp;
				else bg1mv+=screenWidth-bg1sp;
				if((0+bg2mv-bg2sp+l3bg2fw)>0) bg2mv-=bg2sp;
				else bg2mv+=l3bg2fw-bg2sp;
				if((0+bg3mv-bg3sp+l3bg3fw)>0) bg3mv-=bg3sp;
				else bg3mv+=l3bg3fw-bg3sp;
				if((0+bg3shadowmv-bg3sp+screenWidth)>0) bg3shadowmv-=bg3sp;
				else bg3shadowmv+=screenWidth-bg3sp;
				if((0+bg4mv-bg4sp+l3bg4fw)>0) bg4mv-=bg4sp;
				else bg4mv+=l3bg4fw-bg4sp;
				if((0+bg4bmv-bg4sp+l3bg4bfw)>0) bg4bmv-=bg4sp;
				else bg4bmv+=l3bg4bfw-bg4sp;
			}
		}

		/**
		 * Resets all race state to a standing start with full energy; each wheel starts at a
		 * random frame 0..3, and lanes come from many2 on track 3.
		 */
		public void playagain(){
			myenergy=fenergy;
			tpReleasedkey=0;
			distance=0;
			gametime=1;
			bg1mv=0;bg2mv=0;bg3mv=0;bg4mv=0;bg4bmv=0;bg3shadowmv=0;bg3shipmv=0;bg1sp=0;bg2sp=0;bg3sp=0;bg4sp=0;
			go_checkpointt=0;		showbox=0;
			minusenergy=0;showboxt=0;nss=0;oss=-1;ss=0;mm=0;score=0;
			for(int i=0;i<mant.length;i++){
				manspeed[i]=0;tpspeed[i]=0;mant[i]=0;mantt[i]=0;manx[i]=0;
				wheelft[i]=Math.abs(mRandom.nextInt()%4);
				wheelbt[i]=Math.abs(mRandom.nextInt()%4);
				wheeltt[i]=0;
				if(levelgame==2)
					many[i]=many2[i];
				else
					many[i]=many1[i];
			}
		}

		/**
		 * Runs each frame while no result popup is up. Speed drops by minusspeed on frames 20, 40,
		 * 60, 80 and 100 of each cycle, then distance grows by the speed. Energy cost per frame
		 * rises by band: speed 20 costs 20, 50 costs 75, 80 costs 160 and 120 costs 360, so 75000
		 * lasts about 208 frames at top speed.
		 */
		void mainlogic(){
			if(showbox<=1){
				if(gametime%20==0){
						if(manspeed[manselect]-minusspeed>0)
							manspeed[manselect]-=minusspeed;
						else manspeed[manselect]=0;
				}
				distance=(distance+manspeed[manselect]);
				if(manspeed[manselect]>0 && manspeed[manselect]<=30)
					minusenergy=manspeed[manselect];
				else if(manspeed[manselect]>30 && manspeed[manselect]<=60)
					minusenergy=manspeed[manselect]*3/2;
				else if(manspeed[manselect]>60 && manspeed[manselect]<=90)
					minusenergy=manspeed[manselect]*2;
				else if(manspeed[manselect]>90 && manspeed[manselect]<=120)
					minusenergy=manspeed[manselect]*3;
				if(myenergy-minusenergy>0) myenergy=myenergy-minusenergy;
				else {
					// Running out of energy zeroes the score and raises popup 3, which halts this
					// logic.
					myenergy=0;score=0;showbox=3;
				}
				// The race clock follows the device clock: a second is counted whenever the
				// seconds field differs from the last one seen, so it keeps real time whatever the
				// frame rate; minutes stop at 99.
				cld = Calendar.getInstance();
				nss=cld.get(Calendar.SECOND);
				if(oss==-1){
					oss=nss;
				}
				if(nss!=oss){
					oss=nss;
					if(ss<59){
						ss++;
					}
					else {
						ss=0;
						if(mm<99) mm++;
					}
				}
			}
		}

		/**
		 * Bars are drawn by clipping the full bar image: at speed 60 of 120 half the speed bar
		 * shows, and the energy bar shows the fraction myenergy/fenergy.
		 */
		void PaintPanel(Canvas g){
			drawBitmap(g, toppanel, 0, 0, TOP | LEFT);
			setClip(g, 539, 12, (sbar.getWidth()*manspeed[manselect]/120),sbar.getHeight());
			drawBitmap(g, sbar, 539, 12, TOP | LEFT);
			restoreSetClip(g);
			setClip(g, 539,44, (myenergy*ebar.getWidth()/fenergy),sbar.getHeight());
			drawBitmap(g, ebar, 539, 44, TOP | LEFT);
			restoreSetClip(g);

			drawBitmap(g, dpanel, 0, screenHeight, BOTTOM | LEFT);
			PaintPanelTime(g);
			// Crossing each multiple of chpw counts a checkpoint. The first four refill energy and
			// show popup 1; the fifth, at 5*chpw, ends the race with 9999 minus the clock read as
			// the number MMSS, e.g. 03:25 gives 9999 - 325 = 9674.
			if(distance>=chpw*(go_checkpointt+1)){
				go_checkpointt++;
				if(go_checkpointt<5){
					showboxt=0;myenergy=fenergy;showbox=1;
				}else{
					score=9999-((m1*1000)+(m2*100)+(s1*10)+(s2*1));
					if(score<0) score=0;
					showbox=2;
				}

			}
			// One icon per checkpoint passed, 242 px apart.
			for(int k=0;k<go_checkpointt;k++){
				drawBitmap(g, checkpoint, 279+k*242, screenHeight-dpanel.getHeight()+22, TOP | LEFT);
			}

			// The dot spans 1210 px (5 x 242) over the whole race: distance 75000 puts it at 39 +
			// 605 = 644.
			drawBitmap(g, position_dot, 39+((distance*(5*242))/(chpw*5)), screenHeight-dpanel.getHeight()+26, TOP | LEFT);

			/*Stage-over Popup*/
			switch(showbox){
				case 1:
					drawBitmap(g, pop[0], screenWidth/2, screenHeight/2, VCENTER | HCENTER);
					// Popup 1 stays about 21 frames and then clears itself; popups 2 and 3 stay
					// until a touch is released.
					if(showboxt<20){
						showboxt++;
					}else{
						showbox=0;
						showboxt=0;
					}

					break;

				case 2:
					drawBitmap(g, pop[1], screenWidth/2, screenHeight/2, VCENTER | HCENTER);
					break;
				case 3:
					drawBitmap(g, pop[2], screenWidth/2, screenHeight/2, VCENTER | HCENTER);
					break;
			}

		}
		/**
		 * Splits the clock into the four digits that the finish score and the scorecard also use.
		 */
		void PaintPanelTime(Canvas g){
			m1=mm/10;
			m2=mm%10;
			s1=ss/10;
			s2=ss%10;
			paint.setTextSize(fontsize);
			paint.setTextAlign(Paint.Align.LEFT);
			doSetColorRgb(255, 196, 10);
			g.drawText(m1+""+m2+":"+s1+""+s2, 105, 20+fontsize,paint);
		}

	/*--------------------------------------*/
		/**
		 * Starts a new thread that fetches or submits scores.
		 *
		 * @param kind GetScore or SubmitScore
		 */
		void doGetAction(int kind) {
			// Runs the request off the UI thread; the worker writes subst, GString and introState
			// directly, and the next repaint reads them.
			new Thread(new SendActionInfo(kind)).start();
		}

		class SendActionInfo implements Runnable {
			private int kd;

			public SendActionInfo(int kind) {
				kd = kind;
			}
			@Override
			public void run() {

				sendPostRequest();

			}

			/**
			 * Dispatches on kd; any exception thrown out of the request is ignored.
			 */
			public void sendPostRequest() {



				try {
					switch (kd) {
						case GetScore:
							getscore();
							break;
						case SubmitScore:
							subscore();
							break;
					}

				} catch (Exception e) {
				}
			}

		}

		/*
		 * Submits the current score to the score server.
		 */

		public void subscore() {

			// Sends name, email and score as URL-encoded query parameters; the reply stream is
			// opened but not read. Whatever happens, the finally block shuts the client down,
			// returns to the main menu and clears subst.
			BufferedReader in = null;
			HttpClient client = new DefaultHttpClient();
			try {
				// subst 1 switches the submit screen to its progress text.
				subst=1;

				HttpGet request = new HttpGet("http://www.games.example/backend/scoresubmission.asp?game=TitansOfTheTrack&name="+URLEncoder.encode(midlet.name)+"&email="+URLEncoder.encode(midlet.email)+"&score="+score);

				HttpResponse response = client.execute(request);
				final HttpEntity entity = response.getEntity();
				final InputStream is = entity.getContent();
				in = new BufferedReader(new InputStreamReader(is));
			}
			catch (Exception e) {
			}
			finally {
				client.getConnectionManager().shutdown();
				introState=2;
				subst=0;
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {

					}
				}
			}
		}	    	


		/*
		 * Loads the global high score list from the score server.
		 */
		public void getscore() {
			// Connect and read timeouts are both 30 s, so Loading can stay up that long per stage;
			// only an HTTP 200 reply is parsed, and otherwise GString keeps its earlier lines.
			try {
				subst=1;

				httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is established.
				int timeoutConnection = 30000; 
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT) 
				// in milliseconds which is the timeout for waiting for data.
				int timeoutSocket = 30000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				HttpClientParams.setRedirecting(httpParameters, true);
				httpClient = new DefaultHttpClient(httpParameters);
				httpGet= new HttpGet("http://www.games.example/backend/globalhighscore1.asp?game=TitansOfTheTrack&name="+URLEncoder.encode(midlet.name)+"&email="+URLEncoder.encode(midlet.email));
				HttpResponse httpResponse = httpClient.execute(httpGet);
				strr="";
				if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					strr=EntityUtils.toString(httpResponse.getEntity());
					formatScore();
				}
				subst=0;
			} catch (Exception e) {
				subst=0;
				e.printStackTrace();
			} finally{
				subst=0;
				try {
					httpClient.getConnectionManager().shutdown();
					System.gc();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// splits the "~~"-separated server reply into GString
		private void formatScore() {
			// Cuts strr at each ~~ marker into successive GString slots. c stops at 9, so every
			// piece after the tenth lands in slot 9, and any text after the last marker is
			// dropped; e.g. A~~B~~C fills slots 0 and 1 with A and B.
			int c=0;
			try {
				while(strr.indexOf("~~") != -1) {
					GString[c%10]=strr.substring(0,strr.indexOf("~~"));
					strr=strr.substring(strr.indexOf("~~")+2);
					if(c<9)c++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
