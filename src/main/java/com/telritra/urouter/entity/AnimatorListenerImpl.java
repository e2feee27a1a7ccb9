package com.telritra.urouter.entity;

import android.animation.AnimatorListenerAdapter;

/**
 * Animator.AnimatorListener with empty bodies; users override only the callbacks they need.
 */
public abstract class AnimatorListenerImpl extends AnimatorListenerAdapter {
}
