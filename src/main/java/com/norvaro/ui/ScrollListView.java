/*
 * A ListView that measures itself tall enough to show all of its rows, for use inside a scrolling
 * parent.
 */
package com.norvaro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ScrollListView extends ListView {
	
	public ScrollListView(Context context) {
		super(context);
	}

	public ScrollListView(Context context, AttributeSet attrs, int defStyle) {     
	       super(context, attrs, defStyle);     
	}     
	public ScrollListView(Context context, AttributeSet attrs) {     
	        super(context, attrs);     
	}    

	//重写onMeasure方法，设置MeasureSpec.AT_MOST  
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
	
	        // MAX_VALUE >> 2 fits the 30 bits a MeasureSpec keeps for size, with the top two bits
	        // holding the mode. With AT_MOST, the list can grow to its full content height.
	        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,  MeasureSpec.AT_MOST);    
	     
	        super.onMeasure(widthMeasureSpec, expandSpec);    
	    
	}

}
