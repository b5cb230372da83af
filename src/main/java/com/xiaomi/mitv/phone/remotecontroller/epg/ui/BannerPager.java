/*
 * Shows a horizontally paged image banner with a row of dot indicators and timed auto-advance.
 * setItems builds one ImageView per page, which the callback fills through onItemBind, and a
 * matching row of dots. A ViewPager adapter serves those prebuilt views, and a page-change
 * listener enables only the dot of the selected page. scheduleNext posts an AutoScrollTask on the
 * handler. Each run moves the pager and posts the next task, so advancing continues as a chain
 * until stopAutoPlay removes the pending task. Touches pause the chain on press and restart it on
 * release or cancel.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evlerio.flvuk.remotecontroller.R;

import java.util.ArrayList;
import java.util.List;

public class BannerPager extends FrameLayout
{
	private static final String TAG = "ViewPagerEx";
	
	/** 无限轮播的viewpager */
	public ViewPager viewPager;
	/** 自动播放任务 */
	private AutoScrollTask scrollTask;
	/** 轮播间隔 */
	public int intervalMillis;
	private Handler handler;
	/** 指示器（小点点） */
	private List<View> indicatorViews;
	
	public boolean autoPlaying = false;
	
	private Context context;
	/**
	 * Null until setItems runs, so hideIndicators and showIndicators need setItems to have been
	 * called first.
	 */
	private LinearLayout indicatorLayout;
	
	public BannerPager(Context context)
	{
		super(context);
		init(context);
	}
	
	public BannerPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		this.context = context;
		handler = new Handler();
		indicatorViews = new ArrayList<View>();
		viewPager = new ViewPager(context);
		// The pager fills the frame; the dot row added later in setItems is drawn over it because
		// a FrameLayout draws later children on top.
		addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	private BannerCallback bannerCallback;
	/**
	 * Cancels any pending task, sets a 3000 ms interval, jumps to page 0 and schedules the move to
	 * page 1.
	 */
	private void startAutoPlay()
	{
		autoPlaying = true;
		if (autoPlaying) {
			stopAutoPlay();
			intervalMillis = 3000;
			// 初始化时播放第一位
			viewPager.setCurrentItem(0);
			scheduleNext();
		} else {
			stopAutoPlay();
		}
	}
	
	private void hideIndicators()
	{
		indicatorLayout.setVisibility(View.INVISIBLE);
	}
	
	private void showIndicators()
	{
		indicatorLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Returns whatever setItems stored, which is null before the first setItems call.
	 */
	private static BannerCallback getCallback(BannerPager pager) {
		return pager.bannerCallback;
	}

	/**
	 * Replaces any pending task with one aimed at the next page, wrapping after the last: with 5
	 * pages on page 4 the target is (4 + 1) % 5 = 0. Without an adapter the size defaults to 1, so
	 * the target is 0. An adapter count of 0 is treated as 1 as well.
	 */
	public final void scheduleNext()
	{
		// Removing the old task first keeps at most one task pending; without it, each touch
		// release would add another chain and pages would advance faster.
		stopAutoPlay();
		int size = 1;
		PagerAdapter adapter = viewPager.getAdapter();
		if (adapter != null)
			size = Math.max(1, adapter.getCount());
		scrollTask = new AutoScrollTask((viewPager.getCurrentItem() + 1) % size);
		handler.postDelayed(scrollTask, intervalMillis);
	}
	
	public final void stopAutoPlay()
	{
		// Only the task held in scrollTask is removed, so every scheduling path stores its new
		// task there before posting it.
		handler.removeCallbacks(scrollTask);
	}
	
	/**
	 * callback must be non-null, because onItemBind is called on it for every page. A count of 0
	 * gives an empty pager and no dots.
	 */
	public final void setItems(final int bannerPageCount, IndicatorStyle indicatorStyle, final BannerCallback callback)
	{
		this.bannerCallback = callback;
		
		// 设置轮播点击监听
		OnClickListener clickListener = new OnClickListener()
		{
			@Override
			public final void onClick(View v)
			{
				if (callback != null)
					callback.onItemClick(((Integer) v.getTag()).intValue());
			}
		};
		
		// 构建轮播在view pager中的视图列表，通过 {@code callback#onItemBind(int, ImageView)}填充数据
		final List<ImageView> itemViews = new ArrayList<ImageView>();
		for (int i = 0; i < bannerPageCount; ++i)
		{
			ImageView itemView = new ImageView(context);
			itemView.setScaleType(ImageView.ScaleType.FIT_XY);
			// The tag carries the page index, so the one shared click listener can report which
			// page was tapped.
			itemView.setTag(Integer.valueOf(i));
			itemView.setOnClickListener(clickListener);
			itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			callback.onItemBind(i, itemView);
			itemViews.add(itemView);
		}
		
		LinearLayout tmpIndicatorLayout = new LinearLayout(context);
		tmpIndicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
		// 构建指示器（小点）
		List<View> tmpIndicatorViews = new ArrayList<View>(bannerPageCount);
		for (int i = 0; i < bannerPageCount; ++i)
		{
			ImageView indicatorView = new ImageView(context);
			tmpIndicatorViews.add(indicatorView);
			indicatorView.setScaleType(ImageView.ScaleType.FIT_XY);
			indicatorView.setImageResource(indicatorStyle.drawableRes);
			// Only the first dot starts enabled, matching the pager's starting page;
			// onPageSelected moves the enabled state from then on.
			indicatorView.setEnabled(i == 0);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The first dot gets no left margin, so the margin only separates dots: with 3 dots
			// and a margin of 9, there are two 9-pixel gaps.
			lp.leftMargin = i == 0 ? 0 : indicatorStyle.itemMargin;
			tmpIndicatorLayout.addView(indicatorView, lp);
		}
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		lp.bottomMargin = indicatorStyle.bottomMargin;
		
		// 恢复初始状态
		removeView(indicatorLayout);
		indicatorViews.clear();
		stopAutoPlay();
		// New data halts auto-advance; the chain only restarts through scheduleNext, for example
		// on a touch release.
		autoPlaying = false;
		
		// 填充 指示器视图数据 和 轮播视图数据
		indicatorViews = tmpIndicatorViews;
		indicatorLayout = tmpIndicatorLayout;
		addView(indicatorLayout, lp);
		viewPager.setAdapter(new PagerAdapter()
		{
			@Override
			public final int getCount()
			{
				return bannerPageCount;
			}
			
			@Override
			public final void destroyItem(View container, int position, Object object)
			{
				((ViewPager) container).removeView(itemViews.get(position));
			}
			
			@Override
			public final Object instantiateItem(View container, int position)
			{
				((ViewPager) container).addView(itemViews.get(position), 0);
				return itemViews.get(position);
			}
			
			@Override
			public final boolean isViewFromObject(View view, Object object)
			{
				// Identity comparison works because instantiateItem returns the page view itself
				// as its key object.
				return view == object;
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			private int currentPosition = 0;
			
			@Override
			public final void onPageScrollStateChanged(int state)
			{
			}
			
			@Override
			public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				if (position != currentPosition)
				{
					currentPosition = position;
				}
			}
			
			@Override
			public final void onPageSelected(int position)
			{
				// Enables the dot whose index equals the selected page and disables every other
				// dot.
				for (int i = 0, s = indicatorViews.size(); i < s; ++i)
					indicatorViews.get(i).setEnabled(position == i);
			}
		});
	}
	
	public int getCurrentItem()
	{
		return viewPager.getCurrentItem();
	}
	
	// 按下时暂停自动轮播，抬起或取消时恢复
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				stopAutoPlay();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Restarts the chain from whichever page the swipe left the pager on.
				scheduleNext();
				break;
			default:
				break;
		}
		// Defers to the base class, which does not intercept here, so the ViewPager still receives
		// the gesture.
		return super.onInterceptTouchEvent(ev);
	}
	
	public void setCurrentItem(int position)
	{
		viewPager.setCurrentItem(position);
	}
	
	private final class AutoScrollTask implements Runnable
	{
		/**
		 * Index of the page this run should move to.
		 */
		private int position;
		
		public AutoScrollTask(int position)
		{
			this.position = position;
		}
		
		@Override
		public final void run()
		{
			int size = 1;
			PagerAdapter adapter = viewPager.getAdapter();
			if (adapter != null)
				size = adapter.getCount();
			// With 0 or 1 pages there is nothing to advance to, so the chain ends here.
			if (1 >= size)
				return;
			// The task moves only if the pager is still on the page just before its target. With 5
			// pages and target 3, a user who swiped to page 1 gives (1 + 1) % 5 = 2, which is not
			// 3, so the else branch reschedules for page 2 instead of jumping.
			if ((viewPager.getCurrentItem() + 1) % size == position)
			{
				viewPager.setCurrentItem(position);
				// The task is stored before posting so that stopAutoPlay can still cancel the
				// chain.
				scrollTask = new AutoScrollTask((position + 1) % size);
				handler.postDelayed(scrollTask, intervalMillis);
			} else
			{
				scrollTask = new AutoScrollTask((viewPager.getCurrentItem() + 1) % size);
				handler.postDelayed(scrollTask, intervalMillis);
			}
		}
	}
	
	/** 通过viewpager绑定轮播视图数据回调 */
	public interface BannerCallback
	{
		/** 绑定数据 */
		public void onItemBind(int positionToBind, ImageView targetView);
		/** data is all ready */
		public void onDataReady();
	
		/**
		 * 轮播被点击时触发
		 * 
		 * @param clickedPosition 被点击的轮播索引
		 */
		public void onItemClick(int clickedPosition);
	}
	
	/** 指示器样式 */
	public static final class IndicatorStyle
	{
		final int drawableRes;
		final int itemMargin;
		final int bottomMargin;
		/**
		 * Fixed values: the dot drawable, a 9-pixel gap between dots and a 27-pixel bottom margin
		 * for the row; setItems reads these package-private fields.
		 */
		public IndicatorStyle()
		{
			drawableRes = R.drawable.mitv_assistant_guide_point_selector;
			itemMargin = 9;
			bottomMargin = 27;
		}
	}
}
