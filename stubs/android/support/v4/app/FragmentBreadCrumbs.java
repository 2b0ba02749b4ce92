// Stand-in for a bread crumb view over the support library's fragment back stack (support-v4 r7
// has none): the root title, then one crumb per back-stack entry (its bread crumb title), rebuilt
// on every back-stack change. Tapping a crumb pops the back stack to it; the root pops it all.
package android.support.v4.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FragmentBreadCrumbs extends HorizontalScrollView implements FragmentManager.OnBackStackChangedListener {
    private final LinearLayout mCrumbs;
    private FragmentManager mManager;
    private CharSequence mTitle;

    public FragmentBreadCrumbs(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCrumbs = new LinearLayout(context);
        addView(mCrumbs);
    }

    public void setActivity(FragmentActivity activity) {
        mManager = activity.getSupportFragmentManager();
        mManager.addOnBackStackChangedListener(this);
        onBackStackChanged();
    }

    /** shortTitle is not shown. */
    public void setTitle(CharSequence title, CharSequence shortTitle) {
        mTitle = title;
        onBackStackChanged();
    }

    @Override
    public void onBackStackChanged() {
        mCrumbs.removeAllViews();
        int count = mManager.getBackStackEntryCount();
        for (int i = -1; i < count; i++) {
            TextView crumb = new TextView(getContext());
            crumb.setPadding(4, 4, 4, 4);
            crumb.setText(i < 0 ? mTitle : " > " + mManager.getBackStackEntryAt(i).getBreadCrumbTitle());
            if (i < count - 1) {
                // Pops the entries above this crumb: from entry i + 1 on.
                final int firstPopped = mManager.getBackStackEntryAt(i + 1).getId();
                crumb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mManager.popBackStack(firstPopped, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                });
            }
            mCrumbs.addView(crumb);
        }
        post(new Runnable() {
            @Override
            public void run() {
                fullScroll(FOCUS_RIGHT);
            }
        });
    }
}
