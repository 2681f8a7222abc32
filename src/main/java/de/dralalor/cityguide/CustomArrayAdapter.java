package de.dralalor.cityguide;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Builds list rows for parking entries, showing name, description, distance and free places.
 */
public class CustomArrayAdapter extends ArrayAdapter<ParkhausItem> {
	 
    public CustomArrayAdapter(Context context, ArrayList<ParkhausItem> phitems) {
       super(context, R.layout.list_parking, phitems);
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       // Get the data item for this position
       ParkhausItem phitem = getItem(position);    
       // Always inflate a new view, recycled views are not reused
       View view = LayoutInflater.from(getContext()).inflate(R.layout.list_parking, parent, false);
       // Lookup view for data population
       TextView phName = (TextView) view.findViewById(R.id.phName);
       TextView phDesc = (TextView) view.findViewById(R.id.phDescription);
       TextView freiePlaetze = (TextView) view.findViewById(R.id.freiePlaetze);
       // Populate the data into the template view using the data object
       phName.setText(phitem.phName);
       phDesc.setText(phitem.phDesc);
       // At most one decimal and no trailing zero, e.g. 2.345 gives "2.3" and 3.0 gives "3".
       DecimalFormat df = new DecimalFormat("#.#");
       String entfernungkm = df.format(phitem.phEntfernung);
       // Row text is, for example, "1.2km, " followed by the free-places value.
       freiePlaetze.setText(entfernungkm+"km, "+phitem.freiePlaetze);
       // Return the completed view to render on screen
       view.setBackgroundColor(Color.LTGRAY);
       return view;
   }
}
