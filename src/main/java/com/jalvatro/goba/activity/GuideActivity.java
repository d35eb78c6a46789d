/*
 * Shows a three-page swipeable intro of images with a row of indicator radio buttons, and ends by
 * opening MainActivity. onCreate builds one ImageView and one RadioButton per drawable in parallel
 * arrays indexed by page. MyPagerAdapter hands out those same ImageView instances. onPageSelected
 * checks the matching radio button and, on the last page, swaps the indicator row for the start
 * button, which opens MainActivity and finishes this screen.
 */
package com.jalvatro.goba.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalvatro.goba.R;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ImageView[] mImageViews;
    private RadioGroup mRadioGroup;
    private RadioButton[] mRadioButtons;
    private Button mButtonStartMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ViewPager mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
        mButtonStartMain = (Button) findViewById(R.id.btn_start_main);
        // The page count comes from this array; each added drawable adds one page and one
        // indicator.
        int[] mImageId = new int[]{R.drawable.img1, R.drawable.img2, R.drawable.img3};
        mImageViews = new ImageView[mImageId.length];
        mRadioButtons = new RadioButton[mImageId.length];
        for (int i = 0; i < mImageId.length; i++) {
            mRadioButtons[i] = new RadioButton(this);
            mRadioButtons[i].setButtonDrawable(R.drawable.radiobutton);
            mRadioButtons[i].setWidth(32);
            mRadioButtons[i].setHeight(32);
            // Indicators change only through paging; inside a RadioGroup, checking one unchecks
            // the rest.
            mRadioButtons[i].setClickable(false);
            mRadioGroup.addView(mRadioButtons[i]);
            mImageViews[i] = new ImageView(this);
            mImageViews[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            mImageViews[i].setBackgroundResource(mImageId[i]);
        }

        // Marks page 0's indicator up front; the listener below updates the indicators only when a
        // page is selected.
        mRadioButtons[0].setChecked(true);
        mViewPager.setAdapter(new MyPagerAdapter());
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setCurrentItem(0);

        mButtonStartMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(MainActivity.class);
                finish();
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mRadioButtons[position].setChecked(true);
        // With three images, position 2 shows the start button and hides the indicators; swiping
        // back to 1 reverses that.
        if(position==mImageViews.length-1){
            mButtonStartMain.setVisibility(View.VISIBLE);
            mRadioGroup.setVisibility(View.GONE);
        }else{
            mButtonStartMain.setVisibility(View.GONE);
            mRadioGroup.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImageViews.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by identity, since instantiateItem returns the view itself as the
            // key.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Each page reuses its single ImageView, so it must be removed here before
            // instantiateItem can add it again; a view that already has a parent cannot be added.
            // position % length equals position for every index from 0 to length - 1.
            container.removeView(mImageViews[position % mImageViews.length]);
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mImageViews[position % mImageViews.length]);
            return mImageViews[position % mImageViews.length];
        }
    }
}
