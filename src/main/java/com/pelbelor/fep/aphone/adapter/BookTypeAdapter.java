/*
 * Shows book types as toggle buttons in a grid, with at most one selected. Each click flips
 * selectedPosition, tells the listener and redraws. The overridden notifyDataSetChanged then hides
 * the grid when there are fewer than two items, and selects the sole item when there is exactly
 * one.
 */
package com.pelbelor.fep.aphone.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.entity.BookGradeVolumeEntity;
import com.pelbelor.fep.aphone.ui.normal.Button;
import com.pelbelor.fep.aphone.ui.normal.MyScrollGridView;
import com.pelbelor.qlyy.aphone.R;

public class BookTypeAdapter extends BaseChooseAdapter<BookGradeVolumeEntity, TextView, BookTypeAdapter.BookTypeHolder> {

    /**
     * Text colours are resolved once here: white for the selected button, dark for the rest.
     */
    private final int selectedTextColor;

    private final int normalTextColor;
    private final MyScrollGridView gridView;
    /**
     * Optional; clicks still toggle the selection when it is null.
     */
    private OnSelectListener onSelectListener;

    public BookTypeAdapter(Context context, MyScrollGridView gridView) {
        super(context);
        selectedTextColor = ContextCompat.getColor(context, R.color.white);
        normalTextColor = ContextCompat.getColor(context, R.color.study_color_tv_black);
        this.gridView = gridView;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @Override
    public void bindView(final BookTypeHolder holder, BookGradeVolumeEntity data, final int position, final View parent) {
        // The listener is set again on every bind because holders are reused, so it must capture
        // this call's position.
        holder.gradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the selected item clears the selection to -1; any other item becomes
                // selected. With three items and item 1 selected, tapping item 1 gives -1 and
                // tapping item 2 gives 2.
                if (selectedPosition == position) {
                    selectedPosition = -1;
                } else {
                    selectedPosition = position;
                }
                // The listener receives -1 when the tap cleared the selection.
                if (onSelectListener != null)
                    onSelectListener.onSelected(selectedPosition);
                notifyDataSetChanged();
            }
        });
        // Only the item at selectedPosition gets the yellow background and white text. With -1,
        // every button is white with dark text.
        if (selectedPosition != -1) { //选中
            if (position == selectedPosition) {
                holder.gradeButton.setBackgroundResource(R.drawable.btn_gradient_yellow);
                holder.gradeButton.setTextColor(selectedTextColor);
            } else {
                holder.gradeButton.setBackgroundResource(R.drawable.btn_white);
                holder.gradeButton.setTextColor(normalTextColor);
            }
        } else {//未选中
            holder.gradeButton.setBackgroundResource(R.drawable.btn_white);
            holder.gradeButton.setTextColor(normalTextColor);
        }
        holder.gradeButton.setText(data.book_type_name);
    }

    @Override
    public int getLayoutId() {
        return R.layout.choose_book_item;
    }

    @Override
    public BookTypeHolder createHolder(View v) {
        return new BookTypeHolder(v);
    }


    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // The grid and its first child are shown only for two or more items; an empty or
        // single-item list hides both.
        if (getDataList().size() > 1) {
            gridView.getChildViewAt(0).setVisibility(View.VISIBLE);
            gridView.setVisibility(View.VISIBLE);
        } else {
            gridView.getChildViewAt(0).setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
            // With exactly one item, selectItem(0) is called so that item is chosen without a tap.
            if (getDataList().size() == 1) {
                selectItem(0);
            }
        }

    }

    static class BookTypeHolder extends BaseHolder {
        @ViewInject(R.id.btn_grade)
        Button gradeButton;

        public BookTypeHolder(View v) {
            super(v);
            ViewUtils.inject(this, v);
        }
    }

    public interface OnSelectListener {
        void onSelected(int selectedPosition);
    }
}
