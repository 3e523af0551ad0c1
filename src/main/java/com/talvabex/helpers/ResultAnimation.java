/*
 * Rotates a view a full 360 degrees around its vertical axis about its center, building a 3D
 * rotation matrix with an android.graphics.Camera on each frame. The pivot comes from the view's
 * size at construction, so later size changes don't move it. startFlip sets a one-second
 * accelerating run that keeps its final state. initialize creates the Camera that
 * applyTransformation uses, so the animation must be initialized before any frame is applied.
 */
package com.talvabex.helpers;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResultAnimation extends Animation
{
  private final float centerX;
  private final float centerY;
  private Camera camera;
  private final float endDegrees = 360.0F;
  private final float startDegrees = 0.0F;
  
  public ResultAnimation(View view)
  {
    this.centerX = (view.getWidth() / 2.0F);
    this.centerY = (view.getHeight() / 2.0F);
  }
  
  public void startFlip()
  {
    setDuration(1000L);
    setFillAfter(true);
    setInterpolator(new AccelerateInterpolator());
  }
  
  @Override
  protected void applyTransformation(float interpolatedTime, Transformation transformation)
  {
    float start = this.startDegrees;
    // The angle grows linearly with the interpolated time: 0.5 gives 180 degrees.
    float delta = interpolatedTime * (this.endDegrees - this.startDegrees);
    float degrees = start + delta;
    float pivotX = this.centerX;
    float pivotY = this.centerY;
    Camera flipCamera = this.camera;
    Matrix matrix = transformation.getMatrix();
    // save and restore keep each frame's rotation from adding onto the previous one.
    flipCamera.save();
    Log.e("Degree", "" + degrees);
    Log.e("centerX", "" + pivotX);
    Log.e("centerY", "" + pivotY);
    flipCamera.rotateY(degrees);
    flipCamera.getMatrix(matrix);
    flipCamera.restore();
    // Moving the pivot to the origin before the rotation and back after makes the view turn about
    // its center rather than its top-left corner.
    matrix.preTranslate(-pivotX, -pivotY);
    matrix.postTranslate(pivotX, pivotY);
  }
  
  @Override
  public void initialize(int width, int height, int parentWidth, int parentHeight)
  {
    super.initialize(width, height, parentWidth, parentHeight);
    this.camera = new Camera();
  }
}
