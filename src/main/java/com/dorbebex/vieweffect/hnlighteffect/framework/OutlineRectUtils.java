/*
 * Locates a view's outline rectangle relative to a chosen root view. The outline comes from a
 * supplied ViewOutlineProvider, or from the view's own provider when none is given, and
 * Outline.getRect gives its view-local rect. buildOutlineState shifts that rect by each ancestor's
 * getX/getY up to the root and packs it into an OutlineBounds. updateOutlineRect later refreshes
 * that same OutlineBounds from window locations. Logging runs only when LightEffectLog.isLoggable
 * is true.
 */
package com.dorbebex.vieweffect.hnlighteffect.framework;

import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import java.util.Arrays;
import app.lighteffect.LightEffectLog;
import ui.shadow.OutlineBounds;

/**
 * OutlineRectUtils, get origin shape's outline's rect(LTRB in absolute coordination)
 */
class OutlineRectUtils {
  private static final String logTag = "s";

  /**
   * buildOutlineState: build state of outline.
   *
   * @return OutlineBounds which save rect and outline provider.
   */
  public static OutlineBounds buildOutlineState(View view, ViewOutlineProvider viewOutlineProvider,
      View rootView) {
    Outline outline = new Outline();
    if (viewOutlineProvider != null) {
      viewOutlineProvider.getOutline(view, outline);
    } else {
      // Storing the view's own provider lets the returned OutlineBounds carry a provider even when
      // none was passed in.
      viewOutlineProvider = view.getOutlineProvider();
      viewOutlineProvider.getOutline(view, outline);
    }

    // getRect fills bound only when the outline has rect bounds; otherwise bound stays an empty
    // rect at 0,0.
    final Rect bound = new Rect();
    outline.getRect(bound);
    RectF originalRect = new RectF(bound);

    // accumulate the offset if reside in ViewGroup.
    accumulateOffset(view, originalRect, rootView);

    if (LightEffectLog.isLoggable()) {
      LightEffectLog.logInfo(logTag,
          view.getUniqueDrawingId() + " absolute: " + originalRect + "; rect: " + bound
              + "; view width=" + view.getWidth() + "; height=" + view.getHeight());
    }

    return new OutlineBounds(view, new RectF(bound), originalRect, outline.getRadius(),
        viewOutlineProvider);
  }

  /**
   * Walks up the parents and adds each view's getX/getY (layout position plus translation) to
   * rectF in place, stopping at rootView without adding the root's own offset. Example: a 100x50
   * rect at 0,0 in a view at 10,20, whose parent sits at 5,0 and is a child of the root, ends as
   * 15,20,115,70. If rootView is not an ancestor, the walk continues until it reaches a parent
   * that is not a ViewGroup.
   */
  public static void accumulateOffset(View view, RectF rectF, View rootView) {
    if (view == rootView) {
      return;
    }

    float width = rectF.width();
    float height = rectF.height();
    rectF.left = rectF.left + view.getX();
    rectF.top = rectF.top + view.getY();
    rectF.right = rectF.left + width;
    rectF.bottom = rectF.top + height;

    if (LightEffectLog.isLoggable()) {
      LightEffectLog.logInfo(logTag,
          view.getUniqueDrawingId() + "; rect: " + rectF + "; left/x=" + view.getLeft() + "/"
              + view.getX() + "; top/y" + view.getTop() + "/" + view.getY());
    }

    if (view.getParent() instanceof ViewGroup) {
      accumulateOffset((View) view.getParent(), rectF, rootView);
    }
  }

  public static long getDrawingId(View view) {
    return (view == null) ? 0 : view.getUniqueDrawingId();
  }

  /**
   * Unlike buildOutlineState, this adds no ancestor offset, so the rect stays in the view's own
   * coordinates.
   */
  public static RectF getOutlineRect(View view, ViewOutlineProvider viewOutlineProvider) {
    Outline outline = new Outline();
    if (viewOutlineProvider != null) {
      viewOutlineProvider.getOutline(view, outline);
    } else {
      view.getOutlineProvider().getOutline(view, outline);
    }

    final Rect bound = new Rect();
    outline.getRect(bound);
    return new RectF(bound);
  }

  /**
   * Maps point 0,0 through a copy of the view's matrix, which gives how far translation, scale and
   * rotation move its top-left corner; translationX=30 alone gives {30, 0}.
   */
  private static float[] getMatrixOrigin(View view) {
    if (view == null || view.getMatrix() == null) {
      return new float[] { 0, 0 };
    }

    Matrix matrix = new Matrix(view.getMatrix());
    float[] origin = new float[] { 0, 0 };
    matrix.mapPoints(origin);
    return origin;
  }

  public static void updateOutlineRect(OutlineBounds outlineBounds, View rootView) {
    if (outlineBounds == null || outlineBounds.getView() == null || rootView == null) {
      return;
    }

    Outline outline = new Outline();
    ViewOutlineProvider viewOutlineProvider = outlineBounds.getOutlineProvider();
    View finalView = outlineBounds.getView();
    if (finalView == null) {
      return;
    }

    if (viewOutlineProvider != null) {
      viewOutlineProvider.getOutline(finalView, outline);
    } else {
      finalView.getOutlineProvider().getOutline(finalView, outline);
    }

    final Rect bound = new Rect();
    outline.getRect(bound);
    int[] sourceLoc = new int[2];
    finalView.getLocationInWindow(sourceLoc);
    int[] targetLoc = new int[2];
    rootView.getLocationInWindow(targetLoc);
    float[] matrixOrigin = getMatrixOrigin(finalView);
    RectF rect = new RectF();
    // Window locations include the view's own transform, so matrixOrigin is subtracted before the
    // rect is made relative to rootView. Example: sourceLoc 130,200, matrixOrigin 30,0, targetLoc
    // 0,100 and bound at 0,0 give left 100 and top 100.
    rect.left = sourceLoc[0] - matrixOrigin[0] - targetLoc[0] + bound.left;
    rect.top = sourceLoc[1] - matrixOrigin[1] - targetLoc[1] + bound.top;
    rect.right = rect.left + bound.width();
    rect.bottom = rect.top + bound.height();

    if (LightEffectLog.isLoggable()) {
      LightEffectLog.logDebug(logTag,
          finalView.getUniqueDrawingId() + " update rect: " + rect + "; view width="
              + finalView.getWidth() + "; height=" + finalView.getHeight() + "; radius="
              + outline.getRadius() + "; localRect=" + bound + "; tx=" + finalView.getTranslationX()
              + "; ty=" + finalView.getTranslationY() + "; matrix=" + finalView.getMatrix()
              + "; animation matrix=" + finalView.getAnimationMatrix() + "; offset="
              + Arrays.toString(matrixOrigin) + "; sourceLoc" + Arrays.toString(sourceLoc));
    }

    outlineBounds.setBounds(rect);
    outlineBounds.setCornerRadius(outline.getRadius());
    outlineBounds.setClipBounds(new RectF(bound));
    outlineBounds.setInsets(rect);
  }
}
