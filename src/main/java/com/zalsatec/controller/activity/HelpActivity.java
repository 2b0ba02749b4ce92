/*
 * Shows a swipeable guide of four full-screen images, with one inflated page per image. Only the
 * last page shows its enter button, and both that button and the back key lead to AuthActivity and
 * close the guide.
 */
package com.zalsatec.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.torlazo.zalsatec.R;

/**
 * First-run guide of the public cloud (AppStart marks the first run as done when it opens this).
 * The last page's enter button, or back, goes on to sign-in.
 */
public class HelpActivity extends Activity {
    private static final int[] PAGES = {R.drawable.help_phone_1, R.drawable.help_phone_2,
            R.drawable.help_phone_3, R.drawable.help_phone_4};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_help);
        ViewPager pager = (ViewPager) findViewById(R.id.viewPager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are their own keys, because instantiateItem returns the page view itself.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = View.inflate(HelpActivity.this, R.layout.layout_guide_pager, null);
                page.setBackgroundResource(PAGES[position]);
                View enter = page.findViewById(R.id.enter);
                // The other pages inflate the button but hide it, so it takes no space.
                enter.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
                enter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shares the back key's path to sign-in.
                        onBackPressed();
                    }
                });
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages the pager drops are taken out of the container here, pairing with the
                // addView in instantiateItem.
                container.removeView((View) object);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back never returns to the previous screen; the guide always ends in AuthActivity.
        startActivity(new Intent(this, AuthActivity.class));
        finish();
    }
}
