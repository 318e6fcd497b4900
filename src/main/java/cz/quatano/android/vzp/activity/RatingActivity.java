/*
 * Shows the donor's badges, drop badges and medal badges, built from resource arrays, and marks
 * each one enabled when the profile count reaches its threshold. Enabled badges are sorted first,
 * and a gold-heart entry is added at the top when VzpApp.isGoldHeart is set. Clicking an enabled
 * badge asks whether to post it with Func.sendToFBWall. The static isNewRating uses the same
 * loadRating list to find a threshold newly passed by a count change.
 */
package cz.quatano.android.vzp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ListView;

import cz.quatano.android.vzp.Func;
import cz.quatano.android.vzp.R;
import cz.quatano.android.vzp.VzpApp;
import cz.quatano.android.vzp.adapter.RatingAdapter;
import cz.quatano.android.vzp.core.EntityList;
import cz.quatano.android.vzp.core.ListActivityBase;
import cz.quatano.android.vzp.entity.RatingEntity;

import java.util.Collections;
import java.util.Comparator;

public class RatingActivity extends ListActivityBase {	
	private EntityList<RatingEntity> ratingList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rating_activity);
        
        getSupportActionBar().setTitle(R.string.rating);
        
        ratingList = loadRating(this);
        // Enabled entries come first. Collections.sort is stable, so each group keeps its resource
        // order.
        Collections.sort(ratingList, new Comparator<RatingEntity>() {
			public int compare(RatingEntity lhs, RatingEntity rhs) {
				return (rhs.isEnabled ? 1 : 0) - (lhs.isEnabled ? 1 : 0);
			}          
        });
        
        // The gold heart goes to index 0 after sorting. Its value of -1 is the marker the click
        // handler checks to use its own post text.
        if (VzpApp.isGoldHeart) {
        	RatingEntity heart = new RatingEntity();
        	heart.name = "Zlaté srdce";
        	heart.desc = "Za zájem o dárcovství krve";
        	heart.icon = getResources().getDrawable(R.drawable.gold_heart);
        	heart.isEnabled = true;
        	heart.value = -1;
        	
        	ratingList.add(0, heart);
        }
                
        RatingAdapter ratingAdapter = new RatingAdapter(this, ratingList);
        setListAdapter(ratingAdapter);
	}
	
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// The position maps straight into ratingList because the adapter was built on this same
		// list in this order.
		final RatingEntity entity = ratingList.get(position);
		if (entity.isEnabled) {
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.NormalAlertDialog));
	    	builder.setMessage(getResources().getString(R.string.fb_send_rating_dialog))
	    		   .setCancelable(false)
	    	       .setPositiveButton(R.string.yes_dialog, new DialogInterface.OnClickListener() {
	    	           public void onClick(DialogInterface dialog, int id) {
	    	        	   String msg;
	   	        			
	    	        	   if (entity.isDrop) {
	    	        		   msg = getResources().getString(R.string.fb_send_rating_drop);
	    	        	   }
	    	        	   else {
	    	        		   msg = getResources().getString(R.string.fb_send_rating_medal);
	    	        	   }
	    	        	   // String.format puts the badge name into the drop or medal text chosen
	    	        	   // above.
	    	        	   msg = String.format(msg, entity.name);
	    	        	   
	    	        	   if (entity.value == -1) {
	    	        		   msg = "Získal jsem Zlaté srdce za zájem o dárcovství krve.";
	    	        	   }
	   	        	   			   
	   	        	   Func.sendToFBWall(RatingActivity.this, msg, false);	    	           
	   	               
	    	           dialog.cancel();
	    	           }
	    	       })
	    	       .setNegativeButton(R.string.no_dialog, new DialogInterface.OnClickListener() {
	    	           public void onClick(DialogInterface dialog, int id) {
	    	                dialog.cancel();
	    	           }
	    	       });
	    	builder.create().show();
	    }
	}
	
	/**
	 * Matches each name in rating_name with a threshold. The first dropValues.length names are
	 * drop badges, and the rest are medal badges indexed from zero within the gender's medal
	 * array. For example, with four drop values, name index 5 reads medalValues[1]. A gender value
	 * of zero or less selects the male medal array.
	 */
	private static EntityList<RatingEntity> loadRating(Activity activity) {
		boolean isMale = false;
        if (VzpApp.getProfileGender() <= 0) {
            isMale = true;
        }
		
        int countDrop = VzpApp.getProfileDropCount();
        int countMedal = VzpApp.getProfileGiveCount();

        EntityList<RatingEntity> ratingList = new EntityList<RatingEntity>();
        
        String dropDescText = activity.getResources().getString(R.string.rating_drop_desc_text);
        String medalDescText = activity.getResources().getString(R.string.rating_medal_desc_text);
        TypedArray iconList = activity.getResources().obtainTypedArray(R.array.rating_icons);
        Drawable iconDropDisabled = activity.getResources().getDrawable(R.drawable.drop_disabled);
        Drawable iconMedalDisabled = activity.getResources().getDrawable(R.drawable.medal_disabled);
        String[] nameList = activity.getResources().getStringArray(R.array.rating_name);
        int[] dropValues = activity.getResources().getIntArray(R.array.rating_drop_values);
        int[] medalValues;
        if (isMale) {
        	medalValues = activity.getResources().getIntArray(R.array.rating_medal_male_values);
        }
        else {
        	medalValues = activity.getResources().getIntArray(R.array.rating_medal_female_values);
        }
        
        for (int i = 0; i < nameList.length; i++) {
        	RatingEntity entity = new RatingEntity();
        	
        	entity.name = nameList[i];
        	
        	entity.isDrop = (i < dropValues.length);
        	if (entity.isDrop) {
        		entity.value = dropValues[i];
        		entity.desc = String.format(dropDescText, entity.value);
        		entity.isEnabled = (countDrop >= entity.value);
        		// An enabled badge takes its icon from rating_icons at the same index as its name.
        		// A disabled one shares a common greyed icon.
        		entity.icon = entity.isEnabled ? iconList.getDrawable(i) : iconDropDisabled;
        	}
        	else {
        		entity.value = medalValues[i - dropValues.length];
        		entity.desc = String.format(medalDescText, entity.value );
        		entity.isEnabled = (countMedal >= entity.value);
        		entity.icon = entity.isEnabled ? iconList.getDrawable(i) : iconMedalDisabled;
        	}
        	
        	ratingList.add(entity);
        }
        // The TypedArray is recycled only after every icon has been read from it.
        iconList.recycle();
        
        ratingList.setAllData();
        
        return ratingList;
	}
	
	/**
	 * Scans the badges of the requested kind. Each counter keeps the last item in list order whose
	 * threshold it reaches. For example, with thresholds 1, 10 and 25, old 9 and new 10 give items
	 * 1 and 10, so item 10 is returned. Old 10 and new 12 both give item 10, so the result is
	 * null. If the new count reaches no threshold, the result is also null.
	 */
	public static RatingEntity isNewRating(Activity activity, int oldCount, int newCount, boolean drop) {
		RatingEntity retRatingEntity = null;
		RatingEntity oldRatingEntity = null;
        
		EntityList<RatingEntity> ratingList = loadRating(activity);
		
        for (RatingEntity item : ratingList) {
        	if (item.isDrop == drop) {
        		if (oldCount >= item.value) {
        			oldRatingEntity = item;
        		}
        		if (newCount >= item.value) {
        			retRatingEntity = item;
        		}        			
        	}
        }
        
        if (retRatingEntity != null && oldRatingEntity != null && retRatingEntity.value == oldRatingEntity.value) {
        	retRatingEntity = null;
        }
        
        return retRatingEntity;
	}
}
