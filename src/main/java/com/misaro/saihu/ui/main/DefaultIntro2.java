/*
 * Shows a swipeable row of three fixed pictures and leaves through a single button. The pager's
 * adapter builds one ImageView per page on demand from the pictures array, and removes it when the
 * pager drops that page, so only the pages the pager keeps alive exist at once. The button writes
 * isFirst as false to the shared preferences, then starts MainActivity and finishes, so the flag
 * reads false from then on.
 */
package com.misaro.saihu.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.misaro.saihu.R;
import com.misaro.saihu.ui.BaseActivity;
import com.misaro.saihu.util.PreferenceUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The intro shown on the first start: a few pictures to swipe, and "立即体验", which marks the
 * intro as seen and opens MainActivity.
 */
@ContentView(R.layout.default_intro)
public class DefaultIntro2 extends BaseActivity {
    @ViewInject(R.id.intro_pager)
    private ViewPager pager;

    /**
     * Drawable ids in page order; the array length is the page count, so adding an id adds a page.
     */
    private final int[] pictures = {R.drawable.car1, R.drawable.car2, R.drawable.car3};

    @Event(R.id.intro_start)
    private void viewClick(View view) {
        // commit runs synchronously, so the flag is stored before MainActivity starts;
        // PreferenceUtil.init must have run first.
        PreferenceUtil.commitBoolean("isFirst", false);
        startActivity(new Intent(this, MainActivity.class));
        // Finishing takes the intro off the back stack, so Back from MainActivity does not return
        // here.
        finish();
    }

    @Override
    protected boolean shouldCreateHandler() {
        // Nothing on this screen posts messages, so no handler is requested and handlerMessage
        // stays empty.
        return false;
    }

    @Override
    protected void handlerMessage(Message message) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pictures.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView it added, so the page key and the page
                // view are the same object.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(DefaultIntro2.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setImageResource(pictures[position]);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Undoes the addView in instantiateItem; without it the container keeps pages the
                // pager has dropped.
                container.removeView((View) object);
            }
        });
    }
}
