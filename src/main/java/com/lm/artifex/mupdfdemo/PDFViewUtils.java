/*
 * Builds a PDF viewer inside a caller's layout: it opens a MuPDFCore, adds a MuPDFReaderView
 * backed by MuPDFPageAdapter, and overlays a bar with a page slider and a page counter. It also
 * puts a CustomArrayAdapter of page thumbnails into the given grid. createUI must run first,
 * because every other method uses the views and core it sets up. Moves in the reader view, slider
 * drags and switchToPage all update the adapter's current page, which is what getCurrentPageNumber
 * reports. destroy releases page bitmaps, then the thumbnails, then the core.
 */
package com.lm.artifex.mupdfdemo;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFCore;

public class PDFViewUtils {
	private MuPDFReaderView mDocView;
	private GridView mPdfGrid;
	private View mButtonsView;
	private boolean mButtonsVisible = true;
	private TextView mPageNumberView;
	private TextView mInfoView;
	private SeekBar mPageSlider;
	private int mPageSliderRes;
	private MuPDFCore core;
	private CustomData[] mCustomData;
	private CustomArrayAdapter mThumbnailsAdapter;

	/**
	 * Stores the opened core in the field as well as returning it, and returns null when the
	 * constructor throws.
	 */
	private MuPDFCore openFile(String path, Context context) {
		try {
			core = new MuPDFCore(context, path);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return core;
	}

	public void createUI(RelativeLayout pdfview, GridView pdfGrid, String path,
			final Activity context, final OnDocumentBarListener listenter) {
		core = openFile(path, context);
		// On failure the activity finishes, and no views are created or added.
		if (core == null) {
			Toast.makeText(context, R.string.file_cannot_open, Toast.LENGTH_SHORT).show();
			context.finish();
			return;
		}
		mPdfGrid = pdfGrid;
		// Page moves refresh the counter, thumbnail highlight and slider. Taps toggle the button
		// bar and the host's bars. Any document motion hides both, and a hit clears the selected
		// annotation.
		mDocView = new MuPDFReaderView(context) {
			@Override
			protected void onMoveToChild(int i) {
				mPageNumberView.setText(String.format("%d / %d", i + 1,
						core.countPages()));
				if(null != mThumbnailsAdapter)
				{
					  mThumbnailsAdapter.setCurrentPageNumber(i);
				}

				mPageSlider.setMax((core.countPages() - 1) * mPageSliderRes);
				mPageSlider.setProgress(i * mPageSliderRes);
				super.onMoveToChild(i);
			}

			@Override
			protected void onTapMainDocArea() {
				
				if (!mButtonsVisible) {
					showButtons();
					listenter.showHeaderFooterBar();
				} else {
					hideButtons();
					listenter.dismissHeaderFooterBar();
				}
			}

			@Override
			protected void onDocMotion() {
				hideButtons();
				listenter.dismissHeaderFooterBar();
			}

			@Override
			protected void onHit(Hit item) {
				MuPDFView pageView = (MuPDFView) mDocView.getDisplayedView();
				if (pageView != null) {
					pageView.deselectAnnotation();
				}

			}
		};
		mDocView.setAdapter(new MuPDFPageAdapter(context, null, core));

		// Must run before the slider setup below, because it creates mPageSlider and the thumbnail
		// adapter.
		makeButtonsView(context);

		// set up slider scale
		int smax = Math.max(core.countPages() - 1, 1);
		// Steps per page, so that the whole slider has roughly 20 or more steps. For example, 3
		// pages give smax 2 and (11 / 2) * 2 = 10, so the maximum is 20. One page gives 20 with a
		// maximum of 0, and 20 pages give 2.
		mPageSliderRes = ((10 + smax - 1) / smax) * 2;

		mPageSlider
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Adding half a step rounds to the nearest page; with 10 steps per page,
						// progress 14 gives (14 + 5) / 10 = page index 1.
						updatePageNumView((progress + mPageSliderRes / 2)
								/ mPageSliderRes);
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					// The document jumps only when the drag ends; during the drag only the counter
					// and highlight follow.
					public void onStopTrackingTouch(SeekBar seekBar) {
						mDocView.setDisplayedViewIndex((seekBar.getProgress() + mPageSliderRes / 2)
								/ mPageSliderRes);
					}
				});
		
