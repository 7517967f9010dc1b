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
		// Each player releases itself when its audio ends. create gives null for a file it
		// cannot play, and then nothing plays.
		mp = MediaPlayer.create(context, uri);
		if (mp != null) {
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer player) {
					player.release();
				}
			});
			mp.start();
		}
	}
	
	
	
	
	
	

}
