/*
 * Shows a rolling stack of barrage views. Callers fill a bounded pool with views, and after start
 * a timer ticks every maxSpaceTime milliseconds on the main thread. Each tick removes children
 * that have aged to maxCount, moves the most recently pooled view into the layout, raises every
 * child's age tag by one and fades each child toward an alpha that drops by alphaOffset per age
 * step. The age lives in a view tag that addToPool sets to 0 and every tick reads, so children are
 * expected to come through addToPool. A LayoutTransition scales appearing views up from their
 * bottom-left corner and fades out disappearing ones.
 */
package com.torvofen.app.customview;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torvofen.app.R;
import com.torvofen.app.util.Logger;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BarrageLinearLayout extends LinearLayout {

    private LayoutTransition layoutTransition;
    private Context context;

    //弹幕出现的最多个数
    private int maxCount = 3;
    //弹幕出现的时间间隔
    private int maxSpaceTime = 1000;
    //弹幕之间透明度差值
    private float alphaOffset = 0.3f;
    //弹幕池。所有弹幕都存于弹幕池中被管理
    private List<View> barragePool;
    //弹幕池最大数量。默认为100
    private int barragePoolMaxSize = 100;
    //是否暂停
    private boolean paused = false;
    //运行周期
    private Subscriber<Long> subscription;
    //第一条可见的itemId
    private int firstVisibleViewId = 0;

    /**
     * 0 turns off the per-child sub-view handling in animateViews. Any other value is an id looked
     * up inside every child on each tick, so each child needs a view with that id.
     */
    public int getFirstVisibleViewId() {
        return firstVisibleViewId;
    }

    public void setFirstVisibleViewId(int firstVisibleViewId) {
        this.firstVisibleViewId = firstVisibleViewId;
    }


    public int getMaxSpaceTime() {
        return maxSpaceTime;
    }

    /**
     * The timer interval is fixed when start subscribes, so a new value changes the tick rate only
     * after stop and start; animation durations pick it up on the next tick.
     */
    public void setMaxSpaceTime(int maxSpaceTime) {
        this.maxSpaceTime = maxSpaceTime;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public float getAlphaOffset() {
        return alphaOffset;
    }

    public void setAlphaOffset(float alphaOffset) {
        this.alphaOffset = alphaOffset;
    }

    public void setMaxCount(int maxConut) {
        this.maxCount = maxConut;
    }


    public int getBarragePoolMaxSize() {
        return barragePoolMaxSize;
    }

    /**
     * A smaller limit is enforced on the next addToPool, which drops the oldest pooled views until
     * there is room.
     */
    public void setBarragePoolMaxSize(int barragePoolMaxSize) {
        this.barragePoolMaxSize = barragePoolMaxSize;
    }

    public BarrageLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        barragePool = new ArrayList<>();
        // The transition must exist before setupAnimators, which reads its default durations.
        setupLayoutTransition(BarrageLinearLayout.this);
        setupAnimators();
    }

    public BarrageLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        barragePool = new ArrayList<>();
        setupLayoutTransition(BarrageLinearLayout.this);
        setupAnimators();
    }

    public BarrageLinearLayout(Context context) {
        super(context);
        this.context = context;
        barragePool = new ArrayList<>();
        setupLayoutTransition(BarrageLinearLayout.this);
        setupAnimators();
    }

    /**
     * Subscribes only while subscription is null or has ended (stop clears it; an error ends it),
     * so start can run again after either. maxSpaceTime is read here when subscribing and again for
     * animation durations.
     */
    public void start() {
        // Clears the pause flag even when a subscription is still running, so ticks resume without
        // resubscribing.
        paused = false;
        if (subscription == null || subscription.isUnsubscribed()) {
            subscription = new Subscriber() {

                //更新-运行循环
                public void tick(Long num) {
                    // Order matters here. Aged-out views leave first, then the new view enters
                    // with order 0 and is raised to 1 along with the others, so it fades toward
                    // full alpha on this same tick.
                    if (!paused) {
                        //1.移除展示时间上限的弹幕
                        removeOverflowViews();
                        //2.添加弹幕
                        addBarrageView();
                        //3.增加已展示弹幕计数
                        incrementViewOrders();
                        //4.更新透明度
                        animateViews();
                    }
                }

                @Override
                public void onNext(Object o) {
                    // The raw Subscriber receives Object; interval emits Long counts, which tick
                    // does not use.
                    tick((Long) o);
                }

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    Logger.logError("BarrageLinearLayout", "onError:" + e.toString());
                }
            };

            // The first tick comes one maxSpaceTime after subscribing. The timer runs on the
            // computation scheduler, while each tick is delivered on the main thread, where the
            // view changes must happen.
            Observable.interval(maxSpaceTime, maxSpaceTime, TimeUnit.MILLISECONDS).
                    subscribeOn(Schedulers.computation()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(subscription);
        }
    }

    //移除超出最大限度的弹幕
    private void removeOverflowViews() {
        // Walks from the last child, so a removal shifts no child that is still to be checked.
        // Every child must carry the order tag, or the unboxing cast throws.
        int childCount = getChildCount();
        for (int i = childCount - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != null) {
                int order = (int) child.getTag(R.string.barrage_item_order_tag_key);
                // A view added on tick k reaches order maxCount on tick k + maxCount - 1 and is
                // removed at the start of the next tick. With the defaults it stays for three
                // ticks, about 3 seconds.
                if (order >= maxCount) removeView(child);
            }
        }
    }

    //对每个弹幕标记自增计數
    private void incrementViewOrders() {
        int childCount = getChildCount();
        // Every child is raised, including the one just added, so after a tick the newest child
        // has order 1.
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child != null) {
                int order = (int) child.getTag(R.string.barrage_item_order_tag_key);
                child.setTag(R.string.barrage_item_order_tag_key, order + 1);
            }
        }
    }


    //刷新弹幕透明度
    private void animateViews() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child != null) {
                //去掉第一条视图状态显示
                if (firstVisibleViewId != 0) {
                    //重置第一个itemView显示状态
                    if (i == (childCount - 1)) {
                        child.findViewById(firstVisibleViewId).setVisibility(VISIBLE);
                        // A pooled view shown again had this view faded out.
                        child.findViewById(firstVisibleViewId).setAlpha(1f);
                    } else {
                        View _firstVisibleView = child.findViewById(firstVisibleViewId);
                        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", _firstVisibleView.getAlpha(), 0);
                        // Fades over a quarter of the tick, which is 250 ms with the default 1000.
                        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(_firstVisibleView, alpha).setDuration(maxSpaceTime / 4);
                        animator.start();
                    }
                }

                int order = (int) child.getTag(R.string.barrage_item_order_tag_key);
                float curAlpha = child.getAlpha();
                // With alphaOffset 0.3, orders 1, 2 and 3 target 1.0, 0.7 and 0.4. A larger
                // maxCount pushes later targets lower; for example, order 5 gives -0.2.
                float tarAlpha = 1 - ((order - 1) * alphaOffset);
                // A child whose alpha is exactly 0 is left as it is and not animated.
                if (curAlpha != 0) {
                    PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", curAlpha, tarAlpha);
                    // Each fade lasts a full tick, so it ends as the next tick begins.
                    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(child, alpha).setDuration(maxSpaceTime);
                    animator.start();
                }
            }
        }
    }

    //添加弹幕
    private void addBarrageView() {
        View barrageView = getBarrage();
        // An empty pool adds nothing, but existing children still age and fade on this tick.
        if (barrageView != null) {
            addView(barrageView);
        }
    }

    public void stop() {
        // paused is set first so that a tick already queued on the main thread changes nothing.
        // The subscription is dropped so that start subscribes anew, and children and the pool are
        // left in place.
        paused = true;
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public void addView(View child) {
        super.addView(child);
    }

    private View getBarrage() {
        View child = null;
        if (barragePool != null && barragePool.size() > 0) {
            // Takes the most recently pooled view first, so views are shown in reverse of the
            // order they were pooled.
            child = barragePool.get(barragePool.size() - 1);
            barragePool.remove(child);
        }
        return child;
    }


    //添加弹幕到弹幕池中
    public void addToPool(View child) {
        // Drops the oldest entry and retries until there is room. With the limit lowered to 98 and
        // 100 views pooled, three are removed before the add, leaving 98. The limit must be at
        // least 1 for this to end.
        if (barragePool.size() >= barragePoolMaxSize) {
            barragePool.remove(0);
            addToPool(child);
        } else {
            // The order tag restarts at 0, so a reused view is treated as new by the next tick.
            child.setTag(R.string.barrage_item_order_tag_key, 0);
            barragePool.add(child);
        }
    }


    // Set up the layout transition used when views are added and removed.
    private void setupLayoutTransition(ViewGroup viewGroup) {
        layoutTransition = new LayoutTransition();
        viewGroup.setLayoutTransition(layoutTransition);
    }

    private void setupAnimators() {
        // Scales each appearing view up from zero while fading it in, over the transition's
        // default appearing duration. The pivot is set on the view the animator targets when it
        // starts, rather than on this layout.
        final ObjectAnimator appearingAnimator = ObjectAnimator.ofPropertyValuesHolder(BarrageLinearLayout.this,
                PropertyValuesHolder.ofFloat("alpha", 0, 1),
                PropertyValuesHolder.ofFloat("scaleX", 0, 1),
                PropertyValuesHolder.ofFloat("scaleY", 0, 1)
        ).setDuration(layoutTransition.getDuration(LayoutTransition.APPEARING));

        appearingAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                View target = (View) ((ObjectAnimator) animation).getTarget();
                target.setPivotX(0);
                // Pivot at the bottom-left corner, so the view expands up and to the right from
                // there.
                target.setPivotY(target.getHeight());
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        layoutTransition.setAnimator(LayoutTransition.APPEARING, appearingAnimator);

        // Starts at 0.4, the alpha the defaults give a view at order 3 just before it is removed.
        ObjectAnimator disappearingAnimator = ObjectAnimator.ofPropertyValuesHolder(BarrageLinearLayout.this,
                PropertyValuesHolder.ofFloat("alpha", 0.4f, 0f)
        ).setDuration(layoutTransition.getDuration(LayoutTransition.DISAPPEARING));
        disappearingAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                View target = (View) ((ObjectAnimator) animation).getTarget();
                target.setPivotX(0);
                target.setPivotY(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, disappearingAnimator);
    }
}
