package com.evnofen.amemorize.helper;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;

public class AudioPlaybackHelper {
	
	Context context;
	Uri uri;
	MediaPlayer mp;
	
	public AudioPlaybackHelper(Context myContext, File myAudioFile) {
		
		context = myContext;
		uri = Uri.fromFile(myAudioFile);
		
	}
	
	public void play(){
		
		// Each call builds a new MediaPlayer from the stored uri and replaces the previous one.
		mp = MediaPlayer.create(context, uri);
		mp.start();
	}
	
	
	
	
	
	

}
