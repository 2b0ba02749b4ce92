/*
 * Supplies one PageView per document page to a reader, with the page count taken from the core's
 * countPages. Each PageView starts a background task once it first gets a nonzero size. The task
 * draws its page into a bitmap of exactly that size, and the view shows it stretched by FIT_XY if
 * its size later changes. releaseBitmaps cancels the task and frees the bitmap, so a view should
 * be released when it stops being shown.
 */
package com.lm.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.artifex.mupdfdemo.MuPDFCore;

/**
 * One page view per page of the document. A page is rendered through the core, off the UI
 * thread, at the size the view is first laid out with.
 */
public class MuPDFPageAdapter extends BaseAdapter {
    private final Context mContext;
    private final MuPDFCore mCore;

    /**
     * filePickerSupport is not used: the pages have no form fields that would pick files.
     */
    public MuPDFPageAdapter(Context context, Object filePickerSupport, MuPDFCore core) {
        mContext = context;
        mCore = core;
    }

    @Override
    public int getCount() {
        return mCore.countPages();
    }

    @Override
    public Object getItem(int position) {
        // The item is the boxed page index, the same number as the item id.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new PageView is built on every call and convertView is not reused, so each returned
        // view renders its page afresh.
        return new PageView(mContext, mCore, position);
    }

    static class PageView extends ImageView implements MuPDFView {
        private final MuPDFCore mCore;
        private final int mPage;
        private Bitmap mBitmap;
        private AsyncTask<Void, Void, Bitmap> mTask;

        PageView(Context context, MuPDFCore core, int page) {
            super(context);
            mCore = core;
            mPage = page;
            setScaleType(ScaleType.FIT_XY);
            setBackgroundColor(0xFFFFFFFF);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Renders at most once per view: a task already started, or a zero size before the
            // first real layout, leaves the view as it is.
            if (mTask != null || w <= 0 || h <= 0) {
                return;
            }
            final int width = w, height = h;
            mTask = new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... params) {
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    // The view size is passed both as the page size and as the patch from 0,0, so
                    // the whole page fills the bitmap.
                    mCore.drawPage(bitmap, mPage, width, height, 0, 0, width, height);
                    return bitmap;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    mBitmap = bitmap;
                    setImageBitmap(bitmap);
                }

                // Runs instead of onPostExecute once releaseBitmaps has cancelled the task; the
                // finished bitmap was never shown, so it is recycled here.
                @Override
                protected void onCancelled(Bitmap bitmap) {
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            };
            mTask.execute();
        }

        @Override
        public void deselectAnnotation() {
            // Pages carry no selectable annotations.
        }

        @Override
        public void releaseBitmaps() {
            if (mTask != null) {
                mTask.cancel(false);
            }
            // The image is cleared before the recycle so the view never draws a recycled bitmap.
            setImageBitmap(null);
            if (mBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
            }
        }
    }
}
