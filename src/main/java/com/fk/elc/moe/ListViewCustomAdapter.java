/*
 * Shows the payments of an elcPaymentEBillList as a tappable list, with one row for each entry of
 * bills.list. Each row is a TextView whose text is the entry's toString(). Tapping a row starts
 * ServiceGetPaymentDetailsActivity with the same XMLOutput string and that row's position.
 */
package com.fk.elc.moe;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class ListViewCustomAdapter extends BaseAdapter {

    elcPaymentEBillList bills;
    Context context;
    String XMLOutput;

    public ListViewCustomAdapter(elcPaymentEBillList bills, Context context, String XMLOutput) {
        this.bills = bills;
        this.context = context;
        this.XMLOutput = XMLOutput;
    }

    @Override
    public int getCount() {
        return bills.list.size();
    }

    @Override
    public Object getItem(int position) {
        return bills.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A view is inflated only when the list has no recycled one to give. The cast below
            // needs the layout's root to be a TextView, or it throws ClassCastException.
            convertView = LayoutInflater.from(context).inflate(R.layout.a_right_list_item, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).toString());
        // Show the bills of the tapped payment
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(context, ServiceGetPaymentDetailsActivity.class);
                // Without this flag, starting an activity from a context that is not an Activity
                // throws on Android.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("XMLOutput", XMLOutput);
                // The details screen finds the tapped payment by this index in the full XML, under
                // the key spelled exactly "Postion".
                i.putExtra("Postion", position);
                context.startActivity(i);
            }
        });
        return convertView;
    }
}
