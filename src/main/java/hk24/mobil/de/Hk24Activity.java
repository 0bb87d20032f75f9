/*
 * Shows a welcome screen with a start button when a network connection is active, otherwise a
 * fallback layout. Tapping the button sets up the WebView, shows a progress bar and loads the
 * start page. When a page finishes, the progress bar and button are hidden and the WebView is
 * shown. The back key walks WebView history only after the button is hidden, and orientation
 * changes swap portrait or landscape backgrounds. The shared fields mWebView and progressBar stay
 * null until the button is tapped.
 */
package hk24.mobil.de;

import android.app.Activity;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Hk24Activity extends Activity {
    public WebView mWebView;
    private Button btn_forward;
    private ProgressBar progressBar;
    private static final String TAG = "Internet:";

    /**
     * Returns true only when an active network exists and reports itself both available and
     * connected; a null active network counts as no connection.
     */
    private boolean checkInternetConnection() {
        ConnectivityManager cm 
         = (ConnectivityManager) this.getSystemService(Activity.CONNECTIVITY_SERVICE);

        // test for connection
        if (cm.getActiveNetworkInfo() != null 
         && cm.getActiveNetworkInfo().isAvailable()
         && cm.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            Log.v(TAG, "Internet Connection Not Present");
            return false;
        }
    }
    
    // Handle back button
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean pressKey = false;
    	try{
    		// While the start button is visible, the key is reported as unhandled without calling
    		// super. On the fallback screen btn_forward is null, so the exception path gives the
    		// default key handling.
    		if(!btn_forward.isShown()){
                if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
                    mWebView.goBack();
                    pressKey = true;
                } else {       
                pressKey = super.onKeyDown(keyCode, event);
                }
    		}else{
    			pressKey = false;
    		}
    	}catch (Exception e){pressKey = super.onKeyDown(keyCode, event);}
    	
    	return pressKey;
    }
    /**
     * Backgrounds are chosen from the current resource orientation. Each view has its own try
     * block, so a view missing from the current layout (for example, no button on the fallback
     * screen) does not stop the other.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig); 
    	try{
             btn_forward = this.findViewById(R.id.btn_towebview);
             
             if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                 btn_forward.setBackgroundResource(R.drawable.hk24_start);
             }else{
            	 btn_forward.setBackgroundResource(R.drawable.hk24_start_land);
             }	
    	}catch(Exception e){}
        
    	try{
    		LinearLayout layout_nointernet = this.findViewById(R.id.fallback_layout1);
            
            if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            	layout_nointernet.setBackgroundResource(R.drawable.hk24_nointernet);
            }else{
           	 	layout_nointernet.setBackgroundResource(R.drawable.hk24_nointernet_land);
        	}	
   	}catch(Exception e){}

    }
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The connection is checked only once, at creation; later load failures go through
        // onReceivedError.
        if(checkInternetConnection()){
        setContentView(R.layout.welcome);  
        btn_forward = this.findViewById(R.id.btn_towebview);
        Log.v("internetconnection", "checkInternetTrue");
        btn_forward.setOnClickListener(new View.OnClickListener(){public void onClick(View v) {
        	
        	mWebView = findViewById(R.id.hkview);
        	mWebView.setVisibility(View.INVISIBLE); 
        	mWebView.getSettings().setJavaScriptEnabled(true); 
        	mWebView.setWebChromeClient(new WebChromeClient() {});
        	mWebView.setWebViewClient(new WebViewClient() {
        	
        	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {        		
        		Toast.makeText(Hk24Activity.this, "Seite konnte nicht geladen werden "+description, Toast.LENGTH_SHORT).show(); 
        		// Replaces the whole content view, so the WebView and button leave the screen.
        		setContentView(R.layout.fallback);
        	}
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // mailto and tel links are not opened; the current page is reloaded instead. Other
                // links load in this WebView with the progress bar shown, and returning true keeps
                // the system from handling the URL.
                if (url.startsWith("mailto:") || url.startsWith("tel:")) {
                    view.reload();
                } else {
                	progressBar.setVisibility(View.VISIBLE);
                    view.loadUrl(url);
                }
                return true;
            }
        	
            // Runs for every finished page, so hiding the button and showing the WebView repeat on
            // each navigation.
            public void onPageFinished(WebView view, String url){
        		//dismiss Progressbar
        		super.onPageFinished(mWebView, url);
        		progressBar.setVisibility(View.GONE);
        		//hide Button
        		btn_forward.setVisibility(View.INVISIBLE);
        		//show Webview
        		mWebView.setVisibility(View.VISIBLE); 
        		}
        	});
        	// progressBar must be assigned before loadUrl, because the client callbacks use it.
        	progressBar = findViewById(R.id.progressBar1);
        	progressBar.setVisibility(View.VISIBLE);
        	mWebView.loadUrl("https://m.chamber-portal.example/");        		
        }});
        }
        else{setContentView(R.layout.fallback);} 	
    }
}
