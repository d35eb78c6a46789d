/*
 * Builds marker graphics from the amap_marker_layout layout, setting the icon only when resId is
 * positive and showing the number only when num is positive. getMarkerLayout renders the inflated
 * view to a bitmap through getViewBitmap, while getMarkerLayoutView returns the view itself.
 */
package com.jalvatro.goba.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvatro.goba.R;

public class ViewToBitmapHelper {


    /**
     *
     * @param c 加载标记布局所用的Context
     * @param num 标记上显示的数字，大于0时显示
     * @param resId 标记图片的资源id，大于0时设置
     * @return 标记布局生成的bitmap
     */
    public static Bitmap getMarkerLayout(Context c, int num, int resId){
        View addViewContent = View.inflate(c,R.layout.amap_marker_layout, null);
        ImageView imageView = addViewContent.findViewById(R.id.iv_marker);
        if(resId > 0) {
            imageView.setImageResource(resId);
        }

        TextView tvNum = addViewContent.findViewById(R.id.tv_num);
        if(num > 0) {
            tvNum.setText(String.valueOf(num));
        }

        return getViewBitmap(addViewContent);
    }
    /**
     * Same setup as getMarkerLayout, but returns the view without measuring it. A num of 0 or less
     * leaves the layout's own text in place.
     */
    public static View getMarkerLayoutView(Context c, int num,  int resId){
        View addViewContent = View.inflate(c,R.layout.amap_marker_layout, null);
        ImageView imageView = addViewContent.findViewById(R.id.iv_marker);
        if(resId > 0) {
            imageView.setImageResource(resId);
        }

        TextView tvNum = addViewContent.findViewById(R.id.tv_num);
        if(num > 0) {
            tvNum.setText(String.valueOf(num));
        }

        return addViewContent;
    }


    private static Bitmap getViewBitmap(View addViewContent){
        addViewContent.setDrawingCacheEnabled(true);

        // An inflated view without a parent has no size. Measuring with UNSPECIFIED lets it take
        // its natural size, and layout applies that size; without both steps there would be
        // nothing to cache.
        addViewContent.measure(
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));

        addViewContent.layout(0, 0,
                addViewContent.getMeasuredWidth(),
                addViewContent.getMeasuredHeight());

        addViewContent.buildDrawingCache();
        Bitmap cacheBitmap = addViewContent.getDrawingCache();

        // The drawing cache stays enabled on the view after this call.
        return Bitmap.createBitmap(cacheBitmap);
    }
}
