/*
 * Turns a list of section and entry items into list rows, and opens a detail screen when an entry
 * is tapped. getView inflates one of four layouts per item and fills in titles, fonts, distance
 * and image. It then wires click listeners that call openNext and touch listeners that call
 * globalTouch, which recolours the row's text while it is pressed. openNext logs an analytics
 * event and starts DetailView with the entry's type, key, title and special flags as string
 * extras. Each getView call overwrites the fields currentView, specialTemp and icon rather than
 * keeping them per row.
 */
package blim.app.adapater;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import blim.app.item.EntryItem;
import blim.app.item.Item;
import blim.app.item.SectionItem;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import de.dralalor.cityguide.DetailView;
import de.dralalor.cityguide.R;

import java.util.ArrayList;

public class EntryAdapter extends ArrayAdapter<Item>{

   /**
    * getView reads items from this list by position.
    */
   private ArrayList<Item> items;
   private LayoutInflater vi;
   private Context context;
   /**
    * Analytics tracker singleton; only openNext uses it.
    */
   private GoogleAnalyticsTracker mGATracker;

   
   public EntryAdapter(Context context,ArrayList<Item> items) {
      super(context, 0,items); 
      this.context = context;
      this.items = items;
      vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      mGATracker = GoogleAnalyticsTracker.getInstance();
   }

