/*
 * Pairs enum constants with integer codes. Only WTCategoryNone, code 0, exists.
 */
package com.pelnelix.itour.enums;

public enum WTCategories {
    WTCategoryNone(0);
    
    private int type;
    
    private WTCategories (int type) {
    	this.type = type;
    }
    
    /**
     * Does a linear search over values() and returns null for any code without a constant. For
     * example, 5 gives null, so callers must check.
     */
    public static WTCategories categoryForInt (int type) {
    	WTCategories rtn = null;
    	for (WTCategories cat : values()) {
    		if (cat.getType () == type) {
    			rtn = cat;
    			break;
    		}
    	}
    	return rtn;
    }
    
    public int getType () {
    	return type;
    }
    
    @Override
    public String toString () {
    	// Returns "None" for the one constant. The empty default is reached only by a constant
    	// that has no case here.
    	String s = "";
    	switch (this) {
    	case WTCategoryNone :
    		s = "None";
    		break;
    	}
    	return s;
    }
};