		mDocView.setDisplayedViewIndex(0);
		pdfview.addView(mDocView);
		pdfview.addView(mButtonsView);
	}

	private void showButtons() {
		// Does nothing once destroy has cleared the core or if opening failed.
		if (core == null)
			return;
		if (!mButtonsVisible) {
			mButtonsVisible = true;
			int index = mDocView.getDisplayedViewIndex();
			updatePageNumView(index);
			mPageSlider.setMax((core.countPages() - 1) * mPageSliderRes);
			mPageSlider.setProgress(index * mPageSliderRes);

			// Slides the slider up from one slider-height below its place; the page counter
			// appears only after the animation ends.
			Animation anim = new TranslateAnimation(0, 0, mPageSlider
					.getHeight(), 0);
			anim.setDuration(200);
			anim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
					mPageSlider.setVisibility(View.VISIBLE);
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					mPageNumberView.setVisibility(View.VISIBLE);
				}
			});
			mPageSlider.startAnimation(anim);
		}
	}

	private void hideButtons() {
		if (mButtonsVisible) {
			mButtonsVisible = false;

			// The reverse of showButtons: the counter hides at once and the slider becomes
			// invisible when it has slid down.
			Animation anim = new TranslateAnimation(0, 0, 0, mPageSlider
					.getHeight());
			anim.setDuration(200);
			anim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
					mPageNumberView.setVisibility(View.INVISIBLE);
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					mPageSlider.setVisibility(View.INVISIBLE);
				}
			});
			mPageSlider.startAnimation(anim);
		}
	}

	private void updatePageNumView(int index) {
		if (core != null) {
			mPageNumberView.setText(String.format("%d / %d", index + 1,
					core.countPages()));
			if (mThumbnailsAdapter != null) {
				mThumbnailsAdapter.setCurrentPageNumber(index);
			}
		}
	}

	private void makeButtonsView(Activity context) {
		mButtonsView = View.inflate(context, R.layout.buttons, null);
		mPageSlider = (SeekBar) mButtonsView.findViewById(R.id.pageSlider);
		mPageNumberView = (TextView) mButtonsView.findViewById(R.id.pageNumber);
		mInfoView = (TextView) mButtonsView.findViewById(R.id.info);
		mInfoView.setVisibility(View.INVISIBLE);
		int pageNum = core.countPages();
		// One label per page, "1" to the page count, which the thumbnail rows show as their text.
		mCustomData = new CustomData[pageNum];
		for (int i = 0; i < mCustomData.length; i++) {
			mCustomData[i] = new CustomData(Integer.toString(i + 1));
		}

		initPDFThumbnailsView(context);
	}

	private void initPDFThumbnailsView(final Activity context) {
		mThumbnailsAdapter = new CustomArrayAdapter(context, mCustomData, core);
		mPdfGrid.setAdapter(mThumbnailsAdapter);
		mPdfGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Skip rendering thumbnails while the grid is flinging
				if (scrollState == SCROLL_STATE_FLING) {
					mThumbnailsAdapter.setNeedToLoad(false);
				} else {
					mThumbnailsAdapter.setNeedToLoad(true);
					mThumbnailsAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Updates the highlight before moving the grid and document, so the redrawn grid already marks
	 * the new page.
	 */
	public void switchToPage(int position) {
		if (mThumbnailsAdapter != null) {
			mThumbnailsAdapter.setCurrentPageNumber(position);
		}
		mPdfGrid.setSelection(position);
		mPdfGrid.invalidate();
		mDocView.setDisplayedViewIndex(position);
	}

	/**
	 * The adapter's current page is the single record of the displayed page, kept up to date by
	 * onMoveToChild, the slider and switchToPage.
	 */
	public int getCurrentPageNumber() {
		return mThumbnailsAdapter.getCurrentPageNumber();
	}

	public void showPDFThumbnails() {
		int currentPageNumber = getCurrentPageNumber();
		// Marks the current page as checked in the grid before it becomes visible.
		mPdfGrid.setItemChecked(currentPageNumber, true);
		mPdfGrid.invalidate();
		mPdfGrid.setVisibility(View.VISIBLE);
	}

	public void dismissPDFThumbnails() {
		mPdfGrid.setVisibility(View.GONE);
	}
	
	 public void destroy() 
	    {  
	        // Page-view bitmaps are released first, then the thumbnails, whose renders stop
	        // before the core they draw with is destroyed.
	        if (mDocView != null)
	            mDocView.applyToChildren(new ReaderView.ViewMapper() {
	                void applyToView(View view) {
	                    ((MuPDFView)view).releaseBitmaps();
	                }
	            });
	        if(mThumbnailsAdapter != null)
	        {
	            mThumbnailsAdapter.close();
	            mThumbnailsAdapter = null;
	        }
	        if (core != null)
	            core.onDestroy();
	        // Clearing the core turns showButtons and updatePageNumView into no-ops after
	        // destruction.
	        core = null;	     
	        
	    }

}
