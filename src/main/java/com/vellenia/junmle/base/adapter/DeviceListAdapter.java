/*
 * Holds a list of devices and shows each one as a name with a connected or unconnected icon.
 * addDevice appends a device unless one with the same MAC, compared without case, is already
 * listed, and refreshes the view only when it adds. setConnectStatus updates the flag of the first
 * entry whose MAC matches and refreshes only on a match. getView reads the name and flag from the
 * shared list on every draw.
 */
package com.vellenia.junmle.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellenia.junmle.R;
import com.vellenia.junmle.base.bean.ScanDevice;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter {
  private Context context;
  public List<ScanDevice> deviceList = new ArrayList<ScanDevice>();

  public DeviceListAdapter(Context context) {
    super();
    this.context = context;
    deviceList = new ArrayList<ScanDevice>();
  }

  @Override
  public int getCount() {

    return deviceList.size();
  }

  @Override
  public Object getItem(int position) {

    return deviceList.get(position);
  }

  @Override
  public long getItemId(int position) {

    return position;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    HolderView holderView = new HolderView();
    if (view == null) {
      LayoutInflater inflater = LayoutInflater.from(context);
      view = inflater.inflate(R.layout.item_device_list, null);
      holderView.name = (TextView) view.findViewById(R.id.name);
      holderView.connectIcon = (ImageView) view.findViewById(R.id.connectIcon);
      view.setTag(holderView);
    } else {
      holderView = (HolderView) view.getTag();
    }
    ScanDevice scanDevice = deviceList.get(position);
    String name = scanDevice.getDeviceName();
    // Removes every "_Ble" from the name, so "Lamp_Ble" shows as "Lamp"; a null name would throw
    // here.
    name = name.replace("_Ble", "");
    holderView.name.setText(name);
    // The icon is set in both branches, so a recycled row never keeps the previous device's state.
    if(scanDevice.isConnect()) {
      holderView.connectIcon.setBackgroundResource(R.mipmap.connect_icon);
    }else {
      holderView.connectIcon.setBackgroundResource(R.mipmap.unconnect_icon);
    }
    
    return view;
  }

  public class HolderView {
    public TextView name;
    public ImageView connectIcon;
  }

  public void addDevice(ScanDevice scanDevice) {
    boolean isExist = false;
    for (ScanDevice device : deviceList) {
      // MACs match regardless of case, so "aa:bb" and "AA:BB" count as one device, and the list
      // holds at most one entry per MAC.
      if (device.getMac().equalsIgnoreCase(scanDevice.getMac())) {
        isExist = true;
        break;
      }
    }
    if (!isExist) {
      deviceList.add(scanDevice);
      notifyDataSetChanged();
    }
  }
  
  public void setConnectStatus(String mac, boolean isConnect) {
    // Stops at the first match; an unknown MAC leaves the list unchanged and triggers no redraw.
    for(ScanDevice device : deviceList) {
      if(device.getMac().equalsIgnoreCase(mac)) {
        device.setConnect(isConnect);
        notifyDataSetChanged();
        break;
      }
    }
  }

}
