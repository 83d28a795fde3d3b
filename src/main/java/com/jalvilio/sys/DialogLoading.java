/*
 * Shows a modal loading spinner: a dialog in the HKDialogLoading style holding one centered image
 * that turns with the rotate_repeat animation. The image and the animation are built in onCreate.
 * Dialog runs onCreate on the first show, and show starts the animation on every call. The Back
 * key only hides the dialog, so the same instance can be shown again.
 */
package com.jalvilio.sys;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalvilio.salemanager.R;

public class DialogLoading extends Dialog {
    Context context;
    ImageView vLoading;
    Animation anim;

    public DialogLoading(Context context) {
	super(context, R.style.HKDialogLoading);
	this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	this.requestWindowFeature(-1);
	super.onCreate(savedInstanceState);
	anim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_repeat);
	// The linear interpolator keeps the turning speed even, so each repeat does not ease in or
	// out.
	anim.setInterpolator(new LinearInterpolator());
	vLoading = new ImageView(context);
	vLoading.setImageResource(R.drawable.loading_icon);
	FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
		ViewGroup.LayoutParams.MATCH_PARENT,
		ViewGroup.LayoutParams.WRAP_CONTENT);
	lp.gravity = Gravity.CENTER;
	addContentView(vLoading, lp);
	// Taps outside the dialog do not close it, so only hide or the Back key removes it.
	this.setCanceledOnTouchOutside(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    // hide is used rather than dismiss, so the instance stays usable for later show calls.
	    this.hide();
	    return true;
	}
	return false;
    }

    @Override
    public void show() {
	super.show();
	// super.show runs first because the first show triggers onCreate, which creates vLoading and
	// anim before they are used here.
	vLoading.startAnimation(anim);
    }
}
