package com.fenvotro.discovery;

public interface PicLoadListener{
   public void onPicLoaded(int index,int slot,String url);
   public void onCoverLoaded( int index,int slot,String path);
}
