/*
 * Main activity of the game. It reads the display density, picks one of four sized intro views,
 * makes that view the content, and lays a banner ad layout over it. The player's name, email, the
 * '|'-joined top scores and the last level reached are kept in the private preferences file named
 * by dataname: getdata loads them before any view is built, and savedata and saveuserinfo write
 * them back. The Back key and the name/email dialog forward to whichever intro view onCreate
 * chose, using the same density ranges, so those three tests must stay in step. A looping intro
 * sound is created here; onStop pauses it and onResume restarts it through the sound1pst flag.
 */
package com.brivevik.TitansOfTheTrack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Vector;

public class TourdeIndiaActivity extends Activity implements AdListener{
	//The AdView is the ad
	public AdView adView;
	public Resources res;
	/**
	 * Set to this activity in onCreate; being static, it keeps the activity for any class that
	 * reads it.
	 */
	public static Context context;
	public static Context acontext;
	public MediaPlayer sound1;
	/**
	 * sound1pst gates playsound1, which starts only from 0, and marks a pause made by onStop so
	 * onResume can restart the sound.
	 */
	int sound1pst, a, sound;
	public int pastlevel, score;
	public IntroView320 introview320;
	public IntroView480 introview480;
	public IntroView800 introview800;
	public IntroView1280 introview1280;
	/**
	 * These hold the measured pixel size at first, then onCreate replaces them with the chosen
	 * view's nominal size; at high density only h is replaced.
	 */
	int w, h, densityDpi;
	/**
	 * top5score holds scores joined by '|' and defaults to "0|0|0|0|0"; topscore1 is its split
	 * form, built by format in getdata.
	 */
	String name, email, top5score;
	String[] topscore1;
	String dataname="TourdeIndia";
    public static final int DIALOG3 = 3;
    public static AssetManager manager;
    EditText ename, eemail;
    float voLevel = 5;
	/**
	 * Same object as this; it owns the dialogs and is passed to the intro views.
	 */
	public TourdeIndiaActivity midlet;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        
    	DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    int width = dm.widthPixels;
	    int height = dm.heightPixels;
	    int densityDpi = dm.densityDpi;
	    this.w = width;
	    this.h = height;
	    this.densityDpi = densityDpi;
	    context = this;	    
	    midlet =this;
	    acontext = getApplicationContext();
        res = context.getResources();
        manager = getAssets();
        
