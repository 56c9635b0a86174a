/*
 * Overlay that switches between a rotating loading image and a no-network panel with a retry
 * button, both inflated from one layout into this view. Every constructor goes through initView,
 * which inflates the children, wires the retry click and shows the no-network state. A tap on
 * retry switches to loading and then calls the listener given to setOnRetryListener, so that
 * listener must be set before the button is tapped. Callers then call show again with the result.
 */
package com.robot.main.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.robot.main.R;
import com.robot.main.util.LogUtils;

public class CommonNetworkView extends RelativeLayout implements View.OnClickListener {
    /**
     * State codes for show; any other value only makes the view visible and leaves both panels as
     * they are.
     */
    public static final int NO_DATA = 1;
    public static final int LOADDING = 0;
    private ImageView iv_loading;//加载loading
    private RelativeLayout rl_errView;//无网络试图父布局
    private RelativeLayout rl_loading;//加载父布局
    private TextView refreshBtn;
    private RetryListener retryListener;
    private RelativeLayout.LayoutParams layoutParams;

    private View view;
    private Context mContext;


    public CommonNetworkView(Context context) {
        super(context);
        initView(context);
    }

    public CommonNetworkView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public CommonNetworkView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.mContext = context;
        LogUtils.debug("初始化view", "initView");
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // These are FrameLayout parameters that fill the parent with a 70-pixel top margin;
        // setMargins takes raw pixels, not dp.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT; // Set to appear in the lower right corner
        layoutParams.setMargins(0, 70, 0, 0);
        this.setLayoutParams(layoutParams);
        // Because the layout is attached to this view, inflate returns this view itself, so view
        // and this are the same object.
        view = layoutInflater.inflate(R.layout.activity_base_nonet_view, this, true);
        rl_errView = view.findViewById(R.id.rl_err_view);
        rl_loading = view.findViewById(R.id.rl_loading_view);
        iv_loading = view.findViewById(R.id.iv_loading);
        refreshBtn = view.findViewById(R.id.click_retry);
        refreshBtn.setOnClickListener(this);
        // Starts in the no-network state.
        show(NO_DATA);
    }


    @Override
    public void onClick(View v) {
        // Loading is shown first, so the listener runs with the spinner already on screen.
        show(LOADDING);
        retryListener.onRetry();
    }

    /**
     * Called when the retry button is tapped, after the view has switched to loading.
     */
    public interface RetryListener {
        void onRetry();
    }

    public void setOnRetryListener(RetryListener retryListener) {
        this.retryListener = retryListener;
    }

    public void show(int type) {
        // view is this layout itself, so this also makes a hidden overlay visible again.
        view.setVisibility(VISIBLE);
        switch (type) {
            case LOADDING:
                rl_loading.setVisibility(View.VISIBLE);
                rl_errView.setVisibility(View.GONE);
                // The rotation is reloaded from resources on every call and starts over on the
                // loading image.
                Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.loading_rotate_anim);
                if (animation != null) {
                    iv_loading.startAnimation(animation);
                } else {
                    iv_loading.setAnimation(animation);//执行动画
                    iv_loading.startAnimation(animation);
                }
                break;
            case NO_DATA://没网络
                // Clearing the animation stops the rotation once loading has ended.
                iv_loading.clearAnimation();
                rl_loading.setVisibility(View.GONE);
                rl_errView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
