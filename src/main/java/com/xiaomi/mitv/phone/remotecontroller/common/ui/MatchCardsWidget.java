/*
 * Shows a stack of four cards, each a card view paired with a container holding a copy of a
 * caller-supplied icon row, and animates the stack one step forward or backward. Cards are placed
 * by relative slot counted from topIndex: slot 0 is the front card and slot 3 the back one, and
 * the per-slot arrays give each slot's scale, y and alpha. An animation builds one AnimatorSet for
 * all eight views, refreshes the content of the card reaching the front when it starts, and
 * rotates topIndex when it ends. Containers show nothing until setCardContentView has supplied
 * content, because setContainer returns while cardContent is null.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.BreatheImageView;

public class MatchCardsWidget extends RelativeLayout {
	/**
	 * Milliseconds for every property animator in both directions.
	 */
	private static final int DURATION = 1000;

	// Views
	private View[] cardViews = new View[4];
	/**
	 * Each container is a RelativeLayout paired with the card view at the same index; it gets a
	 * cloned icon row from setContainer and moves with its card.
	 */
	private View[] cardContainers = new View[4];
	private LinearLayout cardContent;

	// Animators
	private AnimatorSet animatorSet;

	/**
	 * Per-slot look of the card views, indexed by relative slot: slot 0 (front) is full width,
	 * lowest at y 90 and most opaque, while slot 3 is narrowest, at y 0 and almost transparent.
	 */
	private float[] scales = new float[]{ 1.0f, 0.9f, 0.8f, 0.7f };
	private float[] yPositions = new float[]{ 90f, 60f, 30f, 0f };
	private float[] alphas = new float[]{ 0.9f, 0.7f, 0.5f, 0.1f };

	/**
	 * Per-slot alpha and y of the containers; only the front slot has a visible alpha (0.4), the
	 * others are fully transparent. Entry 0 of backYPositions is replaced from a dimension in
	 * initViews.
	 */
	private float[] backAlphas = new float[]{ 0.4f, 0.0f, 0.0f, 0.0f};
	private float[] backYPositions = new float[]{ 177f, 100f, 100f , 100f};

	/**
	 * Array index of the card now in front; relative slots are counted from it modulo 4.
	 */
	private int topIndex = 0;

	/**
	 * Set once an animation is started and cleared in its end callback; while true, both animate
	 * methods return without doing anything.
	 */
	private boolean animating = false;

    private Context context;

	/**
	 * Maps an array index to its slot, where 0 is front; e.g. with topIndex 2, index 1 gives (1 -
	 * 2 + 4) % 4 = 3, the back slot.
	 */
	private int getRelativeIndex(int index){
		return (index - topIndex + 4) % 4;
	}
	
	
	/**
	 * Builds a fresh row with one inflated match_icon per child of src, copying the drawable and
	 * the name text; each child of src must hold a BreatheImageView icon and a name TextView. The
	 * last item gets no right margin, the others get the thin margin when there are more than
	 * three items and the normal one otherwise.
	 */
	private LinearLayout cloneCardContent(LinearLayout src){
	    LinearLayout result = new LinearLayout(context);
	    result.setOrientation(src.getOrientation());
	    for(int i = 0 ;i<src.getChildCount();i++) {
	      View icon = src.getChildAt(i);
	      BreatheImageView iv = (BreatheImageView) icon.findViewById(android.support.compat.R.id.icon);
	      TextView tv = (TextView) icon.findViewById(R.id.name);
	      Log.e("MatchCardsWidget", "imageview.getImageViewDrawable() : " + iv.getImageViewDrawable() );
          View view = View.inflate(context, R.layout.match_icon, null);
          BreatheImageView clonedIcon = (BreatheImageView) view.findViewById(android.support.compat.R.id.icon);
          TextView clonedTextView = (TextView) view.findViewById(R.id.name);
          clonedTextView.setText(tv.getText());
          clonedIcon.setImageViewDrawable(iv.getImageViewDrawable());
          // The clone is made fully opaque whatever the source icon's alpha is.
          clonedIcon.setAlpha(1.0f);
	      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	      if(i == src.getChildCount() - 1){
	        params.rightMargin = 0;
	      }else {
	        if(src.getChildCount() > 3){
	          params.rightMargin = this.getResources().getDimensionPixelOffset(R.dimen.match_icon_marigin_right_thin);
	        }else{
	          params.rightMargin = this.getResources().getDimensionPixelOffset(R.dimen.match_icon_marigin_right);
	        }
	      }
	      result.addView(view,params);
	    }
	    return result;
	  }


	public interface CardAnimatorListener {
		void onCardsForward();
		void onCardsBackward();
	}

	private CardAnimatorListener listener;
	
	public CardAnimatorListener getOnAnimatorListener() {
		return listener;
	}

	public void setOnAnimatorListener(CardAnimatorListener listetner) {
		this.listener = listetner;
	}

	/**
	 * Both constructors store the context before initViews, which inflates and clones views with
	 * it.
	 */
	private MatchCardsWidget(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public MatchCardsWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	/**
	 * Stores the row to copy and fills all four containers from it; they stay hidden until
	 * setContentVisible(true) is called or an animation starts.
	 */
	public void setCardContentView(LinearLayout cardContentView){
	    cardContent = cardContentView;
	    for(int i = 0 ; i< 4 ; i++){
	      setContainer(i);
	    }
	  }
	
	  private boolean isAnimating(){
	    return animating;
	  }

	/**
	 * The card layout is inflated and added first, since initCardViews finds the eight views by id
	 * inside it.
	 */
	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(context);

		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		addView(inflater.inflate(R.layout.widget_match_cards, null), rl);
		// Overwrites the front container's y before initCardViews applies backYPositions, so the
		// order of these two steps matters.
		backYPositions[0] = getContext().getResources().getDimensionPixelSize(R.dimen.match_icons_margin_top);

		initCardViews();
	}

	private void initCardViews() {
		cardViews[0] = findViewById(R.id.widget_match_card_imageview_1);
		cardViews[1] = findViewById(R.id.widget_match_card_imageview_2);
		cardViews[2] = findViewById(R.id.widget_match_card_imageview_3);
		cardViews[3] = findViewById(R.id.widget_match_card_imageview_4);
		
		cardContainers[0] = findViewById(R.id.widget_match_card_imageview_11);
		cardContainers[1] = findViewById(R.id.widget_match_card_imageview_22);
		cardContainers[2] = findViewById(R.id.widget_match_card_imageview_33);
		cardContainers[3] = findViewById(R.id.widget_match_card_imageview_44);
		
		// Puts card i in slot i, matching the initial topIndex of 0. Card views get only scaleX
		// here; containers get both axes.
		for (int i = 0; i < cardViews.length; i ++) {
			cardViews[i].setScaleX(scales[i]);
			cardViews[i].setY(yPositions[i]);
			cardViews[i].setAlpha(alphas[i]);
			
			cardContainers[i].setScaleX(scales[i]);
			cardContainers[i].setScaleY(scales[i]);
			cardContainers[i].setY(backYPositions[i]);
			cardContainers[i].setAlpha(backAlphas[i]);
		}
	}

	/**
	 * end() jumps every animator to its final value and runs onAnimationEnd, so topIndex still
	 * rotates and the animating flag is cleared.
	 */
	private void cancelAnimation() {
		if (animatorSet != null && animatorSet.isRunning()) {
			animatorSet.end();
		}
	}

	/**
	 * Brings the back card to the front and pushes every other card one slot back.
	 */
	private void animateCardsBackward() {
		if (!animating) {
			animatorSet = new AnimatorSet();
		} else {
			return;
		}

		// Array index of the card in slot 3; e.g. topIndex 0 gives 3.
		int index = (topIndex + 3) % 4;
		Log.e("MatchCardsWidget", "last index: " + index);
		View bottomView = cardViews[index];

		// 1st view
		bottomView.setY(500f);
		bottomView.setScaleX(1.02f);
		bottomView.setScaleY(1.02f);
		bottomView.setAlpha(0.f);

		ObjectAnimator anim0_1 = ObjectAnimator.ofFloat(bottomView, "y", yPositions[0]);
		ObjectAnimator anim0_2 = ObjectAnimator.ofFloat(bottomView, "alpha", alphas[0]);
		ObjectAnimator anim0_3 = ObjectAnimator.ofFloat(bottomView, "scaleX", scales[0]);
		ObjectAnimator anim0_4 = ObjectAnimator.ofFloat(bottomView, "scaleY", scales[0]);

		anim0_1.setDuration(DURATION);
		anim0_2.setDuration(DURATION);
		anim0_3.setDuration(DURATION);
		anim0_4.setDuration(DURATION);

		animatorSet.playTogether(anim0_1, anim0_2, anim0_3, anim0_4);

		// 1st container
		View bottomContainerView = cardContainers[index];
		bottomContainerView.setY(500f);
		bottomContainerView.setScaleX(1.02f);
		bottomContainerView.setScaleY(1.02f);
		bottomContainerView.setAlpha(0.f);

		ObjectAnimator con_0_1 = ObjectAnimator.ofFloat(bottomContainerView, "y", backYPositions[0]);
		ObjectAnimator con_0_2 = ObjectAnimator.ofFloat(bottomContainerView, "alpha", backAlphas[0]);
		ObjectAnimator con_0_3 = ObjectAnimator.ofFloat(bottomContainerView, "scaleX", 1.0f);
		ObjectAnimator con_0_4 = ObjectAnimator.ofFloat(bottomContainerView, "scaleY", 1.0f);

		con_0_1.setDuration(DURATION);
		con_0_2.setDuration(DURATION);
		con_0_3.setDuration(DURATION);
		con_0_4.setDuration(DURATION);

		animatorSet.playTogether(con_0_1, con_0_2, con_0_3 , con_0_4);

		for (int i = 0; i < 4; i ++) {
			if (i == index) {
				continue;
			}

			View targetView = cardViews[i];
			// The other cards sit in slots 0 to 2 here, so adding one gives 1 to 3 and stays
			// inside the arrays.
			int targetIndex = getRelativeIndex(i);
			targetIndex ++;
			Log.e("MainActivity", "i: " + i + " targetIndex: " + targetIndex);

			// 1st view animations
			ObjectAnimator anim_1 = ObjectAnimator.ofFloat(targetView, "y", yPositions[targetIndex]);
			ObjectAnimator anim_2 = ObjectAnimator.ofFloat(targetView, "alpha", alphas[targetIndex]);
			ObjectAnimator anim_3 = ObjectAnimator.ofFloat(targetView, "scaleX", scales[targetIndex]);

			anim_1.setDuration(DURATION);
			anim_2.setDuration(DURATION);
			anim_3.setDuration(DURATION);

			animatorSet.playTogether(anim_1, anim_2, anim_3);

			// 1st container animations
			View targetContainer = cardContainers[i];
			ObjectAnimator backAnim_1 = ObjectAnimator.ofFloat(targetContainer, "y", backYPositions[targetIndex]);
			ObjectAnimator backAnim_2 = ObjectAnimator.ofFloat(targetContainer, "alpha", backAlphas[targetIndex]);
			ObjectAnimator backAnim_3 = ObjectAnimator.ofFloat(targetContainer, "scaleX", scales[targetIndex]);
			ObjectAnimator backAnim_4 = ObjectAnimator.ofFloat(targetContainer, "scaleY", scales[targetIndex]);

			backAnim_1.setDuration(DURATION);
			backAnim_2.setDuration(DURATION);
			backAnim_3.setDuration(DURATION);
			backAnim_4.setDuration(DURATION);

			animatorSet.playTogether(backAnim_1, backAnim_2, backAnim_3 , backAnim_4);
		}
		
		animatorSet.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				// Refreshes the content of the card coming to the front; setContainer hides that
				// container, so all containers are made visible again right after.
				setContainer(index);
				for(int i = 0 ;i<cardContainers.length;i++){
					  cardContainers[i].setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				Log.e("MainActivity", "onAnimationEnd");
				// E.g. topIndex 0 wraps to 3, the index of the card that just came to the front.
				topIndex = topIndex - 1 >= 0 ? topIndex -1: topIndex - 1 + 4; // the bottom card becomes the top one
				Log.e("MatchCardsWidget", "mTopIndex: " + topIndex);
				animating = false;
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});

		animatorSet.start();
		animating = true;
	}

	/**
	 * Sends the front card away below the stack and moves each other card one slot forward; when
	 * the set ends the old front card is parked in the back slot.
	 */
	private void animateCardsForward() {
		if (!animating) {
			animatorSet = new AnimatorSet();
		} else {
			return;
		}

		View topView = cardViews[topIndex];

		// the first one comes to bottom
		ObjectAnimator anim0_1 = ObjectAnimator.ofFloat(topView, "y", 500f); 	// the larger, the closer to bottom.
		ObjectAnimator anim0_2 = ObjectAnimator.ofFloat(topView, "alpha", 0f);
		ObjectAnimator anim0_3 = ObjectAnimator.ofFloat(topView, "scaleX", 1.02f);
		ObjectAnimator anim0_4 = ObjectAnimator.ofFloat(topView, "scaleY", 1.02f);

		anim0_1.setDuration(DURATION);
		anim0_2.setDuration(DURATION);
		anim0_3.setDuration(DURATION);
		anim0_4.setDuration(DURATION);

		animatorSet.playTogether(anim0_1, anim0_2, anim0_3, anim0_4);

		//1st container
		View topContainerView = cardContainers[topIndex];
		ObjectAnimator con_1_1 = ObjectAnimator.ofFloat(topContainerView, "y", 500f);
		ObjectAnimator con_1_2 = ObjectAnimator.ofFloat(topContainerView, "alpha", 0f);
		ObjectAnimator con_1_3 = ObjectAnimator.ofFloat(topContainerView, "scaleX", 1.02f);
		ObjectAnimator con_1_4 = ObjectAnimator.ofFloat(topContainerView, "scaleY", 1.02f);

		con_1_1.setDuration(DURATION);
		con_1_2.setDuration(DURATION);
		con_1_3.setDuration(DURATION);
		con_1_4.setDuration(DURATION);

		animatorSet.playTogether(con_1_1, con_1_2, con_1_3, con_1_4);

		for (int i = 0; i < 4; i ++) {
			if (i == topIndex) {
				continue;
			}

			View targetView = cardViews[i];
			// Each remaining card takes the current values of the card with the previous array
			// index, which is one slot nearer the front; e.g. with topIndex 1, card 2 takes card
			// 1's front values and card 0 takes card 3's slot 2 values.
			int targetIndex = i - 1 >= 0 ? i -1: i - 1 + 4;
			Log.e("MainActivity", "i: " + i + " targetIndex: " + targetIndex);

			View pv = cardViews[targetIndex];

			// 1st view;
			ObjectAnimator anim_1 = ObjectAnimator.ofFloat(targetView, "y", pv.getY());
			ObjectAnimator anim_2 = ObjectAnimator.ofFloat(targetView, "alpha", pv.getAlpha());
			ObjectAnimator anim_3 = ObjectAnimator.ofFloat(targetView, "scaleX", pv.getScaleX());

			anim_1.setDuration(DURATION);
			anim_2.setDuration(DURATION);
			anim_3.setDuration(DURATION);

			animatorSet.playTogether(anim_1, anim_2, anim_3);

			//1st container
			View targetContainerView = cardContainers[i];
			View pc = cardContainers[targetIndex];
			ObjectAnimator con_2_1 = ObjectAnimator.ofFloat(targetContainerView, "y", pc.getY());
			ObjectAnimator con_2_2 = ObjectAnimator.ofFloat(targetContainerView, "alpha", pc.getAlpha());
			ObjectAnimator con_2_3 = ObjectAnimator.ofFloat(targetContainerView, "scaleX", pc.getScaleX());
			ObjectAnimator con_2_4 = ObjectAnimator.ofFloat(targetContainerView, "scaleY", pc.getScaleY());

			con_2_1.setDuration(DURATION);
			con_2_2.setDuration(DURATION);
			con_2_3.setDuration(DURATION);
			con_2_4.setDuration(DURATION);

			animatorSet.playTogether(con_2_1, con_2_2, con_2_3, con_2_4);

		}
		
		animatorSet.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				// topIndex has not moved yet, so topIndex + 1 is the card about to reach the
				// front, and its content is refreshed.
				setContainer((topIndex + 1)%4);
				for(int i = 0 ;i<cardContainers.length;i++){
				  cardContainers[i].setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				Log.e("MainActivity", "onAnimationEnd");

				// Snaps the departed card and its container to the slot 3 values so it waits at
				// the back for the next step; the card's scaleY returns to 1.0.
				View tv = cardViews[topIndex];
				tv.setY(yPositions[3]);
				tv.setAlpha(alphas[3]);
				tv.setScaleX(scales[3]);
				tv.setScaleY(scales[0]);
				
				View tvc = cardContainers[topIndex];
				tvc.setAlpha(backAlphas[3]);
				tvc.setScaleX(scales[3]);
				tvc.setScaleY(scales[3]);
				tvc.setY(backYPositions[3]);
					
				// E.g. topIndex 3 wraps to 0.
				topIndex = (topIndex + 1) % 4; // the next card becomes the top one
				animating = false;
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		animatorSet.start();
		animating = true;
	}
	
	/**
	 * Replaces the content of the container at index 0 to 3 with a new clone of cardContent,
	 * centred horizontally, and leaves that container INVISIBLE until an animation's start
	 * callback or setContentVisible shows it.
	 */
	public void setContainer(int index){
	  if(cardContent == null)return;
	  RelativeLayout container = (RelativeLayout) cardContainers[index];
	  container.removeAllViews();
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
    		  RelativeLayout.LayoutParams.WRAP_CONTENT);
      params.addRule(RelativeLayout.CENTER_HORIZONTAL);
      LinearLayout cloned = cloneCardContent(cardContent);
      container.setVisibility(View.INVISIBLE);
      container.addView(cloned,params);
	}
	
	/**
	 * Shows or hides all four containers at once; their alpha values still apply while they are
	 * visible.
	 */
	public void setContentVisible(boolean visible){
	  for(View container : cardContainers){
	    container.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
	  }
	}
}