		// Created but not started here; playsound1 starts it, and looping keeps it repeating until
		// onStop pauses it.
		sound1 = MediaPlayer.create(context, R.raw.introsound);
		sound1.setLooping(true);
		sound1.setVolume(100, 100);	
		// Loads the saved data before any intro view is constructed.
		getdata();
    	// Window features must be requested before content is set, which happens in the branches
    	// below.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,         
    			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,         
        		WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		// The intro view and its size follow density: low gets 320x240, medium 480x320, high 800x480
		// (keeping the measured width), and extra-high and above 1280x720.
		if(densityDpi < DisplayMetrics.DENSITY_MEDIUM)
		{
			this.w = 320;
		    this.h = 240;
			introview320 = new IntroView320(context,midlet);	
			this.setContentView(introview320);
		}else if(densityDpi >= DisplayMetrics.DENSITY_MEDIUM && densityDpi < DisplayMetrics.DENSITY_HIGH)
		{
			this.w = 480;
		    this.h = 320;
			introview480 = new IntroView480 (context,midlet);	
			this.setContentView(introview480);
		}
		else if(densityDpi >= DisplayMetrics.DENSITY_HIGH && densityDpi < DisplayMetrics.DENSITY_XHIGH)
		{
		    this.h = 480;
			introview800 = new IntroView800 (context,midlet);	
			this.setContentView(introview800);
		}else{
			this.w = 1280;
		    this.h = 720;
			introview1280 = new IntroView1280 (context,midlet);	
			this.setContentView(introview1280);
		}	
		// Create the adView		
		setupAds();
    }
	/**
	 * Writes only name and email; commit writes them synchronously.
	 */
	void saveuserinfo()
	{
        SharedPreferences sharedata = this.getSharedPreferences(dataname, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedatab = sharedata.edit();
        sharedatab.putString("name",name);
        sharedatab.putString("email",email);
        sharedatab.commit();
	}
    /**
     * Missing keys fall back to defaults: five zero scores, level 0, and an empty name and email.
     */
    void getdata(){
        SharedPreferences sharedata = this.getSharedPreferences(dataname, Context.MODE_PRIVATE);
        top5score = sharedata.getString("top5score","0|0|0|0|0");
        pastlevel = sharedata.getInt("pastlevel", 0);
        name = sharedata.getString("name","");
        email = sharedata.getString("email","");
        topscore1 = format(top5score);
    }
    /**
     * Writes the top5score string as it stands, without reading topscore1, so callers must update
     * top5score itself before calling.
     */
    void savedata(){
        SharedPreferences sharedata = this.getSharedPreferences(dataname, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedatab = sharedata.edit();
        sharedatab.putString("top5score",top5score);
        sharedatab.putInt("pastlevel",pastlevel);
        sharedatab.commit();
    }
    
    // Splits the text at '|' characters, skipping empty parts
    public String[] format(String message)
    {
        // For example, "a||b|" gives {"a","b"}, "0|0|0|0|0" gives five "0" entries, and an empty
        // message gives an empty array.
        int n, s, start, end;
        Vector<String> v = new Vector<String>();
        n = message.length();
        start = 0;
        end = -1;
        // end is set only at a '|' and is reset right after, so the block below runs once per
        // separator with s2 equal to that separator's index.
        for (s = -1; ++s < n;)
        {
            char ch = message.charAt(s);
            if (ch == '|')
                end = s + 1;
            if (end > 0)
            {
                int s2 = (ch == '|') ? end - 1 : end; 
                // Two adjacent separators leave start == s2, so no empty piece is added.
                if(start < s2)
                	v.addElement(message.substring(start, s2));
                start = end;
                end = -1;
            }
        }
        // Adds any text after the last separator, or the whole message when it has no '|'.
        if(start < n)
        	v.addElement(message.substring(start, n));
        String[] m1 = new String[v.size()];
        v.copyInto(m1);
        return m1;
    }
	/**
	 * OK calls onDestroy directly, which ends the process through System.exit; CANCEL only closes
	 * the dialog.
	 */
	protected void exitdialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(midlet);
		builder.setMessage("Do you want to exit?");
		builder.setTitle("Warning");
		builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
            	onDestroy();
            }
        });
		builder.setNegativeButton("CANCEL",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) 
            {
            }
        });
		builder.create().show();
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Only the intro view field that matches the density branch taken in onCreate is
			// non-null, so these tests mirror onCreate's ranges exactly.
			if(keyCode == KeyEvent.KEYCODE_BACK)
			{
				if(densityDpi < DisplayMetrics.DENSITY_MEDIUM)
					introview320.KeyBack();
				else if(densityDpi >= DisplayMetrics.DENSITY_MEDIUM && densityDpi < DisplayMetrics.DENSITY_HIGH)
					introview480.KeyBack();
				else if(densityDpi >= DisplayMetrics.DENSITY_HIGH && densityDpi < DisplayMetrics.DENSITY_XHIGH)
					introview800.KeyBack();
				else
					introview1280.KeyBack();
			}
			// Back is consumed, so it never finishes the activity by default; other keys keep
			// their default handling.
			return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
    public void onStart() {
            super.onStart();
    }	
    public void onStop() {
        super.onStop();
        // Pauses only while the sound is playing, and records that pause with sound1pst = 1 for
        // onResume.
        if (sound1!=null && sound1.isPlaying()) {
        	sound1.pause();
        	sound1pst=1;
        }
    }
    public void onResume() {
        super.onResume();
        // The flag is cleared first because playsound1 starts only from 0, and cleared again
        // afterwards because playsound1 sets it back to 1.
        if (sound1pst==1) {
            sound1pst=0;
        	playsound1();
        	sound1pst=0;
        }
    }
    void playsound1(){
        if(sound1pst==0){
            sound1.start();
            sound1pst=1;
        }
    }
    public void onRestart() {
        super.onRestart();
    }
    public void onPause(){
		super.onPause();
	}
    /**
     * Also reached from exitdialog's OK button; System.exit(0) ends the whole process.
     */
    protected void onDestroy(){
    	super.onDestroy();
    	System.gc();
		System.exit(0);
		adView.destroy();
		finish();
	}
	/**
	 * The Activity calls this only the first time an id is shown and reuses that dialog
	 * afterwards, so buildDialog3's setup runs once; any id other than DIALOG3 gets no dialog.
	 */
	protected Dialog onCreateDialog(int id)
	{
	Dialog dialog;
	    switch(id)
	    {
	    case DIALOG3:
	        dialog = buildDialog3(context);
	        break;
	    default:
	        dialog = null;
	        break;
	    }
	    return dialog;
	}
    private Dialog buildDialog3(Context context)
    {
        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.alert_dialog_text_entry, null);
        // The password_edit field is filled with the email and read back as the email.
        ename = textEntryView.findViewById(R.id.username_edit);
        eemail = textEntryView.findViewById(R.id.password_edit);
        ename.setText(name);
        eemail.setText(email);
        // Built on the static context, which onCreate set to this activity.
        return new AlertDialog.Builder(context).setTitle("Please Enter")
                .setView(textEntryView).setPositiveButton("Ok", 
                new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton){
                	name = ename.getText().toString();
                	email = eemail.getText().toString();
                	// With both fields filled, the pair is saved and SubmitScore goes to the
                	// active intro view. If either is empty, a warning appears, and its Ok reopens
                	// DIALOG3 so the player can try again.
                	if(name.length() > 0 && email.length() > 0){
                		saveuserinfo();
                	if(densityDpi < DisplayMetrics.DENSITY_MEDIUM)
        					introview320.doGetAction(IntroView320.SubmitScore);
        			else if(densityDpi >= DisplayMetrics.DENSITY_MEDIUM && densityDpi < DisplayMetrics.DENSITY_HIGH)
        					introview480.doGetAction(IntroView480.SubmitScore);
        			else if(densityDpi >= DisplayMetrics.DENSITY_HIGH && densityDpi < DisplayMetrics.DENSITY_XHIGH)
        					introview800.doGetAction(IntroView800.SubmitScore);
                	else
        					introview1280.doGetAction(IntroView1280.SubmitScore);
                	}
            		else
            		{
            			AlertDialog.Builder alertDialog = new AlertDialog.Builder(midlet);			
            			alertDialog.setTitle("Please fill the fields");
            			alertDialog.setNegativeButton("Ok",new DialogInterface.OnClickListener() {
            	                    public void onClick(DialogInterface dialog, int which) {
            	                    	showDialog(DIALOG3);
            	                    }
            	            });
            	        alertDialog.show();
            		}
                        
                }
                }).setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton){
                }
                }).create();
    }
	/**Setup the Ad*/
	public void setupAds() {
		//Create the linear layout and set the orientation
		LinearLayout layout = new LinearLayout(this);		
		layout.setOrientation(LinearLayout.VERTICAL);
		//Add this layout to the content view
		addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		//Create the adView		
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		// Ad events arrive at the callbacks below, which only print to standard output and leave
		// game state untouched.
		adView.setAdListener(this);
		//Add the adView to it
		layout.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	// Initiate a generic request to load it with an ad
		adView.loadAd(new AdRequest());
	}
	public void onReceiveAd(Ad ad) {
		System.out.println("Receiving AD Now..........");
	}
	public void onPresentScreen(Ad ad) {
		System.out.println("");
	}
	public void onDismissScreen(Ad ad) {
		System.out.println("");
	}
	public void onLeaveApplication(Ad ad) {
		System.out.println("");
	}
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		System.out.println("Ad was not received.");
	}
}
