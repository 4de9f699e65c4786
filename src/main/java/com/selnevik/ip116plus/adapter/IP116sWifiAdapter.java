/*
 * Binds a list of scanned Wi-Fi entries to rows that show the network name, a lock icon for
 * secured networks and a three-step signal icon. getView reuses recycled rows through a ViewHolder
 * stored in the row's tag. It resets the icons before applying the entry's values, so a recycled
 * row does not keep an earlier entry's look. setData swaps the list reference without notifying
 * observers.
 */
package com.selnevik.ip116plus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltazo.ip116.R;
import com.selnevik.ip116plus.IP116sSSIDInfoSeri;

import java.util.ArrayList;
import java.util.List;

public class IP116sWifiAdapter extends BaseAdapter {
	private Context context;
	private List<IP116sSSIDInfoSeri> wifiList = new ArrayList<IP116sSSIDInfoSeri>();
	public IP116sWifiAdapter(Context context,List<IP116sSSIDInfoSeri> wifiList){
		this.context = context;
		// The given list is kept by reference, so later changes by the caller show up in getCount
		// and getView.
		this.wifiList = wifiList;
	}
	public void setData(List<IP116sSSIDInfoSeri> wifiList){
		this.wifiList = wifiList;
	}
	@Override
	public int getCount() {
		return wifiList.size();
	}

	@Override
	public Object getItem(int position) {
		return wifiList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView==null){
			convertView =LayoutInflater.from(context).inflate(R.layout.ip116s_item_ap_wifi, parent, false);
			TextView nameText = (TextView) convertView.findViewById(R.id.ip116s_wifi_name_tv);
			ImageView lockImage = (ImageView) convertView.findViewById(R.id.ip116s_wifi_lock_imagv);
			ImageView singalImage = (ImageView) convertView.findViewById(R.id.ip116s_wifi_singal_imagv);
			holder = new ViewHolder(nameText, lockImage, singalImage);
			convertView.setTag(holder);
		}else{
			holder =(ViewHolder) convertView.getTag();
		}
		
		String wifiName = wifiList.get(position).getWifiSsid();
		String authString = wifiList.get(position).getWifiAuthMode();		
		int singal = wifiList.get(position).getWifiSingnal();
		
		holder.getNameText().setText(wifiName);
		// Defaults are set for every row first, because a recycled row may still carry another
		// entry's icons or visibility.
		holder.getLockImage().setBackgroundResource(R.drawable.ip116s_icon_lock);
		holder.getSignalImage().setBackgroundResource(R.drawable.ip116s_icon_wifi1);
		holder.getSignalImage().setVisibility(View.VISIBLE);
		
		// A null auth mode is treated like an open network, so the lock is hidden.
		if(authString==null || authString.equals("OPEN")){
			holder.getLockImage().setVisibility(View.GONE);
		}else{
			holder.getLockImage().setVisibility(View.VISIBLE);
		}
		
		// A signal of 0 to 33 keeps the weak icon, 34 to 66 gives the middle one and anything
		// above 66 the full one. A negative value matches no branch and keeps the default set
		// above. For example, 50 gives the middle icon.
		if(singal>=0&&singal<=33){
			holder.getSignalImage().setBackgroundResource(R.drawable.ip116s_icon_wifi1);
		}else if(singal>33&&singal<=66){
			holder.getSignalImage().setBackgroundResource(R.drawable.ip116s_icon_wifi2);
		}else if(singal>66){
			holder.getSignalImage().setBackgroundResource(R.drawable.ip116s_icon_wifi3);
		}
		
		// A last entry named Others is shown without lock or signal icons; an entry with that name
		// anywhere else keeps them.
		if(wifiName.equals("Others") && position == wifiList.size()-1){
			holder.getLockImage().setVisibility(View.GONE);
			holder.getSignalImage().setVisibility(View.GONE);
		}
		
		return convertView;
	}
	/**
	 * Holds the three looked-up child views so a recycled row needs no further findViewById calls.
	 */
	class ViewHolder{
		TextView nameText;
		ImageView lockImage;
		ImageView signalImage;
		
		public ViewHolder(TextView nameText, ImageView lockImage,
				ImageView signalImage) {
			super();
			this.nameText = nameText;
			this.signalImage = signalImage;
			this.lockImage = lockImage;
		}
		public TextView getNameText() {
			return nameText;
		}
		public ImageView getLockImage() {
			return lockImage;
		}
		public void setLockImage(ImageView lockImage) {
			this.lockImage = lockImage;
		}
		public void setNameText(TextView nameText) {
			this.nameText = nameText;
		}
		public ImageView getSignalImage() {
			return signalImage;
		}
		public void setSignalImage(ImageView signalImage) {
			this.signalImage = signalImage;
		}
	}
}
