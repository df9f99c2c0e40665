/*
 * Renders and runs a touch racing game on one custom View. It covers the menus, rider and level
 * choice, the race itself, score tables and score upload. A Timer asks for a redraw every 100 ms,
 * so each onDraw is one frame. paint() branches on ingame (0 for screens, 1 for the race) and on
 * introState, and it also advances the per-frame counters. onTouchEvent records the button under
 * the finger on ACTION_DOWN in selectIndex and acts on it on ACTION_UP. loadimages() decodes the
 * chosen level and starts a race, whose speed, distance, energy and clock are fields shared by
 * PaintGame, mainlogic and PaintPanel, while score fetch and submit run on worker threads and
 * report back through subst and GString.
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
 * Keeps all screen and race state in fields; the activity passed to the constructor supplies
 * resources, screen size, sound, the ad view, saved top scores and the highest unlocked level.
 */
public class IntroView800 extends View
{


	/**
	 * Top-left corners of the four rider portraits on the choose-rider screen (introState 10);
	 * index i matches man[i], and the touch test reuses these corners with the size of man[0][0].
	 */
	int cmanx[]={180,300,180,300};
	int cmany[]={205,205,325,325};
	
    /**
     * Alignment flags for drawBitmap, added together to pick an anchor; HCENTER+VCENTER is 3 and
     * RIGHT+VCENTER is 10, which is why some calls pass those bare numbers.
     */
    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;
	/**
	 * One Paint shared by every instance and by the static helpers; it stays null until the first
	 * onDraw builds it, so doSetColorRgb, fillRect and drawRect must not run before that.
	 */
	public static Paint paint=null;

	/**
	 * ingame picks the top-level branch in paint and onTouchEvent: 0 means a menu screen chosen by
	 * introState, 1 means a race in progress.
	 */
	int ingame,introState;
	int pressed;
	
	/**
	 * Pedal pad images: pd[0] is the left pad and pd[1] the right, each with two frames; pdx and
	 * pdy hold their top-left corners, set in the constructor and reused by the touch test.
	 */
	public static Bitmap [][] pd;
    int pdx[]=new int[2],pdy[]=new int[2];
    /**
     * Last pad tapped: 0 before any tap, 4 after the left pad, 6 after the right; a pad only adds
     * speed when the other pad (or neither) was last, so taps must alternate.
     */
    int tpReleasedkey;
	int gamePaint;
	/**
	 * showbox is the race popup state: 0 none, 1 checkpoint refill shown for 20 frames, 2 race
	 * cleared, 3 energy exhausted; values above 1 freeze input and movement. gametime cycles 1 to
	 * 100 and paces animation by modulo.
	 */
	int showbox,gametime=1;
	int showboxt;
	boolean checkPause;
	int time,tscore;

	//MENU SELECTION
	int selectIndex=-1;
	/**
	 * fugulogo, soundImg and intro are recycled when introState passes through 1110, so the
	 * screens that draw them (0, 110, 1) cannot be shown after that.
	 */
	public static Bitmap fugulogo, intro, soundImg, menubg,lock;
	public static Bitmap btn1,btn2;
	public static Bitmap txtscorecard;
	/**
	 * Entries 0 and 2 are rewritten at run time ("Continue"/"Start Game", "Sound On"/"Sound Off"),
	 * and the touch and paint code branch on those exact strings, so the label text also carries
	 * state.
	 */
	String menuItems[] = {"Start Game", "Instructions", "Sound On", "Top Score", "Scorecard", "Brightfin", "Exit"};
	String menuItems2[] = {"Continue","New Game","Main menu","Exit"};
	String menuItems3[] = {"Main Menu", "Play Again"};
	String menuItems4[] = {"Yes","No"};
	String menuItems5[] = {"Back","Next"};
	/**
	 * menuspace is the row pitch of every button column (one btn1 height); menusy is the top of
	 * the main menu, set in the constructor so the seven rows sit centred vertically.
	 */
	int menuspace,menusy;
    int sound,fontsize=30,fontsize2=27;
    /**
     * Raw reply of the global score request; formatScore eats it one piece at a time.
     */
    String strr="";//STORE STRING IN IT
    /**
     * Ten display rows for the global score screen, filled by formatScore and drawn while subst is
     * 0.
     */
    String[] GString = { "", "", "", "", "", "", "","","",""};//STRING ARRAY DISPLAY
    /**
     * subst is 1 while a network request runs, which switches screens 14 and 31 to a waiting text.
     * bgc and bgy anchor text on menu screens; bgc starts at 281 and becomes 254 when the width is
     * 800. tpfh and tpx nudge button labels.
     */
    int subst,bgc=320-39,bgy=96+29,tpfh=-4,tpx=2;
	String AboutInfo[] = {"Did you know that", "Fugu is a fatal delicacy?", "Now experience the same", "heart pounding ", "but yet deliciously", "prepared menu of games", "@ www.games.example.", "What are you waiting for?", "Get Hooked!"};
	String InstructionsInfo[] = {"Press the two buttons", "alternatively on the game", "screen to increase speed.", "Keep an eye on the energy", "meter, so that it does not", "get over before you complete", "the race. To win the game,", "you need a good balance", "between speed and", "preserving your energy."};
	String SubText[] = {"Submit your score", "to compete with gamers","all round the globe.","(This feature will","depend on carrier","networks and handset","compatibility.)"};	    
    /**
     * Request kinds passed to doGetAction and dispatched by SendActionInfo.
     */
    public final static int GetScore = 0;
    public final static int SubmitScore = 1;
    Calendar cld = Calendar.getInstance();
	TourdeIndiaActivity midlet;

    int levelchange;
    
    //GAME VARIABLES
    public static Bitmap []sc;
    public static int levelScore;
    int levelgame;
    int score,m1,m2,s1,s2,mm,ss;
    /**
     * nss and oss are the wall-clock second seen this frame and last frame (-1 means none yet);
     * go_checkpointt counts checkpoints passed; manselect is the player's rider index.
     */
    int nss,oss=-1,go_checkpointt,manselect;
    /**
     * Per-rider arrays of four: manspeed is the current speed, tpspeed a per-frame copy used for
     * animation and scrolling, manac a random roll for the AI, mant the body frame and mantt the
     * frames between body steps.
     */
    int[] manspeed=new int[4],tpspeed=new int[4],manac= new int[4],mant= new int[4],mantt= new int[4];
    /**
     * Front and back wheel frames (0 to 4) and the number of frames between wheel steps.
     */
    int[] wheelft=new int[4],wheelbt=new int[4],wheeltt=new int[4];
    /**
     * Ground line (bottom y) of each rider: many1 for levelgame 0 and 1, many2 for levelgame 2;
     * playagain copies one into many. manx is a rider's offset from the player, who is drawn at
     * w/4.
     */
    int[] many1={390,412,434,456},many2={338,360,382,404};
    int[] many=new int[4],manx=new int[4];
    /**
     * addspeed is added per valid pad tap and minusspeed removed every 20 frames; minusenergy is
     * this frame's energy cost, and myenergy is what remains out of fenergy.
     */
    int minusenergy,addspeed=2,minusspeed=3,myenergy;
    /**
     * distance grows by the player's speed each frame; a checkpoint falls on every chpw units, and
     * the fifth one ends the race.
     */
    int distance,fenergy=37500,chpw=15000;
    Random mRandom= new Random();
    
    /**
     * Rider frames indexed [rider][frame], decoded from manid in the constructor.
     */
    Bitmap [][] man=null;
    int [][]manid={{R.drawable.man10,R.drawable.man11,R.drawable.man12,R.drawable.man13,R.drawable.man14,R.drawable.man15},
    		{R.drawable.man20,R.drawable.man21,R.drawable.man22,R.drawable.man23,R.drawable.man24,R.drawable.man25},
    		{R.drawable.man30,R.drawable.man31,R.drawable.man32,R.drawable.man33,R.drawable.man34,R.drawable.man35},
    		{R.drawable.man40,R.drawable.man41,R.drawable.man42,R.drawable.man43,R.drawable.man44,R.drawable.man45}};
    
    Bitmap wheel[]=null;
    int wheelid[]={R.drawable.wheel0,R.drawable.wheel1,R.drawable.wheel2,R.drawable.wheel3,R.drawable.wheel4};
    
    Bitmap pop[]=null;
    int popid[]={R.drawable.showbox0,R.drawable.showbox1,R.drawable.showbox2};
    
     Bitmap position_dot,toppanel,ebar,sbar,ard,dpanel,checkpoint,bgbrand;

    int arlid[]={R.drawable.arr_l0,R.drawable.arr_l1};
    int arrid[]={R.drawable.arr_r0,R.drawable.arr_r1};
    int btn_pauseid[]={R.drawable.btn_pause0,R.drawable.btn_pause1};
    int scid[]={R.drawable.s_1,R.drawable.s_2,R.drawable.s_3};

    public static Bitmap []arl,arr;
    public static Bitmap []btn_pause;
    /**
     * Tile widths in pixels used to tile and wrap the scrolling layers; each logic method wraps an
     * offset by the same width its paint method tiles with, so the two must change together.
     */
    int l1bg2fw=450,l1bg3fw=291,l1bg4bfw=900,l1bg4fw=101;
    int l2bg2fw=794,l2bg3fw=2700,l2bg4fw=101,l2bg4bfw=486;
    int l3bg2fw=600,l3bg3fw=291,l3bg4fw=107,l3bg4bfw=15000;

  //BACKGROUND VARIABLES
	Bitmap bg,l1bg1,l1bg2,l1bg30,l1bg31,l1bg3ship[], bg3shadow[], l1bg4, l1bg4b[], l2bg1, l2bg2[],l2bg3[], l2bg4, l2bg4b, l3bg1, l3bg2[], l3bg30, l3bg31, l3bg4, l3bg4b[];
    int bg3shadowid[]={R.drawable.l1bg32, R.drawable.l1bg33, R.drawable.l1bg34, R.drawable.l1bg35};
    int l1bg3shipid[]={R.drawable.l1bg36,R.drawable.l1bg37};
    int l1bg4bid[]={R.drawable.l1bg41, R.drawable.l1bg42,R.drawable.l1bg43};
    int l2bg2id[]={R.drawable.l2bg21, R.drawable.l2bg22};
    int l2bg3id[]={R.drawable.l2bg30,R.drawable.l2bg31,R.drawable.l2bg32,R.drawable.l2bg33,R.drawable.l2bg34,R.drawable.l2bg35};
    /**
     * Order of the levelgame 1 third-layer pieces as indices into l2bg3; l2bg3x receives each
     * piece's running x start when that level loads.
     */
    int l2bg3kind[] ={0,1,1,1,2,3,4,4,5};
    int l2bg3x[]= new int[l2bg3kind.length]; 
    int l3bg2id[]={R.drawable.l3bg21, R.drawable.l3bg22};
    /**
     * Levelgame 2 props as indices into l3bg4b, paired by position with l3bg4bx; kinds 4 to 7 and
     * 10 are drawn in front of the riders by Paintl3bg2, the rest behind them in Paintl3bg1.
     */
    int l3bg4bkind[] = {8,8,8,8,8,9,9,9,8,8,9,0,1,2,3,4,5,6,7,0,1,2,3,4,5,6,7,9,9,9,8,9,8,8,9,
    		11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,
    		10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10};
    /**
     * Start x of each levelgame 2 prop, with the same length and order as l3bg4bkind; the
     * constructor scales every entry by 3/2 once, so 240 becomes 360.
     */
    int l3bg4bx[]= {0,240,480,720,960,1200,1370,1540,1710,1950,2190,3000,3240,3480,3720,2987,3227,3467,3707,
    		5000,5240,5480,5720,4987,5227,5467,5707,7000,7300,7600,7900,8100,8300,8500,8700,
    		0,260,520,780,1040,1300,1560,2000,2260,2520,2780,3040,3300,3560,3780,4040,3227,7300,7560,7820,8500,8760,
    		0,240,480,720,960,1200,1440,1680,1920,2160,6640,6880,7120,7360,7600,7840,8080,8320,8560,8800,9040,9280,9520,9760};
    int l3bg4bid[]={R.drawable.l3bg40,R.drawable.l3bg41,R.drawable.l3bg42,R.drawable.l3bg43, R.drawable.l3bg44, R.drawable.l3bg45,R.drawable.l3bg46,R.drawable.l3bg47,R.drawable.l3bg48,R.drawable.l3bg49, R.drawable.l3bg410,R.drawable.l3bg411};
    /**
     * Current scroll offset of each layer (zero or negative) and the pixels each layer moves per
     * frame.
     */
    int bg1mv, bg2mv, bg3mv, bg4mv, bg4bmv, bg3shadowmv, bg3shipmv;
    int bg1sp, bg2sp, bg3sp, bg4sp; 
    /**
     * Frame 0 to 3 of the bg3shadow animation.
     */
    int shadowt;
    int plid[]={R.drawable.btn_pl0,R.drawable.btn_pl1};
    int prid[]={R.drawable.btn_pr0,R.drawable.btn_pr1};
    /**
     * arlt toggles the level-select arrow frames; count first drives the splash bar and is then
     * reused for the arrow blink.
     */
    int arlt,count,gc;
	Paint.FontMetrics fm = null;

