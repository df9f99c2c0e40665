/*
 * Runs a four-rider bicycle race game inside a single View. A 100 ms timer requests a redraw, and
 * each onDraw both paints the screen and advances game state, so the frame count serves as the
 * game clock. The field ingame chooses between the menu screens, where introState picks the
 * screen, and the race. Touch handlers only change fields such as introState, selectIndex and
 * manselect, and the next paint acts on them. During a race, PaintGame draws the level's scrolling
 * layers and the riders, then moves the layer offsets and calls mainlogic for speed, distance,
 * energy and the race clock, while PaintPanel turns distance into checkpoints and end-of-race
 * boxes.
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

public class IntroView480 extends View {
	/**
	 * Intros
	 */
	int introState;
	
	/**
	 *Game 
	 */
	int ingame;
	/**
	 * ss and mm count elapsed race seconds and minutes. PaintPanelTime copies their tens and units
	 * digits into s1, s2, m1 and m2 every frame. nss and oss hold the current and the last seen
	 * wall-clock second for mainlogic.
	 */
	int s1,s2,ss,nss,mm,m1,m2;
	/**
	 * -1 tells mainlogic that no wall-clock second has been seen yet, so the first frame seeds oss
	 * and does not count a second.
	 */
	int oss=-1;
	/**
	 * Sum of the player's manspeed over all race frames. It is compared against multiples of chpw
	 * to detect checkpoints and to place the banners and the position dot.
	 */
	int distance;
	/**
	 * Level index 0..2, chosen on screen 20 where it wraps in both directions. It selects the
	 * bitmaps, lanes and paint and logic methods used for the race.
	 */
	int levelgame;
	//total bgs
	Bitmap bg;
	/**
	 * Level bitmaps are decoded only by loadimages for the chosen level; those of levels never
	 * played stay null.
	 */
	Bitmap l1bg1,l1bg2,l1bg30,l1bg31,l1bg4=null;
	Bitmap l2bg1,l2bg4,l2bg4b=null;
	Bitmap l3bg1,l3bg30,l3bg31,l3bg4=null;
	Bitmap[] bg3shadow; 
	public static Bitmap[] arl,arr;
	/**
	 * Level preview images drawn on the level chooser, indexed directly by levelgame, so there
	 * must be one per level.
	 */
	public static Bitmap[] sc;
	Bitmap[] l2bg2,l2bg3;
	Bitmap[] l3bg2;
	Bitmap[] l1bg3ship;
	Bitmap[] l1bg4b,l3bg4b;
	int gamePaint;
	/**
	 * Horizontal scroll offset of each background layer. The level logic keeps each offset in the
	 * range (-period, 0] by adding the layer's period when it would pass it.
	 */
	int bg1mv,bg2mv,bg3mv,bg4mv,bg4bmv,bg3shadowmv,bg3shipmv;
	/**
	 * Pixels each layer moves per frame, recomputed every frame from the player's tpspeed.
	 */
	int bg1sp,bg2sp,bg3sp,bg4sp;
	/**
	 * Repeat periods of the scrolling layers in pixels. The wrap tests in the level logic and the
	 * tile loops in the paint methods both use these as the tile spacing.
	 */
	int l1bg2fw=300;
	int l1bg3fw=194;
	int l1bg4bfw=600;
	int l1bg4fw=67;
	int l2bg2fw=529;
	int l2bg3fw=1800;
	int l2bg4fw=67;
	int l2bg4bfw=324;
	int l3bg2fw=400;
	int l3bg3fw=194;
	int l3bg4fw=71;
	/**
	 * Start x of each piece in the level 2 strip, filled by loadimages by summing the widths of
	 * the pieces before it.
	 */
	int[] l2bg3x=new int[9];
	/**
	 * Which l2bg3 bitmap each strip slot shows. The values index the six l2bg3 images, so they
	 * must stay within 0..5, and the length must match l2bg3x.
	 */
	int[] l2bg3kind=new int[]{0,1,1,1,2,3,4,4,5};
	int l3bg4bfw=10000;
	/**
	 * x positions of level 3 scenery within one l3bg4bfw period. They are read in parallel with
	 * l3bg4bkind by index up to that array's length, so this array must be at least as long.
	 */
	int[] l3bg4bx=
		new int[]
		        {0,240,480,720,960,1200,1370,1540,1710,1950,2190,
				3000,3240,3480,3720,2987,3227,3467,3707,
				5000,5240,5480,5720,4987,5227,5467,5707,
				7000,7300,7600,7900,8100,8300,8500,8700,
				0,260,520,780,1040,1300,1560,2000,2260,2520,2780,3040,3300,3560,3780,4040,3227,7300,7560,7820,8500,8760,
				0,240,480,720,960,1200,1440,1680,1920,2160,6640,6880,7120,7360,7600,7840,8080,8320,8560,8800,9040,9280,9520,9760};
	/**
	 * Bitmap index into the twelve l3bg4b images for each entry of l3bg4bx. Kinds 4-7 and 10 are
	 * drawn in front of the riders and kind 11 with a different anchor.
	 */
	int[] l3bg4bkind=
		new int[]
		        {8,8,8,8,8,9,9,9,8,8,9,
				0,1,2,3,4,5,6,7,
				0,1,2,3,4,5,6,7,
				9,9,9,8,9,8,8,9,
				11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,
				10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10};
	/**
	 * Top-left corners of the four rider portraits on the rider chooser, in a two-by-two grid. The
	 * same values serve as the touch hit areas, so drawing and hit-testing stay aligned.
	 */
	int[] cmanx={80,165,80,165};
	int[] cmany={135,135,220,220};
	public static Bitmap intro,menubg,btn1,btn2=null;
	public static Bitmap soundImg,fugulogo=null;
	public static Bitmap lock=null;
	public static Bitmap txtscorecard;
	public static int levelScore;
	Bitmap position_dot,toppanel,ebar,sbar,dpanel,checkpoint,bgbrand,ard=null;
	int score;
	/**
	 * Text sizes for menu buttons and for body text. Many y positions in paint are sums of these
	 * sizes.
	 */
	int fontsize=20;
	int fontsize2=18;
	/**
	 * Shared counter: it is the loading-bar width in pixels on the splash, then the arrow blink
	 * timer on the level chooser.
	 */
	int count;
	/**
	 * Single Paint shared by every drawing helper, including the static ones. It is created lazily
	 * in the first onDraw, so no helper may run before that call.
	 */
	public static Paint paint = null;
	Paint.FontMetrics fm;
	/**
	 * Action codes passed to doGetAction and switched on in SendActionInfo.
	 */
	public static final int GetScore = 0;
	public static final int SubmitScore = 1;
	/**
	 * Decodes every bitmap the menus and riders need, lays out the menu and pedal buttons from the
	 * screen size, then starts the repaint timer. Level backgrounds are left to loadimages. midlet
	 * must already have w, h and res set.
	 */
	public IntroView480(Context context,TourdeIndiaActivity midlet) {
		super(context);
		this.midlet=midlet;
		screenWidth=midlet.w;
		screenHeight=midlet.h;
		soundImg=BitmapFactory.decodeResource(midlet.res, R.drawable.sound);
		fugulogo=BitmapFactory.decodeResource(midlet.res, R.drawable.fugulogo);
		intro=BitmapFactory.decodeResource(midlet.res, R.drawable.intro);
		menubg=BitmapFactory.decodeResource(midlet.res, R.drawable.menu);
		btn1=BitmapFactory.decodeResource(midlet.res, R.drawable.btn0);
		btn2=BitmapFactory.decodeResource(midlet.res, R.drawable.btn1);
		// Indexed as [rider][animation frame]: four riders with six frames each, following the
		// layout of manid.
		man = new Bitmap[4][6];
		for(int i=0;i<man.length;i++)
		{
			for(int j=0;j<man[i].length;j++)
			{
				man[i][j]=BitmapFactory.decodeResource(midlet.res, manid[i][j]);
			}
		}
		wheel=new Bitmap[5];
		for(int i=0;i<wheel.length;i++)
		{
			wheel[i]=BitmapFactory.decodeResource(midlet.res, wheelid[i]);
		}
		pop=new Bitmap[3];
		for(int i=0;i<pop.length;i++)
		{
			pop[i]=BitmapFactory.decodeResource(midlet.res, popid[i]);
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
		arl=new Bitmap[2];
		arr=new Bitmap[2];
		btn_pause=new Bitmap[2];
		pd=new Bitmap[2][2];
		// The bound arl.length is 2, which also matches the sizes of pd, arr and btn_pause. pd[0]
		// is the left pedal button and pd[1] the right, each with two looks.
		for(int i=0;i<arl.length;i++)
		{
			pd[0][i]=BitmapFactory.decodeResource(midlet.res, plid[i]);
			pd[1][i]=BitmapFactory.decodeResource(midlet.res, prid[i]);
			arl[i]=BitmapFactory.decodeResource(midlet.res, arlid[i]);
			arr[i]=BitmapFactory.decodeResource(midlet.res, arrid[i]);
			btn_pause[i]=BitmapFactory.decodeResource(midlet.res, btn_pauseid[i]);
		}
		sc=new Bitmap[3];
		for(int i=0;i<sc.length;i++)
		{
			sc[i]=BitmapFactory.decodeResource(midlet.res, scid[i]);
		}
		// Buttons are stacked with a step equal to their height, leaving no gap. menusy centres
		// the whole column; for example, height 320, button 40 and 7 items give 160-40*7/2 = 20.
		menuspace=btn1.getHeight();
		menusy=screenHeight/2-btn1.getHeight()*menuItems.length/2;
		// The left pedal is flush with the left edge and the right pedal flush with the right
		// edge; both are centred vertically.
		pdx[0]=0;pdx[1]=screenWidth-pd[0][0].getWidth();
		pdy[0]=screenHeight/2-pd[0][0].getHeight()/2;
		pdy[1]=screenHeight/2-pd[0][0].getHeight()/2;
		setFocusable(true);
		// Fires every 100 ms after a 100 ms delay. Game logic runs inside paint, so race pace and
		// every frame-count timer are tied to this period. postInvalidate is used because the task
		// runs on the Timer thread.
		new Timer().schedule(new RepaintTask(), 100,100);
	}
	public class RepaintTask extends TimerTask
	{
		/**
		 * Only asks for a redraw; all per-frame work happens in onDraw.
		 */
		public void run()
		{
			postInvalidate();
		}
	}
	/**
	 * The first call builds the shared Paint with the asset font and text size, reads font metrics
	 * and enables long clicks. Every call then hands the canvas to paint.
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(paint == null){
			paint = new Paint();
			paint.setTypeface(Typeface.createFromAsset(TourdeIndiaActivity.manager, "arial.ttf"));
            paint.setAntiAlias(true);
            paint.setTextSize(fontsize);
            fm = paint.getFontMetrics();
            setLongClickable(true);
		}
		paint(canvas);
	}
	/**
	 * Dispatches on ingame and then on introState. Most screens also place the activity's ad view
	 * so that it follows the screen being shown.
	 */
	public void paint(Canvas g)
	{
		switch(ingame)
		{
		case 0://intro
			switch(introState)
			{
			// Splash with a loading bar. count grows 5 px per frame up to half the screen width.
			// With a 480 px screen, 235+5 is not below 240 on the 48th frame, so the splash lasts
			// about 4.8 s.
			case 0:
				doSetColorRgb(255, 255, 255);
				fillRect(g, 0, 0, screenWidth, screenHeight);
				drawBitmap(g,fugulogo,screenWidth/2,screenHeight/2,3);
				//loading
				doSetColorRgb(0, 0, 0);
				fillRect(g, screenWidth/2-screenWidth/4, screenHeight-20, screenWidth/2, 8);
				doSetColorRgb(255, 0, 0);
				fillRect(g, screenWidth/2-screenWidth/4, screenHeight-20, count, 8);
				if(count+5<screenWidth/2)count+=5;
				else {
					count=screenWidth/2;
					// The splash hands over to the sound question, and count is reset so the level
					// chooser's blinker starts from zero.
					introState=110; 
					count=0;
				}
				// The ad is hidden during the splash and made visible from the sound question
				// onward.
				midlet.adView.setVisibility(View.INVISIBLE);
				break;
			case 110:
				//sound
				doSetColorRgb(255, 255, 255);
				fillRect(g, 0, 0, screenWidth, screenHeight);
				drawBitmap(g,soundImg,(screenWidth-btn1.getWidth())/2,screenHeight/2,3);
				paint.setTextSize(fontsize);
				paintMenu(g, menuItems4, selectIndex, screenHeight/2-btn1.getHeight());
				midlet.adView.setX(0);
				midlet.adView.setY(screenHeight-midlet.adView.getHeight());
				midlet.adView.setVisibility(View.VISIBLE);
				break;
			// Reached from a touch on the intro image. It frees the splash, sound and intro
			// bitmaps, whose screens are not entered again by the shown transitions, and moves on
			// to the main menu.
			case 1110:
				fugulogo.recycle();soundImg.recycle();intro.recycle();System.gc();
				introState=2;
				break;
			case 1://intro
				drawBitmap(g,intro,0,0,20);
				midlet.adView.setX(0);
				midlet.adView.setY(screenHeight-midlet.adView.getHeight());
				break;
			case 2://menu
				// The label shows the current sound state: while it reads Sound Off, music that is
				// playing is paused on every menu frame.
				if(menuItems[2].equals("Sound Off")){sound=1;
				if(midlet.sound1!=null&&midlet.sound1.isPlaying())
				{
					midlet.sound1.pause();sound=0;
				}
				}
				else sound=0;
				drawBitmap(g,menubg,0,0,20);
				doSetColorRgb(255, 255, 255);
				paint.setTextSize(fontsize);
				paintMenu(g, menuItems, selectIndex, menusy);
				midlet.adView.setX(0);
				midlet.adView.setY(screenHeight-midlet.adView.getHeight());
				break;
			// The pause menu sits one button step lower than the main menu; the touch handler uses
			// the same offset.
			case 3://pause menu
				drawBitmap(g,menubg,0,0,20);
				paintMenu(g, menuItems2, selectIndex, menusy+menuspace*1);
				midlet.adView.setX(0);
				midlet.adView.setY(screenHeight-midlet.adView.getHeight());
				break;
			case 10:
				drawBitmap(g,menubg,0,0,20);
				paint.setTextSize(fontsize2);
				paint.setTextAlign(Paint.Align.CENTER);
				doSetColorRgb(0, 0, 0);
				g.drawText("Choose your player", bgc, bgy+fontsize, paint);
				// The loop runs over four portraits, matching the four riders in man, and outlines
				// the one in manselect.
				for(int i=0;i<cmanx.length;i++){
					drawBitmap(g, man[i][0], cmanx[i], cmany[i], 20);
					//如果选中
					if(i==manselect){
					drawoutline(g, man[i][0], cmanx[i], cmany[i], 3);	
					}
				}
				paintMenu(g, menuItems5, selectIndex, screenHeight/2-btn1.getHeight());
				midlet.adView.setX(0);
				midlet.adView.setY(screenHeight-midlet.adView.getHeight());
				break;
			// The main menu stays drawn and touchable beside the instruction text, so a touch on
			// any menu item leaves this screen.
			case 11://instructions
				drawBitmap(g,menubg,0,0,20);
				paint.setTextSize(fontsize);
				paintMenu(g, menuItems, selectIndex, menusy);
				paint.setTextSize(fontsize2);
				doSetColorRgb(0, 0, 0);
				paintString(g, InstructionsInfo, bgc, bgy,fontsize2);
			    restoreSetClip(g);
				midlet.adView.setX(0);
				midlet.adView.setY(screenHeight-midlet.adView.getHeight());
				break;
			case 13://leaderboard
				drawBitmap(g,menubg,0,0,20);
				// Row layout: with bgy 100 and fontsize 20, rowy starts at 145, the first rank is
				// drawn at 165 and each next row is 25 px lower.
				int rowy = bgy+fontsize+5+20;
				paint.setTextSize(fontsize);
				paintMenu(g, menuItems, selectIndex, menusy);
				doSetColorRgb(0, 0, 0);
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setTextSize(fontsize2);
				g.drawText("Top5", 30, bgy+fontsize+20, paint);
				g.drawText("Score", bgc, bgy+fontsize+20, paint);
				for(int i=0;i<5;i++)
				{
					g.drawText(""+(i+1), 30, fontsize+rowy, paint);
					g.drawText(""+midlet.topscore1[i], bgc, fontsize+rowy, paint);
					g.drawLine(20, rowy+2, 300, rowy+2, paint);
					rowy+=fontsize+5;
				}
				
				midlet.adView.setX(0);
				midlet.adView.setY(screenHeight-midlet.adView.getHeight());
				break;
			// subst is 0 when no request is running, and then the fetched lines are shown; while
			// getscore runs on its thread, Loading is shown.
			case 14://global highscore
				drawBitmap(g,menubg,0,0,20);
				paintMenu(g, menuItems, selectIndex, menusy);
				paint.setTextSize(fontsize2);
				doSetColorRgb(0, 0, 0);
				paint.setTextAlign(Paint.Align.CENTER);
				if(subst==0)
				{
					for(int i=0;i<GString.length;i++)
					{
						// Lines are spaced fontsize2+1 apart, with a separator 5 px under each
						// baseline except the last.
						g.drawText(GString[i], bgc, bgy+fontsize2+(fontsize2+1)*i, paint);
						if(i<GString.length-1)
						g.drawLine(20, bgy+fontsize2+(fontsize2+1)*i+5, 300, bgy+fontsize2+(fontsize2+1)*i+5, paint);	
					}
				}
				else
				{
					g.drawText("Loading", bgc, bgy+fontsize2*3, paint);
				}
				midlet.adView.setX(0);
				midlet.adView.setY(screenHeight-midlet.adView.getHeight());
				break;
			case 15://about
				drawBitmap(g,menubg,0,0,20);
				paint.setTextSize(fontsize);
				paintMenu(g, menuItems, selectIndex, menusy);
				doSetColorRgb(0, 0, 0);
				paint.setTextSize(fontsize2);
				paint.setTextAlign(Paint.Align.CENTER);
				paintString(g, AboutInfo, bgc, bgy-5,fontsize2);
				midlet.adView.setX(0);
				midlet.adView.setY(screenHeight-midlet.adView.getHeight());
				break;
			case 16:
				midlet.onDestroy();
				break;
			// Level chooser. A lock overlay marks levels above midlet.pastlevel, and the arrows
			// alternate between two frames.
			case 20:
				drawBitmap(g,menubg,0,0,20);
				paint.setTextSize(fontsize2);
				paint.setTextAlign(Paint.Align.CENTER);
				doSetColorRgb(0, 0, 0);
				g.drawText("Where do you want to race?", bgc, bgy+fontsize2, paint);
				drawBitmap(g, sc[levelgame], bgc, bgy+fontsize2+fontsize2, 17);
				if(levelgame>midlet.pastlevel)
				drawBitmap(g, lock, bgc, bgy+fontsize2+fontsize2+sc[0].getHeight()/2, 3);
				drawBitmap(g, arl[arlt], bgc-sc[0].getWidth()/2-10, bgy+fontsize2+fontsize2+sc[0].getHeight()/2, 10);
				drawBitmap(g, arr[arlt], bgc+sc[0].getWidth()/2+10, bgy+fontsize2+fontsize2+sc[0].getHeight()/2, 6);
				// count runs 1..10 and then restarts at 1 while toggling arlt, so the arrows
				// change frame every 10 frames, about once a second.
				if(count<10){
					count++;
				}else{
					count=1;
				if(arlt==0){
					arlt=1;
				}else{
					arlt=0;
				}
				}
				paintMenu(g, menuItems5, selectIndex, screenHeight/2-btn1.getHeight());
				midlet.adView.setX(0);
				midlet.adView.setY(screenHeight-midlet.adView.getHeight());
				break;
			// Post-race scorecard. It reuses the time digits and score left by the last race
			// frame, which is why PaintPanelTime writes them to fields.
			case 30:
				drawBitmap(g,menubg,0,0,20);
				paintMenu(g, menuItems3, selectIndex, screenHeight/2-btn1.getHeight());
				paint.setTextAlign(Paint.Align.CENTER);
				paint.setTextSize(fontsize);
				doSetColorRgb(255, 196, 10);
				g.drawText("SCORECARD", bgc, bgy+20+fontsize, paint);
				g.drawText(new StringBuilder(String.valueOf(m1)).append(m2).append(":").append(s1).append(s2).toString(), 
						bgc, bgy+20+fontsize+fontsize+10+fontsize, paint);
				g.drawText(""+score, bgc, 
						bgy+20+fontsize+fontsize+10+fontsize+fontsize+5+fontsize, paint);
				doSetColorRgb(0, 0, 0);
				g.drawText("YOUR TIME", bgc, 
						bgy+20+fontsize+fontsize+10, paint);
				g.drawText("YOUR SCORE", bgc, 
						bgy+20+fontsize+fontsize+10+fontsize+fontsize+5, paint);
				midlet.adView.setX(0);
				midlet.adView.setY(screenHeight-midlet.adView.getHeight());
				break;
			// Prompt asking whether to submit the score; subst switches the text while subscore
			// runs.
			case 31:
				drawBitmap(g,menubg,0,0,20);
				paintMenu(g, menuItems4, selectIndex, screenHeight/2-btn1.getHeight());
				paint.setTextSize(fontsize2);
				doSetColorRgb(0, 0, 0);
				if(subst==0){		
					paintString(g, SubText, bgc, bgy, fontsize2);
					}
					else
					{
						g.drawText("Submiting", bgc, bgy+fontsize2*3, paint);	
					}
				midlet.adView.setX(0);
				midlet.adView.setY(screenHeight-midlet.adView.getHeight());
				break;
			}
			break;
		case 1://game
			 // gametime counts frames 1..100 and wraps. Its remainders drive speed decay,
			 // animation and shadow timing.
			 if(gametime<100) gametime++; else  gametime=1;
			PaintGame(g);
			PaintPanel(g);
			// The pedal buttons are hidden once an end box (showbox 2 or 3) is up. tpReleasedkey
			// records which pedal was pressed last (4 left, 6 right, 0 neither), and that button
			// gets the index 0 image.
			if(showbox<=1)
			switch(tpReleasedkey){
			case 0:
				drawBitmap(g, pd[0][1], pdx[0], pdy[0], 20);
				drawBitmap(g, pd[1][1], pdx[1], pdy[1], 20);
			 break;
			case 4:
				drawBitmap(g, pd[0][0], pdx[0], pdy[0], 20);
				drawBitmap(g, pd[1][1], pdx[1], pdy[1], 20);
				break;
			case 6:
				drawBitmap(g, pd[0][1], pdx[0], pdy[0], 20);
				drawBitmap(g, pd[1][0], pdx[1], pdy[1], 20);
				break;
			}
			midlet.adView.setX(0);
			// During a race the ad sits just under the top panel instead of at the bottom.
			midlet.adView.setY(toppanel.getHeight());
			break;
		}
	}
	/**
	 * Draws b nested rectangles starting 5 px outside the image, each one pixel further out than
	 * the last.
	 */
	void drawoutline(Canvas g,Bitmap img,int x,int y,int b)
	{
		doSetColorRgb(255, 196, 10);
		for(int i=0;i<b;i++)
		{
			drawRect(g, x-5-i, y-5-i, img.getWidth()+10+i*2, img.getHeight()+10+i*2);
		}
	}
	/**
	 * Anchor flags; drawBitmap receives their sums.
	 */
	public static final int HCENTER=1;
	public static final int VCENTER=2;
	public static final int BOTTOM=32;
	public static final int TOP=16;
	public static final int LEFT = 4; 
	public static final int RIGHT=8;
	int screenWidth,screenHeight;
	TourdeIndiaActivity midlet;
	Bitmap[][] man;
	Bitmap[] wheel;
	Bitmap[] pop;
	public static Bitmap[] btn_pause;
	int menuspace,menusy;
	/**
	 * Per-rider arrays indexed 0..3. tpspeed is the speed snapshot taken in PaintMan for animation
	 * and scrolling, and manac holds the last random roll for a computer rider.
	 */
	int[] tpspeed=new int[4];
	int[] manac=new int[4];
	int[] manspeed=new int[4];
	/**
	 * mant is the current body frame 0..5 and mantt the number of frames between body steps.
	 * wheelft and wheelbt are the front and back wheel frames 0..4, and wheeltt their step period.
	 */
	int[] mant=new int[4];
	int[] mantt=new int[4];
	int[] wheelft=new int[4];
	int[] wheelbt=new int[4];
	int[] wheeltt=new int[4];
	/**
	 * Number of checkpoints passed, 0..5. The fifth one ends the race.
	 */
	int go_checkpointt;
	/**
	 * Baseline y of each rider. It is copied from many1 or many2 by playagain, so riders ride in
	 * staggered lanes 15 px apart.
	 */
	int[] many=new int[4];
	int[] manx=new int[4];
	int[] many1={260,275,290,305};
	int[] many2={225,240,255,270};
	/**
	 * Distance between checkpoints. Five of them make a 50000-unit race, and the same value spaces
	 * the checkpoint banners.
	 */
	int chpw=10000;
	/**
	 * Remaining energy, from 0 to fenergy. It is refilled at each of the first four checkpoints.
	 */
	int myenergy;
	int tpReleasedkey;
	int gametime=1;
	int showboxt;
	/**
	 * Fine offsets for button text: tpx shifts it right and tpfh lifts it.
	 */
	int tpx=2;
	int tpfh=-4;
	Random mRandom = new Random();
	int minusenergy;
	/**
	 * 0 means no box, 1 a timed checkpoint box, 2 race finished and 3 out of energy. Values above
	 * 1 freeze the race logic and make the next touch release leave the race.
	 */
	int showbox;
	String[] AboutInfo = {"Did you know that", "Fugu is a fatal delicacy?", "Now experience the same",
		"heart pounding ", "but yet deliciously", "prepared menu of games",
		  "@ www.studio.example.", "What are you waiting for?", "Get Hooked!"};
	  String[] InstructionsInfo = {"Press the two buttons", "alternatively on the game",
		 "screen to increase speed.","Keep an eye on the energy", "meter, so that it does not",
		  "get over before you complete","the race. To win the game,",
		  "you need a good balance","between speed and","preserving your energy."};
	  String[] SubText={"Submit your score","to compete with gamers","all round the globe.","(This feature will",
		  "depend on carrier","networks and handset","compatibility.)"};
	  public static Bitmap[][] pd;
	  int[] pdx=new int[2];
	  int[] pdy=new int[2];
	  
		Calendar cld = Calendar.getInstance();
	/**
	 * 1 while an HTTP request runs on the worker thread and 0 otherwise. It is read by paint to
	 * show the waiting text.
	 */
	int subst;
	/**
	 * Index of the touched button, or -1 when none. It is set on touch down and acted on at touch
	 * up, and paintMenu highlights it.
	 */
	int selectIndex = -1;
	/**
	 * bgc is the horizontal centre of the text panel and bgy its top; text screens and the level
	 * chooser's left/right split use them.
	 */
	int bgc=162;//背景居中
	int bgy=100;
	/**
	 * These labels are changed at run time: [0] switches between Start Game and Continue, and [2]
	 * between Sound On and Sound Off. The positions of the other items decide the introState they
	 * open (index + 10).
	 */
	String[] menuItems =
		{"Start Game", "Instructions", "Sound On", "Top Score","Scorecard","Studio", "Exit"};
	 String[] menuItems2 =
		 {"Continue", "New Game","Main menu","Exit"};
	 String[] menuItems3 =
		 {"Main Menu", "Play Again"};
	 String[] menuItems4 =
		 {"Yes", "No"};
	 String[] menuItems5 =
		 {"Back", "Next"};
	/**
	 * Ten display lines of the global score table, filled by formatScore.
	 */
	String[] GString={"","","","","","","","","",""};
	int sound;
	/**
	 * Every 20 frames the player loses minusspeed; every alternate pedal tap adds addspeed.
	 */
	int minusspeed=2;
	int addspeed=1;
	int[] l1bg3shipid={R.drawable.l1bg36,R.drawable.l1bg37};
	int[] l1bg4bid={R.drawable.l1bg41,R.drawable.l1bg42,R.drawable.l1bg43};
	int[] l2bg2id={R.drawable.l2bg21,R.drawable.l2bg22};
	int[] l2bg3id={R.drawable.l2bg30,R.drawable.l2bg31,R.drawable.l2bg32,R.drawable.l2bg33,R.drawable.l2bg34,R.drawable.l2bg35};
	int[] l3bg2id={R.drawable.l3bg21,R.drawable.l3bg22};
	int[] l3bg4bid={R.drawable.l3bg40,R.drawable.l3bg41,R.drawable.l3bg42,R.drawable.l3bg43,R.drawable.l3bg44,R.drawable.l3bg45,
			R.drawable.l3bg46,R.drawable.l3bg47,R.drawable.l3bg48,R.drawable.l3bg49,R.drawable.l3bg410,R.drawable.l3bg411};
	int[][] manid={{R.drawable.man10,R.drawable.man11,R.drawable.man12,R.drawable.man13,R.drawable.man14,R.drawable.man15},
			{R.drawable.man20,R.drawable.man21,R.drawable.man22,R.drawable.man23,R.drawable.man24,R.drawable.man25},
			{R.drawable.man30,R.drawable.man31,R.drawable.man32,R.drawable.man33,R.drawable.man34,R.drawable.man35},
			{R.drawable.man40,R.drawable.man41,R.drawable.man42,R.drawable.man43,R.drawable.man44,R.drawable.man45}};
	int[] wheelid={R.drawable.wheel0,R.drawable.wheel1,R.drawable.wheel2,R.drawable.wheel3,R.drawable.wheel4};
	int[] popid={R.drawable.showbox0,R.drawable.showbox1,R.drawable.showbox2};
	int[] plid={R.drawable.btn_pl0,R.drawable.btn_pl1};
	int[] prid={R.drawable.btn_pr0,R.drawable.btn_pr1};
	int[] arlid={R.drawable.arr_l0,R.drawable.arr_l1};
	int[] arrid={R.drawable.arr_r0,R.drawable.arr_r1};
	int[] btn_pauseid={R.drawable.btn_pause0,R.drawable.btn_pause1};
	int[] scid={R.drawable.s_1,R.drawable.s_2,R.drawable.s_3};
	int[] bg3shadowid={R.drawable.l1bg32,R.drawable.l1bg33,R.drawable.l1bg34,R.drawable.l1bg35};
	int shadowt;
	int pressed=0;
	/**
	 * Set only to 0 in the shown code, so the touch-release branch for 0 is the one that runs.
	 */
	int levelchange;
	/**
	 * Full energy value; the energy bar width is scaled against it.
	 */
	int fenergy=25000;
	int arlt;
	int manselect;
	boolean checkPause;
	int gc;
	int time;
	int tscore;

	public HttpParams httpParameters;
	HttpGet httpGet;
	private HttpClient httpClient;
	String strr="";
	/**
	 * Requires topscore1 to be sorted in descending order with numeric entries, because parseInt
	 * throws otherwise. A new score that beats the last entry replaces it and bubbles up; for
	 * example, 650 into 900,800,700,600,500 gives 900,800,700,650,600. The list is then joined
	 * with "|" and saved.
	 */
	void checktopscore()
	{
		if(Integer.parseInt(midlet.topscore1[4])<score)
		{
			midlet.topscore1[4]=score+"";
			midlet.pastlevel=Math.max(midlet.pastlevel,levelgame);
			for(int i=0;i<midlet.topscore1.length;i++)
			{
				int swapped = 0;
				// Bubble sort in descending order; a pass with no swaps ends the sort early.
				for (int j = 0; j < midlet.topscore1.length - i - 1; j++) {
					if (Integer.parseInt(midlet.topscore1[j])<Integer.parseInt(midlet.topscore1[j + 1])) {
						String temp = midlet.topscore1[j];
						midlet.topscore1[j] = midlet.topscore1[j + 1];
						midlet.topscore1[j + 1] = temp;
						swapped++;
					}
				}
				if (swapped == 0) {
					break;
				}
			}
			midlet.top5score="";
			for(int i=0;i<midlet.topscore1.length;i++)
			{
				if(i<midlet.topscore1.length-1)
				midlet.top5score +=midlet.topscore1[i]+"|";
				else
				midlet.top5score +=midlet.topscore1[i]	;
			}
			midlet.savedata();
		}
	}
	/**
	 * Points outside the view are ignored. Touch down selects a button, pedal, rider or level, and
	 * touch up acts on the selection. Returning true for every event keeps the rest of the gesture
	 * coming to this view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event){
		float x,y;
		x=event.getX();
		y=event.getY();
		if(x<0||x>screenWidth||y<0||y>screenHeight){}else
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			switch(ingame)
			{
			case 1:
				if(showbox<=1){
				// A pedal press counts only if the other pedal (or neither) was pressed last, so
				// tapping one pedal repeatedly adds nothing. Speed rises only while below 40, so
				// with addspeed 1 it tops out at 40.
				for(int i=0;i<pdx.length;i++)
				{
					if(Rect.isPointInRect(x, y, pdx[i], pdy[i], pd[0][0].getWidth(), pd[0][0].getHeight()))
					{
						switch(i)
						{
						case 0:
							if(tpReleasedkey==0||tpReleasedkey==6)
							{
								if(manspeed[manselect]<40){
								manspeed[manselect]+=addspeed;
								}
							tpReleasedkey=4;
							}
							break;
						case 1:
							if(tpReleasedkey==0||tpReleasedkey==4)
							{
								if(manspeed[manselect]<40){
								manspeed[manselect]+=addspeed;
								}
							tpReleasedkey=6;
							}
							break;
						}
						break;
					}
				}
				}
				break;
			case 0:
				switch(introState)
				{
				case 1:
					selectIndex=-1;
					introState=1110;
					break;
				// Main menu and text screens share one right-aligned button column. The hit
				// rectangles use the same x and y formula as paintMenu, with btn1 height equal to
				// menuspace.
				case 2:
				case 11:
				case 13:
				case 14:
				case 15:
					for(int i=0;i<menuItems.length;i++)
					{
						if(Rect.isPointInRect(x, y, screenWidth-btn1.getWidth(), menusy+btn1.getHeight()*i,
								btn1.getWidth(), btn1.getHeight()))
						{
							selectIndex=i;
							break;
						}
					}
					break;
				// The offset of one menuspace matches the lower placement of the pause menu in
				// paint.
				case 3:
					selectIndex=-1;
					for(int i=0;i<menuItems2.length;i++)
					{
						if(Rect.isPointInRect(x, y, screenWidth-btn1.getWidth(), menusy+menuspace*1+menuspace*i,
								btn1.getWidth(), btn1.getHeight()))
						{
							selectIndex=i;
							break;
						}
					}
					break;
				// Screens with two buttons, hit-tested with menuItems4's length since every such
				// menu has two entries. A hit returns at once so the rider and level taps below
				// are skipped.
				case 10:
				case 20:
				case 30:
				case 31:
				case 110:
					selectIndex=-1;
					for(int i=0;i<menuItems4.length;i++)
					{
						if(Rect.isPointInRect(x, y, screenWidth-btn1.getWidth(),
								screenHeight/2-btn1.getHeight()+btn1.getHeight()*i, btn1.getWidth(), btn1.getHeight()))
						{
							selectIndex=i;
							// a button was hit, nothing else handles this touch
							return true;
						}
					}
					switch(introState)
					{
					case 10:
						if(selectIndex==-1){
						for(int i=0;i<cmanx.length;i++)
						{
							if(Rect.isPointInRect(x, y, cmanx[i], cmany[i],man[0][0].getWidth(), man[0][0].getHeight()))
							{
								manselect=i;
								break;
							}
						}
						}
						break;
					// Outside the buttons, a touch left of the panel centre steps the level back
					// and one to the right steps it forward, wrapping within 0..2.
					case 20: 
						if(selectIndex==-1){
							if(x<=bgc)
							{
								if(levelgame>0)levelgame--;
								else levelgame=2;
								
							}else{
								if(levelgame<2)levelgame++;
								else levelgame=0;}
							
							}
						break;
					}
					break;
				}
				break;
			}
			break;
		case MotionEvent.ACTION_UP:
			
			switch(ingame)
			{
			case 1:
				// When an end box is up, releasing the touch leaves the race for the scorecard.
				// Only a finished race (showbox 2) unlocks the next level and records a top score;
				// running out of energy has already set score to 0.
				switch(levelchange)
				{
				case 0:
				if(showbox>1)
				{
					if(showbox==2)
					{
						// The level after the current one is unlocked unless the current level is
						// already the last, index 2.
						if(levelgame+1>midlet.pastlevel&&levelgame!=2)
						{
							midlet.pastlevel=levelgame+1;
							midlet.savedata();
						}
						checktopscore();
					}
					selectIndex =-1;
				 	// With the race over there is nothing to continue, so the first menu item goes
				 	// back to Start Game.
				 	menuItems[0]="Start Game";
				 	introState=30;
				 	ingame=0;}
				}
				
				break;
			case 0:
			switch(introState)
			{
			case 10:if(selectIndex>=0)
			{
				switch(selectIndex)
		      	{
		      	case 0:   introState=2; selectIndex =-1;
		      	 break;
		      	// Next opens the level chooser at the first level.
		      	case 1: levelgame=0;introState=20;selectIndex =-1;
		      	 break;
		      	}
			}break;
			case 20:if(selectIndex>=0)
			{
				switch(selectIndex)
		      	{
		      	case 0:  introState=10; selectIndex =-1;manselect=0;
		      	 break;
		      	// Next starts the race only for an unlocked level; loadimages switches ingame to
		      	// the race.
		      	case 1: if(levelgame<=midlet.pastlevel) loadimages();
		      	 break;
		      	}
			}break;
			case 30:if(selectIndex>=0)
			{
				switch(selectIndex)
		      	{
		      	// Main Menu goes through the submit prompt before reaching the menu.
		      	case 0:  introState=31; 
		      	 break;
		      	case 1: loadimages();
		      	 break;
		      	}
				selectIndex =-1;
			}break;
			case 31:if(selectIndex>=0)
			{
				switch(selectIndex)
		      	{
		      	case 0:  midlet.showDialog(TourdeIndiaActivity.DIALOG3);
		      	 break;
		      	case 1: introState=2;
		      	 break;
		      	}	
				selectIndex =-1;
			}break;
			case 14:
			case 15:
			case 13:
			case 11:
			case 2:if(selectIndex>=0)
				{
						if(selectIndex==0)
						{
					// The first item either starts the new-game flow at the rider chooser or
					// resumes a paused race with its state intact, depending on its label.
					if(menuItems[0].equals("Start Game")){
						manselect=0;
						selectIndex =-1;
						introState=10;
						}
					else{
						ingame=1;
					}
								  
						}else if(selectIndex==2)
						{
							if(menuItems[2].equals("Sound On"))
							{
								sound=1;
								menuItems[2]="Sound Off";
								try{
								midlet.sound1.pause();
								midlet.sound1pst=0;
								}catch (Exception e) {
									
								}
							}
							else
							{
								sound=0;
								menuItems[2]="Sound On";
								midlet.playsound1();	
							}	
						}
						else if(selectIndex==menuItems.length-1)
						{
							midlet.onDestroy();
						}
						else
						{
							// The remaining items open screen index+10: Instructions 11, Top Score
							// 13, Scorecard 14 (also starting the global fetch) and the last item
							// 15.
							if(selectIndex==4)
								doGetAction(GetScore);
							introState=selectIndex+10;
						}
				}
				
				break;
			// Sound question: Yes starts the music, No marks sound as off and sets the menu label
			// to match. Both go on to the intro image.
			case 110:if(selectIndex>=0)
			{
				switch(selectIndex)
		      	{
		      	case 0: sound=0;try {
					midlet.playsound1();
				} catch (Exception e) {
				}
		      	introState=1; 
		      	 break;
		      	case 1: sound=1;menuItems[2]="Sound Off";introState=1; 
		      	 break;
		      	}
			}break;
			// Pause menu: Continue returns to the untouched race, New Game goes to the rider
			// chooser, then main menu and exit.
			case 3:
				if(selectIndex>=0)
				{ 		switch(selectIndex)
				      	{
				      		case 0:  ingame=1;break;
				      		case 1:introState=10;break;
				      		case 2:introState=2;break;
				      		case 3:midlet.onDestroy();break;
				      	}
				selectIndex =-1;	
				}break;
				}
				break;
			}
			break;
		}
		return true;
	}
	/**
	 * Back key handling: the rider chooser returns to the menu, the level chooser returns to the
	 * rider chooser, and a running race pauses with the first menu item relabelled Continue.
	 */
	void KeyBack()
	{
		switch(ingame)
		{
		case 0:
			switch(introState)
			{
			case 10:
				selectIndex=-1;
				introState=2;
				break;
			case 20:
				selectIndex=-1;
				manselect=0;
				introState=10;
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
	   * Scrolls the level 0 layers only while the player is moving and no end box is up. Above
	   * speed 4 the far layers are fixed at 1, 2 and 4 px for parallax, while the nearest layers
	   * always move at the player's speed.
	   */
	  void level1logic()
	  {
	  if(manspeed[manselect]>0)
	  {
	if(showbox<=1)
	{
		// The shadow animates faster with speed: tpspeed 40 gives 9-8 = 1, a step every frame, and
		// tpspeed 10 gives a step every 7 frames.
		if(gametime%(9-tpspeed[manselect]/5)==0){
			if(shadowt<3){
			shadowt++;}else{
				shadowt=0;
			}	
		}
		
		if(tpspeed[manselect]>4)
			{
			bg1sp=1;
			bg2sp=2;
			bg3sp=4;
			}
		else 
		{
			bg1sp=tpspeed[manselect];
			bg2sp=tpspeed[manselect];
			bg3sp=tpspeed[manselect];
		}
		bg4sp=tpspeed[manselect];
		  
		  // Wrap example: period 67, offset -65, speed 3 gives -65-3+67 = -1, which is not above
		  // 0, so the offset becomes -65+67-3 = -1 and stays within one period.
		  if(bg1mv+0-bg1sp+l1bg1.getWidth()>0){bg1mv-=bg1sp;}
		  else
		  {bg1mv=bg1mv+l1bg1.getWidth()-bg1sp;}
		  if(bg2mv+0-bg2sp+l1bg2fw>0){bg2mv-=bg2sp;}
		  else
		  {bg2mv=bg2mv+l1bg2fw-bg2sp;}
		  if(bg3mv+0-bg3sp+l1bg3fw>0){bg3mv-=bg3sp;}
		  else
		  {bg3mv=bg3mv+l1bg3fw-bg3sp;}	
		  if(bg3shadowmv+0-bg3sp+screenWidth>0){bg3shadowmv-=bg3sp;}
		  else
		  {bg3shadowmv=bg3shadowmv+screenWidth-bg3sp;}	
		  // The ship layer repeats every two screen widths.
		  if(bg3shipmv+0-bg3sp+screenWidth*2>0){bg3shipmv-=bg3sp;}
		  else
		  {bg3shipmv=bg3shipmv+(screenWidth*2)-bg3sp;}			  
		  if(bg4mv+0-bg4sp+l1bg4fw>0){bg4mv-=bg4sp;}
		  else
		  {bg4mv=bg4mv+l1bg4fw-bg4sp;}
		  if(bg4bmv+0-bg4sp+l1bg4bfw>0){bg4bmv-=bg4sp;}
		  else
		  {bg4bmv=bg4bmv+l1bg4bfw-bg4sp;}	  
	}
	  }
	}
	  /**
	   * Same scrolling scheme for level 1, but the third layer is capped at 3 px, the far layer
	   * repeats every screen width, and there are no shadows.
	   */
	  void level2logic()
	  {
	  if(manspeed[manselect]>0)
	  {
	if(showbox<=1)
	{
		if(tpspeed[manselect]>4)
			{
			bg1sp=1;
			bg2sp=2;
			bg3sp=3;
			}
		else 
		{
			bg1sp=tpspeed[manselect];
			bg2sp=tpspeed[manselect];
			bg3sp=tpspeed[manselect];
		}
		bg4sp=tpspeed[manselect];
	 if(bg1mv+0-bg1sp+screenWidth>0){bg1mv-=bg1sp;}
	 else
	 {bg1mv=bg1mv+screenWidth-bg1sp;}
	 if(bg2mv+0-bg2sp+l2bg2fw>0){bg2mv-=bg2sp;}
	 else
	 {bg2mv=bg2mv+l2bg2fw-bg2sp;}
	 if(bg3mv+0-bg3sp+l2bg3fw>0){bg3mv-=bg3sp;}
	 else
	 {bg3mv=bg3mv+l2bg3fw-bg3sp;}
	 if(bg4mv+0-bg4sp+l2bg4fw>0){bg4mv-=bg4sp;}
	 else
	 {bg4mv=bg4mv+l2bg4fw-bg4sp;}
	 if(bg4bmv+0-bg4sp+l2bg4bfw>0){bg4bmv-=bg4sp;}
	 else
	 {bg4bmv=bg4bmv+l2bg4bfw-bg4sp;}
	}
	  }
	}
	  /**
	   * Level 2 scrolling: the same caps and shadow timing as level 0, with its own periods and no
	   * ship layer.
	   */
	  void level3logic()
	  {
		if(manspeed[manselect]>0)
	  {
		if(showbox<=1)
		{
			if(gametime%(9-tpspeed[manselect]/5)==0){
				if(shadowt<3){
				shadowt++;}else{
					shadowt=0;
				}	
			}	
					if(tpspeed[manselect]>4)
						{
						bg1sp=1;
						bg2sp=2;
						bg3sp=4;
						}
					else 
					{
						bg1sp=tpspeed[manselect];
						bg2sp=tpspeed[manselect];
						bg3sp=tpspeed[manselect];
					}
					
					bg4sp=tpspeed[manselect];
				  
				  if(bg1mv+0-bg1sp+screenWidth>0){bg1mv-=bg1sp;}
				  else
				  {bg1mv=bg1mv+screenWidth-bg1sp;}
				  if(bg2mv+0-bg2sp+l3bg2fw>0){bg2mv-=bg2sp;}
				  else
				  {bg2mv=bg2mv+l3bg2fw-bg2sp;}
				  if(bg3mv+0-bg3sp+l3bg3fw>0){bg3mv-=bg3sp;}
				  else
				  {bg3mv=bg3mv+l3bg3fw-bg3sp;}	
				  if(bg3shadowmv+0-bg3sp+screenWidth>0){bg3shadowmv-=bg3sp;}
				  else
				  {bg3shadowmv=bg3shadowmv+screenWidth-bg3sp;}
				  if(bg4mv+0-bg4sp+l3bg4fw>0){bg4mv-=bg4sp;}
				  else
				  {bg4mv=bg4mv+l3bg4fw-bg4sp;}
				  if(bg4bmv+0-bg4sp+l3bg4bfw>0){bg4bmv-=bg4sp;}
				  else
				  {bg4bmv=bg4bmv+l3bg4bfw-bg4sp;}	
		}
	  }
	}
	/**
	 * Draws the top panel bars, race time, checkpoint icons, position dot and any box. It also
	 * detects checkpoints and the finish, so it changes race state as it paints.
	 */
	void PaintPanel(Canvas g)
	{
		drawBitmap(g, toppanel, 0, 0,20);
		// The speed bar is clipped to manspeed/40 of its width, so speed 20 shows half the bar.
		setClip(g, 232, 6, sbar.getWidth()*manspeed[manselect]/40, sbar.getHeight());
		drawBitmap(g, sbar, 232, 6,20);
		restoreSetClip(g);
		
		// Energy bar clipped to myenergy*width/fenergy; for example, 12500 energy on a 100 px bar
		// shows 50 px. The multiplication is done first so the integer division keeps precision.
		setClip(g, 232, 23, myenergy*ebar.getWidth()/fenergy, sbar.getHeight());
		drawBitmap(g, ebar, 232, 23, 20);	
		restoreSetClip(g);
		
	    drawBitmap(g, dpanel, 0,screenHeight , 36);
	    PaintPanelTime(g);
	    // A checkpoint is reached when distance reaches chpw times the next checkpoint number. The
	    // first four refill energy and show the timed box. The fifth scores 9999 minus the time
	    // read as mmss, so 02:35 gives 9999-235 = 9764, never below 0.
	    if(distance>=chpw*(go_checkpointt+1))
		{
			go_checkpointt++;
			if(go_checkpointt<5){showboxt=0;
			myenergy = fenergy;//energy full
			showbox=1;}
			else{
				score=9999-(m1*1000+m2*100+s1*10+s2);
				if(score<0)score=0;
				showbox=2;
			}
	    }
	    // One icon is drawn per checkpoint passed, 87 px apart.
	    for(int i=0;i<go_checkpointt;i++)
	    {
	    	drawBitmap(g, checkpoint, 110+i*87, screenHeight-dpanel.getHeight()+11, 20);
	    }
	    //按位置放点
	    drawBitmap(g, position_dot, distance*87*5/(chpw*5)+22, screenHeight-dpanel.getHeight()+13, 20);
	    switch(showbox)
		{
		case 1:
			drawBitmap(g, pop[0],screenWidth/2, screenHeight/2, 3);
			// The checkpoint box stays for about 21 frames, then clears so the race continues.
			if(showboxt<20)
				{showboxt++;}else{
					showbox = 0;
					showboxt=0;
				}
			break;
		case 2:
			drawBitmap(g, pop[1], screenWidth/2, screenHeight/2,3);
			break;
		case 3:
			drawBitmap(g,pop[2], screenWidth/2, screenHeight/2,3);
			break;
		}
	}
	/**
	 * Splits the clock into digits and draws it as mm:ss. mainlogic caps mm at 99, so two digits
	 * always suffice.
	 */
	void PaintPanelTime(Canvas g)
	{
		m1=mm/10;
		m2=mm%10;
		s1=ss/10;
		s2=ss%10;
		
		paint.setTextSize(fontsize2*2);
		paint.setTextAlign(Paint.Align.LEFT);
		doSetColorRgb(255, 196, 10);
		g.drawText(new StringBuilder(String.valueOf(m1)).append(m2).append(":").append(s1).append(s2).toString(), 25, fontsize2*2-1, paint);	
	}
	  /**
	   * Draws each label on a button anchored at its right edge to the screen's right edge,
	   * stepping down menuspace from y x. The item at index gets the highlighted image and yellow
	   * text. The text baseline is set near the button's vertical middle, using half the font size
	   * plus tpfh.
	   */
	  public void paintMenu(Canvas g, String[] s, int index,int x) {
		  paint.setTextAlign(Paint.Align.CENTER);
		  paint.setTextSize(fontsize);
			for(int i = 0;i<s.length;i++){
				if(i == index)
				{drawBitmap(g,btn2,screenWidth,x+menuspace*i,24);
				doSetColorRgb(255, 196, 10);
				g.drawText(s[i], ((screenWidth-btn2.getWidth()/2))+tpx, menuspace*i+x+btn2.getHeight()/2+(fontsize)/2+tpfh, paint);
				}
				else
				{drawBitmap(g,btn1,screenWidth,x+menuspace*i,24);
				doSetColorRgb(0, 0, 0);
				g.drawText(s[i], ((screenWidth-btn2.getWidth()/2))+tpx, menuspace*i+x+btn2.getHeight()/2+(fontsize)/2+tpfh, paint);
				}
			}
		
		}
		 /**
		  * Centred lines at x; line i sits on baseline y+(i+1)*z, so z acts as the line height.
		  */
		 public void paintString(Canvas g, String[] s, int x,int y,int z) {
			  paint.setTextAlign(Paint.Align.CENTER);
				for(int i=0;i<s.length;i++)
				{
					g.drawText(s[i],x,i*(z)+y+z, paint);
				}
		 
		 }
	  /**
	   * Changes the shared paint's style to STROKE, which stays in effect for every later draw
	   * until fillRect sets FILL.
	   */
	  public static void drawRect(Canvas c,int x, int y, int width, int height)
	  {
		paint.setStyle(Paint.Style.STROKE);
		c.drawRect(x, y, x+width, y+height, paint);
	  }
      public static void doSetColorRgb(int r,int g,int b) {
    	  paint.setColor(Color.rgb(r,g,b));
      }    
     public static void fillRect(Canvas c,int x, int y, int width, int height)
  	{
  	  	paint.setStyle(Paint.Style.FILL);
  	  	c.drawRect(x, y, x+width, y+height, paint);
  	}
     // align is a J2ME style anchor: LEFT/HCENTER/RIGHT combined with TOP/VCENTER/BOTTOM
     void drawBitmap(Canvas g,Bitmap bm,int x,int y,int align)
     {
    	 // Each case is a sum of anchor flags: 3 = HCENTER+VCENTER, 6 = LEFT+VCENTER, 10 =
    	 // RIGHT+VCENTER, 17 = HCENTER+TOP, 20 = LEFT+TOP, 24 = RIGHT+TOP, 33 = HCENTER+BOTTOM, 36
    	 // = LEFT+BOTTOM and 40 = RIGHT+BOTTOM. Other values draw nothing.
    	 switch(align)
    	 {
    	 case 3:
    		 g.drawBitmap(bm, x-bm.getWidth()/2, y-bm.getHeight()/2, paint);
    		 break;
    	 case 6:
    		 g.drawBitmap(bm, x, y-bm.getHeight()/2, paint);
    		 break;
    	 case 10:
    		 g.drawBitmap(bm, x-bm.getWidth(), y-bm.getHeight()/2, paint);
    		 break;
    	 case 17:
    		 g.drawBitmap(bm, x-bm.getWidth()/2, y, paint);
    		 break;
    	 case 20:
    		 g.drawBitmap(bm, x, y, paint);
    		 break;
    	 case 24:
    		 g.drawBitmap(bm, x-bm.getWidth(), y, paint);
    		 break;
    	 case 33:
    		 g.drawBitmap(bm, x-bm.getWidth()/2, y-bm.getHeight(), paint);
    		 break;
    	 case 36:
    		 g.drawBitmap(bm, x, y-bm.getHeight(), paint);
    		 break;
    	 case 40:
    		 g.drawBitmap(bm, x-bm.getWidth(), y-bm.getHeight(), paint);
    		 break;
    	 }
     }
     public static void restoreSetClip(Canvas c)
     {

         c.restore();

     }
     /**
      * Saves the canvas before clipping, so every call must be paired with restoreSetClip to
      * restore the full drawing area.
      */
     public static void setClip(Canvas c, int x, int y, int width, int height)
     {
         c.save();
         c.clipRect(x, y, x+width, y+height);
     }
	/**
	 * Per-frame race rules, skipped while an end box is up. Speed decays by minusspeed every 20
	 * frames to no less than 0, distance grows by speed, and energy drains at a rate that rises
	 * with speed. The race clock advances with wall-clock seconds.
	 */
	void mainlogic()
	{if(showbox<=1){
	if(gametime%20==0){
		if(manspeed[manselect]-minusspeed>0)
			manspeed[manselect]-=minusspeed;
		else manspeed[manselect]=0;}
	distance+=manspeed[manselect];
	// Energy cost per frame by speed band: 1-10 costs the speed, 11-20 costs 1.5 times it, 21-30
	// twice, and 31-40 three times. At speed 25 the cost is 50, so full energy of 25000 lasts 500
	// frames, about 50 s.
	if(manspeed[manselect]>0&&manspeed[manselect]<=10)
	{
		minusenergy=(manspeed[manselect]);
	}
	else if(manspeed[manselect]>10&&manspeed[manselect]<=20)
	{
		minusenergy=(manspeed[manselect]*3/2);
	}
	else if(manspeed[manselect]>20&&manspeed[manselect]<=30)
	{
		minusenergy=(manspeed[manselect]*2);
	}else if(manspeed[manselect]>30&&manspeed[manselect]<=40)
	{
		minusenergy=(manspeed[manselect]*3);
	}
	
	// When energy would reach zero the race ends with score 0 and the out-of-energy box.
	if(myenergy-minusenergy>0)
	{
		myenergy-=minusenergy;
	}
	else
	{
		myenergy=0; 
		score = 0;
		showbox=3;
	}
	// race clock: advance one second whenever the wall clock second changes
	cld=Calendar.getInstance();
	nss=cld.get(Calendar.SECOND);
	if(oss==-1)oss=nss;
	if(nss!=oss)
	{
	oss=nss;
	if(ss<59){ss++;}
	else
	{
		ss=0;
		// Minutes stop at 99 so the clock keeps two digits.
		if(mm<99)
		{
		mm++;
		}
			}
		}
	}
	}
	/**
	 * Each repeating layer is drawn at tile i*period+offset, and tiles lying wholly off-screen are
	 * skipped. The tile counts cover the view across the offset range; for example, nine 67 px
	 * ground tiles span 603 px.
	 */
	void Paintl1bg(Canvas g)
	{
		drawBitmap(g,bg,0,0,20);
		for(int i=0;i<4;i++){
			if(l1bg1.getWidth()*i+0+bg1mv<=screenWidth&&
					l1bg1.getWidth()*i+0+bg1mv+l1bg1.getWidth()>=0){	
			drawBitmap(g , l1bg1 , l1bg1.getWidth()*i+0+bg1mv , 45 ,20);
			}
		  }
		drawBitmap(g,l1bg30,0,135,20);
	for(int i=0;i<3;i++){
		if(l1bg2fw*i+0+bg2mv<=screenWidth&&
				l1bg2fw*i+0+bg2mv+l1bg2fw>=0){	
		drawBitmap(g , l1bg2 , l1bg2fw*i+0+bg2mv , 100 ,20);
		}
	  }
	for(int i=0;i<4;i++){
		if(l1bg3fw*i+0+bg3mv<=screenWidth&&
				l1bg3fw*i+0+bg3mv+l1bg3fw>=0){	
		drawBitmap(g , l1bg31 , l1bg3fw*i+0+bg3mv , 135 ,20);
		}
	  }
	
	// Two shadow sprites per screen-width period, at x 87 and 153, using the frame in shadowt.
	for(int i=0;i<2;i++){
		if(screenWidth*i+0+bg3shadowmv<=screenWidth&&
				screenWidth*i+0+bg3shadowmv+screenWidth>=0){	
			drawBitmap(g,bg3shadow[shadowt],
					screenWidth*i+87+bg3shadowmv,
					160,3);
			drawBitmap(g,bg3shadow[shadowt],
					screenWidth*i+153+bg3shadowmv,
					190,3);
		}
	  }
	// The ship pair spans a two-screen period: one anchored left at its start and one anchored
	// right one screen later.
	for(int i=0;i<2;i++){
		if(screenWidth*2*i+0+bg3shipmv<=screenWidth&&
				screenWidth*2*i+0+bg3shipmv+screenWidth>=0){	
			drawBitmap(g,l1bg3ship[0],
					screenWidth*2*i+0+bg3shipmv,
					160,6);
			drawBitmap(g,l1bg3ship[1],
					screenWidth+screenWidth*2*i+bg3shipmv,
					190,10);
		}
	  }
	 for(int i=0;i<9;i++){
		if(l1bg4fw*i+0+bg4mv<=screenWidth&&
				l1bg4fw*i+0+bg4mv+l1bg4fw>=0){	
		drawBitmap(g , l1bg4 , l1bg4fw*i+0+bg4mv , 222 ,20);
		}
	  }
	// Three pieces 240 px apart, repeated every 600 px.
	for(int i=0;i<2;i++){
		for(int j=0;j<3;j++){
			if(j*240+0+l1bg4bfw*i+bg4bmv<=screenWidth&&
					j*240+0+l1bg4bfw*i+bg4bmv+l1bg4b[j].getWidth()>=0){	
		drawBitmap(g , l1bg4b[j] , j*240+0+l1bg4bfw*i+bg4bmv , 110 ,20);
			}
		}
	  }
	// Banner i stands at world distance chpw*i. The riders are drawn around screenWidth/4, so the
	// banner reaches them when distance equals chpw*i, the moment PaintPanel counts the
	// checkpoint.
	for(int i=1;i<6;i++){
		if(screenWidth/4+0+chpw*i-distance<=screenWidth&&
				screenWidth/4+0+chpw*i-distance+chpw>=0){	
		drawBitmap(g,bgbrand,screenWidth/4+0+chpw*i-distance,
				l1bg4b[0].getHeight()+110,36);}
	  }
	}
	void Paintl2bg(Canvas g)
	{
		drawBitmap(g,bg,0,0,20);
		for(int i=0;i<3;i++){
			if(screenWidth*i+0+bg1mv<=screenWidth&&
					screenWidth*i+0+bg1mv+l2bg1.getWidth()>=0){	
			drawBitmap(g , l2bg1 , screenWidth*i+0+bg1mv , 0 ,20);
			}
		  }
		for(int i=0;i<3;i++){
			for(int j=0;j<2;j++)
			{
				if(l2bg2[0].getWidth()*j+0+l2bg2fw*i+bg2mv<=screenWidth&&
						l2bg2[0].getWidth()*j+0+l2bg2fw*i+bg2mv+l2bg2[j].getWidth()>=0){	
				drawBitmap(g,l2bg2[j],l2bg2[0].getWidth()*j+0+l2bg2fw*i+bg2mv,45,20);
				}
			}
	  }

		// The strip pieces are placed by the offsets loadimages computed and drawn without an
		// on-screen test.
		for(int i=0;i<3;i++){
			for(int j=0;j<l2bg3kind.length;j++)
			{
				drawBitmap(g,l2bg3[l2bg3kind[j]],
				l2bg3x[j]+l2bg3fw*i+bg3mv,230,36);
			}
	  }
	  
	 for(int i=0;i<9;i++){
		if(l2bg4fw*i+0+bg4mv<=screenWidth&&
				l2bg4fw*i+0+bg4mv+l2bg4fw>=0){	
		drawBitmap(g , l2bg4 , l2bg4fw*i+0+bg4mv , 222 ,20);
		}
	  }
	 for(int i=0;i<3;i++){
		if(l2bg4bfw*i+0+bg4bmv<=screenWidth&&
				l2bg4bfw*i+0+bg4bmv+l2bg4bfw>=0){	
		drawBitmap(g , l2bg4b , l2bg4bfw*i+0+bg4bmv , 135 ,20);
		}
	  }
	for(int i=1;i<6;i++){
		if(screenWidth/4+0+chpw*i-distance<=screenWidth&&
				screenWidth/4+0+chpw*i-distance+chpw>=0){	
		drawBitmap(g,bgbrand,screenWidth/4+0+chpw*i-distance,
				l2bg4b.getHeight()+110,36);}
	  }
	}
	/**
	 * Level 2 background pass, drawn before the riders. The scenery kinds that must cover the
	 * riders are skipped here and drawn by Paintl3bg2.
	 */
	void Paintl3bg1(Canvas g)
	{
		drawBitmap(g,bg,0,0,20);
		
		for(int i=0;i<3;i++){
			if(l3bg1.getWidth()*i+0+bg1mv<=screenWidth&&
					l3bg1.getWidth()*i+0+bg1mv+l3bg1.getWidth()>=0){	
			drawBitmap(g , l3bg1,
					l3bg1.getWidth()*i+0+bg1mv , 10 ,20);
			}
		  }
		drawBitmap(g,l3bg30,0,190,20);
		for(int i=0;i<3;i++){
			for(int j=0;j<2;j++)
			{
				if(l3bg2[0].getWidth()*j+0+l3bg2fw*i+bg2mv<=screenWidth&&
						l3bg2[0].getWidth()*j+0+l3bg2fw*i+bg2mv+l3bg2[j].getWidth()>=0){	
				drawBitmap(g,l3bg2[j],
						l3bg2[0].getWidth()*j+0+l3bg2fw*i+bg2mv,
						195,36);
				}
			}
	  }
		for(int i=0;i<4;i++){
			if(l3bg3fw*i+0+bg3mv<=screenWidth&&
					l3bg3fw*i+0+bg3mv+l3bg3fw>=0){	
			drawBitmap(g , l3bg31 , l3bg3fw*i+0+bg3mv , 190 ,20);
			}
		  }
		for(int i=0;i<3;i++){
			if(screenWidth*i+0+bg3shadowmv<=screenWidth&&
					screenWidth*i+0+bg3shadowmv+screenWidth>=0){			
				drawBitmap(g,bg3shadow[shadowt],
						screenWidth*i+87+bg3shadowmv,
						206,3);
			}
		  }
		for(int i=0;i<2;i++){
			for(int j=0;j<l3bg4bkind.length;j++)
			{
				// kinds 4-7 and 10 are drawn in front of the riders by Paintl3bg2
				if((l3bg4bkind[j]>=4&&l3bg4bkind[j]<=7)||(l3bg4bkind[j]==10)){}
				else
				{
					if(l3bg4bx[j]+0+l3bg4bfw*i+bg4bmv<=screenWidth&&
						l3bg4bx[j]+0+l3bg4bfw*i+bg4bmv+l3bg4b[l3bg4bkind[j]].getWidth()>=0){	
						// Kind 11 is anchored left and vertically centred at y 215; the other
						// kinds stand on y 215 with their bottom edge.
						if(l3bg4bkind[j]==11)
						drawBitmap(g,l3bg4b[l3bg4bkind[j]],l3bg4bx[j]+l3bg4bfw*i+bg4bmv,
								215,6);
						else
							drawBitmap(g,l3bg4b[l3bg4bkind[j]],l3bg4bx[j]+l3bg4bfw*i+bg4bmv,
								215,36);
					}
				}
				
		    }
		 }
		for(int i=0;i<10;i++){
			if(l3bg4fw*i+0+bg4mv<=screenWidth&&
					l3bg4fw*i+0+bg4mv+l3bg4fw>=0){	
			drawBitmap(g , l3bg4 , l3bg4fw*i+0+bg4mv , 211 ,20);
			}
		  }
		}
	/**
	 * Level 2 foreground pass, drawn after the riders. It draws the checkpoint banners, kinds 4-7
	 * hanging from the top of the view, and kind 10 at y 270 shifted 50 px left.
	 */
	void Paintl3bg2(Canvas g)
	{
		for(int i=1;i<6;i++){
			if(screenWidth/4+0+chpw*i-distance<=screenWidth&&
					screenWidth/4+0+chpw*i-distance+chpw>=0){	
			drawBitmap(g,bgbrand,screenWidth/4+0+chpw*i-distance,
					185,20);}
		  }
		for(int i=0;i<2;i++){
			for(int j=0;j<l3bg4bkind.length;j++)
			{
				if(l3bg4bkind[j]>=4&&l3bg4bkind[j]<=7)
				{
					if(l3bg4bx[j]+0+l3bg4bfw*i+bg4bmv<=screenWidth&&
							l3bg4bx[j]+0+l3bg4bfw*i+bg4bmv+l3bg4b[l3bg4bkind[j]].getWidth()>=0){						
						drawBitmap(g,l3bg4b[l3bg4bkind[j]],l3bg4bx[j]+l3bg4bfw*i+bg4bmv,
								-2,20);
					}
				}else if(l3bg4bkind[j]==10)
				{
					if(l3bg4bx[j]+0-50+l3bg4bfw*i+bg4bmv<=screenWidth&&
							l3bg4bx[j]+0-50+l3bg4bfw*i+bg4bmv+l3bg4b[l3bg4bkind[j]].getWidth()>=0){						
						drawBitmap(g,l3bg4b[l3bg4bkind[j]],l3bg4bx[j]-50+l3bg4bfw*i+bg4bmv,
								270,20);
					}
				}
		    }
		 }
	}
	/**
	 * Resets all race state to a fresh start. oss goes back to -1 so the clock reseeds, and each
	 * rider gets a random wheel frame and the lane set of the current level.
	 */
	public void playagain()
	{
		myenergy = fenergy;
		tpReleasedkey=0;
		distance=0;
		gametime=1;
		bg1mv=0;
		bg2mv=0;
		bg3mv=0;
		bg4mv=0;
		bg4bmv=0;
		bg3shadowmv=0;
		bg3shipmv=0;
		
		bg1sp=0;
		bg2sp=0;
		bg3sp=0;
		bg4sp=0;
		go_checkpointt=0;
		showbox=0;
		minusenergy=0;
		showboxt=0;
		nss=0;
		oss=-1;
		ss=0;
		mm=0;
		score = 0;
		for(int i=0;i<mant.length;i++)
		{
			manspeed[i]=0;
			tpspeed[i]=0;
			mant[i]=0;
			mantt[i]=0;
			manx[i]=0;
			// The remainder of nextInt by 4 lies in -3..3, so its absolute value gives a frame
			// between 0 and 3.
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
	 * Draws every rider with two wheels and the player's marker. It then picks animation periods
	 * from each rider's speed band and runs the speed changes of the computer riders. Riders are
	 * placed relative to the player at screenWidth/4.
	 */
	void PaintMan(Canvas g)
	{
		for(int i=0;i<man.length;i++)
		{
			 // The wheels sit 13 and 44 px from the rider's left edge and 13 px above the rider's
			 // baseline.
			 drawBitmap(g, wheel[wheelft[i]], manx[i]+screenWidth/4-man[0][0].getWidth()/2+13, many[i]+52-65, 3);
			 drawBitmap(g, wheel[wheelbt[i]], manx[i]+screenWidth/4-man[0][0].getWidth()/2+44, many[i]+52-65, 3);
			drawBitmap(g, man[i][mant[i]], manx[i]+screenWidth/4, many[i], 33);
			if(i==manselect)
			drawBitmap(g, ard, manx[i]+screenWidth/4, many[i]-man[i][mant[i]].getHeight()-5, 33);
			if(showbox<=1)
			{
			// The snapshot taken here is what the level logic reads for scroll speed on the same
			// frame.
			tpspeed[i]=manspeed[i];	
			if(tpspeed[i]>0&&tpspeed[i]<=10)
		   {
			mantt[i]=4;
			wheeltt[i]=1;
		   }
			else if(tpspeed[i]>10&&tpspeed[i]<=20)
		   {
			mantt[i]=3;
			wheeltt[i]=2;
		   }
			else if(tpspeed[i]>20&&tpspeed[i]<=30)
		   {
			mantt[i]=2;
			wheeltt[i]=3;
		   }
			else if(tpspeed[i]>30&&tpspeed[i]<=40)
		   {
			mantt[i]=1;
			wheeltt[i]=3;
		   }
			if(mantt[i]>0&&tpspeed[i]>0)
			{
				// A faster band gives a smaller period; for example, speed 25 gives period 2, so
				// the body frame steps every other frame and cycles 0..5.
				if(gametime%mantt[i]==0){
				if(mant[i]<5){mant[i]++;
				
				}else{
					mant[i]=0;
				}}
				if(gametime%wheeltt[i]==0)
				{
					if(wheelft[i]<4)
					wheelft[i]++;
					else
					wheelft[i]=0;	
					if(wheelbt[i]<4)
					wheelbt[i]++;
					else
					wheelbt[i]=0;		
				}
			}
			
		/**
		 * Speed logic of the riders the player does not control
		 */	
		if(i!=manselect){
			// Computer riders always speed up while at 10 or below. Above that a roll of 0..99
			// decides: in band 11-20 they slow with 20% and speed up with 30%, in 21-30 with 30%
			// and 20%, and in 31-40 with 40% and 10%.
			if(manspeed[i]<=10)
			{
					manspeed[i]+=1; 
			}else if(manspeed[i]>10&&manspeed[i]<=20)
			{
				 manac[i] = Math.abs(mRandom.nextInt()%100);
					if(manac[i]<20)
					{
						manspeed[i]-=1;
					}
					else if((manac[i]>=20)&&(manac[i]<70))
					{
						manspeed[i] = manspeed[i];
					}
					else if(manac[i]>=70)
					{
						manspeed[i]+=1;
					}	
		    }
			else if(manspeed[i]>20&&manspeed[i]<=30)
			{
				 manac[i] = Math.abs(mRandom.nextInt()%100);
					if(manac[i]<30)
					{
						manspeed[i]-=1;
					}
					else if(manac[i]>=30&&manac[i]<80)
					{
						manspeed[i] = manspeed[i];
					}
					else if(manac[i]>=80)
					{
						manspeed[i]+=1;
					}
		    }else if(manspeed[i]>30&&manspeed[i]<=40)
			{
				 manac[i] = Math.abs(mRandom.nextInt()%100);
					if(manac[i]<40)
					{
						manspeed[i]-=1;
					}
					else if(manac[i]>=40&&manac[i]<90)
					{
						manspeed[i] = manspeed[i];
					}
					else if(manac[i]>=90)
					{
						manspeed[i]+=1;
					}
		    }
			
			// The offset grows by the speed difference to the player. The player's own term is
			// zero, so the player stays fixed at screenWidth/4 while the others drift ahead or
			// behind.
			manx[i]+=manspeed[i]-manspeed[manselect];
			}
	}
  }
	}
	/**
	 * Resets the race, decodes the bitmaps of the current level and switches to the race, so the
	 * next paint draws the first race frame.
	 */
	void loadimages()
	{ 
		playagain();
		switch(levelgame)
		{
		case 0:
				bg=BitmapFactory.decodeResource(midlet.res, R.drawable.l1bg);
				l1bg1=BitmapFactory.decodeResource(midlet.res, R.drawable.l1bg1);
				l1bg2=BitmapFactory.decodeResource(midlet.res, R.drawable.l1bg2);
				l1bg30=BitmapFactory.decodeResource(midlet.res, R.drawable.l1bg30);
				l1bg31=BitmapFactory.decodeResource(midlet.res, R.drawable.l1bg31);
				bg3shadow=new Bitmap[4];
				for(int i=0;i<bg3shadow.length;i++)
				{
					bg3shadow[i]=BitmapFactory.decodeResource(midlet.res, bg3shadowid[i]);
				}
				l1bg3ship=new Bitmap[2];
				for(int i=0;i<l1bg3ship.length;i++)
				{
					l1bg3ship[i]=BitmapFactory.decodeResource(midlet.res, l1bg3shipid[i]);
				}
				l1bg4=BitmapFactory.decodeResource(midlet.res, R.drawable.l1bg4);
				l1bg4b=new Bitmap[3];
				for(int i=0;i<l1bg4b.length;i++)
				{
					l1bg4b[i]=BitmapFactory.decodeResource(midlet.res, l1bg4bid[i]);
				}
			break;
		case 1:
			bg=BitmapFactory.decodeResource(midlet.res, R.drawable.l2bg);
			l2bg1=BitmapFactory.decodeResource(midlet.res, R.drawable.l2bg1);
			l2bg2=new Bitmap[2];
			for(int i=0;i<l2bg2.length;i++)
			{
				l2bg2[i]=BitmapFactory.decodeResource(midlet.res, l2bg2id[i]);
			}
			l2bg3=new Bitmap[6];
			for(int i=0;i<l2bg3.length;i++)
			{
				l2bg3[i]=BitmapFactory.decodeResource(midlet.res, l2bg3id[i]);
			}
			l2bg4=BitmapFactory.decodeResource(midlet.res, R.drawable.l2bg41);
			l2bg4b=BitmapFactory.decodeResource(midlet.res, R.drawable.l2bg40);
			// Each strip slot starts where the one before it ends; for example, if the first
			// pieces were 200 and 150 px wide, the slots would start at 0, 200 and 350.
			for(int i=0;i<l2bg3x.length;i++)
			{
				if(i==0)l2bg3x[i]=0;
				else
				{
					l2bg3x[i]=l2bg3x[i-1]+l2bg3[l2bg3kind [i-1]].getWidth();
				}
			}
			break;
		case 2:
			bg=BitmapFactory.decodeResource(midlet.res, R.drawable.l2bg);
			l3bg1=BitmapFactory.decodeResource(midlet.res, R.drawable.l2bg1);
			l3bg2=new Bitmap[2];
			for(int i=0;i<l3bg2.length;i++)
			{
				l3bg2[i]=BitmapFactory.decodeResource(midlet.res, l3bg2id[i]);
			}
			l3bg30=BitmapFactory.decodeResource(midlet.res, R.drawable.l3bg30);
			l3bg31=BitmapFactory.decodeResource(midlet.res, R.drawable.l1bg31);
			bg3shadow=new Bitmap[4];
			for(int i=0;i<bg3shadow.length;i++)
			{
				bg3shadow[i]=BitmapFactory.decodeResource(midlet.res, bg3shadowid[i]);
			}
			l3bg4=BitmapFactory.decodeResource(midlet.res, R.drawable.l3bg4);
			l3bg4b=new Bitmap[12];
			for(int i=0;i<l3bg4b.length;i++)
			{
				l3bg4b[i]=BitmapFactory.decodeResource(midlet.res, l3bg4bid[i]);
			}
			break;
		}
		levelchange=0;
		ingame=1;
	}
	/**
	 * Drawing comes before logic, so the scroll, speed and energy changes made in this frame show
	 * on the next one. Level 2 adds a foreground pass after the riders.
	 */
	void PaintGame(Canvas g)
	{
		switch(levelgame)
		{
		case 0:Paintl1bg(g);
		PaintMan(g);
		level1logic();
		break;
		case 1:
		Paintl2bg(g);PaintMan(g);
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
	/**
	 * Runs each request on a new thread, so the network call stays off the UI thread.
	 */
	void doGetAction(int kind)
	  {
	   new Thread(new SendActionInfo(kind)).start();
	  }
	  class SendActionInfo implements Runnable
	   {
	    private int kd;
	    public SendActionInfo(int kind)
	    {
	     super();
	     kd = kind;
	    }
	    public void run()
	    {
	    sendPostRequest();
	    }
	    /**
	     * Any exception is caught and dropped, so a failed request leaves subst and introState as
	     * the request methods set them.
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
	    	}catch (Exception e) {
			}
	    }
	   
	   }
	  	  /**
	  	   * Sends the player's name, email and score as query parameters. subst is set while the
	  	   * request runs, and the finally block always closes the connection, clears subst and
	  	   * returns to the main menu, whether the request succeeded or not.
	  	   */
	  	  public void subscore()
	  {
		   	HttpClient client = new DefaultHttpClient();
			BufferedReader reader = null;
			subst=1;
			
				try {
					
					String url="http://www.studio.example/backend/scoresubmission.asp?game="+"TitansOfTheTrack"+"&name="+URLEncoder.encode(midlet.name)+"&email="+URLEncoder.encode(midlet.email)+"&score="+score;
					HttpGet request = new HttpGet(url);
					HttpResponse response = client.execute(request);
					HttpEntity entity = response.getEntity();
					InputStream is = entity.getContent();
					
					reader = new BufferedReader(new InputStreamReader(is));
					
				} catch (Exception e) {
					introState=2;subst=0;
				}
				finally{
					client.getConnectionManager().shutdown();
					introState=2;subst=0;
					if(reader!=null){
						try {
							reader.close();
						} catch (IOException e) {
						}
					}
					
				}
		  
	  }
	  /**
	   * Requests the global table with 30 s connect and read timeouts and redirects followed. Only
	   * an HTTP 200 reply is parsed into GString, and subst is cleared on every path.
	   */
	  public void getscore() 
	  {
				try {
					subst=1; 
					httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
			        HttpConnectionParams.setSoTimeout(httpParameters, 30000);
			        HttpClientParams.setRedirecting(httpParameters, true);
				    httpClient = new DefaultHttpClient(httpParameters); 
					String url="http://www.studio.example/backend/globalhighscore1.asp?game="+"TitansOfTheTrack"+"&name="+URLEncoder.encode(midlet.name)+"&email="+URLEncoder.encode(midlet.email);
					httpGet = new HttpGet(url);
					HttpResponse response = httpClient.execute(httpGet);
					strr="";
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
					{
						strr = EntityUtils.toString(response.getEntity());
						formatScore();
					}
					subst=0;
				} catch (Exception e) {
					subst=0;
					e.printStackTrace();
				}
				finally{
					subst=0;
					try {
						httpClient.getConnectionManager().shutdown();
						System.gc();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
	  }
	  // splits the server reply on "~~" into the lines of the global score table
	  private void formatScore() {
			try {
				int n = 0;
				// Each loop takes the text before the next "~~". n stops growing at 9, so extra
				// segments overwrite the last line, and text after the final "~~" is dropped:
				// "a~~b~~c" gives "a" and "b" only.
				while (strr.indexOf("~~") != -1) {
					GString[n]= strr.substring(0,strr.indexOf("~~"));
					strr = strr.substring(strr.indexOf("~~") + 2);
					if(n<9)n++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
}
