/*
 * RecyclerView decoration that draws a divider of fixed height between neighbouring rows:
 * getItemOffsets reserves the space under every row but the last, and onDraw paints the drawable
 * into that same space, both using notLast to decide.
 */
package BaziLib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 在RecyclerView的相邻两行之间画分割线，space 为线高(dp)
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private int space;

    public SimpleDividerItemDecoration(Context context, Drawable divider, int space) {
        this.divider = divider;
        // Converts dp to px and truncates: 1 dp at density 2.75 gives 2 px.
        this.space = (int) (space * context.getResources().getDisplayMetrics().density);
    }

    //除最后一行外，每行下方留出分割线的位置
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (notLast(view, parent, state)) {
            outRect.bottom = space;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!notLast(child, parent, state)) {
                continue;
            }
            // The line starts below the child's bottom margin, inside the gap reserved by
            // getItemOffsets, and spans the parent's width minus its padding.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            divider.setBounds(left, top, right, top + space);
            divider.draw(c);
        }
    }

    private boolean notLast(View view, RecyclerView parent, RecyclerView.State state) {
        // Uses the adapter position, so the divider is left off only for the last item of the data
        // set, not for the last visible row.
        return parent.getChildAdapterPosition(view) < state.getItemCount() - 1;
    }
}
