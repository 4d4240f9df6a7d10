/*
 * Lays out a grid of TextView cells, mRow by mCol, placed row by row in equal-sized cells. Cells
 * are created once by addOtherView, so setRow and setCol only change how onLayout divides the
 * space among children already added.
 */
package com.obmevex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmevex.therm.R;

public class CTableView extends ViewGroup {

	private int mRow=3; //行数 
	private int mCol=3; // 列数

	private final static int BORDER = 0; // 边框

	private final static int STARTX = 0; // x轴起始位置
	private final static int STARTY = 0; // y轴起始位置
	private Context m_context;
	
	public CTableView(Context context, AttributeSet attrs) { 
		super(context, attrs); 
		
		addOtherView(context); 
		m_context = context;
	} 

	public CTableView(Context context, int rows , int cols ) { 
		super(context); 
		this.mRow = rows; 
		this.mCol = cols; 
		addOtherView(context); 
	} 
	public void addOtherView(Context context){ 

		for(int i = 1 ; i <= mRow ; i++){ 
			for(int j=1 ; j<= mCol ; j++){ 
				TextView textView = new TextView(context); 
				// j counts columns from 1, so even columns get dove_color and odd ones white.
				if(j%2==0)
				textView.setBackgroundColor(getResources().getColor(R.color.dove_color));
				else{
					textView.setBackgroundColor(getResources().getColor(R.color.white));
				}
					addView(textView);
				
				
			} 
			
		} 
		
		
	} 

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) { 
		int startX = STARTX; 
		int startY = STARTY; 
		int num = 0; 
		int count = getChildCount(); 
		for( int i=0 ; i<count ; i++ ){ 
			View view = getChildAt(i); 
			view.layout(startX, startY, (int)(startX+ ((float)getWidth()/(float)mCol)),(int) (startY + (getHeight()/(float)mRow) )); 

			// num is the column index within the row; after the last column it resets and startY
			// moves down one row height. With width 300 and 3 columns each step is
			// (int)(100+0.5)=100.
			if(num >= mCol-1 ){ 
				num = 0; 

				startY = (int) (startY + (getHeight()/(float)mRow) ); 
				startX = STARTX; 
			}else{ 
				num ++; 
				startX = (int) (startX + ((float)getWidth()/(float)mCol + 0.5) ); 
			} 

		} 
	} 

	public void setRow(int row){
		this.mRow = row;
	}

	public void setCol(int col){
		this.mCol = col;
	}


}
