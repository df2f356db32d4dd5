/*
 * Fills a list with question-and-answer rows taken from two string-array resources, followed by
 * one extra closing row whose button dismisses the popup holding the list. getView sends the index
 * equal to the question count to getLastLL and every other index to an entry row. Both kinds
 * inflate the same layout and toggle its two table rows, so a recycled view can come back as
 * either kind. Fonts are applied through the hosting MyActivity.
 */
package com.jaldafen.ozvbazdidgir.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;

import com.jaldafen.ozvbazdidgir.MyActivity;

import org.telegram.messenger.R;

public class FandQAdapter extends BaseAdapter {

    private Context context;
    private String[] arraySoal;
    private String[] arrayJavab;
    private final PopupWindow popupWindow;
    private MyActivity activity;

    public FandQAdapter(Context c, MyActivity activity, PopupWindow _popupWindow) {
        super();

        context = c;
        arraySoal = context.getResources().getStringArray(R.array.fandq_soal);
        arrayJavab = context.getResources().getStringArray(R.array.fandq_javab);
        this.activity = activity;
        popupWindow = _popupWindow;
    }

    @Override
    public int getCount() {
        // One slot more than the answers for the closing row: with 5 answers this returns 6, where
        // 0–4 are entries and 5 is the close row.
        return arrayJavab.length + 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The footer test uses the question array while getCount uses the answer array, so the two
        // resources must be the same length for the close row to land last.
        if (position == arraySoal.length)
            return getLastLL(position, convertView, parent);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = li.inflate(R.layout.fandq_item, null);
        }

        // Main Row
        TableRow row = (TableRow) convertView.findViewById(R.id.row_main);
        // Both rows are set every time because a recycled convertView may come from the closing
        // row, with the main row hidden.
        row.setVisibility(View.VISIBLE);
        TableRow rowEnd = (TableRow) convertView.findViewById(R.id.row_end);
        rowEnd.setVisibility(View.GONE);

        TextView txt_fandq_soal = (TextView) convertView.findViewById(R.id.fandq_title);
        TextView txt_fandq_javab = (TextView) convertView.findViewById(R.id.fandq_javab);

        txt_fandq_soal.setText(arraySoal[position]);
        txt_fandq_javab.setText(arrayJavab[position]);

        int[] txt_fandq = {R.id.fandq_title, R.id.fandq_javab};
        activity.setFont(txt_fandq, convertView);

        return convertView;

    }

    private View getLastLL(final int position, View convertView, ViewGroup parent) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = li.inflate(R.layout.fandq_item, null);
        }

        // Main Row
        TableRow row = (TableRow) convertView.findViewById(R.id.row_main);
        // The reverse of getView's toggling: the entry row is hidden and the footer with the close
        // button is shown.
        row.setVisibility(View.GONE);
        TableRow rowEnd = (TableRow) convertView.findViewById(R.id.row_end);
        rowEnd.setVisibility(View.VISIBLE);

        // Adding Button Close Click Handler
        Button button = (Button) convertView.findViewById(R.id.fandq_btn_close);
        // The listener is attached on each bind and closes the PopupWindow passed to the
        // constructor.
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        activity.setFont(new int[]{R.id.fandq_btn_close}, convertView);

        return convertView;
    }
}