	/**
	 * Client and request for the global score fetch, rebuilt on each getscore call.
	 */
	private HttpClient httpClient;
	HttpGet httpGet;
	public HttpParams httpParameters;

    /**
     * Screen width and height copied from the activity; all layout is derived from them.
     */
    int w,h;
	/**
	 * Decodes every image the menus and riders need up front, computes the menu and pad positions,
	 * then starts a Timer that asks for a redraw every 100 ms from its own thread.
	 */
	public IntroView800(Context context, TourdeIndiaActivity midlet)
    {
		
		super(context);

		this.midlet=midlet;
		
		w = midlet.w;
		h = midlet.h;
        
        soundImg = BitmapFactory.decodeResource(midlet.res, R.drawable.sound);
        fugulogo = BitmapFactory.decodeResource(midlet.res, R.drawable.fugulogo);
        intro = BitmapFactory.decodeResource(midlet.res, R.drawable.intro);
        menubg = BitmapFactory.decodeResource(midlet.res, R.drawable.menu);
        btn1 = BitmapFactory.decodeResource(midlet.res, R.drawable.btn0);
        btn2 = BitmapFactory.decodeResource(midlet.res, R.drawable.btn1);
        
        man = new Bitmap[4][6];
        for(int i=0;i<man.length;i++)
        {
        	for(int j=0;j<man[i].length;j++)
        	{
        		man[i][j]= BitmapFactory.decodeResource(midlet.res, manid[i][j]);
        	}
        }
        
        wheel=new Bitmap[5];
        for(int i=0;i<wheel.length;i++)
        {
        	wheel[i]= BitmapFactory.decodeResource(midlet.res, wheelid[i]);
        }
        pop=new Bitmap[3];
        for(int i=0;i<pop.length;i++)
        {
        	pop[i]= BitmapFactory.decodeResource(midlet.res, popid[i]);
        }
        position_dot = BitmapFactory.decodeResource(midlet.res, R.drawable.position_dot);
        toppanel = BitmapFactory.decodeResource(midlet.res, R.drawable.toppanel);
        ebar = BitmapFactory.decodeResource(midlet.res, R.drawable.ebar);
        sbar = BitmapFactory.decodeResource(midlet.res, R.drawable.sbar);
        ard = BitmapFactory.decodeResource(midlet.res, R.drawable.ard);
        dpanel = BitmapFactory.decodeResource(midlet.res, R.drawable.dpanel);
        checkpoint = BitmapFactory.decodeResource(midlet.res, R.drawable.checkpoint);
        bgbrand = BitmapFactory.decodeResource(midlet.res, R.drawable.bgbrand);
        lock = BitmapFactory.decodeResource(midlet.res, R.drawable.lock);
        arl=new Bitmap[2];
        arr=new Bitmap[2];
        btn_pause=new Bitmap[2];
        pd= new Bitmap[2][2];
        
        for(int i=0;i<arl.length;i++){
        	pd[0][i]= BitmapFactory.decodeResource(midlet.res, plid[i]);
        	pd[1][i]= BitmapFactory.decodeResource(midlet.res, prid[i]);
            arl[i]= BitmapFactory.decodeResource(midlet.res, arlid[i]);
            arr[i]= BitmapFactory.decodeResource(midlet.res, arrid[i]);
            btn_pause[i]= BitmapFactory.decodeResource(midlet.res, btn_pauseid[i]);
            }
        
        sc=new Bitmap[3];
        for(int i=0;i<sc.length;i++)
        	sc[i]= BitmapFactory.decodeResource(midlet.res, scid[i]);
       
        menuspace=btn1.getHeight();
        // Example: with h 480 and a 60-pixel button, 60*7/2 is 210, so the menu spans y 30 to 450.
        menusy = h / 2 - btn1.getHeight() * menuItems.length / 2;

       
          // l3bg4bx is an instance field initialiser, so each view scales its own copy exactly
          // once.
          for(int i=0;i<l3bg4bx.length;i++)
                l3bg4bx[i]=l3bg4bx[i]*3/2;
            // Left pad hugs the left edge and right pad the right edge, both centred vertically on
            // the same pd[0][0] height.
            pdx[0]=0;
            pdx[1]=w-pd[0][0].getWidth(); 
    
            pdy[0]=h/2-pd[0][0].getHeight()/2;
            pdy[1]=h/2-pd[0][0].getHeight()/2;
            if(w==800)
            	bgc=bgc-27;

            
     setFocusable(true);
	// The timer thread only posts invalidations, so onDraw runs about ten times a second and every
	// frame counter in this class is counted in those ticks.
	new Timer().schedule(new RepaintTask(),100,100);
    }// constructor end here

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		
		// First frame builds the shared Paint with the asset font and caches its metrics; later
		// frames reuse it.
		if(paint==null)
		{
			paint=new Paint();
			Typeface tf= Typeface.createFromAsset(TourdeIndiaActivity.manager,"arial.ttf");
			paint.setTypeface(tf);
			paint.setAntiAlias(true);
			paint.setTextSize(fontsize);
			fm = paint.getFontMetrics();
			setLongClickable(true);
		}
		paint(canvas);
		
	}
	
	/**
	 * Frame dispatcher: draws the screen for ingame/introState and also advances counters and
	 * state machines, so a skipped draw stalls the game; it also places the ad view for each
	 * screen.
	 */
	public void paint(Canvas g) 
	{
		//SWITCH FOR GAME START AND MENU
		
		//******************************************************************************
		switch(ingame)
		{
		case 0://********************************************************************
		
		switch(introState)
		{
		// Splash: the red bar grows 10 pixels per frame until it spans w/2; with w 480 that takes
		// 24 frames, then the sound prompt (110) follows and count is zeroed for reuse.
		case 0://********************************************************************
			
			doSetColorRgb(255,255,255);
			fillRect(g,0,0,w,h);//INTRO SCREEN BG
			drawBitmap(g, fugulogo, w/2, h/2, HCENTER+VCENTER);
			doSetColorRgb(0, 0,0);//INTRO BORDER
			fillRect(g,w/2-w/4,h-20,w/2, 8);
			doSetColorRgb(255,0,0);//INTRO BAR
			fillRect(g,w/2-w/4,h-20, count, 8);
			if(count+10 < w/2)
				count+=10;
			else
			{
				count=w/2;
				
				introState=110;
				count=0;
			}
			
			// The ad is hidden only on the splash; the other screens make or keep it visible and
			// place it each frame.
			midlet.adView.setVisibility(View.INVISIBLE);
			break;
		// Sound prompt: Yes/No buttons start one button height above h/2, and the answer is
		// handled by ACTION_UP case 110.
		case 110://********************************************************************
			doSetColorRgb(255,255,255);
			fillRect(g,0, 0, w, h);
			drawBitmap(g, soundImg, (w -btn1.getWidth())/2,h/2,  HCENTER+VCENTER);
			paint.setTextSize(fontsize);
			paintMenu(g, menuItems4, selectIndex, h / 2-btn1.getHeight());
			midlet.adView.setX(0);midlet.adView.setY(h-midlet.adView.getHeight());
			midlet.adView.setVisibility(View.VISIBLE);
			break;
		// Reached after the intro tap: frees the splash images once, then shows the main menu from
		// the next frame on.
		case 1110:

			fugulogo.recycle();soundImg.recycle();
			intro.recycle();
			System.gc();
			
			introState=2;
			break;
	
		// Intro image waits for any tap; ACTION_DOWN case 1 moves on to 1110.
		case 1://********************************************************************
			
			drawBitmap(g, intro, w/2, 0,  HCENTER+TOP);
			midlet.adView.setX(0);midlet.adView.setY(h-midlet.adView.getHeight());
			break;
		case 2://********************************************************************
			// Each main menu frame re-checks the sound label and pauses sound1 if it is still
			// playing while "Sound Off" is shown.
			if(menuItems[2].equals("Sound Off"))
			{	
				sound=1;
				if(midlet.sound1!=null){
					if(midlet.sound1.isPlaying()){
						midlet.sound1.pause();
						sound=0;
					}
				}
			}
			else
				sound=0;
			
			drawBitmap(g, menubg, w/2, 0,  HCENTER+TOP);
			doSetColorRgb(255, 255, 255);
			paint.setTextSize(fontsize);
			paintMenu(g, menuItems, selectIndex, menusy);
			
			midlet.adView.setX(0);midlet.adView.setY(h-midlet.adView.getHeight());
			
			break;
		case 3://IN GAME MENU
			drawBitmap(g, menubg, w/2, 0,  HCENTER+TOP);
			paintMenu(g, menuItems2, selectIndex, menusy+menuspace*1);
			midlet.adView.setX(0);midlet.adView.setY(h-midlet.adView.getHeight());
			break;
		// Choose rider: the gold outline follows manselect, and Back/Next are handled in ACTION_UP
		// case 10.
		case 10://********************************************************************
			drawBitmap(g, menubg, w/2, 0,  HCENTER+TOP);
			doSetColorRgb(0, 0,0);
			paint.setTextSize(fontsize2);
			paint.setTextAlign(Paint.Align.CENTER);
			g.drawText("Choose your player",bgc, bgy + fontsize, paint);
			for(int i=0;i<cmanx.length;i++)
			{
				drawBitmap(g, man[i][0], cmanx[i], cmany[i],LEFT + TOP);
				if(i==manselect)//OUTLINE ALIGN
					drawoutline(g,man[i][0],cmanx[i], cmany[i],3 );
			}
			
			paintMenu(g, menuItems5, selectIndex, h / 2-btn1.getHeight());
			
			midlet.adView.setX(0);midlet.adView.setY(h-midlet.adView.getHeight());
			break;
		case 11://********************************************************************
			drawBitmap(g, menubg, w/2, 0,  HCENTER+TOP);
			paint.setTextSize(fontsize);
			paintMenu(g, menuItems, selectIndex, menusy);
			paint.setTextSize(fontsize2);
			doSetColorRgb(0, 0,0);
			paintString(g,InstructionsInfo,bgc,bgy,fontsize2);
			restoreSetClip(g);
			midlet.adView.setX(0);midlet.adView.setY(h-midlet.adView.getHeight());
			break;
		// Top five list from the activity's topscore1 strings, one row every fontsize+5 pixels,
		// starting 25 below the header.
		case 13: //TOP SCORE SCREEN
			drawBitmap(g, menubg, w/2, 0,  HCENTER+TOP);
			
			int rowy = bgy + fontsize + 5 + 20;
			paint.setTextSize(fontsize);
			paintMenu(g, menuItems, selectIndex, menusy);//MENUTITLE
			
			doSetColorRgb(0, 0,0);
			paint.setTextAlign(Paint.Align.LEFT);paint.setTextSize(fontsize2);
			g.drawText("Top5", 50, bgy + fontsize + 20, paint);
			g.drawText("Score", bgc, bgy + fontsize + 20, paint);
			
			for (int k = 0; k < 5; k++)
			{
				g.drawText(""+(k+1), 50, rowy + fontsize, paint);
				g.drawText(""+midlet.topscore1[k], bgc, rowy + fontsize, paint);
				g.drawLine(40, rowy + 2, 494, rowy + 2, paint);
				rowy = rowy + fontsize + 5;
			}

			midlet.adView.setX(0);midlet.adView.setY(h-midlet.adView.getHeight());
			break;
		case 14: //GLOBAL HIGHSCORE
			drawBitmap(g, menubg, 0, 0,  LEFT+TOP);
			paintMenu(g,menuItems,selectIndex, menusy);
			paint.setTextSize(fontsize2);
			doSetColorRgb(0, 0,0);
			paint.setTextAlign(Paint.Align.CENTER);

		
			// While subst is nonzero the fetch thread is still working, so only a waiting text
			// shows; rows are fontsize2+1, that is 28, pixels apart.
			if (subst == 0)
			{
			
			 for (int k = 0; k < GString.length; k++)
			 {
				 g.drawText(GString[k], bgc, bgy + fontsize2 + (fontsize2 + 1) * k, paint);
				 if(k < GString.length-1)
				 {
					 g.drawLine(40, bgy + fontsize2 + (fontsize2 + 1) * k + 5, 494, bgy + fontsize2 + (fontsize2 + 1) * k + 5, paint);
				}
			}
			}
			else
			{	
				g.drawText("Loading", bgc, bgy + fontsize2 * 3, paint);
			}
			midlet.adView.setX(0);midlet.adView.setY(h-midlet.adView.getHeight());
			break;
		 case 15:		 
			drawBitmap(g, menubg, w/2, 0,  HCENTER+TOP);
			paint.setTextSize(fontsize);
			paintMenu(g,menuItems,selectIndex, menusy);
			doSetColorRgb(0, 0,0);
			paint.setTextSize(fontsize2);
			paint.setTextAlign(Paint.Align.CENTER);
			paintString(g,AboutInfo,bgc,bgy,fontsize2);
			midlet.adView.setX(0);midlet.adView.setY(h-midlet.adView.getHeight());
			break;

		case 16://EXIT
				midlet.onDestroy();
				
			break;

			
        // Level select: shows the thumbnail for levelgame and a lock when it is above
        // midlet.pastlevel; a tap on the left or right half changes the level.
        case 20://********************************************************************
			drawBitmap(g, menubg, w/2, 0,  HCENTER+TOP);
			paint.setTextSize(fontsize2);
			paint.setTextAlign(Paint.Align.CENTER);
			doSetColorRgb(0, 0,0);
			g.drawText("Where do you want to race?",bgc,bgy+fontsize2,paint);
			drawBitmap(g,sc[levelgame],bgc,bgy+fontsize2+fontsize2,HCENTER+TOP);
			if(levelgame > midlet.pastlevel)
				drawBitmap(g,lock, bgc,bgy+fontsize2+fontsize2+sc[0].getHeight()/2,HCENTER+VCENTER);
			
			drawBitmap(g,arl[arlt],bgc-sc[0].getWidth()/2-10,bgy+fontsize2+fontsize2+sc[0].getHeight()/2,RIGHT+VCENTER);
			drawBitmap(g,arr[arlt],bgc+sc[0].getWidth()/2+10,bgy+fontsize2+fontsize2+sc[0].getHeight()/2,LEFT+VCENTER);
			// count runs 1 to 10, so arlt flips about every ten frames and the arrows blink.
			if(count<10)
			{		
				count++;
			}
			else
			{
				count=1;
				if(arlt==0){
					arlt=1;
				}
				else
				{
					arlt=0;
				}
			}
			paintMenu(g, menuItems5, selectIndex, h / 2-btn1.getHeight());
			
			midlet.adView.setX(0);midlet.adView.setY(h-midlet.adView.getHeight());
			break;
			
		// Scorecard after a race: the mm:ss digits set by PaintPanelTime and the score; Main Menu
		// leads to the submit prompt (31), and Play Again reloads the same level.
		case 30:
			drawBitmap(g,menubg,w/2,0,HCENTER+TOP);
			paintMenu(g,menuItems3,selectIndex,h / 2-btn1.getHeight());
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(fontsize);
			doSetColorRgb(255,196,10);
			g.drawText("SCORECARD",bgc,bgy+20+fontsize,paint);
			// Digits m1 m2 s1 s2 from the last race frame; mm 2 and ss 5 read 02:05.
			g.drawText(m1+""+m2+":"+s1+""+s2,bgc,bgy+20+fontsize+fontsize+10+fontsize,paint);
			g.drawText(""+score,bgc,bgy+20+fontsize+fontsize+10+fontsize+fontsize+5+fontsize,paint);
			doSetColorRgb(0,0,0);
			g.drawText("YOUR TIME",bgc,bgy+20+fontsize+fontsize+10,paint);
			g.drawText("YOUR SCORE",bgc,bgy+20+fontsize+fontsize+10+fontsize+fontsize+5,paint);
			
			midlet.adView.setX(0);midlet.adView.setY(h-midlet.adView.getHeight());
			break;
			
		// Submit prompt: Yes opens a dialog from the activity and No returns to the main menu;
		// subst swaps the text for a waiting message while the upload runs.
		case 31: 
			drawBitmap(g,menubg,0,0,LEFT+TOP);
			paintMenu(g,menuItems4,selectIndex,h / 2-btn1.getHeight());
			paint.setTextSize(fontsize2);
			doSetColorRgb(0, 0,0);
			if (subst == 0)
				paintString(g,SubText,bgc,bgy,fontsize2);
			else
				g.drawText("Submiting",bgc,bgy+fontsize2*3,paint);
				
			
			midlet.adView.setX(0);midlet.adView.setY(h-midlet.adView.getHeight());
			break;
			
		}break;//inGAME CLOSE
		
//************************************************************************************
		
		case 1://in Game**********************************************************************
			// gametime wraps from 100 back to 1, so a test gametime % d == 0 fires every d frames
			// within each cycle.
			if(gametime<100)
				gametime++;
			else
			    gametime=1;
			 // Order matters: PaintGame moves riders and scenery and updates distance, then
			 // PaintPanel draws the HUD and detects checkpoints and popups, and the pads are drawn
			 // last on top.
			 PaintGame(g);
			 PaintPanel(g);
			 // Pads are hidden while a result popup (showbox 2 or 3) is up; the pad tapped last
			 // uses frame 0 and the other frame 1, and before any tap both use frame 1.
			 if(showbox<=1)
			 {
				     
			        switch(tpReleasedkey){
			        case 0:drawBitmap(g, pd[0][1], pdx[0], pdy[0],LEFT+TOP);
			                     drawBitmap(g, pd[1][1], pdx[1], pdy[1], LEFT+TOP);
			        break;
			        case 4:drawBitmap(g, pd[0][0], pdx[0], pdy[0], LEFT+TOP);
		                    drawBitmap(g, pd[1][1], pdx[1], pdy[1], LEFT+TOP);
			        break;
			        case 6:drawBitmap(g, pd[0][1], pdx[0], pdy[0], LEFT+TOP);
		                    drawBitmap(g, pd[1][0], pdx[1], pdy[1], LEFT+TOP);
			        break;
			        }
			  
			 }
	
			 // During a race the ad sits just below the top panel instead of at the bottom.
			 midlet.adView.setX(0);midlet.adView.setY(toppanel.getHeight());
    	break;
		}//case 1 cloase
		
	}


	   /**
	    * Draws a right-aligned button column whose top is the parameter x (a vertical position),
	    * one menuspace per row; the row equal to index gets btn2 and gold text, the others btn1
	    * and black. The touch tests assume this same geometry.
	    */
	   public void paintMenu(Canvas g,String s[],int index,int x)
	    { 
		   
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(fontsize);
	    	for(int i=0;i<s.length;i++)
	    	{
	    		if(i==index){	    			
	    			drawBitmap(g, btn2,w,x+menuspace* i,RIGHT+TOP);
	    			doSetColorRgb(255, 196, 10);
	    			// Label centred in the button plus tpx, baseline at half the button height
	    			// plus half the font size plus tpfh; with 60-pixel buttons and fontsize 30,
	    			// row 0 has its baseline at x+30+15-4 = x+41.
	    			g.drawText(s[i], w-btn2.getWidth()/2+(tpx), menuspace* i + x + btn2.getHeight()/2 + fontsize/2+tpfh, paint);
	    		}
	    		else{
	    			drawBitmap(g,btn1, w,x+menuspace* i,RIGHT+TOP);
	    			 doSetColorRgb(0, 0, 0);
		   	    	 g.drawText(s[i],w-btn2.getWidth()/2+(tpx), menuspace* i + x + btn2.getHeight()/2 + fontsize/2+tpfh, paint);
	    		}
	    	}
	    }
	    
	   
	   public void paintString(Canvas g,String[] s, int x,int y,int z)
	   {
		   paint.setTextAlign(Paint.Align.CENTER);
		   for(int i=0;i<s.length;i++)
			   g.drawText(s[i], x,i*z+y+z,paint);
	   }
	
	    	/**
	    	 * Enters score into the five saved top scores when it beats the last one, and records
	    	 * levelgame as reached; every entry must parse as an int.
	    	 */
	    	void checktopscore()
	    	{
	            if(Integer.parseInt(midlet.topscore1[4])<score)
	            {midlet.topscore1[4] = score+"";
	            midlet.pastlevel=Math.max(midlet.pastlevel,levelgame);
	            // Bubble sort into descending order that stops once a pass makes no swap. For
	            // [900,800,700,600,750], the first pass gives [900,800,700,750,600], the second
	            // [900,800,750,700,600], and the third swaps nothing and stops.
	            for(int i=0; i<midlet.topscore1.length; i++)
	            {
	                int swapped=0;
	                for(int j=0; j<midlet.topscore1.length-i-1; j++)
	                {
	                    if(Integer.parseInt(midlet.topscore1[j])<Integer.parseInt(midlet.topscore1[j+1]))
	                    {
	                        String temp=midlet.topscore1[j];
	                        midlet.topscore1[j]=midlet.topscore1[j+1];
	                        midlet.topscore1[j+1]=temp;
	                        swapped++;
	                    }
	                }
	                if(swapped==0) break;
	            }
	           // Rebuilds top5score as the entries joined by "|", such as "900|800|750|700|600",
	           // before savedata persists it.
	           midlet.top5score="";
	            for(int i=0;i<midlet.topscore1.length;i++)
	            {
	                if(i<midlet.topscore1.length-1)
	                    midlet.top5score+=midlet.topscore1[i]+"|";
	                else
	                    midlet.top5score+=midlet.topscore1[i];
	            }
	            midlet.savedata();
	            } 
	        }

	/**
	 * Touches outside 0..w by 0..h are swallowed. ACTION_DOWN only chooses (selectIndex,
	 * manselect, levelgame, pad presses) and ACTION_UP carries out menu actions, so a menu tap
	 * needs both events on the same screen. It always returns true so the view keeps receiving the
	 * gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		float touchX = event.getX();
		float touchY = event.getY();
		
		if(touchX < 0 || touchX > w || touchY < 0 || touchY > h)
			return true;
		
			
		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			switch(ingame){
			case 0:
				switch(introState){
				
				// Any tap on the intro image clears the selection and goes to 1110.
				case 1:selectIndex=-1;
				introState=1110;
				break;
				
				case 2:
				case 13: 
				case 14:
				case 11:
				case 15:
					{
					 	// The main menu and the info screens drawn beside it share the column
					 	// paintMenu draws at menusy, so this one test serves all of them.
					 	for(int i = 0; i < menuItems.length; i++)
					 	{
					 		if(Rect.isPointInRect(touchX,touchY,w-btn1.getWidth(), menusy + btn1.getHeight()*i, btn1.getWidth(),btn1.getHeight()))
					 		{
					 			selectIndex=i; break;
					 		}
					 	}
					}break;
					
				// The pause menu column starts one row lower than the main menu, matching paint
				// case 3.
				case 3://IN GAME MENU
				{selectIndex=-1;
					for(int i = 0; i < menuItems2.length; i++)
					{
						if(Rect.isPointInRect(touchX,touchY,w-btn1.getWidth(), menusy + menuspace*1 + menuspace*i, btn1.getWidth(),btn1.getHeight()))
						{
						selectIndex=i; break;
						}
					}}
					break;
					
				case 10:
					{selectIndex=-1;
					for(int i = 0; i < menuItems4.length; i++)
					{
						if(Rect.isPointInRect(touchX,touchY,w-btn1.getWidth(), (h / 2-btn1.getHeight()) + btn1.getHeight()*i, btn1.getWidth(),btn1.getHeight()))
						{
						selectIndex=i; break;
						}//INNER IF
					}//ALL MENUS
					
					
					// Only a tap that hits no button picks a rider portrait; every portrait is
					// tested with the size of man[0][0].
					if(selectIndex==-1)
					for(int i=0;i<cmanx.length;i++)
					{
						if(Rect.isPointInRect(touchX,touchY, cmanx[i], cmany[i],man[0][0].getWidth(), man[0][0].getHeight()))
						{
							manselect=i;break;
						}
					
					}
					
					}break;
				
				case 30:
				{selectIndex=-1;
					for(int i = 0; i < menuItems4.length; i++)
					{
						if(Rect.isPointInRect(touchX,touchY,w-btn1.getWidth(), (h / 2-btn1.getHeight()) + btn1.getHeight()*i, btn1.getWidth(),btn1.getHeight()))
						{
						selectIndex=i; break;
						}
					}}
					break;
				case 31:
				{selectIndex=-1;
					for(int i = 0; i < menuItems4.length; i++)
					{
						if(Rect.isPointInRect(touchX,touchY,w-btn1.getWidth(), (h / 2-btn1.getHeight()) + btn1.getHeight()*i, btn1.getWidth(),btn1.getHeight()))
						{
						selectIndex=i; break;
						}
					}}
					break;
					
				case 20: //CHOOSE LEVEL
				{selectIndex=-1;
					for(int i = 0; i < menuItems4.length; i++)
					{
						if(Rect.isPointInRect(touchX,touchY,w-btn1.getWidth(), (h / 2-btn1.getHeight()) + btn1.getHeight()*i, btn1.getWidth(),btn1.getHeight()))
						{
						selectIndex=i; break;
						}
					}
				
				// A tap outside the buttons changes the level: left of bgc goes down, right of it
				// goes up, wrapping over 0..2, so going right from 2 gives 0.
				if(selectIndex==-1)
				{
					if(touchX<=bgc)
					{
						if(levelgame>0)
						{levelgame--;}
						else
						{levelgame=2;}
					}
					else
					{
						if(levelgame<2)
							levelgame++;
						else
							levelgame=0;
					}
				}
				}
					break;
					
				case 110:
				{selectIndex=-1;
					for(int i = 0; i < menuItems4.length; i++)
					{
						if(Rect.isPointInRect(touchX,touchY,w-btn1.getWidth(), (h / 2-btn1.getHeight()) + btn1.getHeight()*i, btn1.getWidth(),btn1.getHeight()))
						{
						selectIndex=i; break;
						}
					}}
					break;
				}break;
			// Pad taps count while no result popup is up; the checkpoint popup (1) still accepts
			// them.
			case 1:
				
				if(showbox<=1)//ALLOWED FOR NORMAL GAME...ELSE NOT ALLOWED
				{
					for(int i=0;i<pdx.length;i++)
					{
						if(Rect.isPointInRect(touchX,touchY,pdx[i],pdy[i], pd[0][0].getWidth(),pd[0][0].getHeight()))
						{
							
								switch(i){
								case 0://LEFT
									// The left pad counts only if the last tap was none or the
									// right pad; addspeed 2 is added while speed is under 60, so
									// 59 becomes 61.
									if(tpReleasedkey==0 || tpReleasedkey==6){
										if(manspeed[manselect]<60)
											manspeed[manselect]+=addspeed;
									tpReleasedkey=4;
									}
									break;
								case 1://RIGHT
									if(tpReleasedkey==0 || tpReleasedkey==4){
										if(manspeed[manselect]<60)
											manspeed[manselect]+=addspeed;
								tpReleasedkey=6;
								}
									break;
								}
							
							break;//BREAK LOOP WHEN ONLY PRESSED
								
						}
					}
					
				}
				break;
			}break;
			
		// Acts on the selectIndex chosen by the ACTION_DOWN before it.
		case MotionEvent.ACTION_UP:
		
			switch(ingame){
			case 0:
				switch(introState){
				case 2:
				case 13: 
				case 14:
				case 11:
				case 15:
						 if (selectIndex >= 0)
						 {		
						     if (selectIndex == 0) 
						     {
						    	 // Row 0 reads "Continue" after the back key paused a race, and
						    	 // then it resumes that race without resetting it.
						    	 if(menuItems[0].equals("Start Game"))
						    	 {
						    		 manselect=0;
						    		 selectIndex = -1;
						    		 introState=10;
						    	 }
						    	 else
						    	 {
						    		 ingame=1;
						    	 }	
						     }
						     else if (selectIndex == 2)
						     { 
						    	 // "Sound Off" pauses sound1 and clears sound1pst, and any
						    	 // exception there is ignored; "Sound On" calls playsound1.
						    	 if(menuItems[2].equals("Sound On"))
						    	 {
						    		 sound=1;  menuItems[2]="Sound Off";
						    		 try
						    		 {	
						    			 midlet.sound1.pause();midlet.sound1pst=0;
						    		 }
						    		 catch (Exception e) {
						    		 }
						    	}
						    	 else
						    	 { 
						    		 sound=0;menuItems[2]="Sound On";
						    		 midlet.playsound1();
						    	 }
							}
						     else if (selectIndex == menuItems.length - 1)
						     {
									midlet.onDestroy();
							 }
						     else 
						     { if(selectIndex==4) //GLOBAL HIGHSCORE
						     	doGetAction(GetScore);
						    // Rows 1, 3, 4 and 5 map to screens 11, 13, 14 and 15 by adding 10;
						    // row 4 first starts the background fetch, so screen 14 shows the
						    // waiting text until subst drops back to 0.
						    introState = selectIndex + 10;

						     }
						 }break;
						 
				// Choose rider: Back returns to the main menu, and Next goes to level select
				// starting at level 0.
				case 10:
					switch(selectIndex)
					{
					case 0: selectIndex = -1;
					introState = 2;break;
					case 1:selectIndex = -1;
						levelgame=0;
						introState = 20;
						break;	
					}break;
	
				case 20:
					switch(selectIndex)
					{
					case 0:selectIndex = -1;
					manselect=0;
					introState = 10;break;
					case 1://RESET PLAYING GAME
						// Next starts the race only for an unlocked level; loadimages resets the
						// race and sets ingame to 1.
						if(levelgame<=midlet.pastlevel)loadimages();
						break;
					}break;
					
				// Pause menu: Continue resumes, New Game returns to rider choice, Main menu goes
				// to screen 2 with "Continue" still in row 0, and Exit closes.
				case 3:
					switch (selectIndex) 
					{
					case 0:
					ingame=1; break;
					case 1: introState = 10; break;
					case 2: introState = 2; break;
					case 3: { midlet.onDestroy(); } break;
					}
					selectIndex = -1;break;
					
				// Play Again reloads the same levelgame through loadimages.
				case 30:
					switch (selectIndex)
					{
					case 0:introState=31;break;
					case 1:loadimages();//RESET PLAYING GAME
					break;
					}
					selectIndex = -1; break;
				
				case 31:
                switch (selectIndex)
                {
                    case 0:midlet.showDialog(TourdeIndiaActivity.DIALOG3);break;//SUBMIT SCORE
                    case 1:
                        introState=2;
                        break;
                  
                }
            
                selectIndex = -1;break;
						
                // Sound prompt: Yes starts the music, No stores "Sound Off" for the main menu;
                // both lead to the intro image (1).
                case 110:
                    switch(selectIndex)
                    { //0 For Sound On ---- 1 For Sound Off
                    case 0:
                    	sound = 0;
                    	try {midlet.playsound1();} catch (Exception e) {}
                    	introState = 1;
                        break;
                        
                    case 1:
                    	sound = 1;menuItems[2]="Sound Off";
                    	introState = 1;
                        break;
                    }
                    break;
				}break;
			// During a race, lifting a finger while a result popup (showbox 2 or 3) is up leaves
			// for the scorecard and restores "Start Game" in row 0.
			case 1:
				if(levelchange==0 ){
					
				if(showbox>1)
				{
						// Only a cleared race unlocks the next level (never past levelgame 2) and
						// may enter the top scores; an energy-out race (3) already had its score
						// set to 0.
						if(showbox==2)
						{	if(levelgame+1>midlet.pastlevel && levelgame!=2){midlet.pastlevel=levelgame+1;midlet.savedata();}
						checktopscore();}	
						selectIndex = -1;
						menuItems[0]="Start Game";
						introState=30;ingame=0;
						}
				
				}
				break;
			}break;
		}

		
		return true;
	}
	
	

	/**
	 * Back-key handling: steps back from rider choice and from level select; during a race it
	 * pauses by showing the pause menu and relabels main menu row 0 "Continue", leaving all race
	 * state untouched for a resume.
	 */
	void KeyBack()
	{
		switch(ingame)
		{
		case 0:
			switch(introState)
			{
			case 10: selectIndex = -1;
			introState = 2;break;

			case 20:
				selectIndex = -1;
				manselect=0;
			    introState=10;break;
				
			}break;
		case 1:
				//IN GAME MENU
				 selectIndex = -1;menuItems[0]="Continue";
				 introState = 3;ingame = 0;
				
			break;
	
		}
	}
	
	

	/**
	 * Draws b nested gold rectangles starting 5 pixels outside img, each one pixel further out, so
	 * b 3 gives a 3-pixel frame.
	 */
	void drawoutline(Canvas g,Bitmap img,int x,int y,int b)
	{
		doSetColorRgb(255, 196, 10);
		for(int i=0;i<b;i++){
			drawRect(g,x-5-i,y-5-i, img.getWidth()+(10+(i*2)),img.getHeight()+(10+(i*2)));
		}
		
	}

	
    /**
     * Saves the canvas state before clipping; each setClip must be matched by restoreSetClip, or
     * later drawing stays clipped.
     */
    public static void setClip(Canvas c, int x, int y, int width, int height) {
		c.save();
		c.clipRect(x, y, x + width, y + height);
	}
	public static void restoreSetClip(Canvas c) {
		c.restore();
	}
	
	/**
	 * The colour goes into the shared paint, so it applies to whatever is drawn next, text
	 * included.
	 */
	public static void doSetColorRgb(int r, int g, int b)
	{
		paint.setColor(Color.rgb(r, g, b));
	}
	
	public static void fillRect(Canvas c,int x ,int y ,int width ,int height)
	{
		paint.setStyle(Paint.Style.FILL);
		c.drawRect(x, y, x+width, y+height, paint);
	}
	
	public static void drawRect(Canvas c,int x ,int y ,int width ,int height )
	{
		paint.setStyle(Paint.Style.STROKE);
		c.drawRect(x, y, x+width, y+height, paint);
	}
	
	
	 /**
	  * Turns an anchor point plus alignment flags into a top-left corner; HCENTER+BOTTOM at
	  * (240,400) for a 60x80 image draws at (210,320). Any combination not listed, such as LEFT
	  * alone, draws nothing.
	  */
	 void drawBitmap(Canvas g,Bitmap bm,int x,int y,int align)
	 {
	 	switch(align)
	 	{
	 	case VCENTER+HCENTER:
	 	g.drawBitmap(bm, x-bm.getWidth()/2,y-bm.getHeight()/2, paint);
	 		break;
	 		//RIGHT
	 	case RIGHT+VCENTER:
	 	g.drawBitmap(bm, x-bm.getWidth(),y-bm.getHeight()/2, paint);
	 		break;
	 		//LEFT
	 	case LEFT+VCENTER:
	 	g.drawBitmap(bm, x,y-bm.getHeight()/2, paint);
	 		break;
	 		//HCENTER
	 	case HCENTER+TOP:
	 	g.drawBitmap(bm, x-bm.getWidth()/2,y, paint);
	 		break;
	 		//RIGHT TOP
	 	case RIGHT+TOP:
	 	g.drawBitmap(bm, x-bm.getWidth(),y, paint);
	 		break;
	 		//HCENTER BOTTOM
	 	case HCENTER+BOTTOM:
	 	g.drawBitmap(bm, x-bm.getWidth()/2,y-bm.getHeight(), paint);
	 		break;
	 		//RIGHT BOTTOM
	 	case RIGHT+BOTTOM:
	 	g.drawBitmap(bm, x-bm.getWidth(),y-bm.getHeight(), paint);
	 		break;
	 		//LEFT BOTTOM
	 	case LEFT+BOTTOM:
	 	g.drawBitmap(bm, x,y-bm.getHeight(), paint);
	 		break;
	 	case LEFT+TOP:
	 		g.drawBitmap(bm,x,y,paint);
	 		break;
	 	}
	 }
	 
	
	   /**
	    * Resets race state first (playagain needs the current levelgame for the riders' ground
	    * lines), decodes the bitmaps for that level only, then switches to the race screen.
	    */
	   void loadimages() {
		   playagain();
		  
	    	switch (levelgame) {
	    	
	    	case 0:
	                //LIST ALL IMAGES FOR LEVEL 1 HERE .. levelgame=0
	                bg=BitmapFactory.decodeResource(midlet.res, R.drawable.l1bg);
	                l1bg1 = BitmapFactory.decodeResource(midlet.res, R.drawable.l1bg1);
	                l1bg2 = BitmapFactory.decodeResource(midlet.res, R.drawable.l1bg2);
	                l1bg30 = BitmapFactory.decodeResource(midlet.res, R.drawable.l1bg30);
	                l1bg31 = BitmapFactory.decodeResource(midlet.res, R.drawable.l1bg31);
	                bg3shadow = new Bitmap[4];
	                for(int i=0;i<bg3shadow.length;i++)
	                	bg3shadow[i] = BitmapFactory.decodeResource(midlet.res, bg3shadowid[i]);
	                l1bg3ship=new Bitmap[2];
	                for(int i=0;i<l1bg3ship.length;i++)
	                l1bg3ship[i] = BitmapFactory.decodeResource(midlet.res, l1bg3shipid[i]);
	                l1bg4 = BitmapFactory.decodeResource(midlet.res, R.drawable.l1bg4);
	                l1bg4b = new Bitmap[3];
	                for(int i=0;i<l1bg4b.length;i++)
	                	l1bg4b[i] = BitmapFactory.decodeResource(midlet.res, l1bg4bid[i]);
	                break;
	    	case 1:
	                //LIST ALL IMAGES FOR LEVEL 2 HERE .. levelgame=1
	    		bg=BitmapFactory.decodeResource(midlet.res, R.drawable.l2bg);
                l2bg1 = BitmapFactory.decodeResource(midlet.res, R.drawable.l2bg1);
                 l2bg2 = new Bitmap[2];
                for(int i=0;i<l2bg2.length;i++)
                l2bg2[i] = BitmapFactory.decodeResource(midlet.res, l2bg2id[i]);
                
                l2bg3 = new Bitmap[6];
                for(int i=0;i<l2bg3.length;i++)
                l2bg3[i] = BitmapFactory.decodeResource(midlet.res, l2bg3id[i]);
                l2bg4 = BitmapFactory.decodeResource(midlet.res, R.drawable.l2bg41);
                l2bg4b = BitmapFactory.decodeResource(midlet.res, R.drawable.l2bg40);
              
                // Running x start of each levelgame 1 piece: entry i is the sum of the widths of
                // the pieces before it, so l2bg3x[1] is the width of l2bg3[0] and l2bg3x[2] adds
                // the width of l2bg3[1].
                for(int i=0;i<l2bg3x.length;i++)
                {
                	if(i==0)
                	l2bg3x[i]=0;
                	else
                	l2bg3x[i]=l2bg3x[i-1]+l2bg3[l2bg3kind[i-1]].getWidth();
                }
                
	    		break;
	    	case 2:
	    		//LIST ALL IMAGES FOR LEVEL 3 HERE .. levelgame=2
	    		bg=BitmapFactory.decodeResource(midlet.res, R.drawable.l2bg);    	
                 l3bg1 = BitmapFactory.decodeResource(midlet.res, R.drawable.l2bg1);
                 l3bg2=new Bitmap[2];
                for(int i=0;i<l3bg2.length;i++)
                l3bg2[i] = BitmapFactory.decodeResource(midlet.res, l3bg2id[i]);
                l3bg30 = BitmapFactory.decodeResource(midlet.res, R.drawable.l3bg30);
                l3bg31 = BitmapFactory.decodeResource(midlet.res, R.drawable.l1bg31);
                bg3shadow = new Bitmap[4];
                for(int i=0;i<bg3shadow.length;i++)
                	bg3shadow[i] = BitmapFactory.decodeResource(midlet.res, bg3shadowid[i]);
                l3bg4 = BitmapFactory.decodeResource(midlet.res, R.drawable.l3bg4);
                l3bg4b = new Bitmap[12];
                for(int i=0;i<l3bg4b.length;i++)
                l3bg4b[i] = BitmapFactory.decodeResource(midlet.res, l3bg4bid[i]);
	    		break;
	    	}
	      
	    	// With levelchange 0, the ACTION_UP handler reacts to result popups.
	    	levelchange = 0;
	    	ingame=1;
	        }
	    
	    /**
	     * One race frame: the level's back layers, the riders (which also run the AI), the front
	     * layer for levelgame 2, that level's scroll step, then mainlogic for friction, distance,
	     * energy and the clock.
	     */
	    void PaintGame(Canvas g) {
	    	switch (levelgame) { // leveli
	    	case 0: //level 1
	    		Paintl1bg(g);
	    	    PaintMan(g);
	    		level1logic();
	    		break;
	    	case 1: //level 2
	    		Paintl2bg(g);
	    		PaintMan(g);
	    		level2logic();
	    		break;
	    	case 2: //level3
	    		Paintl3bg1(g);
	    		PaintMan(g);
	    		Paintl3bg2(g);
	    		level3logic();
	    		break;
	    	}
	    	mainlogic();

	    }
	    
	    /**
	     * Per rider: draws the wheels and body and marks the player with an arrow, then, while no
	     * result popup is up, picks animation intervals from speed, steps the frames and moves the
	     * AI riders. Riders are drawn at w/4 plus manx, and the player's manx stays 0.
	     */
	    void PaintMan(Canvas g) {
	        for (int i = 0; i < man.length; i++) {
	        	// Align 3 is HCENTER+VCENTER; the wheels sit 21 and 69 pixels right of the body's
	        	// left edge and 21 pixels above its ground line.
	        	drawBitmap(g, wheel[wheelft[i]], (manx[i]+w/4-man[0][0].getWidth()/2+21),(many[i]+79-100), 3);
	        	drawBitmap(g, wheel[wheelbt[i]], (manx[i]+w/4-man[0][0].getWidth()/2+69),(many[i]+79-100), 3);
	        	
	        	drawBitmap(g, man[i][mant[i]], (manx[i]+w/4),many[i], HCENTER + BOTTOM);
	        	
	        	if(i==manselect){
	        		drawBitmap(g, ard, (manx[i]+w/4),many[i]-man[i][mant[i]].getHeight()-5, HCENTER + BOTTOM);
	        	}
	        	
	        	 if (showbox <= 1) {
	                     tpspeed[i] = manspeed[i];
	                    // Faster riders animate more often: speed 1 to 15 gives a body step every
	                    // 4 frames and a wheel step every frame, while 46 to 60 gives a body step
	                    // every frame and a wheel step every 3; speed 0 stops animation.
	                    if (tpspeed[i] > 0 && tpspeed[i] <= 15) {
	                        mantt[i] = 4;wheeltt[i]=1;
	                    } else if (tpspeed[i] > 15 && tpspeed[i] <= 30) {
	                        mantt[i] = 3;wheeltt[i]=2;
	                    } else if (tpspeed[i] > 30 && tpspeed[i] <= 45) {
	                        mantt[i] = 2;wheeltt[i]=3;
	                    } else if (tpspeed[i] > 45 && tpspeed[i] <= 60) {
	                        mantt[i] = 1;wheeltt[i]=3;
	                    }
	                    //ANIMATION
	                    if (mantt[i] > 0 && tpspeed[i] > 0) {
	                        // mant cycles 0 to 5 through the six body frames, and the wheels cycle
	                        // 0 to 4.
	                        if (gametime % (mantt[i]) == 0) {
	                            if (mant[i] < 5)
	                                mant[i]++;
	                            else
	                                mant[i] = 0;
	                        }
	                        
	                        if (gametime % (wheeltt[i]) == 0) {
	                            if (wheelft[i] < 4)
	                                wheelft[i]++;
	                            else
	                                wheelft[i] = 0;
	                            
	                            if (wheelbt[i] < 4)
	                                wheelbt[i]++;
	                            else
	                                wheelbt[i] = 0;
	                        }
	                        
	                    }
	                    
	                     //AI
	                    if(i!=manselect) //done for all others
	                    {
	                    	// AI speed: at 15 or below it always accelerates; above that, a roll
	                    	// of 0 to 99 slows, holds or speeds up. The chance to slow grows by
	                    	// band (20%, 30%, 40%), and the chance to speed up shrinks (30%, 20%,
	                    	// 10%).
	                    	if(manspeed[i]<=15){
	                    		manspeed[i]++;}
	                    	else if(manspeed[i]>15 && manspeed[i]<=30)
	                    	{
	                    		manac[i]= Math.abs(mRandom.nextInt()%100);
	                    		if(manac[i]<20){manspeed[i]--;}
	                    		else if(manac[i]>=20 && manac[i]<70){manspeed[i]=manspeed[i];}
	                    		else{manspeed[i]++;}
	                    		
	                    	}
	                    	else if(manspeed[i]>30 && manspeed[i]<=45)
	                    	{
	                    		manac[i]= Math.abs(mRandom.nextInt()%100);
	                    		if(manac[i]<30){manspeed[i]--;}
	                    		else if(manac[i]>=30 && manac[i]<80){manspeed[i]=manspeed[i];}
	                    		else{manspeed[i]++;}
	                    		
	                    	}
	                    	else if(manspeed[i]>45 && manspeed[i]<=60)
	                    	{
	                    		manac[i]= Math.abs(mRandom.nextInt()%100);
	                    		if(manac[i]<40){manspeed[i]--;}
	                    		else if(manac[i]>=40 && manac[i]<90){manspeed[i]=manspeed[i];}
	                    		else{manspeed[i]++;}
	                    		
	                    	}
	                    	
	                    	// AI riders move by their speed relative to the player's, so a rider
	                    	// at 40 against a player at 35 gains 5 pixels a frame.
	                    	manx[i]+= manspeed[i]-manspeed[manselect];
	                    }    
	                }

	        }
	    }

	    /**
	     * Levelgame 0 scenery: each layer is tiled from its current offset, and only the copies
	     * that overlap 0..w are drawn; the offsets come from level1logic.
	     */
	    void Paintl1bg(Canvas g) {
	    	drawBitmap(g, bg, 0, 0, LEFT + TOP);
	    	
	        for (int i = 0; i < 3; i++) {
	            if ((0) + (bg1mv) + l1bg1.getWidth() * i <= w && (0) + (bg1mv) + l1bg1.getWidth() * i + l1bg1.getWidth() >= 0) {
	                drawBitmap(g, l1bg1, 0 + (bg1mv) + l1bg1.getWidth() * i,
	                        68, LEFT + TOP);
	            }
	        }
	        
	        drawBitmap(g, l1bg30, 0, 203, LEFT + TOP);
	        
	        for (int i = 0; i <3; i++) {
	            if ((0) + (bg2mv) + l1bg2fw * i <= w && (0) + (bg2mv) + l1bg2fw * i + l1bg2fw >= 0) {
	                drawBitmap(g, l1bg2, 0 + (bg2mv) + l1bg2fw * i,
	                        150, LEFT + TOP);
	            }
	        }
	        
	        for (int i = 0; i < 4; i++) {
	            if ((0) + (bg3mv) + l1bg3fw * i <= w && (0) + (bg3mv) + l1bg3fw * i + l1bg3fw >= 0) {
	                drawBitmap(g, l1bg31, 0 + (bg3mv) + l1bg3fw * i,
	                        203, LEFT + TOP);
	            }
	        }
	        
	        // Two shadow pairs one screen width apart share bg3shadowmv and the current shadowt
	        // frame.
	        for (int i = 0; i < 2; i++) {
	            if ((0) + (bg3shadowmv) + w * i <= w && (0) + (bg3shadowmv) + w * i + w >= 0) {
	            	drawBitmap(g, bg3shadow[shadowt], 130 + (bg3shadowmv) + w * i ,
	                        240, 3);
	            	drawBitmap(g, bg3shadow[shadowt], 275 + (bg3shadowmv) + w * i ,
	                        285, 3);
	            }
	        }
	        
	        for (int i = 0; i < 2; i++) {
	            if ((0) + (bg3shipmv) + w * 2 * i <= w && (0) + (bg3shipmv) + w * 2 * i + w >= 0) {
	            	drawBitmap(g, l1bg3ship[0], 0 + (bg3shipmv) + w * 2 * i ,  240,  LEFT + VCENTER);
	                // Align 10 is RIGHT+VCENTER, so the second ship's right edge sits at w plus
	                // the offset.
	                drawBitmap(g, l1bg3ship[1], w+ w * 2 * i + (bg3shipmv),  285,  10);
	            }
	        }
	        
	        for (int i = 0; i <12; i++) {
	            if ((0) + (bg4mv) + l1bg4fw * i <= w && (0) + (bg4mv) + l1bg4fw * i + l1bg4fw >= 0) {
	            	drawBitmap(g, l1bg4, 0 + (bg4mv) +  l1bg4fw * i,
	                        333, LEFT + TOP);
	            }
	        }
	        
	        for (int i = 0; i < 2; i++) {
	        	for(int j = 0; j < 3; j++)
	        {
	            if ((0) + (l1bg4bfw*i)+(bg4bmv) +  (l1bg4b[0].getWidth())*j<= w && (0) + (l1bg4bfw*i)+(bg4bmv) + (l1bg4b[0].getWidth())*j + l1bg4b[j].getWidth() >= 0) {
	            	drawBitmap(g, l1bg4b[j], 0 + (l1bg4bfw*i)+ (bg4bmv) + (l1bg4b[0].getWidth())*j,
	                        165, LEFT + TOP);
	            }
	        }
	        }
	        
	        // Banner i sits at w/4 + i*chpw - distance, so at distance 15000 banner 1 reaches w/4,
	        // where the player is drawn, on the same frame the checkpoint registers.
	        for (int i = 1; i < 6; i++) {
	            if (0+(w/4) + (chpw*i)-(distance) <= w && 0+(w/4) + (chpw*i)-(distance)  + chpw >= 0) {
	            	drawBitmap(g, bgbrand, 0+(w/4) + (chpw*i)-(distance),l1bg4b[0].getHeight()+165, LEFT + BOTTOM);
	            }
	        }
	        
	    }

	    /**
	     * Levelgame 1 scenery with the same tiling; the third layer draws all nine pieces of every
	     * tile with no visibility test.
	     */
	    void Paintl2bg(Canvas g) {
	    	drawBitmap(g, bg, 0, 0, LEFT + TOP);
	        for (int i = 0; i < 3; i++) {
	            if ((0) + (bg1mv) +w* i <= w && (0) + (bg1mv) + w* i + l2bg1.getWidth() >= 0) {
	                drawBitmap(g, l2bg1, 0 + (bg1mv) + w* i, 0, LEFT + TOP);
	            }
	        }
	        
	        for (int i = 0; i < 3; i++) {
	        	for(int j=0; j<2; j++)
	        {
	            if ((0) + (l2bg2fw)* i + (bg2mv) +  (l2bg2[0].getWidth())*j<= w && (0) + (l2bg2fw)* i + (bg2mv) + (l2bg2[0].getWidth())*j   + l2bg2[j].getWidth() >= 0) {
	            	drawBitmap(g, l2bg2[j], 0 + (l2bg2fw)* i + (bg2mv) + (l2bg2[0].getWidth())*j,
	                        68, LEFT + TOP);
	            }
	        }
	        }
	        
	        for (int i = 0; i < 3; i++) {
	        	for(int j=0; j<l2bg3kind.length; j++)
		            {
		            	drawBitmap(g, l2bg3[l2bg3kind[j]], (l2bg3x[j] + (l2bg3fw)* i + (bg3mv)),345,LEFT + BOTTOM);
		            }
	        }
	        
	        
	        for (int i = 0; i <12; i++) {
	            if ((0) + (bg4mv) + l2bg4fw * i <= w && (0) + (bg4mv) + l2bg4fw * i + l2bg4fw >= 0) {
	            	drawBitmap(g, l2bg4, 0 + (bg4mv) +  l2bg4fw * i,
	                        333, LEFT + TOP);
	            }
	        }
	        
	        for (int i = 0; i < 3; i++) {
	            if ((0) + (l2bg4bfw*i)+(bg4bmv)  <= w && (0) + (l2bg4bfw*i)+(bg4bmv)   + l2bg4bfw >= 0) {
	            	drawBitmap(g, l2bg4b, 0 + (l2bg4bfw*i)+ (bg4bmv) ,
	                        203, LEFT + TOP);
	            }
	        }

	        for (int i = 1; i < 6; i++) {
	            if (0+(w/4) + (chpw*i)-(distance) <= w && 0+(w/4) + (chpw*i)-(distance)  + chpw >= 0) {
	            	drawBitmap(g, bgbrand, 0+(w/4) + (chpw*i)-(distance),l2bg4b.getHeight()+165, LEFT + BOTTOM);
	            }
	        }
	        
	    }

	    /**
	     * Back half of the levelgame 2 scenery, drawn before the riders.
	     */
	    void Paintl3bg1(Canvas g) {
	    	drawBitmap(g, bg, 0, 0, LEFT + TOP);
	        
	        for (int i = 0; i < 3; i++) {
	            if ((0) + (bg1mv) +l3bg1.getWidth() * i <= w && (0) + (bg1mv) + l3bg1.getWidth() * i + l3bg1.getWidth() >= 0) {
	                drawBitmap(g, l3bg1, 0 + (bg1mv) + l3bg1.getWidth() * i, 15, LEFT + TOP);
	            }
	        }
	        
	        drawBitmap(g, l3bg30, 0, 285, LEFT + TOP);
	        
	        for (int i = 0; i <3; i++) {
	        	for(int j=0; j<2; j++)
	        {
	            if ((0) + (l3bg2fw)* i + (bg2mv) +  (l3bg2[0].getWidth())*j      <= w && (0) + (l3bg2fw)* i + (bg2mv) + (l3bg2[0].getWidth())*j   + l3bg2[j].getWidth() >= 0) {
	            	drawBitmap(g, l3bg2[j], 0 + (l3bg2fw)* i + (bg2mv) + (l3bg2[0].getWidth())*j,
	                        287, LEFT+BOTTOM);
	            }
	        }
	        }
	        
	        for (int i = 0; i < 4; i++) {
	        	 if ((0) + (bg3mv) + l3bg3fw * i <= w && (0) + (bg3mv) + l3bg3fw * i + l3bg3fw >= 0) {
		                drawBitmap(g, l3bg31, 0 + (bg3mv) + l3bg3fw * i,
		                        285, LEFT + TOP);
		            }
			}
	        
	        for (int i = 0; i <3; i++) {
	            if ((0) + (bg3shadowmv) + w * i <= w && (0) + (bg3shadowmv) + w * i + w >= 0) {
	                drawBitmap(g, bg3shadow[shadowt], 87 + (bg3shadowmv) + w * i,
	                        309, HCENTER+VCENTER);
	            }
	        
	        }
	        
	        for (int i = 0; i <2; i++) {
	        	for(int j=0; j<l3bg4bkind.length; j++)
	        {
	            // Skips front-layer kinds 4 to 7 and 10 and anything outside 0..w; kind 11 is
	            // centred vertically on y 323, and the rest stand on that line.
	            if ((l3bg4bkind[j]<4 || l3bg4bkind[j]>7) && (l3bg4bkind[j]!=10) && (0) +(l3bg4bx[j])+ (l3bg4bfw)* i + (bg4bmv)  <= w && (0)+ (l3bg4bx[j]) + (l3bg4bfw)* i + (bg4bmv) + l3bg4b[l3bg4bkind[j]].getWidth()  >= 0) {
	            	if(l3bg4bkind[j] == 11)
	            	{
	            		drawBitmap(g, l3bg4b[l3bg4bkind[j]], (l3bg4bx[j]+ (l3bg4bfw)* i + (bg4bmv)),323,LEFT + VCENTER);
	            	}
	            	else
	            	{
	            		drawBitmap(g, l3bg4b[l3bg4bkind[j]], (l3bg4bx[j]+ (l3bg4bfw)* i + (bg4bmv)),323,LEFT + BOTTOM);
	            	}
	            }
	        }
	        }
	        
	        for (int i = 0; i <13; i++) {
	            if ((0) + (bg4mv) + l3bg4fw * i <= w && (0) + (bg4mv) + l3bg4fw * i + l3bg4fw >= 0) {
	            	drawBitmap(g, l3bg4, 0 + (bg4mv) + l3bg4fw * i ,
	                        317, LEFT + TOP);
	            }
	        }
	       
	    }
	    

	    /**
	     * Front layer for levelgame 2, drawn after the riders so it covers them: banners, kinds 4
	     * to 7 hanging from y -3, and kind 10 shifted 50 pixels left at y 405.
	     */
	    void Paintl3bg2(Canvas g) {

	        for (int i = 1; i < 6; i++) {
	            if (0+(w/4) + (chpw*i)-(distance) <= w && 0+(w/4) + (chpw*i)-(distance)  + chpw >= 0) {
	            	drawBitmap(g, bgbrand, 0+(w/4) + (chpw*i)-(distance),278, LEFT + TOP);
	            }
	        }
	        
	        for (int i = 0; i <2; i++) {
	        	for(int j=0; j<l3bg4bkind.length; j++)
	        {
	            if ((l3bg4bkind[j]>=4 && l3bg4bkind[j]<=7)&& (0) +(l3bg4bx[j])+ (l3bg4bfw)* i + (bg4bmv)  <= w && (0)+ (l3bg4bx[j]) + (l3bg4bfw)* i + (bg4bmv) + l3bg4b[l3bg4bkind[j]].getWidth()  >= 0) {
	         
		            	drawBitmap(g, l3bg4b[l3bg4bkind[j]], (l3bg4bx[j]+ (l3bg4bfw)* i + (bg4bmv)),-3,LEFT+TOP);
		            
            	}
	            else if ( l3bg4bkind[j]==10 && (0) +(l3bg4bx[j]-50)+ (l3bg4bfw)* i + (bg4bmv)  <= w && (0)+ (l3bg4bx[j]-50) + (l3bg4bfw)* i + (bg4bmv) + l3bg4b[l3bg4bkind[j]].getWidth()  >= 0) {
		            drawBitmap(g, l3bg4b[l3bg4bkind[j]], (l3bg4bx[j]-50+ (l3bg4bfw)* i + (bg4bmv)),405,LEFT+TOP);
		            
	            }
	        }
	        }
	       
	        
	    }
	    
	    
	    /**
	     * Scroll step for levelgame 0, run only while the player moves and no result popup is up.
	     */
	    void level1logic() {
	        if (manspeed[manselect] > 0 && showbox <= 1) {
	            // The shadow frame interval shrinks with speed, 13 - speed/5 frames, giving 12 at
	            // speed 5 and 1 at speed 60.
	            if (gametime % (13-(tpspeed[manselect]/5)) == 0) {
	            	if(shadowt<3)
	            		shadowt++;
	            	else
	            		shadowt=0;
	            }
	            
	            // Above speed 4 the far layers move a fixed 1, 2 and 4 pixels per frame for
	            // parallax; at speeds 1 to 4 they move at the speed itself. The nearest layers
	            // always move by the full speed.
	            if (tpspeed[manselect] > 4) {
	            	bg1sp=1; bg2sp=2; bg3sp=4;
	            }
	            else {
	            	bg1sp=tpspeed[manselect];  bg2sp=tpspeed[manselect];  bg3sp=tpspeed[manselect];
	            }
	            
	            // Each offset drops by its step; when that would push a whole tile off the left,
	            // one tile width is added instead. With l1bg4fw 101, offset -95 and step 10,
	            // -95-10+101 = -4 is not positive, so the offset becomes -4 rather than -105.
	            bg4sp=tpspeed[manselect];
	            
	            //**************BACKGROUND1
	            if ((0) + (bg1mv)-bg1sp  + l1bg1.getWidth() > 0) 
	            	bg1mv=bg1mv-bg1sp;
	            else 
	            	bg1mv=(bg1mv)+ l1bg1.getWidth() -bg1sp;
	            //****************************BACKGROUND2
	            if ((0) + (bg2mv)-bg2sp  + l1bg2fw > 0) 
	            	bg2mv=bg2mv-bg2sp;
	            else 
	            	bg2mv=(bg2mv)+ l1bg2fw -bg2sp;
	            //**************BACKGROUND3	            
	            if ((0) + (bg3mv)-bg3sp  + l1bg3fw > 0) 
	            	bg3mv=bg3mv-bg3sp;
	            else 
	            	bg3mv=(bg3mv)+ l1bg3fw -bg3sp;
	          //**************BACKGROUND3 SHADOW	            
	            if ((0) + (bg3shadowmv)-bg3sp  + w > 0) 
	            	bg3shadowmv=bg3shadowmv-bg3sp;
	            else 
	            	bg3shadowmv=(bg3shadowmv)+ w -bg3sp;
	          //**************BACKGROUND3 SHIP	            
	            if ((0) + (bg3shipmv)-bg3sp  + w*2 > 0) 
	            	bg3shipmv=bg3shipmv-bg3sp;
	            else 
	            	bg3shipmv=(bg3shipmv)+ w*2 -bg3sp;
	            //****************************BACKGROUND4
	            if ((0) + (bg4mv)-bg4sp  + l1bg4fw > 0) 
	            	bg4mv=bg4mv-bg4sp;
	            else 
	            	bg4mv=(bg4mv)+ l1bg4fw -bg4sp;
	          //****************************BACKGROUND4 B
	            if ((0) + (bg4bmv)-bg4sp  + l1bg4bfw > 0) 
	            	bg4bmv=bg4bmv-bg4sp;
	            else 
	            	bg4bmv=(bg4bmv)+ l1bg4bfw -bg4sp;
	            
	           
	        }       
	    }
	    
	    /**
	     * Same scheme for levelgame 1 with its own tile widths and a third-layer step of 3, and no
	     * shadow or ship layers.
	     */
	    void level2logic() {
	        if (manspeed[manselect] > 0 && showbox <= 1) {
	            if (tpspeed[manselect] > 4) {
	            	bg1sp=1;  bg2sp=2;  bg3sp=3;
	            }
	            else {
	            	bg1sp=tpspeed[manselect]; bg2sp=tpspeed[manselect]; bg3sp=tpspeed[manselect];
	            }
	            
	            bg4sp=tpspeed[manselect];
	            
	            //**************BACKGROUND1
	            if ((0) + (bg1mv)-bg1sp  + w > 0) 
	            	bg1mv=bg1mv-bg1sp;
	            else 
	            	bg1mv=(bg1mv)+ w -bg1sp;
	            //****************************BACKGROUND2
	            if ((0) + (bg2mv)-bg2sp  + l2bg2fw > 0) 
	            	bg2mv=bg2mv-bg2sp;
	            else 
	            	bg2mv=(bg2mv)+ l2bg2fw -bg2sp;
	            //**************BACKGROUND3
	            if ((0) + (bg3mv)-bg3sp  + l2bg3fw > 0) 
	            	bg3mv=bg3mv-bg3sp;
	            else 
	            	bg3mv=(bg3mv)+ l2bg3fw -bg3sp;
	            //****************************BACKGROUND4
	            if ((0) + (bg4mv)-bg4sp  + l2bg4fw > 0) 
	            	bg4mv=bg4mv-bg4sp;
	            else 
	            	bg4mv=(bg4mv)+ l2bg4fw -bg4sp;
	          //****************************BACKGROUND4 B
	            if ((0) + (bg4bmv)-bg4sp  + l2bg4bfw > 0) 
	            	bg4bmv=bg4bmv-bg4sp;
	            else 
	            	bg4bmv=(bg4bmv)+ l2bg4bfw -bg4sp;
	            
	           
	        }       
	    }
	    /**
	     * Same scheme for levelgame 2; the shadow frames advance as in level1logic.
	     */
	    void level3logic() {
	        if (manspeed[manselect] > 0 && showbox <= 1) {

	            if (gametime % (13-(tpspeed[manselect]/5)) == 0) {
	            	if(shadowt<3)
	            		shadowt++;
	            	else
	            		shadowt=0;
	            }
	            if (tpspeed[manselect] > 4) {
	            	bg1sp=1; bg2sp=2; bg3sp=4;
	            }
	            else {
	            	bg1sp=tpspeed[manselect];  bg2sp=tpspeed[manselect];  bg3sp=tpspeed[manselect];
	            }
	            
	            bg4sp=tpspeed[manselect];
	            
	            if ((0) + (bg1mv)-bg1sp  + w > 0) 
	            	bg1mv=bg1mv-bg1sp;
	            else 
	            	bg1mv=(bg1mv)+ w -bg1sp;

	            if ((0) + (bg2mv)-bg2sp  + l3bg2fw > 0) 
	            	bg2mv=bg2mv-bg2sp;
	            else 
	            	bg2mv=(bg2mv)+ l3bg2fw -bg2sp;
	            	
	            if ((0) + (bg3mv)-bg3sp  + l3bg3fw > 0) 
	            	bg3mv=bg3mv-bg3sp;
	            else 
	            	bg3mv=(bg3mv)+ l3bg3fw -bg3sp;
	            	
	            if ((0) + (bg3shadowmv)-bg3sp  + w > 0) 
	            	bg3shadowmv=bg3shadowmv-bg3sp;
	            else 
	            	bg3shadowmv=(bg3shadowmv)+ w -bg3sp;
	            	            
	            if ((0) + (bg4mv)-bg4sp  + l3bg4fw > 0) 
	            	bg4mv=bg4mv-bg4sp;
	            else 
	            	bg4mv=(bg4mv)+ l3bg4fw -bg4sp;
	            
	             
	            if ((0) + (bg4bmv)-bg4sp  + l3bg4bfw > 0) 
	            	bg4bmv=bg4bmv-bg4sp;
	            else 
	            	bg4bmv=(bg4bmv)+ l3bg4bfw -bg4sp;
	            
	        }
	    }
	    
	   /**
	    * Resets everything a race changes, called from loadimages before each race; the display
	    * digits m1 to s2 are recomputed on the first panel draw.
	    */
	   public void playagain() {
	        //RESET RACE STATE
	        
	        myenergy = fenergy;
	        tpReleasedkey = 0;
	        distance = 0;
	        gametime = 1;
	        bg1mv = 0;bg2mv = 0;bg3mv = 0;bg4mv = 0;bg4bmv = 0;bg3shadowmv = 0;bg3shipmv =0;
	        bg1sp = 0;bg2sp = 0;bg3sp = 0;bg4sp = 0;
	        go_checkpointt=0;
	        showbox = 0;minusenergy=0;showboxt =0;
	        nss=0;oss = -1;ss = 0;mm = 0;score=0;
	        for(int i=0;i<mant.length;i++){
	        manspeed[i] = 0;tpspeed[i] = 0;mant[i] =0;mantt[i] =0;manx[i] = 0;
	        // Wheels start on a random frame 0 to 3 so the riders are not in step.
	        wheelft[i] = Math.abs(mRandom.nextInt()%4);
	        wheelbt[i] = Math.abs(mRandom.nextInt()%4);
	        wheeltt[i] =0;
	        if(levelgame==2)
	        	many[i] = 	many2[i];
	        else
	        	many[i] = 	many1[i];
	        }
	        
	    }
	    
	    /**
	     * Per-frame race rules for the player, skipped while a result popup is up: friction,
	     * distance, energy drain and the clock.
	     */
	    void mainlogic() {
	    	if(showbox<=1){//POPUPS NOT ALLOWED
	    		//FRICTION
	    		 if (gametime % (20) == 0) {
		        	// Every 20 frames friction removes minusspeed (3), never going below 0.
		        	if(manspeed[manselect]-minusspeed>0)
		        		 manspeed[manselect]=manspeed[manselect]-minusspeed;
		        	else
		        		 manspeed[manselect]=0;
		        	
		            }
	    		 // Distance gains the player's speed each frame, so at speed 60 one checkpoint
	    		 // (15000) takes 250 frames.
	    		 distance +=manspeed[manselect]; 
	    		 
	    		 
	    		//ENERGY
	    		 if(manspeed[manselect]>0 && manspeed[manselect]<=15 ){minusenergy=manspeed[manselect];}
	    		 else if(manspeed[manselect]>15 && manspeed[manselect]<=30 ){minusenergy=manspeed[manselect]*3/2;}
	    		 else if(manspeed[manselect]>30 && manspeed[manselect]<=45 ){minusenergy=manspeed[manselect]*2;}
	    		 else if(manspeed[manselect]>45 && manspeed[manselect]<=60 ){minusenergy=manspeed[manselect]*3;}
	    		
	    		 // Energy cost grows faster than speed: 1x up to 15, 1.5x up to 30, 2x up to 45
	    		 // and 3x up to 60. At speed 60 a full 37500 lasts about 208 frames, fewer than
	    		 // the 250 a checkpoint needs. Running dry zeroes the score and shows popup 3.
	    		 if(myenergy-minusenergy>0)
	    			 myenergy-=minusenergy;
	    		 else
	    		 {myenergy=0;score=0;showbox=3;}
	    		 
	    		 //Time
	    				cld = Calendar.getInstance();
	    		        // The clock follows the wall-clock seconds field rather than frames: ss
	    		        // advances once whenever the second differs from last frame's, and minutes
	    		        // stop at 99.
	    		        nss = cld.get(Calendar.SECOND);
	    		        if (oss == -1) {oss = nss;}
	    		        
	    		        if (nss != oss) {oss = nss;
	    		            if (ss < 59) {ss++;
	    		            } else {
	    		                ss = 0;if(mm<99)mm++;}
	    		        }
	    		        
	    		 			
	    	}
	    }
	    
	    /**
	     * HUD for the race: panel bars, the distance panel, the clock, checkpoint detection and
	     * popups; it runs after PaintGame, so it sees this frame's new distance.
	     */
	    void PaintPanel(Canvas g)
	    {
	    	drawBitmap(g, toppanel, 0,0, LEFT+TOP );
	    	
	//Speed
	    	 setClip(g,360,9,(((sbar.getWidth())*(manspeed[manselect]))/60),sbar.getHeight());
	          	// The clip set just before limits the bar to speed/60 of its width, so speed 30
	          	// shows half; the energy bar below is clipped the same way to myenergy/fenergy.
	          	drawBitmap(g,sbar,360,9, LEFT+TOP );
	    	 restoreSetClip(g);
	    	
	 //ENERGY
	    	 setClip(g,360,31,((myenergy*ebar.getWidth())/fenergy),sbar.getHeight());
	          	drawBitmap(g,ebar,360,31, LEFT+TOP );
	    	 restoreSetClip(g);
	    	
	 //DISTANCE
	    	   	drawBitmap(g, dpanel, 0,h, LEFT+BOTTOM );
	    	   	
	//TIME
	    		PaintPanelTime(g);
	     //Show_stages
	                if (distance >= (chpw)*(go_checkpointt+1 )) {
	                    // Crossing each multiple of chpw counts one checkpoint; the first four
	                    // refill energy and show popup 1, and the fifth computes the score and
	                    // shows popup 2.
	                    go_checkpointt++;
	                    if (go_checkpointt < 5) {
	                        showboxt = 0;
	                        myenergy = fenergy;
	                      showbox = 1;//Energy Top up
	                    } 
	                    else 
	                    {
	                        // The score falls with time read as a four-digit mmss number: 02:35
	                        // gives 9999 - 235 = 9764, and it is clamped at 0.
	                        score = 9999 - ((m1 * 1000 + m2 * 100) + (s1 * 10 + s2));
	                        if (score < 0)
	                            score = 0;
	                        showbox =2;//Stage Clear
	                    }
	                }
	                // One marker per checkpoint passed, 150 pixels apart starting at x 177.
	                for(int i=0;i<go_checkpointt;i++)
	                
	                 drawBitmap(g, checkpoint,  i*150+177, h-dpanel.getHeight()+15, LEFT+TOP );
	                 // The progress dot moves 150 pixels per checkpoint from x 25, so distance
	                 // 15000 puts it at 175, beside the first marker.
	                 drawBitmap(g, position_dot, (distance*150*5)/(chpw*5)+25  , h-dpanel.getHeight()+18, LEFT+TOP );
	      
	                // Refill popup 1 stays for 20 frames and then clears itself; popups 2 and 3
	                // stay until a finger lifts.
	                switch (showbox) {
	                                case 1:
	                                	
	                                	drawBitmap(g,pop[0],w/2,h/2,HCENTER+VCENTER );
	                                    if (showboxt < 20)
	                                        showboxt++;
	                                    else {
	                                        showbox = 0;
	                                        showboxt = 0;
	                                    }
	                                    break;
	                                case 2:
	                                	drawBitmap(g,pop[1],w/2,h/2,HCENTER+VCENTER );
	                                break;
	                                case 3:
	                                	drawBitmap(g,pop[2],w/2,h/2,HCENTER+VCENTER );
	                                break;
	                }
	        
	    
	    }
	    
	    //TIME
	    		    void PaintPanelTime(Canvas g) {
	    		        // Splits minutes and seconds into digits for the display and the score
	    		        // formula; ss 7 gives s1 0 and s2 7.
	    		        m1 = mm / 10;
	    		        m2 = mm % 10;
	    		        s1 = ss / 10;
	    		        s2 = ss % 10;
	    		        paint.setTextSize(fontsize);
	    		        paint.setTextAlign(Paint.Align.LEFT);
	    		       doSetColorRgb( 255, 196, 10);
	    		       g.drawText(m1+""+m2+":"+s1+""+s2,80,fontsize/2+30,paint);
	    		    }
	    
	    
	    
	                //**********************
                    void doGetAction(int kind)
                    {
                    	// Network work runs on a new thread so the draw loop keeps going; results
                    	// land in fields the next frames read.
                    	new Thread(new SendActionInfo(kind)).start();
                    }
                    /**
                     * Uploads the current score with the activity's name and email, URL-encoded;
                     * the reply body is opened but not read. On every path it shuts the client
                     * down, returns to the main menu and clears subst.
                     */
                    public void subscore()
                    {
                        subst=1;
                    	BufferedReader reader=null;
                    	HttpClient client = new DefaultHttpClient();
                    	try
                    	{
                        HttpGet request = new HttpGet("http://www.scores.example/backend/scoresubmission.asp?game=TitansOfTheTrack"
                        							+"&name="+URLEncoder.encode(midlet.name)
                        							+"&email="+URLEncoder.encode(midlet.email)
                        							+"&score="+score);
                        HttpResponse response = client.execute(request);
                        HttpEntity entity = response.getEntity();
                        InputStream is = entity.getContent();
                        reader = new BufferedReader(new InputStreamReader(is));
                    	}	
                    	catch(Exception ignore){}
                        finally {
                            client.getConnectionManager().shutdown();
                            introState = 2;subst=0;
                            if (reader != null)
                               try {reader.close();} 
                               catch (IOException ex) {}
                       }
                    }


                    
                    /**
                     * Fetches the global table with 30-second connect and read timeouts, and
                     * parses the body only on HTTP 200. subst is 1 during the request and 0 again
                     * on every path, which lets screen 14 replace "Loading" with the rows.
                     */
                    public void getscore()
                    {
                        try
                        {
                        	subst = 1;
                        	
                            httpParameters = new BasicHttpParams();
                			HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
                			HttpConnectionParams.setSoTimeout(httpParameters, 30000);
                	        HttpClientParams.setRedirecting(httpParameters, true);                  
                	        httpClient  = new DefaultHttpClient(httpParameters);

                            httpGet = new HttpGet( "http://www.scores.example/backend/globalhighscore1.asp?game=TitansOfTheTrack"
                            							+"&name=" + URLEncoder.encode(midlet.name)
                            							+"&email="+ URLEncoder.encode(midlet.email));
                            
                            HttpResponse httpResponse = httpClient.execute(httpGet);
                            strr = "";
                            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
            				{
            				   strr = EntityUtils.toString(httpResponse.getEntity());
            				   formatScore();
            				}
                            subst = 0;
                           
                        } 
                        catch (Exception ex) 
                        {
                        	subst = 0;
                        	ex.printStackTrace();
                        	
                        } 
                        finally 
                        {
                        	subst = 0;
                        	try
                        	{ 
                        		httpClient.getConnectionManager().shutdown();
                        		System.gc();
                        	} 
                        	catch (Exception e)
                        	{ 
                        		e.printStackTrace();
                        	}
                        }
                    }
                    
                    /**
                     * Splits strr on "~~" into GString rows and ignores text after the last
                     * separator; "A~~B~~C" fills rows 0 and 1 and leaves "C" in strr. The index
                     * stops at 9, so any later pieces overwrite row 9.
                     */
                    private void formatScore()
                    {
                        int i = 0;
                        try
                        {
                            while(strr.indexOf("~~") != -1)
                            {
                                GString[i] = strr.substring(0,strr.indexOf("~~") );                                                               
                                strr = strr.substring(strr.indexOf("~~")+2);                           
                                if(i<9)
                                    i++;  
                            }
                    
                        }
                        catch (Exception e) {e.printStackTrace();}
                    }
                    
            		
            		/**
            		 * Carries one request kind onto a worker thread and swallows any exception the
            		 * request throws.
            		 */
            		class SendActionInfo implements Runnable {
            		    private int kd;

            		    public SendActionInfo(int kind) {kd = kind;}
            		    @Override
            		    public void run() {sendPostRequest();}
            		    public void sendPostRequest()
            		    { 
            		        try
            		        {
	            		    switch(kd)
	            		    {
	            		    case GetScore://get highscore
	            		    	IntroView800.this.getscore();break;
	            		    case SubmitScore://submit score
	            		    	IntroView800.this.subscore();break;
	            		    }
            		        } 
            		        catch (Exception ignore) {}
            		    }
            		    
            		}
            		/**
            		 * Run by the constructor's Timer every 100 ms; postInvalidate may be called
            		 * off the UI thread and schedules onDraw on it.
            		 */
            		public class RepaintTask extends TimerTask {
            	  		  @Override
            	  		  public void run() {
            	  		  	postInvalidate();
            	  		  }
            	  		}
            		
}
