/*
 * Pages a list of maps for a list screen. The full rows live in dataList. A Paginate built from
 * dataList, a 1-based page index and VIEW_COUNT supplies the rows for one page. The prev and next
 * buttons move index by one and build a new Paginate. showListItem then copies index, maxPages and
 * showList back from paginate and sets the buttons to match.
 */
package com.melnetor.util.ui;

import android.view.View;
import android.widget.Button;
import android.widget.SimpleAdapter;

import com.melnetor.PocketYcpcs2.R;

import java.util.List;
import java.util.Map;

/**
 * Paging list base. Call initControls after the layout holding prev and next is set, then set
 * dataList and paginate for the first page and call showListItem.
 */
public class BasePagerListActivity extends BaseListActivity{
	public Button btnPrev,btnNext;
	public List<Map<String,String>> dataList;
	public List<Map<String,String>> showList;
	public Paginate paginate;
	public SimpleAdapter adapter;
	/**
	 * Rows per page passed to each new Paginate. Changes take effect only when the next Paginate
	 * is built.
	 */
	public int VIEW_COUNT=5;
	public int index=1;
	public int maxPages=1;
	
	public void initControls() {
		btnPrev = (Button) this.findViewById(R.id.prev);
		btnNext = (Button) this.findViewById(R.id.next);
		btnPrev.setOnClickListener(clickListener);
		btnNext.setOnClickListener(clickListener);
		// Both buttons stay hidden until showListItem runs checkButton.
		btnPrev.setVisibility(View.INVISIBLE);
		btnNext.setVisibility(View.INVISIBLE);
	}
	
	View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.prev:
				prevView();
				break;
			case R.id.next:
				nextView();
				break;
			}
		}
	};
	
	public void nextView(){
		// index moves before Paginate is built. showListItem then takes the index that Paginate
		// reports, so that page becomes the current one.
		paginate=new Paginate(dataList,++index,VIEW_COUNT);
		showListItem();
	}
	public void prevView(){
		paginate=new Paginate(dataList,--index,VIEW_COUNT);
		showListItem();
	}
	
	/**
	 * Only fields and buttons change here. adapter is not touched.
	 */
	public void showListItem(){
		index=paginate.getPageIndex();
		maxPages=paginate.getMaxPages();
		showList=paginate.getList();
    	checkButton();
	}
	private void checkButton(){
		if(index<=1){
			btnPrev.setEnabled(false);
			btnPrev.setVisibility(View.INVISIBLE);
		}else{
			btnPrev.setEnabled(true);
			btnPrev.setVisibility(View.VISIBLE);
		}
		// Example: with maxPages 3, page 1 hides prev and shows next, and page 3 shows prev and
		// hides next. With maxPages 1 both buttons are hidden.
		if(index==maxPages){
			btnNext.setEnabled(false);
			btnNext.setVisibility(View.INVISIBLE);
		}else{
			btnNext.setEnabled(true);
			btnNext.setVisibility(View.VISIBLE);
		}		
	}
}
