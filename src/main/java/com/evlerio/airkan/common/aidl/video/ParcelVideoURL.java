/*
 * Carries one video stream entry across a Binder boundary. It copies its fields from a StreamUrl.
 * writeToParcel and the private Parcel constructor move the fields in a fixed order, and CREATOR
 * rebuilds instances on the receiving side.
 */
package com.evlerio.airkan.common.aidl.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.evlerio.airkan.common.media.StreamUrl;

public class ParcelVideoURL implements Parcelable {

  public byte type = 0;
  public String url = null;
  public String title = null;
  public String format = null;
  public short width = 0;
  public short height = 0;
  
  public ParcelVideoURL() {
    
  }
  
  /**
   * title takes the StreamUrl's backupUrl, format takes its token and type takes its resolution.
   */
  public ParcelVideoURL(StreamUrl streamUrl) {
    type = streamUrl.resolution;
    url = streamUrl.url;
    title = streamUrl.backupUrl;
    format = streamUrl.token;
    width = streamUrl.width;
    height = streamUrl.height;
  }
  
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeByte(type);
    dest.writeString(url);
    dest.writeString(title);
    dest.writeString(format);
    // The shorts are widened to int here and narrowed back in readFromParcel, so any short value
    // survives the trip; the read order there must match this write order field by field.
    dest.writeInt(width);
    dest.writeInt(height);
  }

  private void readFromParcel(Parcel in) {
    type = in.readByte();
    url = in.readString();
    title = in.readString();
    format = in.readString();
    width = (short) in.readInt();
    height = (short) in.readInt();
  }
  
  private ParcelVideoURL(Parcel in) {
    readFromParcel(in);
  }
  
  public static final Parcelable.Creator<ParcelVideoURL> CREATOR = new Parcelable.Creator<ParcelVideoURL>() {
    @Override
    public ParcelVideoURL createFromParcel(Parcel source) { 
      return new ParcelVideoURL(source); 
  }      

  @Override       
  public ParcelVideoURL[] newArray(int size) { 
    return new ParcelVideoURL[size];
  }
  };
}