    /**
     * Set to the convertView passed to the latest getView call.
     */
    View currentView;
    /**
     * Row kind of the entry currently being built, either "special" or empty; it is reset at the
     * start of each entry row.
     */
    String specialTemp;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {                     
        View v = convertView;  
        currentView = v;
        // The font is loaded from assets on each call and applied to the section title and to the
        // entry title, subtitle and distance.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/KvMd____.ttf");
        
        // A null item skips all building, so convertView is returned as it came, possibly null.
        final Item i = items.get(position);
        if (i != null) {
           if(i.isSection()){
              SectionItem si = (SectionItem)i;
              // Sections always use their own layout, and the title lookup is used without a null
              // check, so that layout must contain sectionTitle.
              v = vi.inflate(R.layout.list_item_section, null);
              
              // no ClickListeners for sectionitems
              v.setOnClickListener(null);
              v.setOnLongClickListener(null);
              v.setLongClickable(false);
              
              TextView sectionView = (TextView) v.findViewById(R.id.sectionTitle);
              sectionView.setTypeface(font);
              sectionView.setText(si.getTitle());
           }
           
           else{     
              // Any item that is not a section is cast to EntryItem, so other Item types throw
              // ClassCastException here.
              final EntryItem ei = (EntryItem)i;
              
              specialTemp = "";
              
              // if entry item is special, use special layout design
              if(ei.isSpecial){
                 v = vi.inflate(R.layout.list_item_entry_special, null);
                 specialTemp = "special";
              }
              else{
  	              // if entry item subtitle has length, use normal layout, otherwise use smaller layout design
  	              if(ei.subtitle.length() > 0){
  	                 // Layout choice, for example: isSpecial true gives the special layout
  	                 // whatever the subtitle; otherwise a subtitle of "" gives the small layout
  	                 // and any non-empty subtitle gives the normal one.
  	                 v = vi.inflate(R.layout.list_item_entry, null);
  	              }
  	              else{
  	                 v = vi.inflate(R.layout.list_item_entry_small, null);
  	              }
              }
              // the touch listeners keep this row's kind, not the kind of the row drawn last
              final String special = specialTemp;
              
              // Lookups return null when a layout lacks the view; the subtitle, distance and icon
              // uses are guarded by null checks.
              final TextView title = (TextView) v.findViewById(R.id.name);
              final TextView subtitle = (TextView) v.findViewById(R.id.itemDescription);
              final TextView distanz = (TextView) v.findViewById(R.id.umkreis);
              icon = (ImageView) v.findViewById(R.id.photo);
              
              if (title != null) title.setText(ei.title);
              if (subtitle != null) {
                 subtitle.setText(ei.subtitle);
                 subtitle.setTypeface(font);
              }
              if (subtitle != null && (ei.subtitle.length() > 0)) title.setTypeface(font);
              else title.setTypeface(font);
              
              
              // set distanz value if available
              if (distanz != null && !ei.distanz.equals("0 km")){
            	  // Distance is shown only when it differs from "0 km", the value EntryItem stores
            	  // when no distance was given; otherwise the layout's own text is left.
            	  distanz.setText(ei.distanz);
            	  distanz.setTypeface(font);
              }
              
              // if entry has an image, show it, otherwise show a placeholder image
              if (icon != null){
            	  // Special and realSpecial entries centre the image inside the view with a city
            	  // placeholder. When they have a URL, the icon loses its margins, the row loses
            	  // its padding, and the icon is fixed at 100 by 100 pixels.
            	  if(ei.isSpecial || ei.realSpecial){
            		  icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            		  // UrlImageViewHelper loads the URL into icon and shows the given drawable
            		  // resource as the default image.
            		  UrlImageViewHelper.setUrlDrawable(icon, ei.imageUrl, R.drawable.nopic_city);
            		  if(ei.imageUrl.length() > 0){
                    	  ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
                    	  mlp.setMargins(0, 0, 0, 0);
                          v.setPadding(0, 0, 0, 0);
                    	  icon.setLayoutParams(mlp);
                    	  icon.getLayoutParams().width = 100;
                    	  icon.getLayoutParams().height = 100;
                      }
                      
                  }else{
                	  // For other entries, an empty URL leaves the icon as the layout defines it.
                	  // A URL containing "nopic" gets a 70 by 70 centred image, and any other URL
                	  // gets a 100 by 100 cropped one.
                	  if(ei.imageUrl.length() > 0){
                  		if(ei.imageUrl.indexOf("nopic") == -1){
                  			icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                  			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
	                      	mlp.setMargins(0, 0, 0, 0);
	                      	icon.setLayoutParams(mlp);
	                      	icon.getLayoutParams().width = 100;
	                        icon.getLayoutParams().height = 100;
	                        UrlImageViewHelper.setUrlDrawable(icon, ei.imageUrl, R.drawable.android_arrow);
                  		}
                  		else{
                  			icon.getLayoutParams().width = 70;
                  			icon.getLayoutParams().height = 70;
                  			icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                  			UrlImageViewHelper.setUrlDrawable(icon, ei.imageUrl, R.drawable.android_arrow);
                  		}
                  	}
                  }
              }
              
              // apply onClickListeners to all elements of the layout to change the onTouch color and to call openNext() on click
      		  final View rowView = v;
              // Navigation is attached only when the entry has a type other than null or the
              // string "NULL"; without it the row still recolours on touch, but taps do nothing.
              if(ei != null && ei.type != null && !ei.type.equals("NULL")){
	              v.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						openNext(ei);						
					}
				  });
		              
	              // Setting a click listener makes a child clickable, so it takes its own touches;
	              // each child therefore gets both the openNext click listener and the recolour
	              // touch listener.
	              if (title != null){
		              title.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							openNext(ei);						
						}
					  });
		              
		              title.setOnTouchListener(new View.OnTouchListener() {
							
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return globalTouch(rowView, event, title, subtitle, distanz, special);						
						}
					  });
	              }
	              
	              if (subtitle != null){
	            	  subtitle.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								openNext(ei);						
							}
						  });
					  
	            	  subtitle.setOnTouchListener(new View.OnTouchListener() {
							
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return globalTouch(rowView, event, title, subtitle, distanz, special);						
						}
					  });
	              }
	              
	              if (icon != null){
	            	  icon.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								openNext(ei);						
							}
						  });
					  
	            	  icon.setOnTouchListener(new View.OnTouchListener() {
							
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return globalTouch(rowView, event, title, subtitle, distanz, special);						
						}
					  });
	              }
              }
              
              // apply Touch Listener to change color to all elements, works as fallback for all UI objects that are not linked to a separate Listener
              v.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return globalTouch(rowView, event, title, subtitle, distanz, special);						
					}
				  });
           }
        }
        return v;
    }
    
    // function that sets the colour of fonts to red on touch and to default on release or cancel (or special colours if special item)
    public boolean globalTouch(View v, MotionEvent event,TextView title,TextView subtitle,TextView distanz, String special){
		// Only ACTION_DOWN, ACTION_UP and ACTION_CANCEL change colours, and moves leave them as
		// they are. Special rows go from white text to black while pressed, and other rows go from
		// black to red.
		if(event.getAction() == MotionEvent.ACTION_DOWN){   
		    if(special.equals("special")){
		    	if(title != null) title.setTextColor(Color.parseColor("#000000"));
				if(subtitle != null) subtitle.setTextColor(Color.parseColor("#000000"));
				if(distanz != null) distanz.setTextColor(Color.parseColor("#000000"));
		    }else{
		    	if(title != null) title.setTextColor(Color.parseColor("#c90000"));
				if(subtitle != null) subtitle.setTextColor(Color.parseColor("#c90000"));
				if(distanz != null) distanz.setTextColor(Color.parseColor("#c90000"));
		    }
		}
		else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
		{       
		    if(special.equals("special")){
		    	if(title != null) title.setTextColor(Color.parseColor("#ffffff"));
				if(subtitle != null) subtitle.setTextColor(Color.parseColor("#ffffff"));
				if(distanz != null) distanz.setTextColor(Color.parseColor("#ffffff"));
		    }else{
		    	if(title != null) title.setTextColor(Color.parseColor("#000000"));
				if(subtitle != null) subtitle.setTextColor(Color.parseColor("#000000"));
				if(distanz != null) distanz.setTextColor(Color.parseColor("#000000"));
		    }
		}		
		// Returning false leaves the event unconsumed, so the view's own handling still runs and
		// the click listener fires after the release.
		return false; 
    }
    
    // function that opens the detailview depending on the type of the items
    public void openNext(EntryItem ei){
    	Intent intent = new Intent(getContext(), DetailView.class);
	    try {
	    	// The category is built from the type, for example type "Event" gives
	    	// "ShowEventDetail", and the label is the primary key as text. Any exception from
	    	// tracking is ignored, so the detail screen still opens.
	    	mGATracker.trackEvent("Show"+ei.type+"Detail", //Category
	    						  "Click", //Action
	    						   ei.primaryKey+"", //Label
	    						   -1); //value
	    }catch (Exception e) {
	    }
	    Bundle extras = new Bundle();
	    // All extras are strings, so primary key 42 is sent as "42". SPECIAL is always set to
	    // "true" or "false", while REALSPECIAL is present only when true.
	    extras.putString("TYPE", ei.type);
	    extras.putString("PRIMARY", ei.primaryKey + "");
	    extras.putString("TEXT", "" + ei.title);
	    if(ei.isSpecial) extras.putString("SPECIAL", "true");
	    else extras.putString("SPECIAL", "false");
	    if(ei.realSpecial) extras.putString("REALSPECIAL", "true");
	    intent.putExtras(extras);
	    // Needed because getContext may not be an Activity, and starting an activity from such a
	    // context requires a new task.
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    getContext().startActivity(intent);
    }
    
    /**
     * Photo view of the entry row built most recently; getView reassigns it for every entry row.
     */
    ImageView icon;
}
