/*
 * Shows one 168x240 thumbnail per PDF page in a grid, rendering each page with MuPDFCore on an
 * AsyncTask and keeping results in an LruCache keyed by page index. The cache holds at most
 * min(100, page count) bitmaps, and evicted bitmaps are recycled. The owner switches rendering off
 * while the grid flings (setNeedToLoad) and sets the highlighted page (setCurrentPageNumber).
 * close() marks the adapter closed under the core's lock, which is the same lock each render
 * holds, so renders that start afterwards draw nothing.
 */
package com.lm.artifex.mupdfdemo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFCore;

public class CustomArrayAdapter extends ArrayAdapter<CustomData>{
    private static int MAX_CACHED_SIZE = 100;
    
    private Activity mContext;
    private MuPDFCore mPDFCore;
    private LruCache<Integer, Bitmap> mMemoryCache;
    private int mPDFPageSize;
    /**
     * When false, getView leaves uncached rows blank instead of starting a render; a later rebind
     * renders them.
     */
    private boolean mNeedToLoad = true;
    /**
     * Written and read only while holding the mPDFCore monitor, so a render either finishes
     * drawing before close() or sees the flag and skips.
     */
    private boolean mClosed;
    /**
     * Row index that getView paints with the selected-thumbnail background.
     */
    private int mCurrentPageNumber;
    private LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    public CustomArrayAdapter(Activity context, CustomData[] values, MuPDFCore core){
        super(context, R.layout.custom_data_view, values);
        
        mPDFCore = core;
        mContext = context;
        mPDFPageSize = mPDFCore.countPages();
        
        // For example, 250 pages give a 100-entry cache and 12 pages give a 12-entry cache; a
        // document with no pages gives 0 and takes the branch below.
        int maxSize = Math.min(MAX_CACHED_SIZE, mPDFPageSize);
        
        // With no pages, a toast is shown and the activity finishes, and no cache is created.
        if (maxSize <= 0) {
        	Toast.makeText(mContext, R.string.file_cannot_open, Toast.LENGTH_SHORT).show(); 
            mContext.finish();
        } else {
            mMemoryCache = new LruCache<Integer, Bitmap>(maxSize) {
                @Override
                protected void entryRemoved(boolean evicted, Integer key, Bitmap oldValue, Bitmap newValue) {
                    // Free the bitmap of an evicted page.
                    if (evicted && oldValue != null) {
                        oldValue.recycle();
                    }
                }
            };
        }
    }


    
    /**
     * Stored as the row view's tag, so the child views are looked up only once per inflated row.
     */
    private static class Holder
    {
        public TextView textView;
        public ImageView imageView;
        public FrameLayout imageFrame;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        Holder holder; 
        Bitmap bitmap;       
        // A new or reused row takes the cached bitmap for its page, or a fresh blank one, so
        // rendering never overwrites a bitmap cached for another page.
        if (convertView == null) {
        	convertView = mInflater.inflate(R.layout.custom_data_view, parent, false);
            
            holder = new Holder();           
            holder.textView = (TextView)convertView.findViewById(R.id.textView);	
            holder.imageView = (ImageView)convertView.findViewById(R.id.pdf_image);
            holder.imageFrame = (FrameLayout)convertView.findViewById(R.id.pdf_image_frame);
            bitmap = mMemoryCache.get(position);
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(168, 240,Bitmap.Config.ARGB_8888 );
            }
            holder.imageView.setImageBitmap(bitmap);               
            convertView.setTag(holder);        
            
        } else {      
        	holder = (Holder)convertView.getTag();
        	
            if (mMemoryCache.get(position) == null) { 
                bitmap = Bitmap.createBitmap(168, 240,Bitmap.Config.ARGB_8888 );
            } else {
                bitmap = mMemoryCache.get(position);
            }
            holder.imageView.setImageBitmap(bitmap);     
        }

        holder.textView.setText(getItem(position).getText());
        
        // Only the current page gets the solid highlight color; every other row gets the selector
        // background.
        if(mCurrentPageNumber == position){
        	 holder.imageFrame.setBackgroundColor(mContext.getResources().getColor(R.color.thumb_selected));
        }
        else{
        	holder.imageFrame.setBackgroundResource(R.drawable.selector_thumb_item_bkg);
        }

        // A cached page only needs a redraw; an uncached one starts a render only while loading is
        // enabled.
        if (mMemoryCache.get(position) != null) { 
            holder.imageView.invalidate();
        } else {
            if (isNeedToLoad()) {
                // Final copies for the anonymous task, which renders into the same bitmap the row
                // is already showing.
                final Bitmap pageBitmap = bitmap; 
                final int pos = position; 
                final Holder pageHolder = holder;
                AsyncTask<Void, Void, Void> setBmp = new AsyncTask<Void, Void, Void>()  
                {
                    @Override protected Void doInBackground(Void... params)
                    {                        
                        // Renders page pos into the whole 168x240 bitmap, unless the viewer
                        // has closed meanwhile and the core is destroyed.
                        synchronized (mPDFCore) {
                            if (mClosed) {
                                return null;
                            }
                            mPDFCore.drawPage(pageBitmap, pos, 168, 240, 0, 0, 168, 240);
                        }
                        // Cached only after drawing finishes, so a cache hit always holds a
                        // rendered page.
                        mMemoryCache.put(pos, pageBitmap);
                        
                        // doInBackground runs off the UI thread, so the redraw is posted to the
                        // activity's UI thread.
                        mContext.runOnUiThread(new Runnable(){     
                            
                            @Override
                            public void run()
                            {                                       
                                pageHolder.imageView.invalidate();                                
                            }});                        
                        
                        return null;          
                    }

                };
                setBmp.execute((Void)null);
            }
        }
        return convertView;
    }
    
    /**
     * Recycles every cached thumbnail, so none of them can be drawn afterwards. Renders still
     * queued draw nothing.
     */
    public void close(){
		synchronized (mPDFCore) {
			mClosed = true;
		}
		for (int i = 0; i < mPDFPageSize; i++){
			Bitmap bitmap = mMemoryCache.get(i);
			if (bitmap != null)
				bitmap.recycle();
		}
	}
    


	public boolean isNeedToLoad() {
		return mNeedToLoad;
	}

	public void setNeedToLoad(boolean needToLoad) {
		this.mNeedToLoad = needToLoad;
	}
    

    public int getCurrentPageNumber() {
		return mCurrentPageNumber;
	}

	public void setCurrentPageNumber(int pageNumber) {
		this.mCurrentPageNumber = pageNumber;
	}

}
