/*
 * Supplies the two labels for the instance-mode spinner as single-line TextView rows sized from a
 * dimension resource, with each row's id equal to its position.
 */
package app.adapter;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.zentabex.nitterify.R;

public final class ModeAdapter extends BaseAdapter {

    /**
     * Order matters: the main screen treats index 0 as the default instance and index 1 as a
     * custom one.
     */
    public final int[] labelIds = new int[]{R.string.select_nitter, R.string.custom_instance};


    @Override
    public final int getCount() {
        return labelIds.length;
    }


    @Override
    public final Object getItem(int position) {
        return labelIds[position];
    }


    @Override
    public final long getItemId(int position) {
        return position;
    }


    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TextView modeSelect;
        // A recycled row is reused only if it is a TextView; otherwise a new one is built with the
        // dropdown text size in pixels.
        if (convertView instanceof TextView) {
            modeSelect = (TextView) convertView;
        } else {
            modeSelect = new TextView(parent.getContext());
            modeSelect.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.getContext().getResources().getDimensionPixelSize(R.dimen.text_size_dropdown));
            modeSelect.setSingleLine(true);
        }
        modeSelect.setText(labelIds[position]);
        return modeSelect;
    }
}
