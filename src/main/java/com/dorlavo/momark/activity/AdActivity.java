/*
 * Hosts one of three full-screen views chosen by the "myActivity" string extra of the launching
 * Intent: a circle-flow picture view, a download view or a web view. The start helpers build that
 * Intent and launch this activity. onCreate prepares a RelativeLayout and a LinearLayout
 * container, then showRequestedView reads the extra, and getViewActivity builds the matching view
 * from further extras. The picture list for the circle view does not travel in the Intent but
 * through a static field that startCirclViewactivity sets before launch. Back key presses are
 * handed to TVXManager while its inspect() returns true.
 */
package com.dorlavo.momark.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorlavo.momark.view.view.CircleFlowLayout;
import com.dorlavo.momark.view.view.DownloadLayout;
import com.dorlavo.momark.view.view.WebLayout;
import com.tvxzb.tv.TVXManager;

import java.util.List;

public class AdActivity extends Activity {
    private RelativeLayout relativeContainer;
    private LinearLayout linearContainer;
    /**
     * Shared across instances: startCirclViewactivity stores the list here, and the next
     * instance's getViewActivity(1) reads it, since the list is never put into the Intent extras.
     */
    private static List circleViewList;
    private RelativeLayout.LayoutParams relativeParams;
    private LinearLayout.LayoutParams linearParams;
    private String url;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        relativeContainer=new RelativeLayout(this);
        linearContainer=new LinearLayout(this);
        relativeParams=new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, 
                android.view.ViewGroup.LayoutParams.FILL_PARENT);
        linearParams=new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
                android.view.ViewGroup.LayoutParams.FILL_PARENT);
        // Runs only after both containers and their params exist, because showRequestedView adds
        // the chosen view to one of them.
        this.showRequestedView();
    }
    private void showRequestedView(){
        // The extra selects the screen; a value that matches none of the three strings leaves the
        // activity with no content view set.
        String mySign=getIntent().getStringExtra("myActivity");
        if(mySign.equals("CircleViewFlowExample")){
            // Must come before the setContentView call below, since a window feature cannot be
            // requested once content has been set.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Screen 1 goes into the LinearLayout container, while screens 2 and 3 use the
            // RelativeLayout one.
            linearContainer.addView(getViewActivity(1));
            linearParams=new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
                    android.view.ViewGroup.LayoutParams.FILL_PARENT);
            setContentView(linearContainer, linearParams);
        }else if(mySign.equals("DownActivity")){
            relativeContainer.addView(getViewActivity(2));
            setContentView(relativeContainer, relativeParams);
        }else if(mySign.equals("WebActivity")){
            relativeContainer.addView(getViewActivity(3));
            setContentView(relativeContainer, relativeParams);
        }
    }
    /**
     * Maps screen 1, 2 and 3 to the circle-flow, download and web layouts, each built with this
     * activity as context and returned through getLayout(); any other number returns null.
     */
    public View getViewActivity(int screen) {
        View view = null;
        switch(screen){
            case 1:
                view = new CircleFlowLayout(this,
                        circleViewList)
                        .getLayout();
                break;
            case 2:
                // isDowFile is read as a String ("true" or "false") and isBack as a boolean
                // defaulting to false, matching how startDownActivity writes them.
                view = new DownloadLayout(this,
                        getIntent().getStringExtra("isDowFile"), 
                        getIntent().getBooleanExtra("isBack", false),
                        getIntent().getStringExtra("urlDown"))
                        .getLayout();
                break;
            case 3:
                // The url is read through getExtras() and is also kept in the url field.
                Bundle extra=getIntent().getExtras();
                url=extra.getString("url");
                view= new WebLayout(this,
                        url)
                        .getLayout();
                break;
        }
        return view;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While TVXManager.inspect() is true, the back key-down is consumed so that the matching
        // key-up below decides what happens.
        if(keyCode==KeyEvent.KEYCODE_BACK&& TVXManager.inspect()){
            return true;
        }else if(keyCode==KeyEvent.KEYCODE_BACK&&com.tvxzb.tv.TVXManager.inspect()){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The key-up result comes from TVXManager.onBackPress(), so back navigation is left to it
        // while inspect() is true; otherwise the normal handling applies.
        if(keyCode==KeyEvent.KEYCODE_BACK&&TVXManager.inspect()){
            return TVXManager.onBackPress();
            
        }else if(keyCode==KeyEvent.KEYCODE_BACK&&com.tvxzb.tv.TVXManager.inspect()){
            return com.tvxzb.tv.TVXManager.onBackPress();
        }
        return super.onKeyUp(keyCode, event);
    }
    /**
     * Uses only the caller's context: stores picList in the static field, then starts a new
     * AdActivity showing the circle-flow screen.
     */
    public  void startCirclViewactivity(Context context,List picList){
        Intent intent=new Intent(context, AdActivity.class);
        AdActivity.circleViewList=picList;
        intent.putExtra("myActivity", "CircleViewFlowExample");
        context.startActivity(intent);
    }
    
    /**
     * Both branches start the download screen with urlDown. isDown true sends isDowFile "true" and
     * isBack false. When isDown is false, the context must be an AdActivity, which is finished
     * first, and the new screen gets isDowFile "false" and isBack true.
     */
    public void startDownActivity(Context context,boolean isDown,String urlDown){
        if(isDown){
            Intent intent=new Intent(context, AdActivity.class);
            intent.putExtra("myActivity", "DownActivity");
            intent.putExtra("isDowFile", "true");
            intent.putExtra("isBack", false);
            intent.putExtra("urlDown", urlDown);
            context.startActivity(intent);
        }else{
            ((AdActivity) context).finish();
            Intent intent=new Intent(context, AdActivity.class);
            intent.putExtra("myActivity", "DownActivity");
            intent.putExtra("isDowFile", "false");
            intent.putExtra("urlDown", urlDown);
            intent.putExtra("isBack", true);
            context.startActivity(intent);
        }
        
    }
    /**
     * Starts the web screen; the url extra set here is what getViewActivity(3) reads.
     */
    public void statWebActivity(Context context, String url){
        Intent intent=new Intent(context,AdActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("myActivity", "WebActivity");
        context.startActivity(intent);
    }
}
