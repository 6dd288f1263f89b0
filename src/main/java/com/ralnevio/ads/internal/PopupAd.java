/*
 * Ad facade whose calls forward to one MoreGameDialogAd shared by every PopupAd in the process.
 * Each constructor repoints that shared dialog at its own Context, so the most recently created
 * instance's Context is the one in use.
 */
package com.ralnevio.ads.internal;

import android.content.Context;

import com.ralnevio.ads.Ad;
import com.ralnevio.ads.AdRequest;
import com.ralnevio.listener.AdListener;

public class PopupAd implements Ad {

    /**
     * Created lazily under the class lock; the dialog keeps the first PopupAd passed to it.
     */
    private static MoreGameDialogAd delegate = null ;

    public PopupAd(Context ctx){
    	synchronized (PopupAd.class)
    	{
    		if( null == delegate ){
    			delegate = new MoreGameDialogAd( this,ctx );
    		}
    		delegate.setContext(ctx);
    	}
    }
    
    @Override
    public synchronized void loadAd(AdRequest adRequest) {
    	delegate.loadAd( adRequest ) ;
    }
    
    @Override
    public void setAdListener(AdListener listener) {
        delegate.setAdListener( listener ) ;
    }

    @Override
    public boolean isReady() {
        return delegate.isReady() ;
    }

    public void show(){
        delegate.showDialog();
    }

    public void dismiss(){
        delegate.dismiss();
    }

    @Override
    public void destroy() {
        // Acts on the shared dialog, so it affects every PopupAd instance.
        delegate.destroy();
    }

    @Override
    public void setPublisherId( String publisherId ) {
    	if( null != delegate ) {
    		delegate.setPublisherID(publisherId);
    	}
    }
    
    public void setSourceFrom( int fromCode ) {
    	delegate.setShowFrom( fromCode );
    }

    public void updateBtnState() {
        delegate.refreshClient();
    }
    
    public void resetReady() {
    	delegate.markNotReady();
    }
}
