/*
 * Shows a dialog built from the dialog_delete layout, with an HTML title, a bar button and up to
 * two action buttons. Callers store text, icon, listeners and visibility through the setters
 * before showing it. onCreate inflates the layout and initWaring copies the stored values onto the
 * views; only setTitle also updates a view that already exists. Buttons left without a listener
 * fall back to onClick, which dismisses the dialog.
 */
package com.drarilor.blocksms.smsblocker.utils.settings;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilor.blocksms.smsblocker.R;

public class CustomDialog extends Dialog implements android.view.View.OnClickListener {
    private String mTextNegative;
    private String mTextPositive;
    private String mDialogState;
    private String mTxtTitle;
    private String mTxtBar;
    /**
     * -1 means no icon; any other value is loaded as a drawable and placed left of the bar text.
     */
    private int mBarIconId = -1;

    /**
     * Both default to false, so a button stays GONE unless its setter is called with visible true.
     */
    private boolean mNegativeIsVisible;
    private boolean mPositiveIsVisible;

    private Button mYes, mNo, mButtonBar;
    private TextView mTextTitle;
    private Context mContext;

    private View.OnClickListener mOnclickPositive;
    private View.OnClickListener mOnclickNegative;

    public CustomDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the window rejects
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_delete);

        // Runs after setContentView, because the view lookups search the content just set.
        initWaring();
        // Posting waits until the title has been laid out, so getHeight is its real height, not 0.
        // With a 60px title and density 2, 135dp is 270px and the container gets 330px.
        mTextTitle.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout rlDialog = (RelativeLayout) findViewById(R.id.laylout_dialog_coming);
                DisplayMetrics metric = mContext.getResources().getDisplayMetrics();
                int sizeInPix = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 135, metric);
                rlDialog.getLayoutParams().height = mTextTitle.getHeight() + sizeInPix;
                rlDialog.requestLayout();
            }
        });
    }

    /**
     * Before onCreate the text is only kept and later rendered as HTML; afterwards it is set on
     * the view as plain text.
     */
    public void setTitle(String txt) {
        this.mTxtTitle = txt;
        if (this.mTextTitle != null) {
            this.mTextTitle.setText(txt);
        }
    }

    /**
     * Read only in initWaring, so this must be called before the dialog is first shown.
     */
    public void setBarText(String txt) {
        this.mTxtBar = txt;
    }

    public void setBarIcon(int txt) {
        this.mBarIconId = txt;
    }

    public void setPositiveButton(String text, boolean visible, View.OnClickListener click) {
        this.mTextPositive = text;
        this.mOnclickPositive = click;
        this.mPositiveIsVisible = visible;
    }

    /**
     * A null listener leaves the button on this dialog's onClick, which just dismisses.
     */
    public void setNegativeButton(String text, boolean visible, View.OnClickListener click) {
        this.mTextNegative = text;
        this.mOnclickNegative = click;
        this.mNegativeIsVisible = visible;
    }

    private void initWaring() {
        mButtonBar = (Button) findViewById(R.id.btn_bar);
        mYes = (Button) findViewById(R.id.btn_ok);
        mNo = (Button) findViewById(R.id.btn_cancel);

        // Title
        mTextTitle = (TextView) findViewById(R.id.tv_message_dialog);
        if (mTxtTitle != null && !mTxtTitle.isEmpty()) {
            mTextTitle.setText(Html.fromHtml(mTxtTitle));
        }
        if (mTxtBar != null && !mTxtBar.isEmpty()) {
            mButtonBar.setText(mTxtBar);
        }
        if (mBarIconId != -1) {
            Drawable img = getContext().getResources().getDrawable(mBarIconId);
            mButtonBar.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
        }

        if (mOnclickPositive != null) {
            mYes.setOnClickListener(mOnclickPositive);
        } else {
            mYes.setOnClickListener(this);
        }

        if (mOnclickNegative != null) {
            mNo.setOnClickListener(mOnclickNegative);
        } else {
            mNo.setOnClickListener(this);
        }

        if (mTextPositive != null) {
            mYes.setText(this.mTextPositive);
        }

        if (mTextNegative != null) {
            mNo.setText(this.mTextNegative);
        }

        if (mPositiveIsVisible) {
            mYes.setVisibility(View.VISIBLE);
        } else {
            mYes.setVisibility(View.GONE);
        }

        if (mNegativeIsVisible) {
            mNo.setVisibility(View.VISIBLE);
        } else {
            mNo.setVisibility(View.GONE);
        }

    }

    /**
     * Returns null until onCreate has looked the buttons up.
     */
    public View getNegativeButton() {
        return mNo;
    }

    public View getPositiveButton() {
        return mYes;
    }

    /**
     * Whatever view fires it, the dialog ends up dismissed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                this.dismiss();
                break;
            case R.id.btn_cancel:
                this.dismiss();
                break;
        }
        this.dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
