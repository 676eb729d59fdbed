package com.quavivia.android.moneywise.trail.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.quavivia.android.moneywise.trail.R;
import com.quavivia.android.moneywise.trail.Utils;

/**
 * Opens a maps search for a place near the device's last known GPS fix, then finishes immediately.
 */
public class LocationFinder extends Activity
{
	/**
	 * The coordinates are static, so a fix from the listener survives into later instances
	 * unless one finds no cached fix. 0,0 is treated as meaning no location.
	 */
	static double lat,lng;	
	/**
	 * The default search term is "bank", used unless the intent supplies
	 * LOCATION_INTENT_PARAMETER.
	 */
	String place="bank";
	// The updates' listener, removed when the activity is destroyed.
	LocationListener locationListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// finish() only marks the activity to end and does not stop onCreate, so the code below
		// still runs after a failed check.
		if(internetCheck())
		{
			gpsCheck();
		}
		else
		{
			Toast.makeText(getBaseContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
			finish();
		}
		Intent intent=getIntent();
		if(intent.hasExtra(Utils.LOCATION_INTENT_PARAMETER))
		{
			place=intent.getStringExtra(Utils.LOCATION_INTENT_PARAMETER);
		}
		showLocationInMaps();
		finish();
	}	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		if(locationListener!=null)
		{
			((LocationManager)getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
		}
	}
	/* To show the Location in Google Maps
	 */
	private void showLocationInMaps() 
	{
		if(internetCheck())
		{
			if(lat!=0 || lng!=0)
			{
				// The place string is concatenated into the URL as is, without encoding.
				Uri uri = Uri.parse("https://maps.google.com/maps?q="+place+"&mrt=yp&sll="+lat+","+lng);
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
				intent.setData(uri);
				startActivity(intent);
			}
			else
			{
				Toast.makeText(getBaseContext(), getResources().getString(R.string.no_location), Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			Toast.makeText(getBaseContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
		}			
	}	
	/* Reads the last known GPS location and registers for location updates
	 */
	public void gpsCheck()
	{
		LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE); 
		// The last known fix is read before any updates are requested, so it may be stale or null.
		android.location.Location loc=locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// Getting GPS status
		boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if(isGPSEnabled)
		{
			// Define a listener that responds to location updates
			locationListener = new MyLocationListener();
			try
			{
				// Register the listener with the Location Manager to receive location updates
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
			}
			catch (Exception e)
			{
				Toast.makeText(getBaseContext(), getResources().getString(R.string.no_location), Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		else
		{
			Toast.makeText(getBaseContext(), getResources().getString(R.string.enable_gps), Toast.LENGTH_SHORT).show();
			finish();
		}
		// With no cached fix, lat and lng are cleared, so no earlier launch's fix is shown.
		if(loc==null)
		{
			lat=lng=0;
			Toast.makeText(getBaseContext(), getResources().getString(R.string.no_location), Toast.LENGTH_SHORT).show();
			finish();
		}
		else
		{
			lat=loc.getLatitude();
			lng=loc.getLongitude();
		}
	}
	public class MyLocationListener implements LocationListener 
	{	
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) 
		{
			
		}
		@Override
		public void onProviderEnabled(String provider) 
		{
			
		}
		@Override
		public void onProviderDisabled(String provider) 
		{
			
		}
		@Override
		public void onLocationChanged(android.location.Location location) 
		{
			lat = location.getLatitude();
	        lng = location.getLongitude();
		}		
	}
	/**
	 * This only checks that an active network is reported; it does not check that it actually
	 * connects.
	 */
	public boolean internetCheck() 
	{
		ConnectivityManager connectivityManager=(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo=connectivityManager.getActiveNetworkInfo();
		if(networkInfo!=null)
		{
			return true;
		}
		return false;
	}
}
