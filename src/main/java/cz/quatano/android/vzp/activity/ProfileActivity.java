/*
 * Lets the user edit a donor profile: gender, name, town, blood type, donation count and last
 * donation date. onCreate fills the widgets from the values VzpApp returns, and onSaveClick writes
 * the widget values back and moves to another screen. The last-donation field opens a managed date
 * dialog with id 100, and LastDonateDateListener writes the chosen date back into editLastDonate.
 * A list of home stations read from Data is rebuilt by setHomeStations on create, after any
 * activity result and after a station is removed.
 */
package cz.quatano.android.vzp.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import cz.quatano.android.vzp.Data;
import cz.quatano.android.vzp.Func;
import cz.quatano.android.vzp.R;
import cz.quatano.android.vzp.VzpApp;
import cz.quatano.android.vzp.core.ActivityBase;
import cz.quatano.android.vzp.core.EntityList;
import cz.quatano.android.vzp.entity.StationEntity;

import java.util.Calendar;

public class ProfileActivity extends ActivityBase {
	private Spinner spinnerSex;
	private EditText editName;
	private EditText editCity;
	private Spinner spinnerBloodType;
	private EditText editCountOfDonates;
	/**
	 * Package-private so LastDonateDateListener can set its text.
	 */
	EditText editLastDonate;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_activity);
        
        ActionBar actionBar = getSupportActionBar();
        actionBar.setIcon(R.drawable.vzp_ab_icon);
        actionBar.setTitle(R.string.profile);
        
        spinnerSex = (Spinner) findViewById(R.id.spinnerSex);
        ArrayAdapter<CharSequence> sexAdapter = ArrayAdapter.createFromResource(this, R.array.sex_type, android.R.layout.simple_spinner_item);
        sexAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSex.setAdapter(sexAdapter);
        // The stored gender value is used directly as a position in the sex_type array.
        spinnerSex.setSelection(VzpApp.getProfileGender());
        // Touching the spinner moves focus to the name field, so the field that had focus loses it
        // and its focus listener runs. Returning false leaves the touch unconsumed, so the spinner
        // still opens.
        spinnerSex.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	editName.requestFocus();
                return false;
            }
        });
        
        editName = (EditText) findViewById(R.id.editName);
        editName.setText(VzpApp.getProfileName());
        editCity = (EditText) findViewById(R.id.editCity);
        editCity.setText(VzpApp.getProfileTown());
        spinnerBloodType = (Spinner) findViewById(R.id.spinnerBloodType);
        ArrayAdapter<CharSequence> bloodAdapter = ArrayAdapter.createFromResource(this, R.array.blood_type_ex, android.R.layout.simple_spinner_item);
        bloodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBloodType.setAdapter(bloodAdapter);
        spinnerBloodType.setSelection(VzpApp.getProfileBloodType());
        spinnerBloodType.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	editCountOfDonates.requestFocus();
                return false;
            }
        });  
                        
        editCountOfDonates = (EditText) findViewById(R.id.editCountOfDonates);
        // A count of zero or less leaves the field empty instead of showing the number.
        if (VzpApp.getProfileGiveCount() > 0) {
        	editCountOfDonates.setText(Integer.toString(VzpApp.getProfileGiveCount()));
        }
        // Runs only when focus is lost, because the short-circuit skips parsing while the field
        // has focus. Text such as "0" or "-3" is cleared by the check. Empty or non-numeric text
        // makes parseInt throw, and the catch clears it.
        editCountOfDonates.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				try {	
					if (!hasFocus && Integer.parseInt(editCountOfDonates.getText().toString()) <= 0) {
		        		editCountOfDonates.setText("");
		        	}
		        } catch (Exception e) {
		        	editCountOfDonates.setText("");
		        }
			}        
        });
        
        editLastDonate = (EditText) findViewById(R.id.editLastDonate);
        editLastDonate.setText(VzpApp.getProfileGiveDate());      
        
        // Focus moves to the count field first, which triggers its validation if it had been
        // focused. showDialog(100) is answered by onCreateDialog case 100. The activity creates a
        // managed dialog only on the first showDialog for an id and reuses it after that, so the
        // start date and cutoff come from that first opening.
        editLastDonate.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View view) {
				editCountOfDonates.requestFocus();
				showDialog(100);
			}
		});
        
        setHomeStations();
        
        // setFirstProfile is called before the dialog is built, so it runs even if the dialog is
        // never closed with its button.
        if (VzpApp.getFirstProfile()) {
        	VzpApp.setFirstProfile();
        	
        	AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.NormalAlertDialog));
        	builder.setMessage(R.string.profile_first_dialog)
        	       .setPositiveButton(R.string.close_dialog, new DialogInterface.OnClickListener() {
        	           public void onClick(DialogInterface dialog, int id) {
        	                dialog.cancel();
        	           }
        	       });
        	builder.create().show();
        }
    }
    
    @Override
    protected void onStart() {
    	// The keyboard is kept hidden for the whole window before super.onStart, so a focused
    	// EditText does not open it on start.
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onStart();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog retDialog = null;
    		
    	// Id 100 is the one the last-donation field passes to showDialog. Any other id goes to the
    	// base class.
    	switch (id) {
    		case 100:    			
    			Calendar today = Calendar.getInstance();
    			// The cutoff is today at 22:00. The listener takes a picked date at midnight, so
    			// today is accepted, while any later day is rejected.
    			today.set(Calendar.HOUR_OF_DAY, 22);
    			// By default the picker opens on today's date.
    			int year = today.get(Calendar.YEAR);
    			int month = today.get(Calendar.MONTH);
    			int day = today.get(Calendar.DAY_OF_MONTH);
    			
    			String date = VzpApp.getProfileGiveDate();
    			// A non-blank stored date moves the picker's starting day to that date. The 22:00
    			// cutoff in today is not changed by this.
    			if (!Func.isBlank(date)) {
    				Calendar calendar = Func.stringDateToCalendar(date);    				
    				year = calendar.get(Calendar.YEAR);
    				month = calendar.get(Calendar.MONTH);
    				day = calendar.get(Calendar.DAY_OF_MONTH);
    			}
    			
    			// The listener gets the 22:00 Calendar, not the stored date, as its cutoff.
    			LastDonateDateListener lastDonateDateListener = new LastDonateDateListener(this, today);    				
    			retDialog = new DatePickerDialog(this, lastDonateDateListener, year, month, day);
    			break;
    		default:
    			retDialog = super.onCreateDialog(id);
    	}
    	    		    	
    	return retDialog;
    }
        
    /**
     * Stores every widget value through VzpApp. Spinner positions are saved as the gender and
     * blood type values. The date text is saved exactly as it appears in the field.
     */
    public void onSaveClick(View view) {
    	VzpApp.setProfileGender(spinnerSex.getSelectedItemPosition());
    	VzpApp.setProfileName(editName.getText().toString());
    	VzpApp.setProfileTown(editCity.getText().toString());
    	VzpApp.setProfileBloodType(spinnerBloodType.getSelectedItemPosition());
        try {
        	// Empty or non-numeric count text makes parseInt throw, and the count is then stored
        	// as 0.
        	VzpApp.setProfileGiveCount(Integer.parseInt(editCountOfDonates.getText().toString()));
        } catch (Exception e) {
            VzpApp.setProfileGiveCount(0);
        }
		
        VzpApp.setProfileGiveDate(editLastDonate.getText().toString());
        
        Intent intent = null;
        // The launching intent's boolean extra picks the next screen. A missing extra counts as
        // false and leads to IntroActivity.
        if (this.getIntent().getBooleanExtra("SHOW_NEAR_STATIONS", false)) {
        	intent = new Intent(this, StationsNearActivity.class);
        }
        else {
        	intent = new Intent(this, IntroActivity.class);
        }

        // With CLEAR_TOP and SINGLE_TOP, an instance of the target that is already in the task is
        // brought forward with the activities above it removed. finish then closes this screen as
        // well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	startActivity(intent);
    	
    	finish();
    }
    
    /**
     * The home-station rows are rebuilt from Data on every result, whatever the request and result
     * codes are.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	setHomeStations();
    	
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Clears the box and adds one inflated row per home station, with a divider between rows. An
     * empty list hides both the box and its caption.
     */
    private void setHomeStations() {
    	EntityList<StationEntity> stationList = Data.getHomeStationList();
    			
    	final LinearLayout layoutHomeStationsBox = (LinearLayout)findViewById(R.id.layoutHomeStationsBox);
        layoutHomeStationsBox.removeAllViews();
        if (stationList.size() > 0) {        
        	for (int i = 0; i < stationList.size(); i++) {
        		StationEntity stationItem = stationList.get(i);
        		// Inflated with a null parent; the row is attached later by addView.
        		View rowView = getLayoutInflater().inflate(R.layout.stations_item, null);
            	// The click and long-click handlers read the station from the view's tag, not from
            	// the loop variable.
            	rowView.setTag(stationItem);
            	ImageView imgBloodState = (ImageView)rowView.findViewById(R.id.imgBloodState);
        		TextView txtHospitalName = (TextView)rowView.findViewById(R.id.txtHospitalName);
        		TextView txtStationName = (TextView)rowView.findViewById(R.id.txtStationName);
        		TextView textDistance = (TextView)rowView.findViewById(R.id.textDistance);
        		
        		txtHospitalName.setText(stationItem.getHospitalName());
                txtStationName.setText(stationItem.getStationName());
                textDistance.setText(Func.distanceToUnitString(stationItem.getDistance()));
                
                // The tube icon is full or empty depending on the station's blood-type state flag.
                if (stationItem.getBloodTypes().state()) {
                	imgBloodState.setImageResource(R.drawable.ic_tube_home_full);
            	}
            	else {
            		imgBloodState.setImageResource(R.drawable.ic_tube_home_empty);
            	}
        		        		
        		rowView.setOnClickListener(new View.OnClickListener() {
        			public void onClick(View view) {
        				StationEntity currentStation = (StationEntity)view.getTag();
        				if (currentStation != null) {
	            			Data.setCurrentStation(currentStation.id);
	        		   		Intent intent = new Intent(ProfileActivity.this, StationDetailActivity.class);
	        		   		// Request code 100 brings control back through onActivityResult, which
	        		   		// rebuilds the list.
	        		   		startActivityForResult(intent, 100);
        				}
        			}              
            	});
        		
        		// A long click asks for confirmation. Yes clears the station's home flag through
        		// Data and rebuilds the list; No just closes the dialog. Returning true consumes
        		// the event, so the row's click handler does not also fire.
        		rowView.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(final View view) {
                    	AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(ProfileActivity.this, R.style.NormalAlertDialog));
                    	builder.setMessage(R.string.remove_home_station)
                    		   .setCancelable(false)
                    	       .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    	           public void onClick(DialogInterface dialog, int id) {
                    	        	   StationEntity currentStation = (StationEntity)view.getTag();
                    	        	   if (currentStation != null) {
                    	  		   		
                    	  		   		Data.setHomeStation(currentStation.id, false);
                    	  		   		setHomeStations();
                    	        	   }
                    	           }
                    	       })
                    	       .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    	           public void onClick(DialogInterface dialog, int id) {
                    	                dialog.cancel();
                    	           }
                    	       });
                    	builder.create().show();
                    	
                        return true;
                    }
                });
        		
        		layoutHomeStationsBox.addView(rowView);
        		
        		// Dividers are added only between rows. For three stations, dividers follow rows 0
        		// and 1, so the box holds five views.
        		if (i < stationList.size() - 1) {
        			layoutHomeStationsBox.addView(getLayoutInflater().inflate(R.layout.widget_divider, null));
        		}
            }
        }
        else {
        	layoutHomeStationsBox.setVisibility(View.GONE);
        	findViewById(R.id.textHomeStationsCaption).setVisibility(View.GONE);
        }
    }
}
