/*
 * Moves the dragged or swiped item with view translation instead of drawing on the canvas. On API
 * 21 and above, onDraw lifts the active view one unit above the highest elevation among its
 * siblings and keeps its old elevation in a view tag. clearView must run afterwards to put that
 * elevation back, drop the tag and reset the translation. The overlay and selection callbacks do
 * nothing.
 */
package android.support.v7.widget.a;

import android.graphics.Canvas;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchUIUtil;
import android.view.View;

class c
  implements ItemTouchUIUtil
{
  /**
   * Shared instance with no fields; all per-item state lives in the views' tags.
   */
  static final ItemTouchUIUtil INSTANCE = new c();
  
  /**
   * Scans every child except the given view, starting from 0, so an empty list or only negative
   * elevations yields 0. Example: siblings at 2 and 4 give 4, so the dragged item is raised to 5.
   */
  private static float findMaxElevation(RecyclerView paramRecyclerView, View paramView)
  {
    int m = paramRecyclerView.getChildCount();
    int i = 0;
    float f1 = 0.0F;
    while (i < m)
    {
      View localView = paramRecyclerView.getChildAt(i);
      float f2 = f1;
      if (localView != paramView)
      {
        f2 = f1;
        if (ViewCompat.getElevation(localView) > f1) {
          f2 = ViewCompat.getElevation(localView);
        }
      }
      i += 1;
      f1 = f2;
    }
    return f1;
  }
  
  @Override
  public void clearView(View paramView)
  {
    if (Build.VERSION.SDK_INT >= 21)
    {
      Object localObject = paramView.getTag(android.support.v7.recyclerview.R.id.item_touch_helper_previous_elevation);
      if ((localObject != null) && ((localObject instanceof Float))) {
        ViewCompat.setElevation(paramView, ((Float)localObject).floatValue());
      }
      // Clearing the tag lets the next drag record a fresh original elevation.
      paramView.setTag(android.support.v7.recyclerview.R.id.item_touch_helper_previous_elevation, null);
    }
    paramView.setTranslationX(0.0F);
    paramView.setTranslationY(0.0F);
  }
  
  @Override
  public void onDraw(Canvas paramCanvas, RecyclerView paramRecyclerView, View paramView, float paramFloat1, float paramFloat2, int paramInt, boolean paramBoolean)
  {
    // lift the active item above all other children and remember its previous elevation
    if ((Build.VERSION.SDK_INT >= 21) && (paramBoolean) && (paramView.getTag(android.support.v7.recyclerview.R.id.item_touch_helper_previous_elevation) == null))
    {
      // The null-tag check means only the first frame of a drag records the elevation; later
      // frames see the raised value, and recording it would lose the original.
      float previousElevation = ViewCompat.getElevation(paramView);
      ViewCompat.setElevation(paramView, findMaxElevation(paramRecyclerView, paramView) + 1.0F);
      paramView.setTag(android.support.v7.recyclerview.R.id.item_touch_helper_previous_elevation, Float.valueOf(previousElevation));
    }
    // Translation by dx and dy is applied on every frame at all API levels, so the view follows
    // the finger.
    paramView.setTranslationX(paramFloat1);
    paramView.setTranslationY(paramFloat2);
  }
  
  @Override
  public void onDrawOver(Canvas paramCanvas, RecyclerView paramRecyclerView, View paramView, float paramFloat1, float paramFloat2, int paramInt, boolean paramBoolean) {}
  
  @Override
  public void onSelected(View paramView) {}
}
