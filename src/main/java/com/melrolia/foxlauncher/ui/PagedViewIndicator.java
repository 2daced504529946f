/*
 * Page indicator with two modes, chosen from the layout attributes when it is built. With no
 * indicator drawable it shows "current / count" numbers; with one it shows one clickable image per
 * page and marks the current page as selected. Callers set the page count first, so the images
 * exist, and then the selected page. After each change a registered change listener is told.
 * Clicking an image reports its page index through OnIndicatorSelect.
 */
package com.melrolia.foxlauncher.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrolia.foxlauncher.R;
import com.melrolia.foxlauncher.utility.LogTool;

public class PagedViewIndicator extends LinearLayout implements View.OnClickListener{
    private static final String TAG = "FoxLauncher.PagedViewIndicator";
    private Context mContext;
    private LinearLayout mContainer;
    private int mCount = 0;
    /**
     * Zero-based index of the selected page; the text mode shows it plus one.
     */
    private int mSelect = 0;
    /**
     * True until initAttr finds an indicator drawable, which switches to one image per page.
     */
    private boolean mTextIndicator = true;
    private int mIndicatorResId = 0;

    public PagedViewIndicator(Context context) {
        super(context);
        init(context, null);
    }

    public PagedViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PagedViewIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * The order matters: the base layout must be inflated before the container is looked up, and
     * initAttr must run before mTextIndicator is read.
     */
    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.pagedview_indicator, this, true);
        
        initAttr(context, attrs);

        mContainer = (LinearLayout)findViewById(R.id.indicator_container);
        if (mTextIndicator) {
            // In text mode the number layout is the container's only child; setCurrentNum and
            // setCountNum update its fields.
            View view = inflater.inflate(R.layout.pagedview_indicator_number, null);
            mContainer.addView(view);
        }
    }

    private void initAttr(Context context, AttributeSet attrs) {

        // Reads index 0 of the PageIndicator styleable. Any resource id above zero becomes the
        // per-page image and turns the text mode off.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PageIndicator, 0, 0);

        mIndicatorResId = a.getResourceId(0, 0);
        if (mIndicatorResId > 0) mTextIndicator = false;

        a.recycle();
    }

    /**
     * An unchanged count is a no-op, with no rebuild and no count callback. Otherwise the views
     * are updated first and the listener is told after.
     */
    public void setPageCount(int count) {
        if (count != mCount) {
            mCount = count;
            if (mTextIndicator) {
                setCountNum(count);
            }else {
                addNewIndicator(count);
            }
            performCountChanged();
        }
    }

    public int getPageCount() {
        return mCount;
    }

    /**
     * Rebuilds the container from scratch, one image per page. Each image's id is its page index,
     * e.g. the third image gets id 2, which onClick passes on.
     */
    public void addNewIndicator(int count) {
        mContainer.removeAllViews();
        for (int i = 0; i < count; ++i) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Margins are raw pixels, 6 on each side, so the gap between images is 12 pixels
            // whatever the screen density.
            params.leftMargin = 6;
            params.rightMargin = 6;
            mContainer.addView(createNewIndicator(i), params);
        }
    }

    /**
     * The index is not range-checked. In image mode an index outside 0..count-1 leaves no image
     * selected. In text mode page 0 shows "1".
     */
    public void setSelect(int page) {
        mSelect = page;
        if (mTextIndicator) {
            setCurrentNum(page);
        }else {
            int count = mContainer.getChildCount();
            for (int i = 0; i < count; ++i) {
                View view = mContainer.getChildAt(i);
                if (i == page)  {
                    view.setSelected(true);
                } else {
                    view.setSelected(false);
                }
                view.invalidate();
            }
        }
        performIndexChanged();
    }

    public int getSelect() {
        return mSelect;
    }

    public void setOnSelectListener(OnIndicatorSelect select) {
        mSelectListener = select;
    }

    private ImageView createNewIndicator(int id) {
        ImageView view = new ImageView(mContext);
        view.setImageResource(mIndicatorResId);
        view.setId(id);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The view id is the page index given in createNewIndicator.
        int id = v.getId();
        LogTool.logD(TAG, "select " + id + " Page");
        if (mSelectListener != null) {
            mSelectListener.onSelect(id);
        }
    }

    private void setCurrentNum(int page) {
        View view = findViewById(R.id.indicator_num_cunrrent_page);
        if (view instanceof TextView) {
            ((TextView)view).setText(String.valueOf(page + 1));
        }
    }

    private void setCountNum(int count) {
        View view = findViewById(R.id.indicator_num_count_page);
        if (view instanceof TextView) {
            ((TextView)view).setText(String.valueOf(count));
        }
    }

    /**
     * Receives page clicks from the image indicators; it may be null, in which case clicks are
     * only logged.
     */
    private OnIndicatorSelect mSelectListener;

    public interface OnIndicatorSelect {
        public void onSelect(int id);
    }

    /**
     * Told after each count change and each selection; it may be null.
     */
    private OnIndicatorChangeListener mChangeListener;

    public void setOnIndicatorChangeListener(OnIndicatorChangeListener l) {
        mChangeListener = l;
    }

    private void performIndexChanged() {
        if (mChangeListener != null) {
            mChangeListener.onIndicatorIndexChange(mSelect);
        }
    }

    private void performCountChanged() {
        if (mChangeListener != null) {
            mChangeListener.onIndicatorCountChange(mCount);
        }
    }

    public interface OnIndicatorChangeListener {
        public void onIndicatorIndexChange(int index);
        public void onIndicatorCountChange(int count);
    }

}
