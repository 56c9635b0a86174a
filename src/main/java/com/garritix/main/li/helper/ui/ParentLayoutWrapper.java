/*
 * Lets code learn when a child view asks for a new layout, without subclassing the parent. Once
 * installed as the child's parent, the child's requestLayout calls land here. This class tells the
 * single listener first and then forwards to the real parent. Every other ViewParent method simply
 * forwards, so drawing, focus, touch, accessibility and nested scrolling behave as if no wrapper
 * were there.
 */
package com.garritix.main.li.helper.ui;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;

/**
 * Stands between a view and its parent (put into the view's mParent): passes every call on to
 * the parent, and tells the listener when the view requests a layout.
 */
public class ParentLayoutWrapper implements ViewParent {
    /**
     * The real parent, fixed at construction; it is never checked for null, so a null here fails
     * on the first forwarded call.
     */
    private final ViewParent parent;
    /**
     * Optional and may be null. There is only one slot, so a second setListener replaces the
     * first.
     */
    private ParentLayoutListener listener;

    /**
     * Called with no arguments; the receiver must already know which view it watches.
     */
    public interface ParentLayoutListener {
        void onRequestLayout();
    }

    public ParentLayoutWrapper(ViewParent parent) {
        this.parent = parent;
    }

    public void setListener(ParentLayoutListener listener) {
        this.listener = listener;
    }

    /**
     * Public so a caller can fire the same callback without a layout request actually passing
     * through.
     */
    public void notifyListener() {
        if (listener != null) {
            listener.onRequestLayout();
        }
    }

    /**
     * The listener runs before the parent is asked, so it can still change the view or its state
     * before the layout pass it triggers. If the listener throws, the parent is never told.
     */
    @Override public void requestLayout() {
        notifyListener();
        parent.requestLayout();
    }

    /**
     * This reports the real parent's flag, not anything kept by the wrapper.
     */
    @Override public boolean isLayoutRequested() { return parent.isLayoutRequested(); }
    @Override public void requestTransparentRegion(View child) { parent.requestTransparentRegion(child); }
    @Override public void onDescendantInvalidated(View child, View target) { parent.onDescendantInvalidated(child, target); }
    @Override public void invalidateChild(View child, Rect r) { parent.invalidateChild(child, r); }
    /**
     * The invalidation walk continues from whatever the real parent returns, so the wrapper drops
     * out of the chain after this step.
     */
    @Override public ViewParent invalidateChildInParent(int[] location, Rect r) { return parent.invalidateChildInParent(location, r); }
    /**
     * Walking up with getParent goes child, wrapper, then grandparent, so the real parent never
     * appears in that walk.
     */
    @Override public ViewParent getParent() { return parent.getParent(); }
    @Override public void requestChildFocus(View child, View focused) { parent.requestChildFocus(child, focused); }
    @Override public void recomputeViewAttributes(View child) { parent.recomputeViewAttributes(child); }
    @Override public void clearChildFocus(View child) { parent.clearChildFocus(child); }
    @Override public boolean getChildVisibleRect(View child, Rect r, Point offset) { return parent.getChildVisibleRect(child, r, offset); }
    @Override public View focusSearch(View v, int direction) { return parent.focusSearch(v, direction); }
    @Override public View keyboardNavigationClusterSearch(View v, int direction) { return parent.keyboardNavigationClusterSearch(v, direction); }
    @Override public void bringChildToFront(View child) { parent.bringChildToFront(child); }
    @Override public void focusableViewAvailable(View v) { parent.focusableViewAvailable(v); }
    @Override public boolean showContextMenuForChild(View v) { return parent.showContextMenuForChild(v); }
    @Override public boolean showContextMenuForChild(View v, float x, float y) { return parent.showContextMenuForChild(v, x, y); }
    @Override public void createContextMenu(ContextMenu menu) { parent.createContextMenu(menu); }
    @Override public ActionMode startActionModeForChild(View v, ActionMode.Callback callback) { return parent.startActionModeForChild(v, callback); }
    @Override public ActionMode startActionModeForChild(View v, ActionMode.Callback callback, int type) { return parent.startActionModeForChild(v, callback, type); }
    @Override public void childDrawableStateChanged(View child) { parent.childDrawableStateChanged(child); }
    @Override public void requestDisallowInterceptTouchEvent(boolean disallow) { parent.requestDisallowInterceptTouchEvent(disallow); }
    @Override public boolean requestChildRectangleOnScreen(View child, Rect r, boolean immediate) { return parent.requestChildRectangleOnScreen(child, r, immediate); }
    @Override public boolean requestSendAccessibilityEvent(View child, AccessibilityEvent event) { return parent.requestSendAccessibilityEvent(child, event); }
    @Override public void childHasTransientStateChanged(View child, boolean hasTransientState) { parent.childHasTransientStateChanged(child, hasTransientState); }
    @Override public void requestFitSystemWindows() { parent.requestFitSystemWindows(); }
    /**
     * Accessibility sees the real parent's answer, so the wrapper never shows up in the
     * accessibility tree.
     */
    @Override public ViewParent getParentForAccessibility() { return parent.getParentForAccessibility(); }
    @Override public void notifySubtreeAccessibilityStateChanged(View child, View source, int changeType) { parent.notifySubtreeAccessibilityStateChanged(child, source, changeType); }
    @Override public boolean canResolveLayoutDirection() { return parent.canResolveLayoutDirection(); }
    @Override public boolean isLayoutDirectionResolved() { return parent.isLayoutDirectionResolved(); }
    @Override public int getLayoutDirection() { return parent.getLayoutDirection(); }
    @Override public boolean canResolveTextDirection() { return parent.canResolveTextDirection(); }
    @Override public boolean isTextDirectionResolved() { return parent.isTextDirectionResolved(); }
    @Override public int getTextDirection() { return parent.getTextDirection(); }
    @Override public boolean canResolveTextAlignment() { return parent.canResolveTextAlignment(); }
    @Override public boolean isTextAlignmentResolved() { return parent.isTextAlignmentResolved(); }
    @Override public int getTextAlignment() { return parent.getTextAlignment(); }
    /**
     * The nested-scroll calls pass child and target through unchanged, so the parent sees the real
     * child, never the wrapper.
     */
    @Override public boolean onStartNestedScroll(View child, View target, int axes) { return parent.onStartNestedScroll(child, target, axes); }
    @Override public void onNestedScrollAccepted(View child, View target, int axes) { parent.onNestedScrollAccepted(child, target, axes); }
    @Override public void onStopNestedScroll(View target) { parent.onStopNestedScroll(target); }
    @Override public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) { parent.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed); }
    @Override public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) { parent.onNestedPreScroll(target, dx, dy, consumed); }
    @Override public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) { return parent.onNestedFling(target, velocityX, velocityY, consumed); }
    @Override public boolean onNestedPreFling(View target, float velocityX, float velocityY) { return parent.onNestedPreFling(target, velocityX, velocityY); }
    @Override public boolean onNestedPrePerformAccessibilityAction(View target, int action, Bundle args) { return parent.onNestedPrePerformAccessibilityAction(target, action, args); }
}
