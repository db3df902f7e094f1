/*
 * Turns each JSON object of a campus list into a row showing its "value" text, with a tick image
 * visible only where "id" matches the academy location ID stored in shared preferences. getCount
 * and getItem read the same list that was passed to the constructor.
 */
package com.oblaro.academiaanantu.Modules.Dashboard.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblaro.academiaanantu.Helpers.Logger;
import com.oblaro.academiaanantu.Manager.SharedPrefrenceManager;
import com.oblaro.academiaanantu.R;

import java.util.List;

import org.json.JSONObject;

public class SwitchCampusAdapter extends ArrayAdapter<JSONObject> {
    List<JSONObject> switchCampusList;
    SharedPrefrenceManager sharedPrefrenceManager;

    Context context;

    public SwitchCampusAdapter(Context context, List<JSONObject> dataArrayList) {
        super(context, 0, dataArrayList);
        this.context = context;
        switchCampusList = dataArrayList;
        sharedPrefrenceManager=new SharedPrefrenceManager(context);
    }

    @Override
    public int getCount() {
        return switchCampusList.size();
    }

    @Override
    public JSONObject getItem(int i) {
        return switchCampusList.get(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates only when no recycled row is supplied; attachToRoot is false because the list
        // adds the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.switch_campus_item, parent, false);
        }
        TextView tvCampusName = convertView.findViewById(R.id.tvCampusName);
        ImageView greenArrow = convertView.findViewById(R.id.greenTick);
        JSONObject singleSpinnerItem = getItem(position);

        try {
            tvCampusName.setText(singleSpinnerItem.optString("value"));


            // Mark the campus that is currently selected
            int id = singleSpinnerItem.optInt("id");
            // optInt gives 0 for a missing or non-numeric "id", so such an item is ticked only if
            // the stored ID is also 0; a stored 3 and an item id of 3 show the tick.
            if (sharedPrefrenceManager.getAcademyLocationIDFromKey() == id) {
                greenArrow.setVisibility(View.VISIBLE);
            } else {
                // Setting visibility in both branches stops a recycled row from keeping an earlier
                // tick.
                greenArrow.setVisibility(View.INVISIBLE);
            }

        } catch (Exception e) {
            // Failures are only logged, and the row is still returned.
            Logger.e("SwitchCampusAdapter", e.getMessage());
        }

        return convertView;
    }
}
