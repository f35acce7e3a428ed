/*
 * Adapts a list of favourite quote strings to a list view. Each row shows one string in the tvList
 * text view of fav_list_item, and the item id is simply the position. The list passed in is kept
 * by reference, not copied, so later changes to it show in the rows.
 */
package com.calvidex.inaseexo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class FavouriteAdapter extends BaseAdapter {
    ArrayList<String> favQuotes = new ArrayList<>();
    View.OnClickListener listener;
    private LayoutInflater inflater;
    private Context context;


    public FavouriteAdapter(Context context, ArrayList<String> favQuotes) {
        this.context = context;
        this.favQuotes = favQuotes;
    }


    @Override
    public int getCount() {
        return favQuotes.size();
    }

    @Override
    public Object getItem(int position) {
        return favQuotes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused as it is and only a new row is inflated, while the text is set
        // in both cases.
        if (convertView == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fav_list_item, null);
        }
        TextView tvFav = convertView.findViewById(R.id.tvList);

        tvFav.setText(favQuotes.get(position));


        return convertView;
    }

}
