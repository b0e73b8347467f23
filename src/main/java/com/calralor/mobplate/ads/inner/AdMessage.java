package com.calralor.mobplate.ads.inner;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * message with an action and its parameters
 */
public final class AdMessage {
	  /**
     * The action.
     */
    public String action = null;
    
    /**
     * The message parameters.
     */
    public Map params = null;

    /**
     * Constructor.
     */
    public AdMessage() {
    }
    
    /**
     * Constructor.
     * 
     * @param bundle message Bundle
     */
    public AdMessage(Bundle bundle) {
    	this.action = bundle.getString("action");
  	    // params is kept only when the bundle holds a HashMap. A missing entry or any other Map
  	    // type leaves params null, so readers must handle null.
  	    Map map = (Map)bundle.getSerializable("params");
        if (map == null || !(map instanceof HashMap)) {
        	params = null;
        }else{
        	this.params = map;
        }
    }

    /**
     * Constructor.
     * 
     * @param action the action
     */
    public AdMessage(String action) {
        this.action = action;
    }

    /**
     * Constructor.
     * 
     * @param action Action String name
     * @param params Adaction parameter
     */
    public AdMessage(String action, Map params) {
        this(action);
        this.params = params;
    }
    

}
